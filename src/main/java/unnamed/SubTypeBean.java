/*
 * Pairs a device's mesh address with its subtype, which sync uses to build device types.
 */
package unnamed;

public class SubTypeBean {
    public int deviceAddress;
    public int subType;
}
