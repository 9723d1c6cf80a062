/*
 * Plain holder of a device's MAC, name, product key, ID and UUID.
 */
package unnamed;

public class DeviceInfoBean {
    public String macAddress;
    public String deviceName;
    public String productKey;
    public String deviceId;
    public String uuid;

}
