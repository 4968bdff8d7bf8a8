package eco2.memory;

import eg.protocol.VmMemory;
import eg.protocol.VmVariable;
import eg.protocol.layers.MessageGenericLayer;

/**
 * Readings cell 0x0200: the live values of the engine and the injectors.
 */
public class ReadingsMemory
{
    public VmMemory memory;
    /** [0.01 ms] */
    public VmVariable gasTime1;
    public VmVariable petrolTime1;
    /** [0.1 ms] */
    public VmVariable extraPetrolAddTime;
    public VmVariable extraPetrolTimeToGas;
    /** kPa */
    public VmVariable pressMap;
    public VmVariable rpm;
    /** bit 8 extra petrol injection active */
    public VmVariable conditions4;
    /** bit i: injector i+1 on gas */
    public VmVariable injectorsEmuState;
    /** bit i or i+8: injector i+1 fault */
    public VmVariable injectorsTestState;
    /** g/s */
    public VmVariable maf;
    /** % */
    public VmVariable engineLoadObd;
    /** [0.01 ms] of each injector */
    public VmVariable[] gasTime = new VmVariable[8];
    public VmVariable[] petrolTime = new VmVariable[8];
    public VmVariable[] petrolTimeDuo = new VmVariable[8];

    public ReadingsMemory(MessageGenericLayer pLayer)
    {
        memory = new VmMemory(pLayer, 0x0200, 80);
        gasTime1 = new VmVariable(memory, 0x0200, 2);
        petrolTime1 = new VmVariable(memory, 0x0202, 2);
        extraPetrolAddTime = new VmVariable(memory, 0x0204, 2);
        extraPetrolTimeToGas = new VmVariable(memory, 0x0206, 2);
        pressMap = new VmVariable(memory, 0x0208, 2);
        rpm = new VmVariable(memory, 0x020A, 2);
        conditions4 = new VmVariable(memory, 0x020C, 2);
        injectorsEmuState = new VmVariable(memory, 0x020E, 2);
        injectorsTestState = new VmVariable(memory, 0x0210, 2);
        maf = new VmVariable(memory, 0x0212, 2);
        engineLoadObd = new VmVariable(memory, 0x0214, 2);
        for (int i = 0; i < 8; i++)
        {
            gasTime[i] = new VmVariable(memory, 0x0220 + i * 2, 2);
            petrolTime[i] = new VmVariable(memory, 0x0230 + i * 2, 2);
            petrolTimeDuo[i] = new VmVariable(memory, 0x0240 + i * 2, 2);
        }
    }
}
