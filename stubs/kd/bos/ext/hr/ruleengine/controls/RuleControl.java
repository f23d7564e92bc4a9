// Stand-in for the platform class kd.bos.ext.hr.ruleengine.controls.RuleControl: the rule condition control of a form.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class RuleControl extends Control {

    public RuleControl(String key) {
        super(key);
    }
}
