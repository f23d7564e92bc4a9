/*
 * Mutable holder for a generic bill query: the fields to read and their order, id scopes, bill
 * numbers and statuses, permission settings, an extra filter, a date range and yes/no flags.
 * Setters keep the caller's references, so sets, lists, dates and the filter stay shared with the
 * caller, and nothing checks the values.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;
import java.util.Set;
import kd.bos.orm.query.QFilter;

/**
 * 单据通用查询参数：查询字段与排序、人员/档案/组织范围、单据编号与状态、权限、时间段及业务标记。
 */
public class BillQueryParam {

    /**
     * Field list and sort order are opaque strings here; nothing in this class parses or checks
     * them.
     */
    private String properties;
    private String orderBy;
    /**
     * Primitive flag, so it reads false until set.
     */
    private boolean queryOriginal;
    /**
     * Id scopes are sets, so a repeated id is kept once. A scope that was never set stays null,
     * which differs from an empty set.
     */
    private Set<Long> orgIdSet;
    private Set<Long> attFileBoIdSet;
    private Set<Long> personIdSet;
    private Set<Long> attFileVId;
    private BillPermQueryParam billPermQueryParam;
    private Set<String> billNoSet;
    private Set<String> billStatusSet;
    /**
     * Extra ORM filter carried alongside the set and flag conditions.
     */
    private QFilter qFilter;
    /**
     * No check ties startDate to endDate here, so a start that falls after the end is accepted as
     * is.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Kept as a list, so order and repeated values are preserved, unlike the id and status sets.
     */
    private List<String> applyTypeVal;
    /**
     * These four flags are boxed Booleans, so each can stay null when not set, a third state apart
     * from true and false; the primitive queryOriginal has no such state.
     */
    private Boolean applyType;
    private Boolean change;
    private Boolean newBill;
    private Boolean invalid;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isQueryOriginal() {
        return queryOriginal;
    }

    public void setQueryOriginal(boolean queryOriginal) {
        this.queryOriginal = queryOriginal;
    }

    public Set<Long> getOrgIdSet() {
        return orgIdSet;
    }

    public void setOrgIdSet(Set<Long> orgIdSet) {
        this.orgIdSet = orgIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<Long> getPersonIdSet() {
        return personIdSet;
    }

    public void setPersonIdSet(Set<Long> personIdSet) {
        this.personIdSet = personIdSet;
    }

    public Set<Long> getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(Set<Long> attFileVId) {
        this.attFileVId = attFileVId;
    }

    public BillPermQueryParam getBillPermQueryParam() {
        return billPermQueryParam;
    }

    public void setBillPermQueryParam(BillPermQueryParam billPermQueryParam) {
        this.billPermQueryParam = billPermQueryParam;
    }

    public Set<String> getBillNoSet() {
        return billNoSet;
    }

    public void setBillNoSet(Set<String> billNoSet) {
        this.billNoSet = billNoSet;
    }

    public Set<String> getBillStatusSet() {
        return billStatusSet;
    }

    public void setBillStatusSet(Set<String> billStatusSet) {
        this.billStatusSet = billStatusSet;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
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

    public List<String> getApplyTypeVal() {
        return applyTypeVal;
    }

    public void setApplyTypeVal(List<String> applyTypeVal) {
        this.applyTypeVal = applyTypeVal;
    }

    public Boolean getApplyType() {
        return applyType;
    }

    public void setApplyType(Boolean applyType) {
        this.applyType = applyType;
    }

    public Boolean getChange() {
        return change;
    }

    public void setChange(Boolean change) {
        this.change = change;
    }

    public Boolean getNewBill() {
        return newBill;
    }

    public void setNewBill(Boolean newBill) {
        this.newBill = newBill;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public void setInvalid(Boolean invalid) {
        this.invalid = invalid;
    }
}
