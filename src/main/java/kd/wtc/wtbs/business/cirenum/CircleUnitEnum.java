/*
 * Lists the units a repeating period can be measured in (day, week, month, year and attendance
 * period), each keyed by a stored letter "A" to "E". Each unit also carries a fixed integer, read
 * through getCircle.
 */
package kd.wtc.wtbs.business.cirenum;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum CircleUnitEnum {

    CIRCLE_UNIT_DAY(new MultiLangEnumBridge("日", "CircleUnitEnum_0",
            "wtc-wtbs-business"), "A", 5),
    CIRCLE_UNIT_WEEK(new MultiLangEnumBridge("周", "CircleUnitEnum_1",
            "wtc-wtbs-business"), "B", 3),
    CIRCLE_UNIT_MONTH(new MultiLangEnumBridge("月", "CircleUnitEnum_2",
            "wtc-wtbs-business"), "C", 2),
    CIRCLE_UNIT_YEAR(new MultiLangEnumBridge("年", "CircleUnitEnum_3",
            "wtc-wtbs-business"), "D", 1),
    CIRCLE_UNIT_PERIOD(new MultiLangEnumBridge("考勤期间", "CircleUnitEnum_5",
            "wtc-wtbs-business"), "E", 1);

    private final MultiLangEnumBridge name;
    private final String nameCode;

    /**
     * Values are set per constant: 5 for day, 3 for week, 2 for month, and 1 for both year and
     * attendance period. The number alone therefore cannot tell which unit it came from.
     */
    private final Integer circle;

    CircleUnitEnum(MultiLangEnumBridge name, String nameCode, Integer circle) {
        this.name = name;
        this.nameCode = nameCode;
        this.circle = circle;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getNameCode(){
        return nameCode;
    }

    public Integer getCircle(){
        return circle;
    }

    /**
     * Case-sensitive lookup over the five codes. A null or unmatched code raises KDBizException
     * rather than returning null.
     */
    public static CircleUnitEnum getByNameCode(String nameCode) {
        for (CircleUnitEnum value : CircleUnitEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("循环单位配置错误。", "CircleUnitEnum_4", "wtc-wtbs-business"));

    }
}
