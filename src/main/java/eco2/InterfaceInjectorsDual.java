package eco2;

/**
 * A view of single or dual injectors.
 */
public interface InterfaceInjectorsDual
{
    int getDuoInj();

    /**
     * ControlsBind passes the same cylinder count that sets the enabled level.
     */
    void setDuoCyls(int pDuoCyls);

    int getDuoType();

    void setDuoType(boolean pDuoType);
}
