// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo: names the business objects of a history entity (used to delete them).
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisBaseBo {

    private String entityNumber;
    private List<Long> boIdList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Long> getBoIdList() {
        return boIdList;
    }

    public void setBoIdList(List<Long> boIdList) {
        this.boIdList = boIdList;
    }
}
