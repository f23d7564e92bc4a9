/*
 * Serializable holder that pairs an attendance person ID with an attendance file ID, with plain
 * accessors and no validation; both IDs are 0 until set.
 */
package kd.wtc.wtbs.business.subject;

import java.io.Serializable;

/**
 * 平面化考勤对象
 *
 */
public class AttPlainSubject implements Serializable {
	private static final long serialVersionUID = -2411078114282711905L;

	/**
	 * 考勤人员ID
	 */
    private long attPersonId;

    /**
     * 考勤档案ID
     */
    private long attFileBoid;

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }
}
