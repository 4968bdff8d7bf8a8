package eco2;

/**
 * A view that enables a number of its parts.
 */
public interface InterfaceEnabled
{
    /**
     * ControlsBind passes the ECU's cylinder count as the level.
     */
    void setLevelEnabled(int pLevel);

    int getLevelEnabled();
}
