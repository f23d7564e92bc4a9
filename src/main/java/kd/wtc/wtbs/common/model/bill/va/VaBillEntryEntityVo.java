/*
 * Holds one entry of a bill: a start and end date with start and end method strings, an own date,
 * a type string, a list of sub-entries with exact times, and a platform DynamicObject kept only in
 * memory. Every field starts null and is set through a setter that does no checks.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class VaBillEntryEntityVo implements Serializable {

    private Long id;
    private Date startDate;
    private Date endDate;
    private String startMethod;
    private String endMethod;
    private Date ownDate;
    private String specialVaType;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy has null here even
     * if the sender set it; reload it after any serialization round trip.
     */
    private transient DynamicObject batchBillDy;
    private List<VaBillSubEntryVo> vaSubEntryVoList;

    /**
     * Fixed at 1, so serialized forms still load after fields are added or removed instead of
     * failing on a version mismatch.
     */
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public DynamicObject getBatchBillDy() {
        return batchBillDy;
    }

    public void setBatchBillDy(DynamicObject batchBillDy) {
        this.batchBillDy = batchBillDy;
    }

    public List<VaBillSubEntryVo> getVaSubEntryVoList() {
        return vaSubEntryVoList;
    }

    public void setVaSubEntryVoList(List<VaBillSubEntryVo> vaSubEntryVoList) {
        this.vaSubEntryVoList = vaSubEntryVoList;
    }
}
