// Stand-in for the platform class kd.sdk.wtc.wtbs.common.dto.shift.ShiftMiddleRuleDto: the middle-point rule of a shift, handed to plugins.
package kd.sdk.wtc.wtbs.common.dto.shift;

import kd.sdk.wtc.wtbs.common.enums.RefDateType;

public class ShiftMiddleRuleDto {

    private RefDateType refDateType;

    public RefDateType getRefDateType() {
        return refDateType;
    }

    public void setRefDateType(RefDateType refDateType) {
        this.refDateType = refDateType;
    }
}
