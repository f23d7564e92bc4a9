/*
 * Adds a boid of its own to the five parts it inherits from AttFileInfo.
 */
package kd.wtc.wtbs.common.model.attfileauth;

/**
 * 考勤档案的权限信息：档案信息及其业务id
 */
public class AttFileAuth extends AttFileInfo {

    private static final long serialVersionUID = 1L;

    private long boid;

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
    }
}
