package eg.common;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of binary records kept in a text file: one record a line, each line the Base64 text of
 * the record.
 */
public class ArrayFile extends ArrayList<byte[]> {

    /**
     * @param pFileName a String path or a File
     * @return 0 when read, 1 when the file could not be read
     */
    public int readFromFile(Object pFileName) {
        clear();
        try {
            List<String> lines = Files.readAllLines(toFile(pFileName).toPath(), StandardCharsets.US_ASCII);
            for (String line : lines) {
                add(java.util.Base64.getDecoder().decode(line.trim()));
            }
        } catch (Exception e) {
            clear();
            return 1;
        }
        return 0;
    }

    /**
     * @param pFileName a String path or a File
     * @return 0 when written, 1 when the file could not be written
     */
    public int writeToFile(Object pFileName) {
        List<String> lines = new ArrayList<String>();
        for (byte[] record : this) {
            lines.add(Base64.encode(record));
        }
        try {
            Files.write(toFile(pFileName).toPath(), lines, StandardCharsets.US_ASCII);
        } catch (Exception e) {
            return 1;
        }
        return 0;
    }

    private static File toFile(Object pFileName) {
        if (pFileName instanceof File) {
            return (File) pFileName;
        }
        return new File((String) pFileName);
    }
}
