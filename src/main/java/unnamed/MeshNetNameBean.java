/*
 * Local name, mesh name and net ID returned by the net name lookup.
 */
package unnamed;

public class MeshNetNameBean {
    public String localName;//名称
    public String meshName;
    public String netId;//网络ID
}
