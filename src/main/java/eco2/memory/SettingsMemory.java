package eco2.memory;

import eg.protocol.VmMemory;
import eg.protocol.VmVariable;
import eg.protocol.layers.MessageGenericLayer;

/**
 * Settings cell 0x0100: the car and the ECU's settings.
 */
public class SettingsMemory
{
    public VmMemory memory;
    /** layout id, the header a settings file must match */
    public VmVariable settingsId;
    public VmVariable cylinders;
    public VmVariable petrolInjectionType;
    /** bit i: injector i+1 works on gas */
    public VmVariable activeInjectors;
    public VmVariable startStopMode;
    /** bit 14 valvetronic */
    public VmVariable bitSettings3;
    /** bit 1 extra petrol injection */
    public VmVariable bitSettings4;
    /** 0, 2 MAF; other OBD */
    public VmVariable valvetronicLoadSourceType;
    /** 0 MS map */
    public VmVariable map3dType;
    /** [0.01 ms], -1 off */
    public VmVariable activationTimeLow;
    public VmVariable activationTimeMid;
    public VmVariable activationTimeHigh;
    public VmVariable rpmLow;
    public VmVariable rpmHigh;

    public SettingsMemory(MessageGenericLayer pLayer)
    {
        memory = new VmMemory(pLayer, 0x0100, 32);
        settingsId = new VmVariable(memory, 0x0100, 2);
        cylinders = new VmVariable(memory, 0x0102, 1);
        petrolInjectionType = new VmVariable(memory, 0x0103, 1);
        activeInjectors = new VmVariable(memory, 0x0104, 1);
        startStopMode = new VmVariable(memory, 0x0105, 1);
        bitSettings3 = new VmVariable(memory, 0x0106, 2);
        bitSettings4 = new VmVariable(memory, 0x0108, 2);
        valvetronicLoadSourceType = new VmVariable(memory, 0x010A, 1);
        map3dType = new VmVariable(memory, 0x010B, 1);
        activationTimeLow = new VmVariable(memory, 0x010C, 2);
        activationTimeMid = new VmVariable(memory, 0x010E, 2);
        activationTimeHigh = new VmVariable(memory, 0x0110, 2);
        rpmLow = new VmVariable(memory, 0x0112, 2);
        rpmHigh = new VmVariable(memory, 0x0114, 2);
    }
}
