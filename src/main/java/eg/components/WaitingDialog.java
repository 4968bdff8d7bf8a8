/*
 * Shows a non-modal, undecorated dialog that stacks one waiting panel per integer id. Each panel
 * holds a label and a progress bar that is indeterminate, shows a percentage, or fills on a timer
 * and then closes itself. The on and onProgress calls add a panel, may disable the parent and the
 * registered components, and show the dialog. The off and offAll calls remove panels, and once
 * none remain they re-enable those components and dispose the dialog. Each entry in waitingList
 * has its panel added to gradientPanel, and the two are removed together.
 */
package eg.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog jako stoper.
 * 
 * Implementuje WaiterInterface.
 * 
 */
public class WaitingDialog extends JDialog implements WaiterInterface {

    private Component parent;
    /**
     * When true, adding any panel disables parent and every component in blockCmp, and they are
     * re-enabled only once waitingList becomes empty.
     */
    private boolean activeBlockade;
    private final ArrayList<Component> blockCmp = new ArrayList<Component>();
    /**
     * Ids in this list are unique, because every add path first checks getIndexOfId.
     */
    private final ArrayList<WaitingPanel> waitingList = new ArrayList<WaitingPanel>();
    public GradientPanel gradientPanel;

    private void initWaiting() {
        // Component events arrive through the event queue after setVisible, so by the time
        // componentShown runs, off may already have emptied the list.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Zamknięcie dialogu, gdy nie ma już żadnego aktywnego panelu
                if (waitingList.isEmpty()) {
                    dispose();
                }
            }
        });
    }


    /**
     * Tworzy nową instancję WaitingDialog.
     *
     * @param pParent okno nadrzędne.
     * @param pActiveBlockade - is blockade..
     */
    public WaitingDialog(JFrame pParent, boolean pActiveBlockade) {
        // The dialog is non-modal so that setVisible in openDialog returns at once and the caller
        // keeps running; blocking comes from disabling components instead.
        super(pParent, false);
        // Must run before any panel is added, because it creates gradientPanel.
        initComponents();
        this.activeBlockade = pActiveBlockade;
        parent = pParent;
        initWaiting();
    }


    public WaitingDialog(JFrame pParent) {
        this(pParent, true);
    }


    public WaitingDialog(JDialog pParent, boolean pActiveBlockade) {
        super(pParent, false);
        initComponents();
        this.activeBlockade = pActiveBlockade;
        parent = pParent;
        initWaiting();
    }


    public WaitingDialog(JDialog pParent) {
        this(pParent, true);
    }

    @Override
    public void addBlockade(Component pCmp) {
        // A null argument is ignored, so the enable/disable loops never meet a null element.
        if (pCmp != null) {
            blockCmp.add(pCmp);
        }
    }

    @Override
    public void on(int pId, String pText, Component pComponent) {
        // For a duplicate id the call is ignored: the existing panel keeps its text and bar.
        if (getIndexOfId(pId) != -1) {
            return;
        }
        WaitingPanel wp = addWaitingPanel(pId, false);
        setBlockade();
        wp.label.setText(pText);
        wp.progressBar.setIndeterminate(true);
        wp.progressBar.setStringPainted(false);
        // Each new panel re-packs the dialog and places it again relative to the given component.
        openDialog(pComponent);
    }
    

    @Override
    public void on(int pId, String pText) {
        on(pId, pText, parent);
    }

    @Override
    public JProgressBar onProgress(int pId, String pText, Component pComponent) {
        int i = getIndexOfId(pId);
        // An id that already exists returns its existing bar without changing the text or value;
        // that bar may still be indeterminate if the panel was created by on.
        if (i == -1) {
            WaitingPanel wp = addWaitingPanel(pId, false);
            setBlockade();
            wp.label.setText(pText);
            // With a maximum of 100, the value equals the percent: setValue(37) makes the change
            // listener paint "37 %".
            wp.progressBar.setMaximum(100);
            wp.progressBar.setIndeterminate(false);
            wp.progressBar.setStringPainted(true);
            wp.progressBar.setValue(0);
            openDialog(pComponent);
            return wp.progressBar;
        } else {
            return waitingList.get(i).progressBar;
        }
    }


    @Override
    public JProgressBar onProgress(int pId, String pText) {
        return onProgress(pId, pText, parent);
    }


    @Override
    public JProgressBar onProgress(int pId, String pText, Component pComponent, ActionListener pListener) {
        int i = getIndexOfId(pId);
        if (i == -1) {
            WaitingPanel wp = addWaitingPanel(pId, true);
            setBlockade();
            wp.label.setText(pText);
            wp.progressBar.setMaximum(100);
            wp.progressBar.setIndeterminate(false);
            wp.progressBar.setStringPainted(true);
            wp.progressBar.setValue(0);
            // The button does not remove the panel by itself; only the given listener runs, so
            // that listener has to call off.
            wp.cancelButton.addActionListener(pListener);
            openDialog(pComponent);
            return wp.progressBar;
        } else {
            return waitingList.get(i).progressBar;
        }
    }

    @Override
    public void on(int pId, String pText, int pOffDelay, ActionListener pListener) {
        if (getIndexOfId(pId) != -1) {
            return;
        }
        WaitingPanel wp = addWaitingPanel(pId, false);
        setBlockade();
        wp.label.setText(pText);
        // Ten steps: with pOffDelay 3000, setOffTimer ticks every 300 ms and the bar rises in 10 %
        // steps until the panel closes.
        wp.progressBar.setMaximum(10);
        wp.progressBar.setIndeterminate(false);
        wp.progressBar.setStringPainted(true);
        wp.progressBar.setValue(0);
        wp.setOffTimer(pOffDelay, pListener);
        // Timed panels are always placed relative to parent.
        openDialog(parent);
    }
    

    @Override
    public void on(int pId, String pText, int pOffDelay) {
        // With no listener, the panel simply closes when its timer fills the bar.
        on(pId, pText, pOffDelay, null);
    }

    @Override
    public boolean isOn(int pId) {
        if (getIndexOfId(pId) != -1) {
            return true;
        } else {
            return false;
        }
    }
    

    @Override
    public boolean off(int pId) {
        boolean retVal = false;
        int i = getIndexOfId(pId);
        if (i != -1) {
            WaitingPanel wp = waitingList.get(i);
            // The panel is removed and the dialog re-packed, so the dialog shrinks to the panels
            // that remain.
            gradientPanel.remove(wp.panel);
            pack();
            waitingList.remove(i);
            // Stopping the timer keeps a removed timed panel from ticking further.
            if (wp.timer != null) {
                wp.timer.stop();
            }
            retVal = true;
        }
        // This runs even when the id was not found, so off on an unknown id with no panels still
        // re-enables and disposes, and returns false.
        if (waitingList.isEmpty()) {
            if (activeBlockade) {
                // Components disabled for earlier panels stay disabled while any panel remains.
                parent.setEnabled(true);
                for (int j = 0; j < blockCmp.size(); j++) {
                    blockCmp.get(j).setEnabled(true);
                }
            }
            dispose();
        }
        return retVal;
    }

    @Override
    public void offAll() {
        for (int i = 0; i < waitingList.size(); i++) {
            WaitingPanel wp = waitingList.get(i);
            // Panels marked by setOffAllDisabledId are kept; i-- offsets the shift that remove
            // causes, so no entry is skipped.
            if (wp.allOffEnabled) {
                gradientPanel.remove(wp.panel);
                pack();
                waitingList.remove(i);
                if (wp.timer != null) {
                    wp.timer.stop();
                }
                i--;
            }
        }
        // If protected panels remain, the dialog stays open and the blockade holds.
        if (waitingList.isEmpty()) {
            if (activeBlockade) {
                parent.setEnabled(true);
                for (int i = 0; i < blockCmp.size(); i++) {
                    blockCmp.get(i).setEnabled(true);
                }
            }
            dispose();
        }
    }


    @Override
    public void setOffAllDisabledId(int pId) {
        // Ids are unique, so at most one panel is marked; an unknown id has no effect, and a later
        // panel with the same id starts unprotected.
        for (int i = 0; i < waitingList.size(); i++) {
            if (waitingList.get(i).id == pId) {
                waitingList.get(i).allOffEnabled = false;
            }
        }
    }

    /**
     * Zamiana identyfikatora na indeks
     *
     * @param pId identyfikator
     * @return indeks w tabeli waitingList. Jeżeli -1 to brak takiego
     * identyfikatora
     */
    private int getIndexOfId(int pId) {
        for (int i = 0; i < waitingList.size(); i++) {
            if (waitingList.get(i).id == pId) {
                return i;
            }
        }
        // -1 means the id is not present; callers use it to decide between adding and reusing a
        // panel.
        return -1;
    }

    /**
     * Dodaje jeden obiekt WaitingPanel.
     *
     * @param pId identyfikator
     * @param pWithCancel czy można anulować pracę
     */
    private WaitingPanel addWaitingPanel(int pId, boolean pWithCancel) {
        WaitingPanel wp = new WaitingPanel(pId, pWithCancel);
        waitingList.add(wp);
        // BoxLayout on the page axis places the newest panel at the bottom.
        gradientPanel.add(wp.panel);
        return wp;
    }


    private void setBlockade() {
        // This runs for each new panel, disabling again components that are already disabled.
        if (activeBlockade) {
            parent.setEnabled(false);
            for (int i = 0; i < blockCmp.size(); i++) {
                blockCmp.get(i).setEnabled(false);
            }
        }
    }


    private void openDialog(Component pRelativeCmp) {
        setLocationRelativeTo(pRelativeCmp);
        pack();
        // On a dialog that is already visible this just keeps it shown; componentShown does not
        // fire again.
        setVisible(true);
    }

    /**
     * Klasa WaitingPanel
     *
     */
    private class WaitingPanel {

        // Identyfikator
        int id;
        // Panel z paskiem postępu
        javax.swing.JPanel panel;
        // Pasek postępu
        javax.swing.JProgressBar progressBar;
        // Tekst informacji
        private javax.swing.JLabel label;
        // Button anulowania pracy
        private javax.swing.JButton cancelButton;

        /**
         * Cleared only by setOffAllDisabledId, which protects the panel from offAll but not from
         * off.
         */
        boolean allOffEnabled = true;

        /**
         * Set only by setOffTimer; null for other panels, which off and offAll check.
         */
        private Timer timer;

        WaitingPanel(int pId, boolean pWithCancel) {
            id = pId;
            panel = new javax.swing.JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setOpaque(false);
            panel.setLayout(new GridBagLayout());
            // Label
            label = new javax.swing.JLabel("Czekajta...");
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.LINE_START;
            gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
            panel.add(label, gridBagConstraints);
            // Pasek postępu
            progressBar = new javax.swing.JProgressBar();
            // These are defaults; each on/onProgress path overwrites the maximum, mode and
            // painting.
            progressBar.setMaximum(10);
            progressBar.setIndeterminate(true);
            progressBar.setStringPainted(false);
            // The text is visible only after setStringPainted(true); the change listener rewrites
            // it on every value change.
            progressBar.setString("0 %");
            progressBar.setPreferredSize(new java.awt.Dimension(250, 18));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
            panel.add(progressBar, gridBagConstraints);
            progressBar.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent ce) {
                    // Integer percent of the range: value 3, minimum 0, maximum 10 gives 30; the
                    // fraction is truncated.
                    int v = (progressBar.getValue() - progressBar.getMinimum()) * 100
                            / (progressBar.getMaximum() - progressBar.getMinimum());
                    progressBar.setString(String.valueOf(v) + " %");
                }
            });
            // Button
            if (pWithCancel) {
                // Without pWithCancel, cancelButton stays null.
                cancelButton = new javax.swing.JButton("Cancel");
                cancelButton.setText("Cancel");
                cancelButton.setName("cancelButton");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
                panel.add(cancelButton, gridBagConstraints);
            }
        }

        void setOffTimer(int pOffDelay, ActionListener pListener) {
            // Integer division sets the tick so the bar fills in about pOffDelay ms: 95 ms over 10
            // steps gives 9 ms per tick, about 90 ms in all.
            timer = new Timer(pOffDelay / progressBar.getMaximum(), new ActionInActionListener(pListener));
            timer.setRepeats(true);
            timer.start();
        }


        private class ActionInActionListener implements ActionListener {

            ActionListener listener;


            ActionInActionListener(ActionListener pListener) {
                listener = pListener;
            }


            @Override
            public void actionPerformed(ActionEvent ae) {
                int v = progressBar.getValue() + 1;
                progressBar.setValue(v);
                if (v >= progressBar.getMaximum()) {
                    timer.stop();
                    // off removes this panel and may dispose the dialog before the listener runs.
                    WaitingDialog.this.off(id);
                    if (listener != null) {
                        // The event passed is null, so listeners must not read it.
                        listener.actionPerformed(null);
                    }
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Created first because every panel is added to it later.
        gradientPanel = new GradientPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(66, 31));
        setName("waitingDialog");
        setUndecorated(true);
        setResizable(false);

        gradientPanel.setBeginColor(new java.awt.Color(238, 241, 255));
        gradientPanel.setEndColor(new java.awt.Color(131, 148, 192));
        gradientPanel.setMinimumSize(new java.awt.Dimension(66, 31));
        // PAGE_AXIS stacks the panels vertically in the order they were added.
        gradientPanel.setLayout(new javax.swing.BoxLayout(gradientPanel, javax.swing.BoxLayout.PAGE_AXIS));
        getContentPane().add(gradientPanel, java.awt.BorderLayout.CENTER);

        // Gives the empty dialog its initial size before any panel exists.
        pack();
    }
}
