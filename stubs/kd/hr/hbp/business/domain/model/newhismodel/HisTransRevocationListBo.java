// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo: revokes an event, wholly or for the listed business objects.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisTransRevocationListBo {

    private Long eventId;
    private List<HisTransRevocationBo> listHisTransRevocationBo;
    private String resisterEventGroupAppId;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public List<HisTransRevocationBo> getListHisTransRevocationBo() {
        return listHisTransRevocationBo;
    }

    public void setListHisTransRevocationBo(List<HisTransRevocationBo> listHisTransRevocationBo) {
        this.listHisTransRevocationBo = listHisTransRevocationBo;
    }

    /**
     * Nothing in this stub reads the app id stored here, while the platform's revocation service
     * does.
     */
    public void setResisterEventGroupAppId(String resisterEventGroupAppId) {
        this.resisterEventGroupAppId = resisterEventGroupAppId;
    }
}
