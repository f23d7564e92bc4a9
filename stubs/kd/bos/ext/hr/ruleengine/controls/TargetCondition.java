// Stand-in for the platform class kd.bos.ext.hr.ruleengine.controls.TargetCondition: a condition control holding its condition JSON, date and page state.
package kd.bos.ext.hr.ruleengine.controls;

public class TargetCondition extends RuleControl {

    private String value;
    private String date;
    private String pageState;

    public TargetCondition(String key) {
        super(key);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPageState() {
        return pageState;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }
}
