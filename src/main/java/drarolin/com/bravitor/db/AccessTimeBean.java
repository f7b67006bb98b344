/*
 * Holds one row of the accessTime table: its autoincrement key, a device id and a last access time
 * as a long. DBServer.addAccessTime stores dev_uid and last_access_time from it, and
 * findNewestAccessTime fills all three fields from a cursor.
 */
package drarolin.com.bravitor.db;

public class AccessTimeBean {
    private String dev_uid ;
    private int accessTime_id ;
    private long last_access_time ;

    public int getAccessTime_id() {
        return accessTime_id;
    }

    public String getDev_uid() {
        return dev_uid;
    }

    public long getLast_access_time() {
        return last_access_time;
    }

    public void setAccessTime_id(int accessTime_id) {
        this.accessTime_id = accessTime_id;
    }

    public void setDev_uid(String dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setLast_access_time(long last_access_time) {
        this.last_access_time = last_access_time;
    }

    @Override
    public String toString() {
        return "AccessTimeBean{" +
                "accessTime_id=" + accessTime_id +
                ", dev_uid='" + dev_uid + '\'' +
                ", last_access_time=" + last_access_time +
                '}';
    }
}
