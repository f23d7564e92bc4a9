/*
 * Serializable attributes for one apply call. They are the app id, entity and field strings used
 * for the attFile F7 authorization, a BillSourceTypeEnum source type and an optional adminOrgId.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;

import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr implements Serializable {

    private String attFileF7AuthAppId;
    private String attFileF7AuthEntity;
    private String attFileAuthField;
    private BillSourceTypeEnum sourceType;
    /**
     * Boxed, so null means no org id was given.
     */
    private Long adminOrgId;

    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field null; UnifyBillInfoContext creates one with this constructor when it is
     * given no attributes.
     */
    public UnifyBillApplyAttr() {
    }

    /**
     * Sets only the app id and entity; attFileAuthField, sourceType and adminOrgId stay null until
     * set.
     */
    public UnifyBillApplyAttr(String attFileF7AuthAppId, String attFileF7AuthEntity) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public String getAttFileF7AuthAppId() {
        return attFileF7AuthAppId;
    }

    public void setAttFileF7AuthAppId(String attFileF7AuthAppId) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public String getAttFileAuthField() {
        return attFileAuthField;
    }

    public void setAttFileAuthField(String attFileAuthField) {
        this.attFileAuthField = attFileAuthField;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }
}
