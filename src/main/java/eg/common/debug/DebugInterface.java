package eg.common.debug;

/**
 * Receives the debug messages of an object.
 */
public interface DebugInterface {

    void debug(String pObjectName, int pLevel, String pMethod, String pText);
}
