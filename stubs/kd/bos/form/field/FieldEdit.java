// Stand-in for the platform class kd.bos.form.field.FieldEdit: the editor of a field, holding whether it must be filled in.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    public FieldEdit(String key) {
        super(key);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
