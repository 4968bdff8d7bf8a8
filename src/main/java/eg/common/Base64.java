package eg.common;

/**
 * Standard Base64 text of binary data.
 */
public class Base64 {

    public static String encode(byte[] pData) {
        return java.util.Base64.getEncoder().encodeToString(pData);
    }
}
