/*
 * Holds an object name and an optional receiver, set together by setDebugInterface; debug formats
 * only when a receiver is set, and debugIsOpen lets callers skip building arguments otherwise.
 */
package eg.common.debug;

/**
 * Formats debug messages and hands them to the interface set; without one they are dropped.
 */
public class Debug {

    public static final int LEVEL_ERROR = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_DEBUG = 2;

    private String objectName;
    private DebugInterface debugInterface;

    public void setDebugInterface(String pObjectName, DebugInterface pInterface) {
        objectName = pObjectName;
        debugInterface = pInterface;
    }

    public boolean debugIsOpen() {
        return debugInterface != null;
    }

    public void debug(int pLevel, String pMethod, String pFormat, Object... pArgs) {
        if (debugInterface != null) {
            // pFormat and pArgs follow String.format rules; a mismatch throws only when a receiver
            // is set.
            debugInterface.debug(objectName, pLevel, pMethod, String.format(pFormat, pArgs));
        }
    }
}
