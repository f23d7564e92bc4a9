/*
 * Mutable holder for the settings used when a bill list is opened. It carries the bill type and
 * apply type, a custom filter, the file ids, the initial statuses, numbers and date range, the
 * open source, and the app whose rights are checked. Fields are stored by reference with no
 * validation.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 打开单据列表的参数：单据类型与申请方式、过滤条件、档案、初始单据状态/编号/时间段、来源与校验权限的应用。
 */
public class OpenBillListParam {

    private BillTypeEnum billType;
    private BillApplyTypeEnum billApplyTypeEnum;
    private QFilter cusFilter;
    /**
     * Lists rather than sets, so order and repeated entries are kept as the caller gave them.
     */
    private List<Long> attFileBoIds;
    /**
     * Primitive, so it is false until set. It is a separate switch from initBillStatus, and this
     * class does not tie the two together.
     */
    private boolean limitedBillStatus;
    private List<String> initBillStatus;
    /**
     * startDate and endDate are not checked against each other here.
     */
    private Date startDate;
    private Date endDate;
    private List<String> initBillNo;
    private String openSource;
    /**
     * Both are plain strings; this class neither looks up nor checks the source or the app id.
     */
    private String checkRightAppId;

    public BillTypeEnum getBillType() {
        return billType;
    }

    public void setBillType(BillTypeEnum billType) {
        this.billType = billType;
    }

    public BillApplyTypeEnum getBillApplyTypeEnum() {
        return billApplyTypeEnum;
    }

    public void setBillApplyTypeEnum(BillApplyTypeEnum billApplyTypeEnum) {
        this.billApplyTypeEnum = billApplyTypeEnum;
    }

    public QFilter getCusFilter() {
        return cusFilter;
    }

    public void setCusFilter(QFilter cusFilter) {
        this.cusFilter = cusFilter;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public boolean isLimitedBillStatus() {
        return limitedBillStatus;
    }

    public void setLimitedBillStatus(boolean limitedBillStatus) {
        this.limitedBillStatus = limitedBillStatus;
    }

    public List<String> getInitBillStatus() {
        return initBillStatus;
    }

    public void setInitBillStatus(List<String> initBillStatus) {
        this.initBillStatus = initBillStatus;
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

    public List<String> getInitBillNo() {
        return initBillNo;
    }

    public void setInitBillNo(List<String> initBillNo) {
        this.initBillNo = initBillNo;
    }

    public String getOpenSource() {
        return openSource;
    }

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }
}
