/*
 * Stores the rule-control state of a form view as strings in that view's page cache and reads it
 * back. Each cache method pairs with a reader that uses the same key and the same JSON serializer,
 * and most keys add the control key so that each control on the page has its own entry. When an
 * entry is absent, the readers return empty collections, null or false. initSceneUseCfg loads the
 * usage configuration for the view's entity, forces some entries to enabled, stores the changes,
 * caches the list and records that loading is done. getSceneUseCfg and getSceneUseCfgByKey later
 * read that cached list.
 */
package kd.wtc.wtbs.business.rulecontrol;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 使用缓存服务
 *
 */
public class RuleCusCacheService implements RuleCusControlConstants {

    /**
     * 获取缓存的key
     * @param args 以"_"连接的各部分
     * @return
     */
    public static String getCacheKey(String ... args) {
        // Passes the parts to WTCStringUtils.join with "_" as the separator. Callers give a fixed
        // prefix first and the control key second, so entries for different controls do not
        // collide.
        return WTCStringUtils.join(Lists.newArrayList(args), "_");
    }

    /**
     * 缓存配置信息
     * @param view
     * @param cfgInfos
     */
    public static void cacheSceneUseCfg(IFormView view, List<RuleControlCfgInfo> cfgInfos) {
        // A null or empty list is not written, so whatever was cached before stays in place.
        if (CollectionUtils.isNotEmpty(cfgInfos)) {
            view.getPageCache().put("configItemArgs", SerializationUtils.toJsonString(cfgInfos));
        }
    }

    /**
     * 获取缓存配置信息
     * @param view
     * @return
     */
    public static List<RuleControlCfgInfo> getSceneUseCfg(IFormView view) {

        // This uses the same fixed key that cacheSceneUseCfg writes to, so there is one
        // configuration list per view.
        String cfgInfoStr = view.getPageCache().get("configItemArgs");

        if (HRStringUtils.isNotEmpty(cfgInfoStr)) {
            return SerializationUtils.fromJsonStringToList(cfgInfoStr, RuleControlCfgInfo.class);
        }

        return Collections.emptyList();
    }

    /**
     * 根据控件的key获取使用配置
     * @param view
     * @param wtcControlKey
     * @return
     */
    public static RuleControlCfgInfo getSceneUseCfgByKey(IFormView view, String wtcControlKey) {
        List<RuleControlCfgInfo> sceneUseCfg = getSceneUseCfg(view);
        RuleControlCfgInfo cfgInfo = null;
        // Returns null when no entry has a matching control number. wtcControlKey is the receiver
        // of equals, so it must not be null.
        Optional<RuleControlCfgInfo> first = sceneUseCfg.stream().filter((item) -> wtcControlKey.equals(item.getWtcControlNumber())).findFirst();
        if (first.isPresent()) {
            cfgInfo = first.get();
        }
        return cfgInfo;
    }

    /**
     * 缓存条件列表值
     * @param view
     * @param controlKey
     * @param express
     */
    public static void cacheControlValue(IFormView view, String controlKey, String express) {
        // The same prefix and control key are built in getControlValue, so the two methods must
        // keep matching arguments.
        String cacheKey = getCacheKey("expressValue_", controlKey);
        view.getPageCache().put(cacheKey, express);
    }

    /**
     * 根据key获取条件列表值
     * @param view
     * @param controlKey
     * @return
     */
    public static String getControlValue(IFormView view, String controlKey) {
        String cacheKey = getCacheKey("expressValue_", controlKey);
        return view.getPageCache().get(cacheKey);
    }

    /**
     * 缓存文本替换
     * @param view
     * @param controlKey
     * @param replaceMap
     */
    public static void cacheReplaceText(IFormView view, String controlKey, Map<String, String> replaceMap) {
        String cacheKey = getCacheKey("replaceText_", controlKey);
        // A null or empty map is not written, so an earlier map for the same control stays and is
        // still used by replaceText.
        if (replaceMap != null && replaceMap.size() > 0) {
            String replaceText = SerializationUtils.toJsonString(replaceMap);
            view.getPageCache().put(cacheKey, replaceText);
        }
    }

    /**
     * 根据key获取缓存文本替换
     * @param view
     * @param controlKey
     * @return
     */
    public static Map<String, String> getReplaceText(IFormView view, String controlKey) {
        String cacheKey = getCacheKey("replaceText_", controlKey);
        String replaceText = view.getPageCache().get(cacheKey);
        if(HRStringUtils.isNotEmpty(replaceText)){
            // The map is read back as a raw Map, so its values are only strings if strings were
            // cached.
            return SerializationUtils.fromJsonString(replaceText, Map.class);
        }
        return Collections.emptyMap();
    }

    /**
     * 缓存自定义比较符
     * @param view
     * @param controlKey
     * @param operators
     */
    public static void cacheCusComparisonOperators(IFormView view, String controlKey, Map<String, List<Map<String, String>>> operators) {
        // The map is written only when it has entries and its JSON form is not empty; otherwise
        // the cached value is left as it was.
        if (operators != null && operators.size() > 0) {
            String operatorStr = SerializationUtils.toJsonString(operators);
            if(HRStringUtils.isNotEmpty(operatorStr)){
                String cacheKey = getCacheKey("comparisonOperators_", controlKey);
                view.getPageCache().put(cacheKey, operatorStr);
            }
        }
    }

    /**
     * 获取自定义比较符
     * @param view
     * @param controlKey
     * @return
     */
    public static Map<String, List<Map<String, String>>> getCusComparisonOperators(IFormView view, String controlKey) {
        String cacheKey = getCacheKey("comparisonOperators_", controlKey);
        String operators = view.getPageCache().get(cacheKey);
        if(HRStringUtils.isNotEmpty(operators)){
            return SerializationUtils.fromJsonString(operators, Map.class);
        }
        return Collections.emptyMap();
    }

    /**
     * 根据缓存的key执行文本替换
     * @param view
     * @param controlKey
     * @param expressValue
     * @return
     */
    public static String replaceText(IFormView view, String controlKey, String expressValue) {
        // Null and empty input is returned as it is, without reading the cache.
        if (HRStringUtils.isEmpty(expressValue)) {
            return expressValue;
        }
        Map<String, String> replaceMap = getReplaceText(view, controlKey);
        if(replaceMap != null && replaceMap.size() > 0){
            // Replacements run one after another in the map's iteration order, and each one acts
            // on the result of the one before. For example, with {"T1":"a"}, "T1 and T2" becomes
            // "a and T2".
            for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
                expressValue = expressValue.replace(entry.getKey(), entry.getValue());
            }
        }
        return expressValue;
    }
    
    /**
     * 缓存当前要显示时间字段的自定义控件标识
     * @param view
     * @param controlKey
     */
    public static void cacheShowDateControlKey(IFormView view, String controlKey){
        // This key has no control part, so only one control key is kept for the whole view and the
        // last call wins.
        String cacheKey = "cusRuleControlKey";
        view.getPageCache().put(cacheKey, controlKey);
    }
    
    /**
     * 获取当前显示的是时间字段的条件列表控件的标识
     * @param view
     * @return
     */
    public static String getShowDateControlKey(IFormView view){
        String cacheKey = "cusRuleControlKey";
        return view.getPageCache().get(cacheKey);
    }

    /**
     * 缓存控件初始化状态
     * @param view
     * @param controlKey
     * @param isInited
     */
    public static void cacheInitStatus(IFormView view, String controlKey, boolean isInited) {
        // The flag is stored as the text "true" or "false".
        String cacheKey = getCacheKey("inited", controlKey);
        view.getPageCache().put(cacheKey, String.valueOf(isInited));
    }

    /**
     * 控件是否初始化
     * @param view
     * @param controlKey
     * @return
     */
    public static boolean isInited(IFormView view, String controlKey) {
        String cacheKey = getCacheKey("inited", controlKey);
        String initStatus = view.getPageCache().get(cacheKey);
        // A missing entry gives null, and Boolean.parseBoolean(null) returns false, so a control
        // that was never cached counts as not initialized.
        return Boolean.parseBoolean(initStatus);
    }

    /**
     * 缓存使用配置初始化状体
     * @param view
     * @param isInited
     */
    public static void cacheUseCfgInitStatus(IFormView view, boolean isInited) {
        // Uses one fixed key per view, shared by all controls.
        String cacheKey = "scene_usecfg_init";
        view.getPageCache().put(cacheKey, String.valueOf(isInited));
    }

    /**
     * 使用配置是否已经初始化
     * @param view
     * @return
     */
    public static boolean isUseCfgInited(IFormView view){
        String cacheKey = "scene_usecfg_init";
        String initStatus = view.getPageCache().get(cacheKey);
        return Boolean.parseBoolean(initStatus);
    }

    /**
     * 缓存控件当前的页面状态
     * @param view
     * @param controlKey
     * @param pageState
     */
    public static void cachePageState(IFormView view, String controlKey, String pageState) {
        String cacheKey = getCacheKey("pageState", controlKey);
        view.getPageCache().put(cacheKey, pageState);
    }

    /**
     * 获取缓存的控件页面状态
     * @param view
     * @param controlKey
     * @return
     */
    public static String getPageState(IFormView view, String controlKey) {
        String cacheKey = getCacheKey("pageState", controlKey);
        return view.getPageCache().get(cacheKey);
    }

    /**
     * 初始化使用配置并缓存
     *
     * @param view
     */
    public static void initSceneUseCfg(IFormView view) {
        // Each step depends on the one before it. Configurations are loaded for the entity,
        // disabled entries are forced to enabled in memory with their ids collected, the list is
        // cached, those ids are stored, and only then is the initialized flag set. An entry stays
        // disabled only when its control exists as a RuleControl and the entity is an extension.
        String entityId = view.getEntityId();

        // 原始控件状态
        List<RuleControlCfgInfo> ruleControlCfgInfos = RuleCusControlHelper.getRuleControlCfgInfo(entityId);
        // 拉平之前启用状态为false 修改成true
        Set<Long> needUpdateUseCfgEnableIds = Sets.newHashSetWithExpectedSize(ruleControlCfgInfos.size());
        for (RuleControlCfgInfo cfgInfo : ruleControlCfgInfos) {

            // Entries that are already enabled are left alone and their ids are not collected.
            if (cfgInfo.isEnable()) {
                continue;
            }

            String hrControlNumber = cfgInfo.getHrControlNumber();
            // 标准条件控件取消配置
            if (HRStringUtils.isEmpty(hrControlNumber)) {
                // An entry with no control number is enabled both in memory and in storage, so the
                // cached list and the stored data agree.
                needUpdateUseCfgEnableIds.add(cfgInfo.getId());
                // 拉平启用自定义状态到内存中
                cfgInfo.setEnable(true);
                continue;
            }

            Control control = view.getControl(hrControlNumber);
            // Covers both a missing control (null is not an instance of anything) and a control of
            // another type.
            if (!(control instanceof RuleControl)) {
                // 不存在，或者存在但不是条件列表控件
                needUpdateUseCfgEnableIds.add(cfgInfo.getId());
                // 拉平启用自定义状态到内存中
                cfgInfo.setEnable(true);
                continue;
            }

            // 非扩展实体强制启用
            boolean isExpand = WTCDynamicObjectUtils.metaEntityIsExpand(entityId);
            // The extension check depends only on entityId, so it gives the same result for every
            // entry that reaches it.
            if(!isExpand){
                needUpdateUseCfgEnableIds.add(cfgInfo.getId());
                cfgInfo.setEnable(true);
            }

        }

        // 加入缓存
        cacheSceneUseCfg(view, ruleControlCfgInfos);
        // 更新使用配置启用状态
        RuleCusControlHelper.updateUseCfgEnable(needUpdateUseCfgEnableIds);

        // 缓存已完成初始化
        cacheUseCfgInitStatus(view, true);
    }

    /**
     * 缓存可分配的主体类型
     *
     * @param view         view
     * @param controlKey   cuskey
     * @param logicTypeList logicTypeList
     */
    public static void cacheCusAssignLogicType(IFormView view, String controlKey, List<String> logicTypeList) {
        // A null or empty list is not written, so getCusAssignLogicType then returns an earlier
        // list or an empty one.
        if (WTCCollections.isNotEmpty(logicTypeList)) {
            String cacheKey = getCacheKey("cusAssignLogicType" , controlKey);
            IPageCache pageCache = view.getPageCache();
            // This entry uses fastjson instead of SerializationUtils, so getCusAssignLogicType
            // must keep reading it with fastjson.
            String loginTypes = JSON.toJSONString(logicTypeList);
            pageCache.put(cacheKey, loginTypes);
        }
    }

    /**
     * 获取可分配的主体类型
     *
     * @param view       view
     * @param controlKey cus key
     * @return 可分配的主体类型
     */
    public static List<String> getCusAssignLogicType(IFormView view, String controlKey) {
        String cacheKey = getCacheKey("cusAssignLogicType" , controlKey);
        IPageCache pageCache = view.getPageCache();
        String logicTypes = pageCache.get(cacheKey);
        if (HRStringUtils.isNotEmpty(logicTypes)) {
            // Parses the cached JSON array back into strings, mirroring cacheCusAssignLogicType; a
            // missing entry gives an empty list.
            return JSON.parseArray(logicTypes, String.class);
        }
        return Collections.emptyList();
    }
}
