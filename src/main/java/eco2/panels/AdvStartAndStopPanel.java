/*
 * Builds a titled panel with one row: a caption and an OFF/ON combo box for the start-and-stop
 * mode. The panel holds no logic of its own. setControls, called after construction, registers the
 * panel for visibility by feature and by ECU type, and hands the combo box to the shared Controls
 * so other code can read and set the mode.
 */
package eco2.panels;

import eco2.InterfaceControls;
import eco2.controls.Controls;

import eg.sway.border.SecondaryTitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvStartAndStopPanel extends JPanel implements InterfaceControls
{
    private JLabel startStopSystemEnableLabel;
    /**
     * The mode selector, handed out through setControls; model index 0 is OFF and index 1 is ON.
     */
    private JComboBox startStopSystemModeComboBox;

    public AdvStartAndStopPanel()
    {
        initComponents();
    }

    @Override
    public void setControls(Controls pControls)
    {
        // Registers this panel with the feature and ECU-type visibility controllers: shown with
        // feature 14, hidden on an ECU of type 0x3000.
        pControls.visibleFeatures.addCmp(this, 14, true);
        pControls.visibleEcuType.addCmpType(this, 0x3000, false);

        // The reference itself is shared, so a selection made through Controls shows in this panel
        // and a user's choice is visible there.
        pControls.comboBox.advStartStopMode = startStopSystemModeComboBox;
    }

    private void initComponents()
    {
        startStopSystemEnableLabel = new JLabel();
        startStopSystemModeComboBox = new JComboBox();

        setBorder(new SecondaryTitledBorder("Start and Stop"));
        setLayout(new GridBagLayout());

        startStopSystemEnableLabel.setText("Start and Stop system");
        startStopSystemEnableLabel.setName("advStartStopSystemEnableLabel");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The caption column takes all spare width, so the combo box in column 1 stays at its own
        // width against the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(startStopSystemEnableLabel, gridBagConstraints);

        // The order of this array fixes the indexes other code reads: selecting index 1 means ON.
        startStopSystemModeComboBox.setModel(new DefaultComboBoxModel(new String[]{"OFF", "ON"}));
        startStopSystemModeComboBox.setName("advStartStopSystemModeComboBox");
        startStopSystemModeComboBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Widens the combo box by 5 pixels beyond its preferred width.
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(startStopSystemModeComboBox, gridBagConstraints);
    }
}
