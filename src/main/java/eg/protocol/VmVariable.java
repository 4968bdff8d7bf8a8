/*
 * Reads and writes a little-endian integer, single bits, a zero-ended string or raw bytes over a
 * fixed range of a memory cell, and keeps no copy of the bytes itself. Every write goes through
 * the cell's setData, which calls back fireChange when this variable's bytes differ. Device reads
 * and writes also go through the cell, which calls back fireEnd when they finish. Listener lists
 * are copied before dispatch, so a listener may add or remove listeners while it runs.
 */
package eg.protocol;

import java.util.ArrayList;

/**
 * A value of 1, 2 or 4 bytes inside a memory cell, little-endian and sign-extended from its size.
 * Its bytes live in the cell.
 */
public class VmVariable {

    private VmMemory memory;
    private int address;
    private int size;
    private final ArrayList<VmListenerChange> changeListeners = new ArrayList<VmListenerChange>();
    private final ArrayList<BitListener> bitListeners = new ArrayList<BitListener>();
    private final ArrayList<VmListenerEnd> readListeners = new ArrayList<VmListenerEnd>();
    private final ArrayList<VmListenerEnd> writeListeners = new ArrayList<VmListenerEnd>();

    public VmVariable(VmMemory pMemory, int pAddress, int pSize) {
        memory = pMemory;
        address = pAddress;
        size = pSize;
        // Registering with the cell lets its setData and its message ends find this variable; the
        // cell keeps its list in address order.
        memory.addVar(this);
    }

    public int getAddress() {
        return address;
    }

    public int getSize() {
        return size;
    }

    public int getInt() {
        byte[] data = memory.getData(address, size);
        int value = 0;
        for (int i = 0; i < data.length; i++) {
            // Byte i fills bits 8*i and up, so the bytes 0x23, 0x91 give 0x9123.
            value |= (data[i] & 0xFF) << (i * 8);
        }
        if (size < 4) {
            int shift = 32 - size * 8;
            // Shifting left and then arithmetic right copies the top bit of the size upward: for 2
            // bytes 0x9123 becomes -28381, for 1 byte 0xFF becomes -1.
            value = (value << shift) >> shift;
        }
        return value;
    }

    public void setInt(int pValue, boolean pNotify) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Only the low size bytes are kept, so a 2-byte variable set to 0x12345 stores 0x45,
            // 0x23.
            data[i] = (byte) (pValue >> (i * 8));
        }
        memory.setData(address, data, pNotify);
    }

    public boolean getBit(int pBit) {
        // On a variable shorter than 4 bytes, bits past its size mirror the sign bit: a 1-byte
        // value 0x80 gives true for bit 10.
        return (getInt() & (1 << pBit)) != 0;
    }

    public void setBit(int pBit, boolean pState, boolean pNotify) {
        // This reads, changes and writes back the whole value; listeners hear of it only when
        // pNotify is true and the bytes really differ.
        if (pState) {
            setInt(getInt() | (1 << pBit), pNotify);
        } else {
            setInt(getInt() & ~(1 << pBit), pNotify);
        }
    }

    public void setData(byte[] pData, boolean pNotify) {
        // A shorter array writes only the first bytes and leaves the rest as they were; extra
        // bytes are dropped.
        byte[] data = new byte[Math.min(size, pData.length)];
        System.arraycopy(pData, 0, data, 0, data.length);
        memory.setData(address, data, pNotify);
    }

    /**
     * The bytes up to the first 0.
     */
    public String getString() {
        byte[] data = memory.getData(address, size);
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        // The bytes are decoded with the platform's default charset; with no 0 byte, all size
        // bytes are used.
        return new String(data, 0, length);
    }

    public void clear(boolean pNotify) {
        memory.setData(address, new byte[size], pNotify);
    }

    public void read() {
        read(0);
    }

    public void read(int pPriority) {
        memory.read(address, size, pPriority);
    }

    public void write() {
        memory.write(address, size);
    }

    /**
     * @return the bytes of this variable inside the range
     */
    public int getSizeInRange(int pAddress, int pSize) {
        int begin = Math.max(address, pAddress);
        int end = Math.min(address + size, pAddress + pSize);
        // Example: a variable at 10 of size 4 and a range at 12 of size 8 give begin 12 and end
        // 14, so 2; ranges that do not touch give 0.
        return Math.max(0, end - begin);
    }

    public void addChangeListener(VmListenerChange pListener) {
        changeListeners.add(pListener);
    }

    public void addChangeListener(VmListenerChange pListener, boolean pNow) {
        changeListeners.add(pListener);
        if (pNow) {
            pListener.changeListener(this);
        }
    }

    public void removeChangeListener(VmListenerChange pListener) {
        changeListeners.remove(pListener);
    }

    public void addChangeBitListener(int pBit, VmListenerChangeBit pListener) {
        bitListeners.add(new BitListener(pBit, pListener));
    }

    public void addChangeBitListener(int pBit, VmListenerChangeBit pListener, boolean pNow) {
        addChangeBitListener(pBit, pListener);
        if (pNow) {
            pListener.changeBitListener(this, pBit);
        }
    }

    public void removeChangeBitListener(VmListenerChangeBit pListener) {
        // Removes every bit entry of that listener, whatever its bit, matching by identity.
        bitListeners.removeIf(b -> b.listener == pListener);
    }

    public void addReadListener(VmListenerEnd pListener) {
        readListeners.add(pListener);
    }

    public void removeReadListener(VmListenerEnd pListener) {
        readListeners.remove(pListener);
    }

    public void addWriteListener(VmListenerEnd pListener) {
        writeListeners.add(pListener);
    }

    public void removeWriteListener(VmListenerEnd pListener) {
        writeListeners.remove(pListener);
    }

    /**
     * Runs the change listeners, and the bit listeners of the bits that differ from the old value.
     */
    void fireChange(int pOldValue) {
        // The cell has already stored the new bytes, so getInt is the new value; old 0b0101 and
        // new 0b0110 give 0b0011, firing bits 0 and 1.
        int changed = pOldValue ^ getInt();
        for (VmListenerChange l : new ArrayList<VmListenerChange>(changeListeners)) {
            l.changeListener(this);
        }
        for (BitListener b : new ArrayList<BitListener>(bitListeners)) {
            if ((changed & (1 << b.bit)) != 0) {
                b.listener.changeBitListener(this, b.bit);
            }
        }
    }

    void fireEnd(boolean pWrite, boolean pSuccess) {
        for (VmListenerEnd l : new ArrayList<VmListenerEnd>(pWrite ? writeListeners : readListeners)) {
            l.endListener(this, pSuccess);
        }
    }

    private static class BitListener {

        int bit;
        VmListenerChangeBit listener;

        BitListener(int pBit, VmListenerChangeBit pListener) {
            bit = pBit;
            listener = pListener;
        }
    }
}
