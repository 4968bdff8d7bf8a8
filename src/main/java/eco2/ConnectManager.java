package eco2;

import eg.protocol.ConnectBaseInterface;
import eg.protocol.layers.TcpLayer;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * Keeps the connection to the ECU: tries to open the layer every 500 ms while it is closed and
 * calls the connect listeners on each new connection.
 */
public class ConnectManager implements ConnectBaseInterface
{
    private final TcpLayer layer;
    private final ArrayList<ActionListener> connectListeners = new ArrayList<ActionListener>();

    public ConnectManager(TcpLayer pLayer)
    {
        layer = pLayer;
        // A Swing Timer fires on the event dispatch thread, so open() and every listener run
        // there. The timer is never stopped.
        new Timer(500, ae -> {
            if (!layer.isOpen())
            {
                layer.open();
                // Listeners fire only when this tick saw the layer closed and then open.
                if (layer.isOpen())
                {
                    // The list is copied, so a listener that adds a listener does not break the
                    // loop.
                    for (ActionListener l : new ArrayList<ActionListener>(connectListeners))
                    {
                        // Listeners get a null event.
                        l.actionPerformed(null);
                    }
                }
            }
        }).start();
    }

    @Override
    public void addConnectListener(ActionListener pListener)
    {
        connectListeners.add(pListener);
    }

    @Override
    public boolean getConnectState()
    {
        return layer.isOpen();
    }
}
