/*
 * Writes three byte records to a temporary file with one ArrayFile, reads them back with another,
 * and expects the same count, order and bytes, with 0 as the success status of both calls.
 */
package eg.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Test;

public class ArrayFileTest {

    @Test
    public void binaryRecordsSurviveTheFile() throws Exception {
        File file = File.createTempFile("records", ".txt");
        ArrayFile out = new ArrayFile();
        // Bytes 10 and 13 are line breaks and 0xFF is negative as a Java byte; with the empty
        // record they test that no byte is changed or lost.
        out.add(new byte[]{0, 10, 13, (byte) 0xFF, 0});
        out.add(new byte[0]);
        out.add("key".getBytes());
        assertEquals(0, out.writeToFile(file.getPath()));

        ArrayFile in = new ArrayFile();
        assertEquals(0, in.readFromFile(file));
        assertEquals(3, in.size());
        assertArrayEquals(new byte[]{0, 10, 13, (byte) 0xFF, 0}, in.get(0));
        assertArrayEquals(new byte[0], in.get(1));
        assertArrayEquals("key".getBytes(), in.get(2));

        // A missing input file or a path through missing directories must give a nonzero status.
        assertNotEquals(0, in.readFromFile(new File(file.getPath() + ".missing")));
        assertNotEquals(0, out.writeToFile(new File(file.getParentFile(), "no/such/dir/f")));
    }
}
