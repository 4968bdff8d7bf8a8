package eg.protocol;

/**
 * Called when one bit of a variable changes.
 */
public interface VmListenerChangeBit {

    /**
     * pBit counts from 0 at the lowest bit; runs after the new bytes are stored.
     */
    void changeBitListener(VmVariable pVar, int pBit);
}
