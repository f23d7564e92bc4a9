// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo: version rows whose data is corrected in place.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionReviseParamBo {

    private String entityNumber;
    private DynamicObject[] reviseDys;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getReviseDys() {
        return reviseDys;
    }

    public void setReviseDys(DynamicObject[] reviseDys) {
        this.reviseDys = reviseDys;
    }
}
