/*
 * Describes one overlap found for an overtime period: the bill and entry it clashes with, the kind
 * of bill that is, and the start and end of the overlapping span. Unlike OtTimeBucket it uses
 * java.util.Date for times and a boxed Long for the bill id, so each field stays null until set.
 */
package kd.wtc.wtbs.business.model.worktimebucket;

import java.util.Date;

/**
 * 记录重复的加班时间信息
 */
public class OtTimeRepeated {

    private BillBucketEnum billBucketEnum;

    private String billNo;

    private Long billId;

    /**
     * 重复的开始时间
     */
    private Date repeatedStartTime;

    /**
     * 重复的结束时间
     */
    private Date repeatedEndTime;

    /**
     * 单据分录索引
     */
    private Integer entryIndex;

    /**
     * Reads the same billBucketEnum field as getBillBucketEnum, so either getter and setter pair
     * can be used.
     */
    public BillBucketEnum getOtRepeatedEnum() {
        return billBucketEnum;
    }

    public void setOtRepeatedEnum(BillBucketEnum billBucketEnum) {
        this.billBucketEnum = billBucketEnum;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Date getRepeatedStartTime() {
        return repeatedStartTime;
    }

    public void setRepeatedStartTime(Date repeatedStartTime) {
        this.repeatedStartTime = repeatedStartTime;
    }

    public Date getRepeatedEndTime() {
        return repeatedEndTime;
    }

    public void setRepeatedEndTime(Date repeatedEndTime) {
        this.repeatedEndTime = repeatedEndTime;
    }

    public BillBucketEnum getBillBucketEnum() {
        return billBucketEnum;
    }

    public void setBillBucketEnum(BillBucketEnum billBucketEnum) {
        this.billBucketEnum = billBucketEnum;
    }

    public Integer getEntryIndex() {
        return entryIndex;
    }

    /**
     * The entry index is boxed and stays null when no entry is recorded.
     */
    public void setEntryIndex(Integer entryIndex) {
        this.entryIndex = entryIndex;
    }
}
