/*
 * Checks that FileMemory saves a cell to a file and loads it back in three ways: into the ECU,
 * into the program's variables, or into one cell. It also checks that files whose key or cell
 * header does not match are refused. Each test starts from the values that setUp read from the
 * ECU, changes the ECU or the program, loads the file and compares the result with the values
 * present at save time. Results seen here are 0 on success, 2 on a key or header mismatch, -1 for
 * an empty file or for an empty key with a cell added with 0, and above 0 for a missing file.
 */
package eg.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;
import static testutil.Wait.until;

import eg.common.ArrayFile;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import testutil.EcuConnection;

public class FileMemoryTest extends EcuConnection {

    private VmMemory settings;
    private VmVariable settingsId;
    private VmVariable cylinders;
    private VmVariable rpmLow;
    private File file;

    @Before
    public void setUp() throws Exception {
        // The cell covers 0x0100 to 0x011F, and the variable at 0x011E fills its last two bytes,
        // so a record that ends early leaves at least that variable out.
        settings = new VmMemory(layer, 0x0100, 32);
        settingsId = new VmVariable(settings, 0x0100, 2);
        cylinders = new VmVariable(settings, 0x0102, 1);
        rpmLow = new VmVariable(settings, 0x0112, 2);
        new VmVariable(settings, 0x011E, 2);
        file = File.createTempFile("settings", ".eco");
        readSettings();
    }

    /**
     * Reads the whole cell and blocks until the read listener reports success; the one-element
     * array lets the lambda set the flag. Removing the listener afterwards keeps repeated calls
     * from piling listeners onto cylinders.
     */
    private void readSettings() throws Exception {
        boolean[] done = new boolean[1];
        VmListenerEnd listener = (v, ok) -> done[0] = ok;
        cylinders.addReadListener(listener);
        settings.read(0x0100, 32);
        // until checks the flag on the event thread every 20 ms and throws after 3000 ms, so a
        // read that never ends fails the test instead of hanging it.
        until("settings read", 3000, () -> done[0]);
        cylinders.removeReadListener(listener);
    }

    @Test
    public void saveAndLoadIntoTheEcu() throws Exception {
        FileMemory fileMemory = new FileMemory("eco key", "info", null);
        fileMemory.addMemory(settings, 2);
        assertEquals(0, fileMemory.saveToFile(file));
        ArrayFile lines = new ArrayFile();
        lines.readFromFile(file);
        assertEquals("eco key", new String(lines.get(0)));
        assertEquals("info", new String(lines.get(1)));
        // The record is 8 bytes longer than the 32-byte cell; only its length is checked, not what
        // those 8 bytes hold.
        assertEquals(8 + 32, lines.get(2).length);

        // Moves the ECU away from the saved 8 and 2500 and rereads, so the asserts after the load
        // can pass only if the load writes the file's values back.
        ecu.set(0x0102, 1, 4);
        ecu.set(0x0112, 2, 1000);
        readSettings();
        assertEquals(4, cylinders.getInt());

        int[] loadEnd = new int[1];
        fileMemory.addLoadEndListener(ae -> loadEnd[0]++);
        // The call returns 0 on the event thread before the writes finish; the load-end counter
        // shows when they are done.
        assertEquals(0, (int) onEdt(() -> fileMemory.loadFromFileToDevice(file)));
        until("load end", 3000, () -> loadEnd[0] == 1);
        assertEquals(8, ecu.get(0x0102, 1));
        assertEquals(2500, ecu.get(0x0112, 2));
        assertEquals(8, cylinders.getInt());

        // a record that stops before the cell's last variable still ends the load
        lines.set(2, java.util.Arrays.copyOf(lines.get(2), 8 + 20));
        // Cut to 8 + 20 bytes, the record still carries data for 0x0100 to 0x0113, which covers
        // cylinders at 0x0102 and rpmLow at 0x0112, but not the variable at 0x011E.
        lines.writeToFile(file);
        ecu.set(0x0102, 1, 4);
        assertEquals(0, (int) onEdt(() -> fileMemory.loadFromFileToDevice(file)));
        until("load end", 3000, () -> loadEnd[0] == 2);
        assertEquals(8, ecu.get(0x0102, 1));

        // into the program only
        onEdt(() -> cylinders.setInt(3, false));
        // With "eco", cylinders goes from 3 back to the saved 8 by the time the call returns,
        // without waiting for a load-end event; with "other" the result is 2.
        assertEquals(0, fileMemory.loadFromFileToSoftware(file, "eco"));
        assertEquals(8, cylinders.getInt());
        assertEquals(2, fileMemory.loadFromFileToSoftware(file, "other"));
        onEdt(() -> cylinders.setInt(3, false));
        // Loading into the named cell also restores 8 before the call returns.
        assertEquals(0, fileMemory.loadFromFileToMemory(file, settings));
        assertEquals(8, cylinders.getInt());
    }

    @Test
    public void wrongKeyHeaderOrEmptyFileIsRefused() throws Exception {
        FileMemory fileMemory = new FileMemory("eco key");
        fileMemory.addMemory(settings, 2);
        fileMemory.saveToFile(file);

        FileMemory otherKey = new FileMemory("other key");
        otherKey.addMemory(settings, 2);
        // The mismatch gives 2, and getReadKey then reports the key that was found in the file.
        assertEquals(2, otherKey.loadFromFileToDevice(file));
        assertEquals("eco key", otherKey.getReadKey());

        // settingsId holds the cell's first 2 bytes, the size the cell was added with. Changing it
        // in the program makes the same file be refused with 2 even though the key matches.
        onEdt(() -> settingsId.setInt(0x0999, false));
        assertEquals(2, fileMemory.loadFromFileToDevice(file));

        FileMemory notLoaded = new FileMemory("");
        notLoaded.addMemory(settings, 0);
        assertEquals(-1, notLoaded.loadFromFileToDevice(file));

        File empty = File.createTempFile("empty", ".eco");
        assertEquals(-1, fileMemory.loadFromFileToDevice(empty));
        // An existing empty file gives -1, while a path that does not exist gives a positive
        // result.
        assertTrue(fileMemory.loadFromFileToDevice(new File(empty.getPath() + ".missing")) > 0);
    }

    @Test
    public void negativeHeaderWritesTheLengthItGives() throws Exception {
        // The cell has 16 bytes: a 2-byte variable at 0x0300, the length variable at 0x0302 named
        // to setVarHeaderSize, and 12 data bytes from 0x0304.
        VmMemory cell = new VmMemory(layer, 0x0300, 16);
        new VmVariable(cell, 0x0300, 2);
        VmVariable length = new VmVariable(cell, 0x0302, 2);
        new VmVariable(cell, 0x0304, 12);
        cell.setVarHeaderSize(length);
        // Read little-endian, the bytes 10, 0 give the length variable the value 10.
        cell.setData(0x0300, new byte[]{0x55, 0, 10, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, false);
        FileMemory fileMemory = new FileMemory("cells");
        // The cell is added with -1, unlike the fixed 2 used in the other tests.
        fileMemory.addMemory(cell, -1);
        fileMemory.saveToFile(file);

        boolean[] done = new boolean[1];
        fileMemory.addLoadEndListener(ae -> done[0] = true);
        assertEquals(0, (int) onEdt(() -> fileMemory.loadFromFileToDevice(file)));
        until("load end", 3000, () -> done[0]);
        byte[] ecuBytes = new byte[12];
        // Worked case: a length of 10 gives 10 - 4 = 6 bytes, so the values 1 to 6 reach 0x0304 to
        // 0x0309. The bytes 0x0300 to 0x0303 and 0x030A to 0x030B keep the ECU's 0.
        System.arraycopy(ecu.memory, 0x0300, ecuBytes, 0, 12);
        // the header is not written; of the data only length - 4 bytes
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 0, 0}, ecuBytes);
    }
}
