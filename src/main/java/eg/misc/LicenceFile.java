package eg.misc;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

/**
 * Licence files: each holds the key of one option for one computer (its PC id).
 */
public class LicenceFile {

    /**
     * @return a number from this computer, stable between runs (8 digits at most)
     */
    public static int getPcId() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Without a host name the id still comes from the OS name and architecture alone, so
            // it never fails.
            host = "";
        }
        String text = host + System.getProperty("os.name") + System.getProperty("os.arch");
        // floorMod keeps the id in 0..99999999 even for a negative hash code: a hash of -7 gives
        // 99999993.
        return Math.floorMod(text.hashCode(), 100000000);
    }

    /**
     * @return the PC id as "1234-5678"
     */
    public static String getPcIdString() {
        int id = getPcId();
        // Splits the 8 digits into two zero-padded halves: 1234567 gives "0123-4567".
        return String.format("%04d-%04d", id / 10000, id % 10000);
    }

    /**
     * @return true when the file holds the key of that option and PC id
     */
    public static boolean checkFile(String pOption, int pPcId, String pPath) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(pPath)), StandardCharsets.US_ASCII);
            // trim lets a trailing newline or spaces still match; any read or digest error counts
            // as no match.
            return text.trim().equals(key(pOption, pPcId));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the key of that option and PC id into the file.
     */
    public static void genKey(String pOption, int pPcId, String pPath) {
        try {
            Files.write(Paths.get(pPath), key(pOption, pPcId).getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is the lowercase hex SHA-256 of "option:pcId", 64 characters long.
     */
    private static String key(String pOption, int pPcId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                (pOption + ":" + pPcId).getBytes(StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder();
        for (byte b : digest) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
