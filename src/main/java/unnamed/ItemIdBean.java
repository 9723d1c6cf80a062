/*
 * Wraps a single item ID, used for DeviceDetailBean's child entries.
 */
package unnamed;

public class ItemIdBean {
    public int itemId;
}
