// Stand-in for the platform class kd.sdk.wtc.wtbs.common.dto.shift.TakeCardRuleDto: the take-card rule of a shift, handed to plugins.
package kd.sdk.wtc.wtbs.common.dto.shift;

import java.util.List;

public class TakeCardRuleDto {

    private Long id;
    private List<TimeSeqDto> timeSeqDtoList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<TimeSeqDto> getTimeSeqDtoList() {
        return timeSeqDtoList;
    }

    public void setTimeSeqDtoList(List<TimeSeqDto> timeSeqDtoList) {
        this.timeSeqDtoList = timeSeqDtoList;
    }
}
