/*
 * Checks VmMemory cells and VmVariable values against the ECU server over TCP. A cell read fills
 * every variable inside it and calls the change, bit and read listeners in that order. Values are
 * little-endian and sign-extended, setData is clipped to the cell, and writes reach the ECU
 * memory. A message that gets no answer, or one sent on a closed layer, ends with a failed read.
 */
package eg.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;
import static testutil.Wait.until;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import testutil.EcuConnection;

/**
 * Variables and cells read and written over TcpLayer from the ECU stand-in.
 */
public class MemoryTest extends EcuConnection {

    private VmMemory settings;

    @Before
    public void setUp() throws Exception {
        // Each test adds its own variables to this 32-byte cell at 0x0100.
        settings = new VmMemory(layer, 0x0100, 32);
    }

    @Test
    public void readFillsTheCellAndCallsListeners() throws Exception {
        VmVariable cylinders = new VmVariable(settings, 0x0102, 1);
        VmVariable rpmLow = new VmVariable(settings, 0x0112, 2);
        List<String> calls = new ArrayList<String>();
        cylinders.addChangeListener(v -> calls.add("change " + v.getInt()));
        // The read brings 8, binary 1000, so of the two watched bits only bit 3 changes from 0,
        // and only its listener runs.
        cylinders.addChangeBitListener(3, (v, bit) -> calls.add("bit " + bit));
        cylinders.addChangeBitListener(2, (v, bit) -> calls.add("bit " + bit));
        cylinders.addReadListener((v, ok) -> calls.add("read " + ok));
        settings.read(0x0100, 32);
        until("read end", 3000, () -> calls.contains("read true"));
        assertEquals(8, cylinders.getInt());
        assertEquals(2500, rpmLow.getInt());
        // The change and bit listeners run before the read listener of the same read.
        assertEquals(List.of("change 8", "bit 3", "read true"), calls);

        // a second read of the same bytes changes nothing
        calls.clear();
        // Reading the variable alone brings 8 again; with no change, only the read listener runs.
        cylinders.read();
        until("read end", 3000, () -> calls.contains("read true"));
        assertEquals(List.of("read true"), calls);
    }

    @Test
    public void valuesAreLittleEndianAndSignExtended() throws Exception {
        VmVariable off = new VmVariable(settings, 0x010C, 2);
        VmVariable features = new VmVariable(settings, 0x0104, 4);
        // Neither variable lies in 0x0100 to 0x0103, so the size in range is 0 whichever variable
        // has index 0.
        assertEquals(0, settings.getVar(0).getSizeInRange(0x0100, 4));
        // The bytes FF FF read as a signed 2-byte value give -1, not 65535.
        settings.setData(0x010C, new byte[]{(byte) 0xFF, (byte) 0xFF}, false);
        assertEquals(-1, off.getInt());
        // 0x80000001 is stored low byte first as 1, 0, 0, 0x80, which puts its top bit at bit 31.
        features.setInt(0x80000001, false);
        assertArrayEquals(new byte[]{1, 0, 0, (byte) 0x80}, settings.getData(0x0104, 4));
        assertTrue(features.getBit(31));
        features.setBit(31, false, false);
        assertEquals(1, features.getInt());
        // setData is clipped to the cell
        assertEquals(2, settings.setData(0x011E, new byte[]{1, 2, 3, 4}, false));
        // features spans 0x0104 to 0x0107. Of the range 0x0106 to 0x010F, only 0x0106 and 0x0107
        // overlap it, which gives 2.
        assertEquals(2, features.getSizeInRange(0x0106, 10));
    }

    private static void assertArrayEquals(byte[] pExpected, byte[] pActual) {
        org.junit.Assert.assertArrayEquals(pExpected, pActual);
    }

    @Test
    public void writeReachesTheEcu() throws Exception {
        VmVariable startStop = new VmVariable(settings, 0x0105, 1);
        VmVariable name = new VmVariable(settings, 0x0118, 4);
        boolean[] ended = new boolean[1];
        startStop.addWriteListener((v, ok) -> ended[0] = ok);
        // setInt and write run in one event-thread task; the check on the ECU byte waits for the
        // write listener to report true.
        onEdt(() -> {
            startStop.setInt(1, true);
            startStop.write();
        });
        until("write end", 3000, () -> ended[0]);
        assertEquals(1, ecu.get(0x0105, 1));

        // Two bytes are set into the 4-byte variable and read back as "ab"; after clear the string
        // is empty.
        name.setData("ab".getBytes(), false);
        assertEquals("ab", name.getString());
        name.clear(false);
        assertEquals("", name.getString());
    }

    @Test
    public void unansweredOrRefusedMessageEndsAsFailed() throws Exception {
        // beyond the stand-in's 64 KiB: no answer
        VmMemory far = new VmMemory(layer, 0x20000, 4);
        // The ECU server skips frames whose address plus size runs past its memory, so this read
        // gets no reply. The layer from EcuConnection was built with 300 and 2, which the 3000 ms
        // wait allows for.
        VmVariable v = new VmVariable(far, 0x20000, 4);
        Boolean[] result = new Boolean[1];
        v.addReadListener((var, ok) -> result[0] = ok);
        v.read();
        until("no response", 3000, () -> result[0] != null);
        assertFalse(result[0]);
        // No reply leads to one lost message and its two resends.
        assertEquals(1, layer.getStatistic().getLost());
        assertEquals(2, layer.getStatistic().getResend());

        // a closed layer refuses the message
        result[0] = null;
        layer.close();
        VmVariable cylinders = new VmVariable(settings, 0x0102, 1);
        cylinders.addReadListener((var, ok) -> result[0] = ok);
        // On a closed layer the read still ends through the read listener, with false.
        cylinders.read();
        until("refused", 3000, () -> result[0] != null);
        assertFalse(result[0]);
    }
}
