// Stand-in for the platform class kd.sdk.wtc.wtbs.common.enums.WTCRuleEngineSceneEnum: the brm rule-engine scenes of attendance plans.
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCRuleEngineSceneEnum {

    ATTENDANCE_PLAN("wtc_scene_attendplan"),
    VACATION_PLAN("wtc_scene_vacationplan"),
    OVERTIME_PLAN("wtc_scene_otplan"),
    BUSINESS_TRIP_PLAN("wtc_scene_tripplan"),
    SUPSIGN_PLAN("wtc_scene_supsignplan");

    private final String sceneNumber;

    WTCRuleEngineSceneEnum(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public static WTCRuleEngineSceneEnum getPlanEnumByNumber(String sceneNumber) {
        for (WTCRuleEngineSceneEnum value : values()) {
            if (value.sceneNumber.equals(sceneNumber)) {
                return value;
            }
        }
        return null;
    }
}
