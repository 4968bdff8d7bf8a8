package eco2;

/**
 * A view that Controls holds; no member is called yet.
 */
public interface InterfaceConnected
{
}
