/*
 * Builds the oscilloscope page with the diagram on top and a row of plot check boxes, and hands
 * the diagram and all five boxes to a shared Controls object. Each box is tied by addPlotCheckBox
 * to one plot name, and showPlot sets that plot's visible flag and repaints whenever the box is
 * clicked, shown or hidden. initComponents must run before setControls, which the constructor
 * ensures.
 */
package eco2.panels;

import eco2.InterfaceControls;
import eco2.controls.Controls;
import eco2.diagrams.OscillDiagram;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Oscilloscope page: the oscilloscope and one check box for each plot; a plot is drawn while its
 * check box is both selected and shown.
 */
public class OscillPanel extends JPanel implements InterfaceControls
{
    private OscillDiagram oscillDiagram;
    private JCheckBox rpmCheckBox;
    private JCheckBox petrolCheckBox;
    private JCheckBox mapCheckBox;
    private JCheckBox mafCheckBox;
    private JCheckBox engineLoadCheckBox;

    public OscillPanel()
    {
        initComponents();
    }

    @Override
    public void setControls(Controls pControls)
    {
        pControls.misc.oscillDiagram = oscillDiagram;
        pControls.checkBox.oscRpm = rpmCheckBox;
        pControls.checkBox.oscPetrolIntection = petrolCheckBox;
        pControls.checkBox.oscMapPressure = mapCheckBox;
        pControls.checkBox.oscMaf = mafCheckBox;
        pControls.checkBox.oscEngineLoadOBD = engineLoadCheckBox;
    }

    /**
     * Draws the plot only while its check box is both selected and shown.
     */
    private void showPlot(JCheckBox pBox, String pPlot)
    {
        // isVisible reads the box's own flag, not its parents'; for example a selected box hidden
        // by setVisible(false) gives false and hides its plot.
        oscillDiagram.getPlot(pPlot).visible = pBox.isSelected() && pBox.isVisible();
        oscillDiagram.repaint();
    }

    /**
     * Adds the check box in the next column; the plot of that name follows it when it is
     * clicked, shown or hidden.
     */
    private void addPlotCheckBox(final JCheckBox pBox, final String pPlot, String pText, String pName, int pColumn)
    {
        pBox.setText(pText);
        pBox.setName(pName);
        // Boxes start selected; setSelected sends no action event, and the listener is added after
        // it anyway, so this line does not call showPlot.
        pBox.setSelected(true);
        pBox.addActionListener(ae -> showPlot(pBox, pPlot));
        // The component listener catches setVisible changes on the box itself, so hiding a box
        // from elsewhere also hides its plot without a click.
        pBox.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent pEvent)
            {
                showPlot(pBox, pPlot);
            }

            @Override
            public void componentHidden(ComponentEvent pEvent)
            {
                showPlot(pBox, pPlot);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = pColumn;
        // All boxes share row 1 under the diagram; pColumn picks the cell from left to right.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(pBox, gridBagConstraints);
    }

    private void initComponents()
    {
        oscillDiagram = new OscillDiagram();
        rpmCheckBox = new JCheckBox();
        petrolCheckBox = new JCheckBox();
        mapCheckBox = new JCheckBox();
        mafCheckBox = new JCheckBox();
        engineLoadCheckBox = new JCheckBox();

        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The diagram spans row 0 above the check box columns and takes all spare space through
        // its weights.
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(oscillDiagram, gridBagConstraints);

        // The second argument is the name passed to getPlot to find the plot this box controls.
        addPlotCheckBox(rpmCheckBox, "rpm", "RPM", "oscRpmCheckBox", 0);
        addPlotCheckBox(petrolCheckBox, "timePetrol", "Petrol time", "oscPetrolInjectionCheckBox", 1);
        addPlotCheckBox(mapCheckBox, "pressMap", "MAP", "oscMapPressureCheckBox", 2);
        addPlotCheckBox(mafCheckBox, "maf", "MAF", "oscMafCheckBox", 3);
        addPlotCheckBox(engineLoadCheckBox, "engineLoadOBD", "Engine load OBD", "oscEngineLoadObdCheckBox", 4);
    }
}
