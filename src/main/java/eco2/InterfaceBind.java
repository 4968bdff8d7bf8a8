package eco2;

/**
 * A binder that joins the program's variables to its controls.
 */
public interface InterfaceBind
{
    /**
     * Called from MainProgram after every view has handed over its controls.
     */
    void bind(MainProgram pMainProgram);
}
