// Stand-in for the platform class kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto: a shift with its time buckets and rules, handed to plugins.
package kd.sdk.wtc.wtbs.common.dto.shift;

import java.util.List;

public class ShiftDto {

    private long id;
    private long boId;
    private String number;
    private String name;
    private boolean off;
    private List<ShiftDetailDto> shiftDetailDtoList;
    private List<ShiftDetailDto> flexShiftDto;
    private ShiftMiddleRuleDto shiftMiddleRuleDto;
    private TakeCardRuleDto takeCardRuleDto;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public List<ShiftDetailDto> getShiftDetailDtoList() {
        return shiftDetailDtoList;
    }

    public void setShiftDetailDtoList(List<ShiftDetailDto> shiftDetailDtoList) {
        this.shiftDetailDtoList = shiftDetailDtoList;
    }

    public List<ShiftDetailDto> getFlexShiftDto() {
        return flexShiftDto;
    }

    public void setFlexShiftDto(List<ShiftDetailDto> flexShiftDto) {
        this.flexShiftDto = flexShiftDto;
    }

    public ShiftMiddleRuleDto getShiftMiddleRuleDto() {
        return shiftMiddleRuleDto;
    }

    public void setShiftMiddleRuleDto(ShiftMiddleRuleDto shiftMiddleRuleDto) {
        this.shiftMiddleRuleDto = shiftMiddleRuleDto;
    }

    public TakeCardRuleDto getTakeCardRuleDto() {
        return takeCardRuleDto;
    }

    public void setTakeCardRuleDto(TakeCardRuleDto takeCardRuleDto) {
        this.takeCardRuleDto = takeCardRuleDto;
    }
}
