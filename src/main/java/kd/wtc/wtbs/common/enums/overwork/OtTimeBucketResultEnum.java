/*
 * Pairs an overtime time-bucket result number with a description that getDesc localises on each
 * call.
 */
package kd.wtc.wtbs.common.enums.overwork;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 加班时段计算的结果编码。
 */
public enum OtTimeBucketResultEnum {

    /**
     * Success is the only code defined, and its number is "0".
     */
    SUCCESS_CODE("0", new MultiLangEnumBridge("成功", "OtTimeBucketResultEnum_0", "wtc-wtbs-common"));

    private final String number;
    private final MultiLangEnumBridge desc;

    OtTimeBucketResultEnum(String number, MultiLangEnumBridge desc) {
        this.number = number;
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return desc.loadKDString();
    }
}
