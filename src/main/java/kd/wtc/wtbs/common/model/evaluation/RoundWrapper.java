/*
 * Groups one rounding setting: two mode strings, an accuracy and the list of Round bands. The list
 * is kept by reference and in the order given, and accuracy is boxed, so it is null rather than 0
 * when unset.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.List;

public class RoundWrapper implements Serializable {

    private String settingMode;
    private String functionMode;
    private Integer accuracy;
    private List<Round> roundList;

    private static final long serialVersionUID = 1L;

    public String getSettingMode() {
        return settingMode;
    }

    public void setSettingMode(String settingMode) {
        this.settingMode = settingMode;
    }

    public String getFunctionMode() {
        return functionMode;
    }

    public void setFunctionMode(String functionMode) {
        this.functionMode = functionMode;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public List<Round> getRoundList() {
        return roundList;
    }

    public void setRoundList(List<Round> roundList) {
        this.roundList = roundList;
    }
}
