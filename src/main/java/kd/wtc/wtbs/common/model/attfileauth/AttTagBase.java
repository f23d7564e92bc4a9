/*
 * Extends AttFileAuthBase with an attendstatus string, giving AttFile's attTag that value beside
 * its inherited boid, number, name and manageScope.
 */
package kd.wtc.wtbs.common.model.attfileauth;

public class AttTagBase extends AttFileAuthBase {

    private String attendstatus;

    private static final long serialVersionUID = 1L;

    public String getAttendstatus() {
        return attendstatus;
    }

    public void setAttendstatus(String attendstatus) {
        this.attendstatus = attendstatus;
    }
}
