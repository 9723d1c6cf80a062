/*
 * Light state in which -1 marks an int not yet known; power and enabled start false.
 */
package unnamed;

public class DeviceStateBean {
	public int hue = -1;
	public int saturation = -1;
	public int brightness = -1;
	public boolean powerOn = false;
	public int colorTemperature = -1;
	public int mode = -1;
	public int scene = -1;
	public boolean enabled = false;
}
