package eg.protocol;

import java.awt.event.ActionListener;

/**
 * The state of the connection to the device, and its listeners of new connections.
 */
public interface ConnectBaseInterface {

    void addConnectListener(ActionListener pListener);

    /**
     * True while the device is connected.
     */
    boolean getConnectState();
}
