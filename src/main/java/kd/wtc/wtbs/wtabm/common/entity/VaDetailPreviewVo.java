/*
 * Groups one day's leave slots and keeps the day and hour totals in step with them. Callers add
 * slots through the live list that getItemVos returns, then call adjustApplyTime, which sorts the
 * slots and recomputes both totals from scratch. Until that call, the totals keep their last
 * computed value, or zero.
 */
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 休假明细按日期汇总的预览：当天的各时段、单位、日期类型及当天合计的申请时长。
 */
public class VaDetailPreviewVo {

    private Date date;
    private String unit;
    private long dateType;
    private BigDecimal applyTimeDay = BigDecimal.ZERO;
    private BigDecimal applyTimeHour = BigDecimal.ZERO;
    /**
     * The list is final and handed out directly, so changes made through getItemVos go straight
     * into this object.
     */
    private final List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(4);

    public List<VaDetailItemPreviewVo> getItemVos() {
        return itemVos;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDateType(long dateType) {
        this.dateType = dateType;
    }

    /**
     * 时段按行号排序，并重新合计当天的申请时长。
     */
    public void adjustApplyTime() {
        // List.sort is stable, so slots with the same rowSeq keep their insertion order.
        itemVos.sort(Comparator.comparingInt(VaDetailItemPreviewVo::getRowSeq));
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        // Null amounts are skipped; slots of 0.5 and null days plus 4 and 2 hours give 0.5 days
        // and 6 hours.
        for (VaDetailItemPreviewVo item : itemVos) {
            if (item.getApplyTimeDay() != null) {
                day = day.add(item.getApplyTimeDay());
            }
            if (item.getApplyTimeHour() != null) {
                hour = hour.add(item.getApplyTimeHour());
            }
        }
        this.applyTimeDay = day;
        this.applyTimeHour = hour;
    }
}
