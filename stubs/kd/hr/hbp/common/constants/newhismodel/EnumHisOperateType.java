// Stand-in for the platform class kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType: kinds of history-model save.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {

    SAVE_VERSION("save_version"),
    NO_TIME_SAVE_VERSION("no_time_save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
