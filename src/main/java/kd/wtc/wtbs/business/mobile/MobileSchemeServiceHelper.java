/*
 * Matches attendance files to mobile configuration schemes. It loads the valid schemes, newest
 * first, as a map from scheme id to the condition text in "attfilebaserange", optionally limited
 * to a workspace. Each file's organization, workplace and similar ids are turned into a
 * condition-data map and evaluated with JudgeConditionService. batchMatchMobileScheme splits large
 * file lists into chunks of 5000 for matchMobileSchemeExecute. When an ISchemeMatchPlugin
 * extension is registered, every matching scheme id is collected per file and WTCBrmSceneHelper
 * makes the final choice. Otherwise each file gets the first matching scheme.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.business.util.WTCBrmSceneHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * <pre>
 * <b>考勤移动配置档案 ServiceHelper</b>
 * <b>描述：</b>考勤移动配置档案 ServiceHelper
 * </pre>
 */
public class MobileSchemeServiceHelper {

    /**
     * Shared, static query helper bound to the "wtp_mobilescheme" entity and used by both scheme
     * loaders.
     */
    private static HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");

    private static final Log logger = LogFactory.getLog(MobileSchemeServiceHelper.class);

    /**
     * Maximum number of attendance files evaluated per matchMobileSchemeExecute call.
     */
    private static final int batch_size = 5000;

    @Deprecated
    public static LinkedHashMap<Long, String> getAllMobileScheme() {
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        // Rows come back sorted by creation time, newest first. The LinkedHashMap below keeps that
        // order when it is handed to the condition judge.
        DynamicObject[] schemes = schemeServiceHelper.query("attfilebaserange", filter.toArray(), "createtime desc");
        LinkedHashMap<Long, String> allMobileScheme = new LinkedHashMap<Long, String>(16);
        for (DynamicObject scheme : schemes) {
            allMobileScheme.put(scheme.getLong("id"), scheme.getString("attfilebaserange"));
        }

        return allMobileScheme;
    }

    public static LinkedHashMap<Long, String> getAllMobileSchemeWithWorkspace(String workspace) {
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        // Narrows the same valid-status filter to schemes whose workspace equals the argument. Any
        // workspace, null included, is compared as given.
        filter.and(new QFilter("workspace", "=", workspace));
        DynamicObject[] schemes = schemeServiceHelper.query("attfilebaserange", filter.toArray(), "createtime desc");
        LinkedHashMap<Long, String> allMobileScheme = new LinkedHashMap<>(16);
        for (DynamicObject scheme : schemes) {
            allMobileScheme.put(scheme.getLong("id"), scheme.getString("attfilebaserange"));
        }

        return allMobileScheme;
    }

    /**
     * 根据员工的信息或者开关项，获取对应的移动配置档案
     * 
     * @param data
     * @return
     */
    @Deprecated
    public static Long getFinalMobileScheme(Map<String, Object> data) {
        LinkedHashMap<Long, String> allMobileScheme = getAllMobileScheme();
        if (logger.isDebugEnabled()) {
            // Logged at info level but only when debug logging is enabled, so the data map is not
            // printed in normal operation.
            logger.info("MobileSchemeServiceHelper.getFinalMobileScheme.data:{}", data);
            logger.info("MobileSchemeServiceHelper.getFinalMobileScheme.allMobileScheme:{}", allMobileScheme);
        }
        JudgeResult judgeResult = JudgeConditionService.judgeByData(allMobileScheme, data);
        return judgeResult.getFisrtMatched();
    }

    /**
     * 根据员工的信息或者开关项，获取对应的移动配置档案
     *
     * @param data
     * @return
     */
    @Deprecated
    public static Long getFinalMobileSchemeWithWorkspace(Map<String, Object> data, String workspace) {
        LinkedHashMap<Long, String> allMobileScheme = getAllMobileSchemeWithWorkspace(workspace);
        if (logger.isDebugEnabled()) {
            logger.info("MobileSchemeServiceHelper.getFinalMobileScheme.data:{}", data);
            logger.info("MobileSchemeServiceHelper.getFinalMobileScheme.allMobileScheme:{}", allMobileScheme);
        }
        JudgeResult judgeResult = JudgeConditionService.judgeByData(allMobileScheme, data);
        return judgeResult.getFisrtMatched();
    }

    /**
     * 批量匹配移动配置档案
     * 
     * @param attFiles
     * @param workSpace
     * @return
     */
    public static Map<Long, Long> batchMatchMobileScheme(List<DynamicObject> attFiles, String workSpace) {
        if (WTCCollections.isEmpty(attFiles)) {
            return Collections.EMPTY_MAP;
        }
        // 分批次执行
        Map<Long, Long> resultMap = new HashMap<>(attFiles.size());
        // Rounds the batch count up. For example, 12000 files give 12000 / 5000 = 2 with remainder
        // 2000, so 3 batches.
        int batchSize = attFiles.size() / batch_size;
        if (attFiles.size() % batch_size > 0) {
            batchSize += 1;
        }
        for (int index = 0; index < batchSize; index++) {
            // Batch ranges are [0,5000), [5000,10000) and [10000,15000). The last end index,
            // 15000, exceeds the list size and is passed as is to WTCCollections.subList.
            List<DynamicObject> batchDys = WTCCollections.subList(attFiles, index * batch_size, (index + 1) * batch_size);
            if (WTCCollections.isEmpty(batchDys)) {
                continue;
            }
            // Results are keyed by file id. If the same id appears in two batches, the later
            // batch's scheme wins.
            resultMap.putAll(matchMobileSchemeExecute(batchDys, workSpace));
        }
        return resultMap;
    }

    public static Map<Long, Long> matchMobileSchemeExecute(List<DynamicObject> attFiles, String workSpace) {
        if (WTCCollections.isEmpty(attFiles)) {
            return Collections.EMPTY_MAP;
        }
        // Schemes are queried again on every call, which means once per batch when called from
        // batchMatchMobileScheme.
        LinkedHashMap<Long, String> allMobileScheme = getAllMobileSchemeWithWorkspace(workSpace);
        if (logger.isDebugEnabled()) {
            logger.info("MobileSchemeServiceHelper.batchMatchMobileScheme.attFileSize:{}", attFiles.size());
            logger.info("MobileSchemeServiceHelper.matchMobileScheme.allMobileSchemeSize:{}", allMobileScheme.size());
        }
        Map<Long, Map<String, String>> sceneDataMap = new HashMap<>();
        attFiles.forEach(fileDy -> {
            // Keyed by file id, so two rows with the same id keep only the last row's data.
            Map<String, String> map = sceneDataMap.put(fileDy.getLong("id"), getAttFileMatchSchemeMap(fileDy));
        });
        WTCPluginProxy<ISchemeMatchPlugin> pluginProxy = WTCPluginProxyFactory.create(ISchemeMatchPlugin.class,
            "kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchPlugin");
        // With an extension present, the result can differ from a plain first match, because the
        // plugin and scene rules choose among all matches.
        if (pluginProxy.hasPlugin()) {
            // 多场景
            Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<Long, Map<String, String>> entry : sceneDataMap.entrySet()) {
                // Collects every matching scheme id per file, not only the first, for the scene
                // helper to choose from.
                resultMap.put(entry.getKey(), MobileSchemeServiceHelper.getSchemeIdListWithWorkspace(entry.getValue(), allMobileScheme));
            }
            return WTCBrmSceneHelper.matchSchemeExt(pluginProxy, resultMap, "wtc_scene_mobilescheme", allMobileScheme);
        } else {
            Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<Long, Map<String, String>> entry : sceneDataMap.entrySet()) {
                resultMap.put(entry.getKey(), MobileSchemeServiceHelper.getSchemeIdWithWorkspace(entry.getValue(), allMobileScheme));
            }
            return resultMap;
        }
    }

    /**
     * Reduces a file row to string ids under short keys. getSchemeIdWithWorkspace and
     * getSchemeIdListWithWorkspace read these keys, so the two sides must stay in step.
     */
    public static Map<String, String> getAttFileMatchSchemeMap(DynamicObject fileDy) {
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
        resultMap.put("id", fileDy.getString("id"));
        resultMap.put("boid", fileDy.getString("boid"));
        resultMap.put("affiliateadminorg", String.valueOf(fileDy.getLong("affiliateadminorg.id")));
        resultMap.put("managescope", String.valueOf(fileDy.getLong("cmpemp.managingscope.id")));
        resultMap.put("dependency", String.valueOf(fileDy.getLong("dependency.id")));
        resultMap.put("empgroup", String.valueOf(fileDy.getLong("empgroup.id")));
        resultMap.put("workplace", String.valueOf(fileDy.getLong("workplace.id")));
        resultMap.put("org", String.valueOf(fileDy.getLong("org.id")));
        resultMap.put("adminorg", String.valueOf(fileDy.getLong("adminorg.id")));
        return resultMap;
    }

    /**
     * Renames the short keys to the field paths used in scheme conditions. The "id" and "boid"
     * entries are not passed on. Only the first match, in the order of allMobileScheme, is
     * returned.
     */
    public static long getSchemeIdWithWorkspace(Map<String, String> attFiles, LinkedHashMap<Long, String> allMobileScheme) {
        Map<String, Object> mobileSchemeMap = new HashMap<>(16);
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.workplace.id", attFiles.get("workplace"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.affiliateadminorg.id", attFiles.get("affiliateadminorg"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.empgroup.id", attFiles.get("empgroup"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.dependency.id", attFiles.get("dependency"));
        mobileSchemeMap.put("managingscope.hrpi_cmpemp.managingscope.id", attFiles.get("managescope"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.org.id", attFiles.get("org"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.adminorg.id", attFiles.get("adminorg"));
        JudgeResult judgeResult = JudgeConditionService.judgeByData(allMobileScheme, mobileSchemeMap);
        return judgeResult.getFisrtMatched();
    }

    /**
     * Uses the same key-to-path mapping as getSchemeIdWithWorkspace but returns every matched
     * scheme id. A change to one mapping must be made to both.
     */
    public static List<Long> getSchemeIdListWithWorkspace(Map<String, String> attFiles, LinkedHashMap<Long, String> allMobileScheme) {
        Map<String, Object> mobileSchemeMap = new HashMap<>(16);
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.workplace.id", attFiles.get("workplace"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.affiliateadminorg.id", attFiles.get("affiliateadminorg"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.empgroup.id", attFiles.get("empgroup"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.dependency.id", attFiles.get("dependency"));
        mobileSchemeMap.put("managingscope.hrpi_cmpemp.managingscope.id", attFiles.get("managescope"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.org.id", attFiles.get("org"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.adminorg.id", attFiles.get("adminorg"));
        JudgeResult judgeResult = JudgeConditionService.judgeByData(allMobileScheme, mobileSchemeMap);
        return judgeResult.getMatchedList();
    }
}
