package kd.wtc.wtbs.business.cirenum;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * Maps the day that a weekly loop lands on to an integer key. Keys 1 to 7 run from Monday to
 * Sunday, and -1 stands for the last day. getByKey converts a stored key back into a constant.
 * This numbering differs from Calendar.DAY_OF_WEEK, where Sunday is 1 and Monday is 2, so a key
 * cannot be passed to Calendar without converting it.
 */
public enum WeekLoopDayEnum {

    WEEK_LOOP_DAY_LAST(new MultiLangEnumBridge("最后一日", "WeekLoopDayEnum_0",
            "wtc-wtbs-business"), -1),
    WEEK_LOOP_DAY_ONE(new MultiLangEnumBridge("周一", "WeekLoopDayEnum_1",
            "wtc-wtbs-business"), 1),
    WEEK_LOOP_DAY_TWO(new MultiLangEnumBridge("周二", "WeekLoopDayEnum_2",
            "wtc-wtbs-business"), 2),
    WEEK_LOOP_DAY_THREE(new MultiLangEnumBridge("周三", "WeekLoopDayEnum_3",
            "wtc-wtbs-business"), 3),
    WEEK_LOOP_DAY_FOUR(new MultiLangEnumBridge("周四", "WeekLoopDayEnum_4",
            "wtc-wtbs-business"), 4),
    WEEK_LOOP_DAY_FIVE(new MultiLangEnumBridge("周五", "WeekLoopDayEnum_5",
            "wtc-wtbs-business"), 5),
    WEEK_LOOP_DAY_SIX(new MultiLangEnumBridge("周六", "WeekLoopDayEnum_6",
            "wtc-wtbs-business"), 6),
    WEEK_LOOP_DAY_SEVEN(new MultiLangEnumBridge("周日", "WeekLoopDayEnum_7",
            "wtc-wtbs-business"), 7);

    private final MultiLangEnumBridge name;
    private final Integer key;

    WeekLoopDayEnum(MultiLangEnumBridge name, Integer key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name.loadKDString();
    }

    public Integer getKey(){
        return key;
    }

    /**
     * Integer.equals compares values, so the match does not depend on Integer caching the way ==
     * would. A null key equals no constant and, like 0 or 8, ends in KDBizException.
     */
    public static WeekLoopDayEnum getByKey(Integer key) {
        for (WeekLoopDayEnum value : WeekLoopDayEnum.values()) {
            if (value.getKey()
                    .equals(key)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("指定周配置错误。", "WeekLoopDayEnum_8", "wtc-wtbs-business"));
    }
}
