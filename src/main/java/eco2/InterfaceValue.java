package eco2;

/**
 * A view that shows one value.
 */
public interface InterfaceValue
{
    /**
     * Replaces the value the view shows with pValue.
     */
    void setValue(int pValue);
}
