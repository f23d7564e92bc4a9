// Stand-in for the platform class kd.sdk.wtc.wtbs.common.access.ConditionDtoExt: read-only view of one rule condition, given to plugins.
package kd.sdk.wtc.wtbs.common.access;

public interface ConditionDtoExt {

    Integer getIndex();

    String getName();

    String getDisplayParam();

    String getParam();

    String getParamType();

    String getTarget();

    String getOperators();

    String getValueType();

    String getDisplayValue();

    String getValue();

    String getObjectId();

    String getObjectNumber();

    String getDateFormat();

    String getValueDataType();

    String getValueDateFormat();
}
