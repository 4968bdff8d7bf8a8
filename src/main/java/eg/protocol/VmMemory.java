package eg.protocol;

import eg.protocol.layers.AbstractMessageType;
import eg.protocol.layers.MessageGenericLayer;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * One memory cell of the device: its address, size and bytes in the program, and the variables
 * inside it. Reads and writes are messages through the layer; replies and listeners run on the
 * Swing event thread.
 */
public class VmMemory {

    private MessageGenericLayer layer;
    private int address;
    private int size;
    private byte[] data;
    /**
     * Kept sorted by address by addVar.
     */
    private final ArrayList<VmVariable> varList = new ArrayList<VmVariable>();
    private VmVariable varHeaderSize;

    public VmMemory(MessageGenericLayer pLayer, int pAddress, int pSize) {
        layer = pLayer;
        address = pAddress;
        size = pSize;
        data = new byte[pSize];
    }

    public int getAddress() {
        return address;
    }

    public int getSize() {
        return size;
    }

    public int getVarQty() {
        return varList.size();
    }

    public VmVariable getVar(int pIndex) {
        return varList.get(pIndex);
    }

    /**
     * Keeps the variables in address order.
     */
    void addVar(VmVariable pVar) {
        int i = 0;
        // <= puts a new variable after those at the same address, so equal addresses keep the
        // order they were added in.
        while (i < varList.size() && varList.get(i).getAddress() <= pVar.getAddress()) {
            i++;
        }
        varList.add(i, pVar);
    }

    public synchronized byte[] getData(int pAddress, int pSize) {
        // Addresses are absolute: a cell at 100 answers getData(104, 2) with data[4] and data[5].
        // A range past the end is padded with zeros; one starting before the cell throws.
        return Arrays.copyOfRange(data, pAddress - address, pAddress - address + pSize);
    }

    /**
     * @return the bytes set, clipped to the cell
     */
    public int setData(int pAddress, byte[] pData, boolean pNotify) {
        // Only the overlap is written: for a cell at 100 of 32 bytes, 8 bytes at 96 set 100..103
        // and return 4.
        int begin = Math.max(pAddress, address);
        int end = Math.min(pAddress + pData.length, address + size);
        if (end <= begin) {
            return 0;
        }
        ArrayList<VmVariable> changed = new ArrayList<VmVariable>();
        ArrayList<Integer> oldValues = new ArrayList<Integer>();
        synchronized (this) {
            // a variable changes when its bytes inside the written range differ from the new ones
            for (VmVariable v : varList) {
                int from = Math.max(begin, v.getAddress());
                int to = Math.min(end, v.getAddress() + v.getSize());
                if (from < to && !Arrays.equals(data, from - address, to - address, pData, from - pAddress, to - pAddress)) {
                    changed.add(v);
                    // Taken before the copy below, so fireChange can tell which bits flipped.
                    oldValues.add(v.getInt());
                }
            }
            System.arraycopy(pData, begin - pAddress, data, begin - address, end - begin);
        }
        // Listeners run after the lock is released, with the cell already holding the new bytes.
        if (pNotify) {
            for (int i = 0; i < changed.size(); i++) {
                changed.get(i).fireChange(oldValues.get(i));
            }
        }
        return end - begin;
    }

    public void read(int pAddress, int pSize) {
        read(pAddress, pSize, 0);
    }

    public void read(int pAddress, int pSize, int pPriority) {
        send(new MemoryMessage('R', pAddress, pSize, pPriority));
    }

    /**
     * Sends the cell's current bytes of the range.
     */
    public void write(int pAddress, int pSize) {
        // The bytes are copied into the message now; later changes to the cell are not sent with
        // it.
        send(new MemoryMessage('W', pAddress, pSize, 0));
    }

    public Statistic getStatistic() {
        return layer.getStatistic();
    }

    public void setVarHeaderSize(VmVariable pVar) {
        varHeaderSize = pVar;
    }

    /**
     * @return the variable that holds the length of a 4-byte cell header, or null
     */
    public VmVariable getVarHeaderSize() {
        return varHeaderSize;
    }

    public int getHeaderSize() {
        // Without a header variable the header is 0 bytes.
        if (varHeaderSize == null) {
            return 0;
        }
        return varHeaderSize.getInt();
    }

    private void send(final MemoryMessage pMessage) {
        // A refused send still ends the message on the event thread, so end listeners see a
        // failure.
        if (!layer.send(pMessage)) {
            SwingUtilities.invokeLater(() -> pMessage.end(false));
        }
    }

    /**
     * Read ('R') or write ('W') of a range: the command, the address (4 bytes) and the size (2
     * bytes), little-endian; a write carries the data after them. The reply repeats the 7 bytes,
     * a read reply adds the data.
     */
    private class MemoryMessage extends AbstractMessageType {

        private int rangeAddress;
        private int rangeSize;

        MemoryMessage(char pCommand, int pAddress, int pSize, int pPriority) {
            rangeAddress = pAddress;
            rangeSize = pSize;
            priority = pPriority;
            confirmation = true;
            reTransmit = true;
            int dataSize = (pCommand == 'W') ? pSize : 0;
            // 7 bytes before the data: a write of 3 bytes at 0x0102 starts 'W' 02 01 00 00 03 00.
            txData = new byte[7 + dataSize];
            txData[0] = (byte) pCommand;
            for (int i = 0; i < 4; i++) {
                txData[1 + i] = (byte) (pAddress >> (i * 8));
            }
            // The size has only 2 bytes, so a range must be at most 65535 bytes.
            txData[5] = (byte) pSize;
            txData[6] = (byte) (pSize >> 8);
            if (dataSize > 0) {
                System.arraycopy(getData(pAddress, pSize), 0, txData, 7, pSize);
            }
        }

        private boolean isWrite() {
            return txData[0] == 'W';
        }

        @Override
        public boolean isRxDataCorrect() {
            // The reply must echo command, address and size; a read reply must carry exactly the
            // range's bytes.
            if (rxData.length < 7 || !Arrays.equals(rxData, 0, 7, txData, 0, 7)) {
                return false;
            }
            return isWrite() || rxData.length == 7 + rangeSize;
        }

        @Override
        public void confirm() {
            // The bytes are stored and change listeners run on the event thread, before the end
            // listeners.
            SwingUtilities.invokeLater(() -> {
                if (!isWrite()) {
                    setData(rangeAddress, Arrays.copyOfRange(rxData, 7, rxData.length), true);
                }
                end(true);
            });
        }

        @Override
        public void noResponse() {
            SwingUtilities.invokeLater(() -> end(false));
        }

        void end(boolean pSuccess) {
            // Loops over a copy so listeners may add variables meanwhile; every variable
            // overlapping the range, even partly, is told.
            for (VmVariable v : new ArrayList<VmVariable>(varList)) {
                if (v.getSizeInRange(rangeAddress, rangeSize) > 0) {
                    v.fireEnd(isWrite(), pSuccess);
                }
            }
        }
    }
}
