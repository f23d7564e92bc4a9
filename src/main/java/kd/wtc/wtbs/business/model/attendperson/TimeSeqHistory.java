/*
 * Plain serializable bean for one version entry of a time-sequenced record: its number, boid, vid,
 * bsed and bsled, each read and written through its own getter and setter with no checks.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

public class TimeSeqHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 编码
     */
    private String number;

    /**
     * boid
     */
    private Long boid;

    /**
     * vid
     */
    private Long vid;

    /**
     * 版本开始日期
     */
    private Date bsed;


    /**
     * 版本结束日期
     */
    private Date bsled;


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public Long getVid() {
        return vid;
    }

    public void setVid(Long vid) {
        this.vid = vid;
    }

    public Date getBsed() {
        return bsed;
    }

    /**
     * The Date is stored as given, not copied, so later changes to that object show through
     * getBsed; nothing checks it against bsled.
     */
    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }
}
