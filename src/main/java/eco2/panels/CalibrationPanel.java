/*
 * Builds the calibration page as a two-row grid and hands four of its components to a shared
 * Controls object, through which other code reaches the diagram, the assistant check box and the
 * two time values. The constructor runs initComponents, so the fields are set before any
 * setControls call. The two caption labels are not handed over and stay private to the panel.
 */
package eco2.panels;

import eco2.InterfaceControls;
import eco2.controls.Controls;
import eco2.diagrams.CalibrationDiagram;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calibration page: the calibration diagram, the adjustment assistant and the current petrol and
 * gas injection times.
 */
public class CalibrationPanel extends JPanel implements InterfaceControls
{
    private CalibrationDiagram calibrationDiagram;
    private JCheckBox adjustmentAssistantCheckBox;
    private JLabel petrolTimeLabel;
    private JLabel petrolTimeValue;
    private JLabel gasTimeLabel;
    private JLabel gasTimeValue;

    public CalibrationPanel()
    {
        initComponents();
    }

    /**
     * Copies references into Controls, not new widgets, so calling it for two Controls objects
     * makes both point at the same components.
     */
    @Override
    public void setControls(Controls pControls)
    {
        pControls.misc.calibrationDiagram = calibrationDiagram;
        pControls.checkBox.calibAdjustmentAssistant = adjustmentAssistantCheckBox;
        pControls.label.calibPetrolInjectionTime = petrolTimeValue;
        pControls.label.calibGasInjectionTime = gasTimeValue;
    }

    private void initComponents()
    {
        calibrationDiagram = new CalibrationDiagram();
        adjustmentAssistantCheckBox = new JCheckBox();
        petrolTimeLabel = new JLabel();
        petrolTimeValue = new JLabel();
        gasTimeLabel = new JLabel();
        gasTimeValue = new JLabel();

        setLayout(new GridBagLayout());

        // Row 0 holds only the diagram across all five columns; its weights of 1 give it all spare
        // height and width when the panel grows.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(calibrationDiagram, gridBagConstraints);

        adjustmentAssistantCheckBox.setText("Adjustment assistant");
        adjustmentAssistantCheckBox.setName("calibAdjustmentAssistantCheckBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The weightx of 1 on column 0 makes that column take all spare width of row 1, so the
        // check box stays at the left and the four labels keep their preferred width at the right.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(adjustmentAssistantCheckBox, gridBagConstraints);

        petrolTimeLabel.setText("Petrol time [ms]");
        petrolTimeLabel.setName("calibPetrolInjectionTimeLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(petrolTimeLabel, gridBagConstraints);

        // Starting text until other code sets the value; it also gives the label its starting
        // width in the layout.
        petrolTimeValue.setText("0.00");
        petrolTimeValue.setName("calibPetrolInjectionTimeValue");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        // The right inset of 10, against 2 elsewhere, keeps a gap between the petrol value and the
        // gas caption.
        gridBagConstraints.insets = new Insets(2, 2, 2, 10);
        add(petrolTimeValue, gridBagConstraints);

        gasTimeLabel.setText("Gas time [ms]");
        gasTimeLabel.setName("calibGasInjectionTimeLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(gasTimeLabel, gridBagConstraints);

        gasTimeValue.setText("0.00");
        gasTimeValue.setName("calibGasInjectionTimeValue");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(gasTimeValue, gridBagConstraints);
    }
}
