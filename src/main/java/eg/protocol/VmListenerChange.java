package eg.protocol;

/**
 * Called when the bytes of a variable change.
 */
public interface VmListenerChange {

    /**
     * Runs after the new bytes are stored, so pVar already reads the new value.
     */
    void changeListener(VmVariable pVar);
}
