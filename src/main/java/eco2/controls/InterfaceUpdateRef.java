package eco2.controls;

/**
 * A holder of controls whose references can be refreshed.
 */
public interface InterfaceUpdateRef
{
    /**
     * ControlsLabel implements this with an empty body.
     */
    void updateRef();
}
