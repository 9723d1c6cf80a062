package unnamed;

public class PasswordGenerator {

    /**
     * The display name of a net: the given name without surrounding spaces.
     */
    public static String generateNetName(String name) {
        return name.trim();
    }
}
