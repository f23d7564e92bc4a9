/*
 * Static entry points for condition matching, each delegating to one MatchService bean and logging
 * its input and result at debug level. dyn2matchData reshapes queried DynamicObject rows into the
 * {id: {param: value}} maps the judge methods expect, taking column paths from the condition
 * params. matchDataBySingleCondition chains that conversion with judge, so the same JSON is parsed
 * once for column mapping and again for judging.
 */
package kd.wtc.wtbs.business.match;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 匹配工具类
 *
 */
public class WTCMatchingUtils {

    private static final Log LOG = LogFactory.getLog(WTCMatchingUtils.class);

    /**
     * Looked up once when the class loads and shared by every static method here.
     */
    private static MatchService matchBean = WTCAppContextHelper.getBean("kd.wtc.wtbs.business.match.MatchServiceImpl", MatchService.class);

    /**
     * 调用统一条件配置，判断入参是否满足条件
     *
     * @param data      [{"age",10岁},{"gender":"男"}],很多数据，key为id
     * @param jsonParam 人群条件 json-条件项
     * @return 匹配到的数据
     */
    public static JudgeResult matchDataByCondition(LinkedHashMap<Long, Map<String, Object>> data, String jsonParam) {
        LOG.debug("WTCMatchingUtils.matchDataByCondition:{}", jsonParam);
        // Returns null for empty data or unparseable JSON, as judge does.
        JudgeResult res = matchBean.judge(data, jsonParam);
        if (LOG.isDebugEnabled()){
            LOG.debug("WTCMatchingUtils.matchDataByCondition.result:{}", res);
        }
        return res;
    }

    /**
     * 调用统一条件配置，判断入参是否满足条件-周期匹配
     *
     * @param data      [{"age",10岁},{"gender":"男"}],很多数据，key为id
     * @param accessDto 条件dto
     * @return 匹配到的数据
     */
    public static JudgeResult matchDataByConditionForCycle(LinkedHashMap<Long, Map<String, Object>> data, RuleConditionInfo accessDto) {
        LOG.debug("WTCMatchingUtils.matchDataByCondition:{}", accessDto);
        // Reuses a parsed condition, so callers judging several cycles need not parse the JSON
        // each time.
        JudgeResult res = matchBean.judgeForCycle(data, accessDto);
        if (LOG.isDebugEnabled()){
            LOG.debug("WTCMatchingUtils.matchDataByCondition.result:{}", res);
        }
        return res;
    }

    /**
     * 多个-list条件判断单条数据-规则入口匹配
     *
     * @param conditions {id, 条件json}
     * @param data       {param:value}
     * @return 匹配到的条件
     */
    public static JudgeResult matchConditionByData(LinkedHashMap<Long, String> conditions, Map<String, Object> data) {
        LOG.debug("WTCMatchingUtils.matchConditionByData:{}", conditions);
        // The matched list holds condition ids here, not data ids.
        JudgeResult res = matchBean.judgeByData(conditions, data);
        if (LOG.isDebugEnabled()){
            LOG.debug("WTCMatchingUtils.matchDataByCondition.result:{}", res);
        }
        return res;
    }

    /**
     * 单条件条件获取过滤参数，用于数据查询
     *
     * @param accessDto 条件项
     * @param valRef    过滤项值左侧指向
     * @return 过滤器
     */
    public static QFilter buildQFilterByCondition(RuleConditionInfo accessDto, String valRef) {
        LOG.debug("WTCMatchingUtils.buildQFilterByCondition:{},{}", accessDto, valRef);
        // valRef is passed on as the prefix for filter field names.
        QFilter qFilter = matchBean.buildQFilterByCondition(accessDto, valRef);
        if (LOG.isDebugEnabled()){
            LOG.debug("WTCMatchingUtils.buildQFilterByCondition.result:{}", qFilter == null ? "" : qFilter.toString());
        }
        return qFilter;
    }

    /**
     * dyn转换为LinkedHashMap【id-由参数key和值组成的Map】
     * 注意：dynamicObject类型参数取第三段起的属性路径，取不到值时退回取第一段属性
     *
     * @param dyns      查询的数据
     * @param jsonParam 条件json
     * @return 转换值 {id, {param,value}}
     */
    public static LinkedHashMap<Long, Map<String, Object>> dyn2matchData(List<DynamicObject> dyns, String jsonParam) {
        // Empty input gives an empty map, but unparseable JSON gives null; both make judge return
        // null further on.
        if (dyns == null || dyns.isEmpty()) {
            return new LinkedHashMap<>();
        }
        RuleConditionInfo accessDto = matchBean.getRuleCondition(jsonParam);
        if (accessDto == null) {
            return null;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Map<String, String> param2Column = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionInfo conditionInfo : conditionList) {
            String param = conditionInfo.getParam();
            String paramType = conditionInfo.getParamType();
            // For "dynamicObject" params the first two dot segments are dropped, so "a.b.c.d" maps
            // to column "c.d".
            if (HRStringUtils.equals(paramType, "dynamicObject")) {
                String[] split = param.split("\\.");
                List<String> columns = Lists.newArrayListWithExpectedSize(split.length);
                for (int i = 2; i < split.length; i++) {
                    columns.add(split[i]);
                }
                param2Column.put(param, String.join(".", columns));
            } else {
                // Other params keep only their last segment: "a.b.c" maps to "c", and a param
                // without a dot is used unchanged.
                String column = param.substring(param.lastIndexOf('.') + 1);
                param2Column.put(param, column);
            }
        }
        LinkedHashMap<Long, Map<String, Object>> res = new LinkedHashMap<>(dyns.size());
        dyns.forEach(dyn -> {
            Set<Map.Entry<String, String>> entries = param2Column.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            Map<String, Object> data = new HashMap<>(entries.size());
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                String column = next.getValue();
                Object value = dyn.get(column);
                // When a nested path yields nothing, the first segment is read instead; "c.d"
                // falls back to "c".
                if (value == null && column.contains(".")) {
                    column = column.substring(0, column.indexOf('.'));
                    value = dyn.get(column);
                }
                // Values are keyed by the original param, not the column, so that the condition
                // params can find them.
                data.put(next.getKey(), value);
            }
            // Rows are keyed by their "id" field; a repeated id overwrites the earlier row, though
            // it keeps its first position.
            res.put(dyn.getLong("id"), data);
        });
        return res;
    }

    /**
     * 单个条件判断多条数据
     *
     * @param dyns        查询的数据，key为id
     * @param jsonParam   json-条件项
     * @return 匹配到的数据
     */
    public static JudgeResult matchDataBySingleCondition(List<DynamicObject> dyns, String jsonParam) {
        LOG.debug("WTCMatchingUtils.matchDataBySingleCondition:{}", jsonParam);
        // A null or empty map from the conversion makes judge return null.
        LinkedHashMap<Long, Map<String, Object>> linkedHashMap = dyn2matchData(dyns, jsonParam);
        JudgeResult res = matchBean.judge(linkedHashMap, jsonParam);
        if (LOG.isDebugEnabled()){
            LOG.debug("WTCMatchingUtils.matchDataBySingleCondition.result:{}", res);
        }
        return res;
    }
}
