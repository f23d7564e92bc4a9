/*
 * Bundles the input for parsing bills: the VaBillVo list, a DutyShiftResponse, a start and end
 * date, the attFileBoid id and the expandOffNonPllan flag. Unlike VaBillVo and its entries, it
 * does not implement Serializable, so it cannot pass through Java serialization.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;

public class VaBillParseParam {

    private List<VaBillVo> vaBillVos;
    private DutyShiftResponse dutyShiftResponse;
    private Date startDate;
    private Date endDate;
    /**
     * A primitive long, so an unset value reads as 0, and callers cannot tell "not set" from an id
     * of 0; the flag below likewise reads false until set.
     */
    private long attFileBoid;
    private boolean expandOffNonPllan;

    public List<VaBillVo> getVaBillVos() {
        return vaBillVos;
    }

    public void setVaBillVos(List<VaBillVo> vaBillVos) {
        this.vaBillVos = vaBillVos;
    }

    public DutyShiftResponse getDutyShiftResponse() {
        return dutyShiftResponse;
    }

    public void setDutyShiftResponse(DutyShiftResponse dutyShiftResponse) {
        this.dutyShiftResponse = dutyShiftResponse;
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

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public boolean isExpandOffNonPllan() {
        return expandOffNonPllan;
    }

    public void setExpandOffNonPllan(boolean expandOffNonPllan) {
        this.expandOffNonPllan = expandOffNonPllan;
    }
}
