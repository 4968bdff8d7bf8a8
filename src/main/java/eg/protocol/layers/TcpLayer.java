/*
 * Frames each payload with a 2-byte little-endian length over one TCP socket. open must connect
 * before send or receive do anything. Any I/O failure except a receive time-out closes the socket,
 * so isOpen turns false until open runs again.
 */
package eg.protocol.layers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The medium over TCP: each frame is a 2-byte little-endian length, then the payload.
 */
public class TcpLayer extends AbstractLayer {

    private String host;
    private int port;
    /**
     * Volatile because isOpen and receive read it without the lock; open assigns it only after
     * both streams are set.
     */
    private volatile Socket socket;
    private DataInputStream input;
    private OutputStream output;

    public TcpLayer(String pHost, int pPort) {
        host = pHost;
        port = pPort;
    }

    /**
     * Connects with a short time-out; a failure leaves the layer closed.
     */
    public synchronized void open() {
        if (isOpen()) {
            return;
        }
        try {
            Socket s = new Socket();
            // Waits at most 500 ms for the connection.
            s.connect(new InetSocketAddress(host, port), 500);
            input = new DataInputStream(s.getInputStream());
            output = s.getOutputStream();
            socket = s;
        } catch (IOException e) {
            socket = null;
        }
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    @Override
    public boolean isOpen() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    @Override
    public int send(byte[] pData) {
        try {
            byte[] frame = new byte[pData.length + 2];
            frame[0] = (byte) pData.length;
            // A length of 300 gives the bytes 0x2C, 0x01.
            frame[1] = (byte) (pData.length >> 8);
            System.arraycopy(pData, 0, frame, 2, pData.length);
            output.write(frame);
            output.flush();
            return pData.length;
        } catch (Exception e) {
            // A null output, when send comes before open, also lands here and returns -1.
            close();
            return -1;
        }
    }

    @Override
    public byte[] receive(int pTimeout) {
        Socket s = socket;
        if (s == null) {
            return null;
        }
        try {
            // A time-out of 0 would block until a byte comes, since Socket.setSoTimeout treats 0
            // as no limit.
            s.setSoTimeout(pTimeout);
            int low = input.read();
            if (low < 0) {
                // A read of -1 means the peer closed the stream.
                close();
                return null;
            }
            // The rest of a started frame is waited for longer.
            s.setSoTimeout(2000);
            int length = low | (input.readUnsignedByte() << 8);
            byte[] data = new byte[length];
            input.readFully(data);
            return data;
        } catch (SocketTimeoutException e) {
            // Nothing came in time, so null is returned and the socket stays open.
            return null;
        } catch (Exception e) {
            close();
            return null;
        }
    }
}
