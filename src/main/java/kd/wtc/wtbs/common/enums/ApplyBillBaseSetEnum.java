/*
 * Both constants return the same field names for the date controls, the minimum apply time and the
 * unit. Only the list of required-input switches differs: three for BUSTRIP and one for VACATION.
 */
package kd.wtc.wtbs.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 出差/休假基础设置上的字段：开始/结束日期的日期类型控制、必填项开关、最小申请时长与单位。
 */
public enum ApplyBillBaseSetEnum {

    BUSTRIP(Arrays.asList("isreasonrequired", "isvehicle", "isplace")),
    VACATION(Collections.singletonList("isreasonrequired"));

    private final List<String> mustInput;

    ApplyBillBaseSetEnum(List<String> mustInput) {
        this.mustInput = mustInput;
    }

    public String getAuditbegindate() {
        return "auditbegindate";
    }

    public String getAuditenddate() {
        return "auditenddate";
    }

    /**
     * Both lists are fixed-size, so adding to the returned list throws
     * UnsupportedOperationException.
     */
    public List<String> getMustInput() {
        return mustInput;
    }

    public String getMinApplyTime() {
        return "minapplytime";
    }

    public String getUnit() {
        return "unit";
    }
}
