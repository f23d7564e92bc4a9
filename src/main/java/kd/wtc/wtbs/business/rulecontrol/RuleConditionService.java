/*
 * Routes a rule condition's value, date and page state for one key either to a custom control or
 * to a TargetCondition control, chosen on each call by the scene use configuration cached for the
 * view. Instances come from getInstance with the key, and setView must run next: every other
 * method passes the view to the cache service, and setView sets up that configuration the first
 * time. In custom mode, setValue caches the value whether or not the control is initialized and
 * pushes it to the control only once it is. Replacement texts, operators and assignable logic
 * types are only cached.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;

/**
 * 规则条件控件Api
 *
 */
public class RuleConditionService implements RuleCusControlConstants {
    /**
     * Stays null until setView is called.
     */
    private IFormView view;
    private String wtcKey;

    /**
     * Each call builds a new instance, so no state is shared between callers.
     */
    public static RuleConditionService getInstance(String wtcKey) {
        return new RuleConditionService(wtcKey);
    }

    /**
     * 初始化View
     * @param view
     * @return
     */
    public RuleConditionService setView(IFormView view) {
        this.view = view;

        // 使用配置未初始化时先初始化
        boolean useCfgInited = RuleCusCacheService.isUseCfgInited(view);
        // Initialization runs only when the cache reports the view's configuration as not yet set
        // up, so repeated setView calls do not rebuild it.
        if (!useCfgInited) {
            RuleCusCacheService.initSceneUseCfg(view);
        }
        return this;
    }

    private RuleConditionService(String wtcKey) {
        this.wtcKey = wtcKey;
    }

    /**
     * 设置条件参数值
     * @param express
     */
    public void setValue(String express) {
        RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);

        // Without a configuration for this key the call does nothing.
        if (sceneUseCfg == null) {
            return;
        }
        // 启用自定义
        if (sceneUseCfg.isEnable()) {
            // 置换文本、更新参数需要控件初始化后才可操作，否则延迟到控件初始化后更新
            boolean inited = RuleCusCacheService.isInited(view, wtcKey);
            // The replacement runs before both the update and the caching, so the control and the
            // cache hold the same replaced text.
            express = RuleCusCacheService.replaceText(view, wtcKey, express);
            if (inited) {
                RuleCusControlService.updateControlData(view, sceneUseCfg.getWtcControlNumber(), "value", express);
            }
            RuleCusCacheService.cacheControlValue(view, wtcKey, express);
        } else {
            // An empty control number makes this branch a silent no-op.
            if(HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())){
                TargetCondition targetCondition = view.getControl(sceneUseCfg.getHrControlNumber());
                if (targetCondition != null) {
                    targetCondition.setValue(express);
                }
            }
        }
    }

    /**
     * 获取条件参数值 string类型
     * @return
     */
    public String getValue() {
        RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
        // Returned unchanged when there is no configuration, no control number or no control.
        String express = "";
        if (sceneUseCfg == null) {
            return express;
        }

        if (sceneUseCfg.isEnable()) {
            // Custom mode reads the cached copy, not the control, so it returns what setValue last
            // cached.
            express = RuleCusCacheService.getControlValue(view, wtcKey);
        } else {
            if (HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = view.getControl(sceneUseCfg.getHrControlNumber());
                if (targetCondition != null) {
                    express = targetCondition.getValue();
                }
            }
        }
        return express;
    }

    /**
     * 设置文本替换
     * @param replaceMap
     */
    public void setReplaceText(Map<String, String> replaceMap) {
        RuleCusCacheService.cacheReplaceText(view, wtcKey, replaceMap);
    }

    /**
     * 设置自定义比较符
     * @param operators
     */
    public void setCusComparisonOperators(Map<String, List<Map<String, String>>> operators) {
        RuleCusCacheService.cacheCusComparisonOperators(view, wtcKey, operators);
    }

    /**
     * 设置时间字段
     * @param date
     */
    public void setDate(String date){
        RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
        if (sceneUseCfg == null) {
            return;
        }
        // 启用自定义
        if (sceneUseCfg.isEnable()) {
            // Unlike setValue, this branch neither checks initialization nor caches the date, and
            // it passes wtcKey rather than the WTC control number.
            RuleCusControlService.updateControlData(view, wtcKey, "date", date);
        } else {
            if(HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = view.getControl(sceneUseCfg.getHrControlNumber());
                if (targetCondition != null) {
                    targetCondition.setDate(date);
                }
            }
        }
    }

    /**
     * 设置页面状态
     * @param pageState
     */
    public void setPageState(String pageState) {
        RuleControlCfgInfo sceneUseCfg = RuleCusCacheService.getSceneUseCfgByKey(view, wtcKey);
        if (sceneUseCfg == null) {
            return;
        }
        if (sceneUseCfg.isEnable()) {

            // 转换成大写
            pageState = pageState.toUpperCase(Locale.ROOT);

            boolean inited = RuleCusCacheService.isInited(view, wtcKey);
            // Before initialization the state is only cached under the WTC control number, not
            // sent to the control.
            if (!inited) {
                RuleCusCacheService.cachePageState(view, sceneUseCfg.getWtcControlNumber(), pageState);
            } else {
                RuleCusControlService.updateControlData(view, wtcKey, "pageState", pageState);
            }
        } else {
            if (HRStringUtils.isNotEmpty(sceneUseCfg.getHrControlNumber())) {
                TargetCondition targetCondition = view.getControl(sceneUseCfg.getHrControlNumber());
                if (targetCondition != null) {
                    targetCondition.setPageState(pageState);
                }
            }
        }
    }

    /**
     * 设置可分配的目标主体类型
     * @param logicTypes
     */
    public  void setCusAssignLogicType(List<String> logicTypes) {
        RuleCusCacheService.cacheCusAssignLogicType(view, wtcKey, logicTypes);
    }

    /**
     * 清空控件数据
     */
    public void clear(){
        // Clearing is setValue with an empty string, so in custom mode the empty string is also
        // run through the text replacement and cached.
        setValue("");
    }
}
