/*
 * Request holder for the bills of one person over a date range: an id, a parent id, a person id
 * and start and end dates, each null until set. It implements Serializable with a fixed version
 * id, so instances can pass through Java serialization.
 */
package kd.wtc.wtbs.common.model.bill.va.rpc;

import java.io.Serializable;
import java.util.Date;

public class AttPersonVaBillReq implements Serializable {

    private Long id;
    private Long parentId;
    private Long attPersonId;
    /**
     * Both dates are stored as given, with no check that the start comes before the end.
     */
    private Date startDate;
    private Date endDate;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
