// Stand-in for the platform class kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateEvent: what a business-trip apply-time plugin is given.
package kd.sdk.wtc.wtam.business.applytime;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtam.business.applytime.bean.TpApplyTimeCalculateResult;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;

public class TpApplyTimeCalculateEvent {

    private final Long attFileBoId;
    private final DynamicObject entryDy;
    private final Map<LocalDate, ShiftDto> shiftDtoMap;
    private final TpApplyTimeCalculateResult result;

    public TpApplyTimeCalculateEvent(Long attFileBoId, DynamicObject entryDy, Map<LocalDate, ShiftDto> shiftDtoMap,
                                     TpApplyTimeCalculateResult result) {
        this.attFileBoId = attFileBoId;
        this.entryDy = entryDy;
        this.shiftDtoMap = shiftDtoMap;
        this.result = result;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public Map<LocalDate, ShiftDto> getShiftDtoMap() {
        return shiftDtoMap;
    }

    public TpApplyTimeCalculateResult getResult() {
        return result;
    }
}
