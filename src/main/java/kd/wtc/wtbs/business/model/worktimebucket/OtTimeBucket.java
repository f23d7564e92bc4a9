/*
 * Holds one time span from one person's bill entry: start and end times, the work date it counts
 * toward, and the ids, bill number, bill kind and entry index that link it back to the bill. It is
 * a plain mutable holder with getters and setters and no checks, so nothing keeps endTime after
 * startTime or stops fields from staying null. OtTimeBucketResult wraps an instance of it together
 * with an outcome code.
 */
package kd.wtc.wtbs.business.model.worktimebucket;

import java.time.LocalDateTime;

public class OtTimeBucket {
    private static final long serialVersionUID = -4402277030537557869L;

    /**
     *  开始时间
     */
    private LocalDateTime startTime;

    /**
     *  工作日期
     */
    private LocalDateTime workTime;

    /**
     *  结束时间
     */
    private LocalDateTime endTime;

    /**
     * This is the bucket's own id, separate from billId; as a primitive long it reads 0 when never
     * set.
     */
    private long id;

    /**
     * 单据id
     */
    private long billId;

    /**
     * 人员id
     */
    private long presonId;

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 单据类型
     */
    private BillBucketEnum billBucketEnum;

    /**
     * 明细索引
     */
    private Integer checkingIndex;

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPresonId() {
        return presonId;
    }

    public void setPresonId(long presonId) {
        this.presonId = presonId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    /**
     * The work date is stored on its own and is not derived from startTime or endTime.
     */
    public LocalDateTime getWorkTime() {
        return workTime;
    }

    public void setWorkTime(LocalDateTime workTime) {
        this.workTime = workTime;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public BillBucketEnum getBillBucketEnum() {
        return billBucketEnum;
    }

    public void setBillBucketEnum(BillBucketEnum billBucketEnum) {
        this.billBucketEnum = billBucketEnum;
    }

    /**
     * The entry index is a boxed Integer, so it stays null when unset, while the long ids default
     * to 0.
     */
    public Integer getCheckingIndex() {
        return checkingIndex;
    }

    public void setCheckingIndex(Integer checkingIndex) {
        this.checkingIndex = checkingIndex;
    }



    @Override
    public String toString() {
        // Prints every field for logging, with the enum shown by its constant name, e.g.
        // billBucketEnum=VA, and the bill number in single quotes.
        return "OtTimeBucket{" +
            "startTime=" + startTime +
            ", workTime=" + workTime +
            ", endTime=" + endTime +
            ", id=" + id +
            ", billId=" + billId +
            ", presonId=" + presonId +
            ", billNo='" + billNo + '\'' +
            ", billBucketEnum=" + billBucketEnum +
            ", checkingIndex=" + checkingIndex +
            '}';
    }
}
