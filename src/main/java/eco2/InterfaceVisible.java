package eco2;

/**
 * A view that shows a number of its parts.
 */
public interface InterfaceVisible
{
    /**
     * ControlsBind passes the ECU's number of injector outputs as the level.
     */
    void setLevelVisible(int pLevel);

    int getLevelVisible();
}
