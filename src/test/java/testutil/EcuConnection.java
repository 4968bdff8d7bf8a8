package testutil;

import ecu.EcuStandIn;
import eg.protocol.layers.MessageGenericLayer;
import eg.protocol.layers.TcpLayer;

import org.junit.After;
import org.junit.Before;

/**
 * Tests over TcpLayer to the ECU stand-in, started in-process with the example image.
 */
public abstract class EcuConnection {

    /**
     * Without the basedir property the path is resolved from the working directory.
     */
    public static final String IMAGE = System.getProperty("basedir", ".") + "/stubs/ecu/ecu.txt";

    protected EcuStandIn ecu;
    protected TcpLayer tcp;
    protected MessageGenericLayer layer;

    /** The stand-in's image, or null for empty memory. */
    protected String image() {
        return IMAGE;
    }

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort.
        ecu = new EcuStandIn(0, image());
        tcp = new TcpLayer("localhost", ecu.getPort());
        tcp.open();
        layer = new MessageGenericLayer(tcp, 300, 2);
    }

    @After
    public void disconnect() throws Exception {
        layer.close();
        tcp.close();
        ecu.close();
    }
}
