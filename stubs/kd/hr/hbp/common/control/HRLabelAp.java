// Stand-in for the platform class kd.hr.hbp.common.control.HRLabelAp: label metadata built by key with a builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {

    public static class Builder {

        private final HRLabelAp label = new HRLabelAp();

        public Builder(String key) {
            label.setKey(key);
        }

        public Builder setFontSize(int fontSize) {
            label.setFontSize(fontSize);
            return this;
        }

        public HRLabelAp build() {
            return label;
        }
    }
}
