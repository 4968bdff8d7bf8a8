package eg.protocol.layers;

/**
 * The medium under MessageGenericLayer.
 */
public abstract class AbstractLayer {

    public abstract boolean isOpen();

    /**
     * TcpLayer returns the byte count, or -1 after a failure that also closes it.
     */
    public abstract int send(byte[] pData);

    /**
     * @return the data received, or null when nothing came in time
     */
    public abstract byte[] receive(int pTimeout);
}
