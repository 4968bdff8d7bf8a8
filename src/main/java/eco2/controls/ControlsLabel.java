/*
 * Holds the labels that the views share, as plain public fields with no logic. Views assign the
 * labels they own, and binders write text into them. Arrays hold one label per entry of a group,
 * in the order the view fills them.
 */
package eco2.controls;

import javax.swing.JLabel;

/**
 * Holder for the labels that the views share. Every field stays null until its view assigns it.
 */
public class ControlsLabel implements InterfaceUpdateRef
{
    /**
     * ControlsBind writes srvLastDateValue, srvLastPcIdValue, srvChecksum and srvThisPcIdValue,
     * from the config values and the licence file.
     */
    public JLabel srvLastDateValue;
    public JLabel srvLastPcIdValue;
    public JLabel srvThisPcIdValue;
    public JLabel srvChecksum;
    public JLabel srvInjectorWorkingTimeSValue;

    public JLabel readMapPressure;
    public JLabel read2MapPressure;
    public JLabel readMaf;
    public JLabel read2Maf;
    public JLabel readEngineLoadOBD;
    public JLabel read2EngineLoadOBD;
    public JLabel readGasMainTime;
    public JLabel readPetrolMainTime;
    public JLabel readExtraPetrolAddTime;
    public JLabel readExtraPetrolTimeToGas;
    public JLabel[] readGasTimes;
    public JLabel[] readGasTimesDuo;
    public JLabel[] readPetrolTimes;
    public JLabel[] read2PetrolTimes;
    public JLabel[] readPetrolTimesDuo;
    public JLabel[] readPetrolTimesSum;

    public JLabel calibGasInjectionTime;
    public JLabel calibPetrolInjectionTime;

    public JLabel injectionTypeLabel;

    @Override
    public void updateRef()
    {
    }
}
