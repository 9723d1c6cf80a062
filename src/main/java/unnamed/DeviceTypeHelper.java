package unnamed;

import java.util.Locale;

/**
 * Between device types (category << 8 | sub type) and the product ids the cloud keeps for them.
 */
public class DeviceTypeHelper {

    /**
     * The product id a device of this type is registered under: its type as four hex digits.
     */
    public static String toProductId(int deviceType) {
        return String.format(Locale.US, "%04x", deviceType & 0xFFFF);
    }

    /**
     * The category (high byte of the type) of a product id, e.g. 0xC1 for a gateway.
     */
    public static int getCategory(String productId) {
        return AlarmUtils.productToType(productId) >> 8;
    }
}
