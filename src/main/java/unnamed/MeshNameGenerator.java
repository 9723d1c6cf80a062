package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Telink credentials of a new mesh: a local name "V1" plus ten random characters, and a password
 * that any phone derives again from that name.
 */
public class MeshNameGenerator {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String generateLocalName() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("V1");
        while (sb.length() < 12) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Eight hex digits of the MD5 of the local name; the factory mesh "Fulife" keeps its factory
     * password, so the local mesh logs in to lights as they come.
     */
    public static String generatePassword(String localName) {
        if ("Fulife".equals(localName)) {
            return "2846";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(localName.getBytes(Charset.forName("UTF-8")));
            return HexUtils.toHex(digest).substring(0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
