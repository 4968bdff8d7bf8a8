package eco2.memory;

import eg.protocol.VmMemory;
import eg.protocol.VmVariable;
import eg.protocol.layers.MessageGenericLayer;

/**
 * Config cell 0x0000: what the ECU is and the last change of its settings.
 */
public class ConfigMemory
{
    public VmMemory memory;
    /** ECU type, top 4 bits */
    public VmVariable ecuType;
    public VmVariable injectorOutputs;
    /** firmware features: bit 14 start and stop, bit 20 valvetronic */
    public VmVariable firmFeatures;
    /** [s] */
    public VmVariable injectorWorkingTimeS;
    /** year (2 bytes), month, day */
    public VmVariable modificationDate;
    public VmVariable modificationPcId;
    public VmVariable cvn;

    public ConfigMemory(MessageGenericLayer pLayer)
    {
        memory = new VmMemory(pLayer, 0x0000, 32);
        ecuType = new VmVariable(memory, 0x0000, 2);
        injectorOutputs = new VmVariable(memory, 0x0002, 1);
        firmFeatures = new VmVariable(memory, 0x0004, 4);
        injectorWorkingTimeS = new VmVariable(memory, 0x0008, 4);
        modificationDate = new VmVariable(memory, 0x000C, 4);
        modificationPcId = new VmVariable(memory, 0x0010, 4);
        cvn = new VmVariable(memory, 0x0014, 2);
    }
}
