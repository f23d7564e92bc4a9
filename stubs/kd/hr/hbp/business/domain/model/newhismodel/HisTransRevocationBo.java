// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo: the business objects of one entity whose event changes are revoked.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisTransRevocationBo {

    private String entityNumber;
    private List<Long> boId;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Long> getBoId() {
        return boId;
    }

    public void setBoId(List<Long> boId) {
        this.boId = boId;
    }
}
