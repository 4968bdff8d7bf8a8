/*
 * Pairs a variable with a bit number; getBit reads that bit from the variable's current value.
 */
package eg.protocol;

/**
 * One bit of a variable.
 */
public class VmVariableBit {

    private VmVariable var;
    private int bitNr;

    public VmVariableBit(VmVariable pVar, int pBitNr) {
        var = pVar;
        bitNr = pBitNr;
    }

    public boolean getBit() {
        return var.getBit(bitNr);
    }
}
