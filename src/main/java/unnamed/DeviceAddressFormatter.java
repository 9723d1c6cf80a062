package unnamed;

import java.util.Locale;

public class DeviceAddressFormatter {

    /**
     * The cloud node id of a mesh address: four hex digits, e.g. 26 gives "001a".
     */
    public static String format(int meshAddress) {
        return String.format(Locale.US, "%04x", meshAddress & 0xFFFF);
    }
}
