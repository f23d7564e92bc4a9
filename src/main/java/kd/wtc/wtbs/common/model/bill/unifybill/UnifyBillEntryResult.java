/*
 * Holds the outcome for one bill entry. The constructor copies the index, key, match type and
 * query dates from a UnifyBillApplyServiceEntryInitInfo. The rest is filled in afterwards: duty
 * infos per date, the duty shift range, dates with no shift, an error enum, a correct-duty flag,
 * the entry row and extra info.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyBillEntryResult {

    private int entryIndex;
    private String entryKey;
    /**
     * Boxed, but filled from the init info's primitive long and with no setter, so it is never
     * null.
     */
    private Long needMatchTypeId;
    private Date dutyDateQueryStartTime;
    private Date dutyDateQueryEndTime;
    /**
     * Starts as an empty list with initial capacity 4; setDutyInfos replaces the whole list.
     */
    private List<UnifyBillDutyInfoResult> dutyInfos;
    /**
     * Null until set; each tuple pairs a DutyShift with a Shift.
     */
    private List<Tuple<DutyShift, Shift>> dutyShiftRange;
    private List<Date> noShiftDate;
    private ApplyBillDutyDateErrorEnum billDutyDateErrorEnum;
    /**
     * Boxed, so null means no value was set, which is different from false.
     */
    private Boolean haveCorrectDuty;
    /**
     * The constructor does not copy this from the init info. It stays null until setBillEntryDy is
     * called, even if the init info already had one.
     */
    private DynamicObject billEntryDy;
    private Object expandInfo;

    public UnifyBillEntryResult(UnifyBillApplyServiceEntryInitInfo entryInitInfo) {
        this.entryIndex = entryInitInfo.getEntryIndex();
        this.entryKey = entryInitInfo.getEntryKey();
        this.needMatchTypeId = entryInitInfo.getNeedMatchTypeId();
        this.dutyDateQueryStartTime = entryInitInfo.getDutyDateQueryStartTime();
        this.dutyDateQueryEndTime = entryInitInfo.getDutyDateQueryEndTime();
        this.dutyInfos = new ArrayList<>(4);
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public Long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    public List<UnifyBillDutyInfoResult> getDutyInfos() {
        return dutyInfos;
    }

    public void setDutyInfos(List<UnifyBillDutyInfoResult> dutyInfos) {
        this.dutyInfos = dutyInfos;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftRange() {
        return dutyShiftRange;
    }

    public void setDutyShiftRange(List<Tuple<DutyShift, Shift>> dutyShiftRange) {
        this.dutyShiftRange = dutyShiftRange;
    }

    public List<Date> getNoShiftDate() {
        return noShiftDate;
    }

    public void setNoShiftDate(List<Date> noShiftDate) {
        this.noShiftDate = noShiftDate;
    }

    public ApplyBillDutyDateErrorEnum getBillDutyDateErrorEnum() {
        return billDutyDateErrorEnum;
    }

    public void setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum billDutyDateErrorEnum) {
        this.billDutyDateErrorEnum = billDutyDateErrorEnum;
    }

    public Boolean getHaveCorrectDuty() {
        return haveCorrectDuty;
    }

    public void setHaveCorrectDuty(Boolean haveCorrectDuty) {
        this.haveCorrectDuty = haveCorrectDuty;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
