/*
 * Holds the rule-engine scene number for each bill plan kind, read back through getSceneNumber.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据方案对应的规则引擎场景（场景编码与 SDK 的 WTCRuleEngineSceneEnum 一致）。
 */
public enum PlanSceneEnum {

    OT("wtc_scene_otplan"),
    TP("wtc_scene_tripplan"),
    VA("wtc_scene_vacationplan");

    private final String sceneNumber;

    PlanSceneEnum(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }
}
