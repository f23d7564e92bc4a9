/*
 * Each constant fixes two independent flags, and the four constants cover every combination, from
 * NONE, which shows neither label, to ALL, which shows both.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 摘要页显示的标签：数据状态标签、启用状态标签。
 */
public enum SummaryLabelType {

    NONE(false, false),
    STATUS(true, false),
    ENABLE(false, true),
    ALL(true, true);

    private final boolean showStatusLabel;
    private final boolean showEnableLabel;

    SummaryLabelType(boolean showStatusLabel, boolean showEnableLabel) {
        this.showStatusLabel = showStatusLabel;
        this.showEnableLabel = showEnableLabel;
    }

    public boolean isShowStatusLabel() {
        return showStatusLabel;
    }

    public boolean isShowEnableLabel() {
        return showEnableLabel;
    }
}
