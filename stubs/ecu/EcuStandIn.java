/*
 * Stand-in for the ECU, the LPG injection controller (a device that cannot be had here).
 * A TCP server holding 64 KiB of ECU memory, loaded from an image file. Frames both ways are a
 * 2-byte little-endian length and the payload. Read: 'R', address (4 bytes LE), size (2 bytes
 * LE), answered with the same 7 bytes and the data. Write: 'W', address, size, data, stored and
 * answered with the same 7 bytes. Nothing else is answered.
 * Run: java stubs/ecu/EcuStandIn.java PORT [IMAGE]
 */
package ecu;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EcuStandIn {

    public final byte[] memory = new byte[65536];
    private final ServerSocket server;

    public EcuStandIn(int pPort, String pImage) throws IOException {
        if (pImage != null) {
            // Image lines: ADDRESS BYTE BYTE ..., hex; '#' starts a comment.
            for (String line : Files.readAllLines(Paths.get(pImage))) {
                String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
                if (parts[0].isEmpty()) {
                    continue;
                }
                int address = Integer.parseInt(parts[0], 16);
                for (int i = 1; i < parts.length; i++) {
                    memory[address + i - 1] = (byte) Integer.parseInt(parts[i], 16);
                }
            }
        }
        server = new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "ecu-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Sets a little-endian value of pSize bytes. */
    public synchronized void set(int pAddress, int pSize, int pValue) {
        for (int i = 0; i < pSize; i++) {
            memory[pAddress + i] = (byte) (pValue >> (8 * i));
        }
    }

    /** Reads a little-endian unsigned value of pSize bytes. */
    public synchronized int get(int pAddress, int pSize) {
        int value = 0;
        for (int i = 0; i < pSize; i++) {
            value |= (memory[pAddress + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "ecu-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket pClient) {
        try (Socket client = pClient) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            while (true) {
                int length = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                byte[] frame = new byte[length];
                in.readFully(frame);
                if (length < 7) {
                    continue;
                }
                int address = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF) << 16 | (frame[4] & 0xFF) << 24;
                int size = (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8;
                if (address < 0 || address + size > memory.length) {
                    continue;
                }
                byte[] reply;
                synchronized (this) {
                    if (frame[0] == 'R') {
                        reply = new byte[7 + size];
                        System.arraycopy(memory, address, reply, 7, size);
                    } else if (frame[0] == 'W' && length >= 7 + size) {
                        reply = new byte[7];
                        System.arraycopy(frame, 7, memory, address, size);
                    } else {
                        continue;
                    }
                }
                System.arraycopy(frame, 0, reply, 0, 7);
                byte[] head = {(byte) reply.length, (byte) (reply.length >> 8)};
                out.write(head);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // client gone
        }
    }

    public static void main(String[] pArgs) throws Exception {
        EcuStandIn ecu = new EcuStandIn(Integer.parseInt(pArgs[0]), pArgs.length > 1 ? pArgs[1] : null);
        System.out.println("ECU stand-in on port " + ecu.getPort());
        Thread.currentThread().join();
    }
}
