/*
 * Carries one bill entry row. It holds the row's start and end dates with their start and end
 * method strings, an own date, the bill number, the bill type enum, the row index and total row
 * count, the attendance file boid, and the batch bill DynamicObject. Every field is a plain
 * getter/setter pair with no checks, so callers keep the values consistent with one another.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class BillEntryEntityVo implements Serializable {

    private Date startDate;
    private Date endDate;
    private String startMethod;
    private String endMethod;
    private Date ownDate;
    private String billNo;
    private UnifyBillEnum unifyBillEnum;
    /**
     * rowIndex and rowCount are primitive ints read as 0 until set. Nothing here ties one to the
     * other.
     */
    private int rowIndex;
    private int rowCount;
    /**
     * Stays 0 until set, since it is a primitive long.
     */
    private long attFileBoid;
    /**
     * Transient, so Java serialization drops the batch bill object. A restored copy returns null
     * from getBatchBillDy until the object is set again.
     */
    private transient DynamicObject batchBillDy;

    private static final long serialVersionUID = 1L;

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

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public DynamicObject getBatchBillDy() {
        return batchBillDy;
    }

    public void setBatchBillDy(DynamicObject batchBillDy) {
        this.batchBillDy = batchBillDy;
    }
}
