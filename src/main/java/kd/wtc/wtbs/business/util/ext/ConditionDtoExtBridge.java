/*
 * Adapts a ConditionDto to the SDK ConditionDtoExt interface. Every getter forwards to the wrapped
 * dto, except getParam, which chooses between two source fields. Because only a reference is held,
 * the values reflect the dto at call time.
 */
package kd.wtc.wtbs.business.util.ext;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class ConditionDtoExtBridge implements ConditionDtoExt {
    /**
     * The reference is fixed at construction, and a null dto makes every getter throw
     * NullPointerException.
     */
    private final ConditionDto dto;

    public ConditionDtoExtBridge(ConditionDto dto) {
        this.dto = dto;
    }

    @Override
    public Integer getIndex() {
        return dto.getIndex();
    }

    @Override
    public String getName() {
        return dto.getName();
    }

    @Override
    public String getDisplayParam() {
        return dto.getDisplayParam();
    }

    @Override
    public String getParam() {
        // param1 takes priority whenever WTCStringUtils sees it as not empty. With param1 "a" and
        // param "b" the result is "a". With param1 empty, param is returned as is, even if it is
        // null or empty itself.
        if(WTCStringUtils.isNotEmpty(dto.getParam1())){
            return dto.getParam1();
        }
        return dto.getParam();
    }

    @Override
    public String getParamType() {
        return dto.getParamType();
    }

    @Override
    public String getTarget() {
        return dto.getTarget();
    }

    @Override
    public String getOperators() {
        return dto.getOperators();
    }

    @Override
    public String getValueType() {
        return dto.getValueType();
    }

    @Override
    public String getDisplayValue() {
        return dto.getDisplayValue();
    }

    @Override
    public String getValue() {
        return dto.getValue();
    }

    @Override
    public String getObjectId() {
        return dto.getObjectId();
    }

    @Override
    public String getObjectNumber() {
        return dto.getObjectNumber();
    }

    @Override
    public String getDateFormat() {
        return dto.getDateFormat();
    }

    @Override
    public String getValueDataType() {
        return dto.getValueDataType();
    }

    @Override
    public String getValueDateFormat() {
        return dto.getValueDateFormat();
    }
}
