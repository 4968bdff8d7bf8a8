package eg.protocol;

/**
 * Called when a read or write that covers a variable ends.
 */
public interface VmListenerEnd {

    /**
     * Runs on the Swing event thread; pSuccess is false when no reply came or the send was
     * refused.
     */
    void endListener(VmVariable pVar, boolean pSuccess);
}
