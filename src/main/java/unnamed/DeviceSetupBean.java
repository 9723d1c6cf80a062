/*
 * Mutable record for a device setup entry: name, address, description, count and time, reached
 * through accessors. count can only be set here, and this class fixes no unit for the long time
 * value.
 */
package unnamed;

public class DeviceSetupBean {
    private String name;
    private String address;
    private String description;
    private int count;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
