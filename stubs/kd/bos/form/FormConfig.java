// Stand-in for the platform class kd.bos.form.FormConfig: the configuration of a form (its entity and caption).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private final String formId;
    private final String entityTypeId;
    private final LocaleString caption;

    public FormConfig(String formId, String entityTypeId, String caption) {
        this.formId = formId;
        this.entityTypeId = entityTypeId;
        this.caption = new LocaleString(caption);
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
