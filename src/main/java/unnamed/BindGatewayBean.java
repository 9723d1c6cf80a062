/*
 * Holds the identifiers that tie a mesh, by meshId and SSID, to its Wi-Fi gateway device and its
 * Bluetooth mesh gateway device.
 */
package unnamed;

public class BindGatewayBean {

    //wifi网关设备ID
    public String gatewayWiFiDevId;
    public int meshId;
    public String ssid;
    public String gatewayBLEDevId;//蓝牙Mesh网关设备ID

    @Override
    public String toString() {
        // The labels use an m prefix and an SSID spelling that differ from the field names.
        return "BindGatewayBean{" +
                "mGatewayWiFiDevId='" + gatewayWiFiDevId + '\'' +
                ", meshId=" + meshId +
                ", SSID='" + ssid + '\'' +
                ", mGatewayBLEDevId='" + gatewayBLEDevId + '\'' +
                '}';
    }

}
