/*
 * Extends the file query parameters with app, form, permission-field, org-check and file-type
 * settings for a selection lookup. The user id is not stored; it is read from the current request
 * context on every call.
 */
package kd.wtc.wtbs.common.model.attfile;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private String appId;
    private String formId;
    private String permField;
    /**
     * Primitive, so it is false unless set.
     */
    private boolean orgAuthCheck;
    private FileTypeEnum fileType;

    private static final long serialVersionUID = 1L;

    public AttFileF7QueryParam() {
        super();
    }

    /**
     * Forwards the flag to the parent; the no-argument constructor gets the parent's default of
     * true.
     */
    public AttFileF7QueryParam(boolean authCheck) {
        super(authCheck);
    }

    /**
     * Reads RequestContext at call time, so the value follows the current request on this thread,
     * not the one at construction.
     */
    public long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPermField() {
        return permField;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public boolean isOrgAuthCheck() {
        return orgAuthCheck;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }

    public FileTypeEnum getFileType() {
        return fileType;
    }

    public void setFileType(FileTypeEnum fileType) {
        this.fileType = fileType;
    }
}
