/*
 * Shows read-only details of the last settings change: a date, two service codes and a CVN ID
 * checksum, each as a caption with a value beside it. Each of the four rows puts its caption and
 * its value label into the same grid cell in column 0. The caption fills the cell and is anchored
 * to the start; the value is anchored to the end. setControls hands only the four value labels to
 * the shared Controls, which writes their text. updateUI keeps the value colour in step with the
 * look and feel.
 */
package eco2.panels;

import eco2.InterfaceControls;
import eco2.controls.Controls;

import eg.plaf.subway.SwayLookAndFeel;
import eg.sway.border.SecondaryTitledBorder;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ServiceModificationPanel extends JPanel implements InterfaceControls
{
    /**
     * The value labels show placeholder text from initComponents until code holding them through
     * Controls sets real values.
     */
    private JLabel checksumValue;
    private JLabel lastDateLabel;
    private JLabel lastDateValue;
    private JLabel lastPcIdLabel;
    private JLabel lastPcIdValue;
    private JLabel thisPcIdLabel;
    private JLabel thisPcIdValue;
    private JLabel thisSettingsIdLabel1;

    public ServiceModificationPanel() 
    {
        initComponents();
    }

    @Override
    public void setControls(Controls pControls)
    {
        // Only the value labels are exposed, so the caption texts never change at run time.
        pControls.label.srvLastDateValue = lastDateValue;
        pControls.label.srvLastPcIdValue = lastPcIdValue;
        pControls.label.srvThisPcIdValue = thisPcIdValue;
        pControls.label.srvChecksum = checksumValue;      
    }
    
    @Override
    public void updateUI()
    {
        // JPanel's constructor already calls updateUI, before initComponents has run and while
        // every label field is still null.
        super.updateUI();
        // All labels are created together in initComponents, so one non-null field shows that all
        // four values exist. The first call from the constructor is therefore skipped, and later
        // look-and-feel changes recolour the values.
        if(thisPcIdValue != null)
        {
            // Builds a plain opaque Color from the tertiary text RGB, which drops any alpha. If
            // the result is pure white, the values are drawn in black instead.
            Color color = new Color(SwayLookAndFeel.getTertiaryText().getRGB());
            if(color.getRGB() == Color.WHITE.getRGB())
                color = Color.BLACK;
            lastDateValue.setForeground(color);
            thisPcIdValue.setForeground(color);  
            lastPcIdValue.setForeground(color);
            checksumValue.setForeground(color);
        }
    }
    
    private void initComponents()
    {
        lastDateLabel = new JLabel();
        lastPcIdLabel = new JLabel();
        thisPcIdLabel = new JLabel();
        lastDateValue = new JLabel();
        lastPcIdValue = new JLabel();
        thisPcIdValue = new JLabel();
        checksumValue = new JLabel();
        thisSettingsIdLabel1 = new JLabel();
        
        setBorder(new SecondaryTitledBorder("Settings modifications"));
        setLayout(new GridBagLayout());

        lastDateLabel.setText("Last modification date");
        lastDateLabel.setName("srvLastDateLabel");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal fill plus 100 pixels of internal padding keeps the caption wide, leaving room
        // at the end of the cell for the value.
        gridBagConstraints.ipadx = 100;                    
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(lastDateLabel, gridBagConstraints);

        lastPcIdLabel.setText("Last modification service code");
        lastPcIdLabel.setName("srvLastPcIdLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100; 
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(lastPcIdLabel, gridBagConstraints);

        thisPcIdLabel.setText("Service code of this station");
        thisPcIdLabel.setName("srvThisPcIdLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100; 
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(thisPcIdLabel, gridBagConstraints);

        // The values use the panel font at 15 points and start out blue. updateUI replaces that
        // blue once it runs with the labels built.
        lastDateValue.setFont(getFont().deriveFont(15f));
        lastDateValue.setForeground(Color.blue);
        // The placeholder shows the expected date shape until real data arrives.
        lastDateValue.setText("0000-00-00");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // This shares the cell at column 0, row 0 with the date caption. LINE_END keeps the value
        // at the far end while the caption starts at the near end.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        add(lastDateValue, gridBagConstraints);

        lastPcIdValue.setFont(getFont().deriveFont(15f));
        lastPcIdValue.setForeground(Color.blue);
        lastPcIdValue.setText("0000-0000");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        add(lastPcIdValue, gridBagConstraints);

        thisPcIdValue.setFont(getFont().deriveFont(15f));
        thisPcIdValue.setForeground(Color.blue);
        thisPcIdValue.setText("0000-0000");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        add(thisPcIdValue, gridBagConstraints);

        checksumValue.setFont(getFont().deriveFont(15f));
        checksumValue.setForeground(Color.blue);
        checksumValue.setText("0000");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The checksum value takes row 3, the one row whose caption is added after the values.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        add(checksumValue, gridBagConstraints);

        // Caption for the checksum value in row 3. It is added last, but its position comes from
        // gridy.
        thisSettingsIdLabel1.setText("CVN ID");
        thisSettingsIdLabel1.setName("srvThisSettingsIdLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100; 
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(thisSettingsIdLabel1, gridBagConstraints);
        
    }
}
