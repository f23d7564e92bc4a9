// Stand-in for the platform class kd.bos.entity.AppMenuInfo: a menu of an app (the form or entity it opens).
package kd.bos.entity;

public class AppMenuInfo {

    private String id;
    private String entityNumber;
    private String formId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
