// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo: the rows to save as new versions of a history entity, under one event.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {

    private String entityNumber;
    private DynamicObject[] hisDyns;
    private Long eventId;
    private String operateType;
    private boolean atomicTrans;
    private boolean effImmediately;
    private boolean cancelNotSupported;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    /**
     * Nothing in this stub reads these three flags, as they have no getters here, so they change
     * no save; the platform's history service reads them.
     */
    public void setAtomicTrans(boolean atomicTrans) {
        this.atomicTrans = atomicTrans;
    }

    public void setEffImmediately(boolean effImmediately) {
        this.effImmediately = effImmediately;
    }

    public void setCancel_notSupported(boolean cancelNotSupported) {
        this.cancelNotSupported = cancelNotSupported;
    }
}
