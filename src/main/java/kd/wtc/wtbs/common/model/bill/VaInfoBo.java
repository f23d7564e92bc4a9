/*
 * Holds the values of one bill entry on top of the fields inherited from BillEntryEntityVo: a
 * vacationType id, a specialVaType string, a specialVaMethod id and a list of VaDetailPreviewVo
 * rows. It only stores and returns these values.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.List;

import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

public class VaInfoBo extends BillEntryEntityVo {

    private long vacationType;
    private String specialVaType;
    private long specialVaMethod;
    /**
     * The setter stores the caller's list and the getter returns that same list, so changes made
     * on either side are shared; the field is null until set.
     */
    private List<VaDetailPreviewVo> detailList;

    private static final long serialVersionUID = 1L;

    public long getVacationType() {
        return vacationType;
    }

    public void setVacationType(long vacationType) {
        this.vacationType = vacationType;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public long getSpecialVaMethod() {
        return specialVaMethod;
    }

    public void setSpecialVaMethod(long specialVaMethod) {
        this.specialVaMethod = specialVaMethod;
    }

    public List<VaDetailPreviewVo> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<VaDetailPreviewVo> detailList) {
        this.detailList = detailList;
    }
}
