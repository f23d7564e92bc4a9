/*
 * Holds one rule-control configuration as a mutable bean with plain getters and setters and no
 * validation, so each value is stored and returned exactly as set.
 */
package kd.wtc.wtbs.business.rulecontrol.entity;

/**
 * 规则控制配置
 */
public class RuleControlCfgInfo {

    /**
     * This is a primitive long, so an id that was never assigned reads as 0 rather than null, and
     * callers cannot tell it apart from a real zero.
     */
    private long id;

    private long sceneId;

    /**
     * There is no range check, so zero or negative row counts are accepted and returned unchanged.
     */
    private int defaultRows;

    private boolean onlyOneShowDelete;

    private boolean showValueTypeColumn;

    /**
     * This defaults to false, so isEnable() returns false on a fresh instance until
     * setEnable(true) is called.
     */
    private boolean enable;

    /**
     * Both control numbers stay null until they are set, and nothing checks that they are
     * non-empty.
     */
    private String wtcControlNumber;

    private String hrControlNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSceneId() {
        return sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    public boolean isOnlyOneShowDelete() {
        return onlyOneShowDelete;
    }

    public void setOnlyOneShowDelete(boolean onlyOneShowDelete) {
        this.onlyOneShowDelete = onlyOneShowDelete;
    }

    public boolean isShowValueTypeColumn() {
        return showValueTypeColumn;
    }

    public void setShowValueTypeColumn(boolean showValueTypeColumn) {
        this.showValueTypeColumn = showValueTypeColumn;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getWtcControlNumber() {
        return wtcControlNumber;
    }

    public void setWtcControlNumber(String wtcControlNumber) {
        this.wtcControlNumber = wtcControlNumber;
    }

    public String getHrControlNumber() {
        return hrControlNumber;
    }

    public void setHrControlNumber(String hrControlNumber) {
        this.hrControlNumber = hrControlNumber;
    }
}
