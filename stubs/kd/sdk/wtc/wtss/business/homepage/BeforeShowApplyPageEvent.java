// Stand-in for the platform class kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent: the apply page about to be shown from the self-service home page.
package kd.sdk.wtc.wtss.business.homepage;

import kd.bos.form.FormShowParameter;

public class BeforeShowApplyPageEvent {

    private final FormShowParameter formShowParameter;

    public BeforeShowApplyPageEvent(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
