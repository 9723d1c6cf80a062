package unnamed;

public class HexUtils {

    /**
     * Two lower-case hex digits per byte, e.g. {0x1a} gives "1a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
