/*
 * Builds one injector's panel: a numbered check box above two time labels in one GridBag column.
 * It sets the panel's background from two flags, and an error outranks activity. The panel exposes
 * its controls for others to fill, and the subclass adds rows below them through addRow.
 */
package eg.sway.controls;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One injector: its enable check box and its petrol and gas time labels. It paints itself grey
 * while inactive, green while working on gas and red on an error.
 */
public class SwayInjector extends JPanel {

    /**
     * Package-visible, so the subclass and other code in this package share the same colours.
     */
    static final Color COLOR_INACTIVE = new Color(155, 155, 155);
    static final Color COLOR_WORK = new Color(78, 200, 46);
    static final Color COLOR_ERROR = new Color(253, 116, 116);

    private JCheckBox enableCheckBox;
    private JLabel petTimeLabel;
    private JLabel gasTimeLabel;
    private boolean error;
    private boolean injectorActive;

    public SwayInjector(int pNr) {
        initComponents(pNr);
        // Runs after the components exist, so a new panel starts grey.
        updateColor();
    }

    public JCheckBox getEnableCheckBox() {
        return enableCheckBox;
    }

    public JLabel getPetTimeLabel() {
        return petTimeLabel;
    }

    public JLabel getGasTimeLabel() {
        return gasTimeLabel;
    }

    public void setError(boolean pError) {
        error = pError;
        updateColor();
    }

    public void setInjectorActive(boolean pActive) {
        injectorActive = pActive;
        updateColor();
    }

    private void updateColor() {
        // Error is tested first, so an active injector with an error is red, not green.
        if (error) {
            setBackground(COLOR_ERROR);
        } else if (injectorActive) {
            setBackground(COLOR_WORK);
        } else {
            setBackground(COLOR_INACTIVE);
        }
    }

    /**
     * Adds a label in the next row.
     */
    void addRow(JLabel pLabel, int pRow) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Every row sits in column 0; this class fills rows 0 to 2, and SwayInjectorDuo fills rows
        // 3 and 4.
        gridBagConstraints.gridy = pRow;
        gridBagConstraints.insets = new Insets(1, 2, 1, 2);
        add(pLabel, gridBagConstraints);
    }

    private void initComponents(int pNr) {
        enableCheckBox = new JCheckBox();
        petTimeLabel = new JLabel();
        gasTimeLabel = new JLabel();

        setLayout(new GridBagLayout());

        enableCheckBox.setText(String.valueOf(pNr));
        // Names carry the injector number, for example injectorEnableCheckBox3, so a control can
        // be found by name in a component tree.
        enableCheckBox.setName("injectorEnableCheckBox" + pNr);
        // Transparent, so the panel's state colour shows behind the box.
        enableCheckBox.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(enableCheckBox, gridBagConstraints);

        petTimeLabel.setText("0.0");
        petTimeLabel.setName("injectorPetTimeLabel" + pNr);
        addRow(petTimeLabel, 1);

        gasTimeLabel.setText("0.0");
        gasTimeLabel.setName("injectorGasTimeLabel" + pNr);
        addRow(gasTimeLabel, 2);
    }
}
