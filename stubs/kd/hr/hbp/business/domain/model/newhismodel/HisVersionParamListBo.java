// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo: several version saves under one event.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisVersionParamListBo {

    private Long eventId;
    private List<HisVersionParamBo> listHisVersionParamBo;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public List<HisVersionParamBo> getListHisVersionParamBo() {
        return listHisVersionParamBo;
    }

    public void setListHisVersionParamBo(List<HisVersionParamBo> listHisVersionParamBo) {
        this.listHisVersionParamBo = listHisVersionParamBo;
    }
}
