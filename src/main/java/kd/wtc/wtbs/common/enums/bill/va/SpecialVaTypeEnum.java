/*
 * Keeps each special leave type's stored code in a public final field, read directly without a
 * getter.
 */
package kd.wtc.wtbs.common.enums.bill.va;

/**
 * 特殊假类型（休假单 specialvatype 字段）："A" 为哺乳假。
 */
public enum SpecialVaTypeEnum {

    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}
