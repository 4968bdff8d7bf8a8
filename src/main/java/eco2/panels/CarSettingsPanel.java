/*
 * Builds a titled two-row form of label and combo box pairs and registers both combo boxes and the
 * injection type label in a shared Controls object. The constructor fills the fields first, so
 * setControls hands over built components; the cylinder label is not registered.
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

/**
 * Car settings: the number of cylinders and the petrol injection type.
 */
public class CarSettingsPanel extends JPanel implements InterfaceControls
{
    private JLabel cylinderNumbersLabel;
    private JComboBox cylinderNumbersComboBox;
    private JLabel injectionTypeLabel;
    private JComboBox petrolInjectionTypeComboBox;

    public CarSettingsPanel()
    {
        initComponents();
    }

    @Override
    public void setControls(Controls pControls)
    {
        pControls.comboBox.cylinderNumbers = cylinderNumbersComboBox;
        pControls.comboBox.petrolInjectionType = petrolInjectionTypeComboBox;
        pControls.label.injectionTypeLabel = injectionTypeLabel;
    }

    private void initComponents()
    {
        cylinderNumbersLabel = new JLabel();
        cylinderNumbersComboBox = new JComboBox();
        injectionTypeLabel = new JLabel();
        petrolInjectionTypeComboBox = new JComboBox();

        setBorder(new SecondaryTitledBorder("Car"));
        setName("carSettingsPanel");
        setLayout(new GridBagLayout());

        cylinderNumbersLabel.setText("Number of cylinders");
        cylinderNumbersLabel.setName("cylinderNumbersLabel");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Labels sit at the left of column 0, whose weightx of 1 takes the spare width, so the
        // combo boxes keep to the right edge.
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(cylinderNumbersLabel, gridBagConstraints);

        // Item index i reads as i + 1 cylinders, for example index 3 shows "4"; the items are
        // plain strings, so a reader of the box gets text or an index, not a number.
        cylinderNumbersComboBox.setModel(new DefaultComboBoxModel(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"}));
        cylinderNumbersComboBox.setName("cylinderNumbersComboBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Both boxes share column 1, and the horizontal fill stretches each to that column's
        // width, so the two boxes line up at the width of the wider one.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(cylinderNumbersComboBox, gridBagConstraints);

        injectionTypeLabel.setText("Petrol injection type");
        injectionTypeLabel.setName("injectionTypeLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(injectionTypeLabel, gridBagConstraints);

        // Three items at indexes 0 to 2 in this order; reordering them changes which index each
        // text has.
        petrolInjectionTypeComboBox.setModel(new DefaultComboBoxModel(new String[]{"Sequential", "Semi-sequential", "Full group"}));
        petrolInjectionTypeComboBox.setName("petrolInjectionTypeComboBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(petrolInjectionTypeComboBox, gridBagConstraints);
    }
}
