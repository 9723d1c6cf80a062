package unnamed;

/**
 * One alarm of a light (id 1 to 4) or of the mesh (id 5 to 14). repeatWeek 0 is a one-shot alarm
 * at timeMillis (month is Calendar.MONTH, from 0); otherwise bit i repeats on week_data[i].
 */
public class AlarmBean {
    public int id;
    public int hour;
    public int minute;
    public int repeatWeek;
    public int eventType;
    public boolean enabled;
    public int sortKey;
    public long timeMillis;
    public int month;
    public int day;
    /**
     * Target of a mesh alarm: 0xFFFF for all devices or a group address.
     */
    public int meshAddress;
}
