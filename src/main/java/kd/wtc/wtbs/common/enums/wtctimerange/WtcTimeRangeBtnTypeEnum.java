/*
 * Defines the time-range buttons, each with an int code and a string value.
 * getValByApplyTimeTypeEnum translates an application time type into the int codes of the buttons
 * allowed for it.
 */
package kd.wtc.wtbs.common.enums.wtctimerange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;

/**
 * 时间范围控件的开始/结束方式按钮：全天、上半天、下半天、自定义。
 */
public enum WtcTimeRangeBtnTypeEnum {

    DAY(0, "0"),
    HALF_UP(1, "1"),
    HALF_DOWN(2, "2"),
    CUSTOM(3, "3");

    public final int code;
    public final String value;

    WtcTimeRangeBtnTypeEnum(int code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * For HALF_FOR_DAY the result is [1, 2]; ALL_DAY gives [0] and TIME_HOUR gives [3]. Any other
     * input gets a new mutable list, but null returns the shared immutable empty list, so callers
     * must not add to the result in that case.
     */
    public static Collection<Integer> getValByApplyTimeTypeEnum(ApplicationTypeEnum applicationTypeEnum) {
        if (applicationTypeEnum == null) {
            return Collections.emptyList();
        }
        Collection<Integer> result = new ArrayList<>(2);
        switch (applicationTypeEnum) {
            case ALL_DAY:
                result.add(DAY.code);
                break;
            case HALF_FOR_DAY:
                result.add(HALF_UP.code);
                result.add(HALF_DOWN.code);
                break;
            case TIME_HOUR:
                result.add(CUSTOM.code);
                break;
            // Any other application type yields an empty but mutable list.
            default:
                break;
        }
        return result;
    }
}
