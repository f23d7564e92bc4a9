package kd.wtc.wtbs.business.match;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;

public interface MatchService {

    /**
     * 判断多个数据是不是满足条件的
     *
     * @param datas         {id,{param:value}}
     * @param conditionConf json配置条件
     * @return 结果
     */
    JudgeResult judge(LinkedHashMap<Long, Map<String, Object>> datas, String conditionConf);

    /**
     * 判断某个数据是不是满足条件的
     *
     * @param data          {param:value}
     * @param conditionConf json配置条件
     * @return 结果
     */
    JudgeResult judgeBySingle(Map<String, Object> data, String conditionConf);

    /**
     * 判断某个数据满足哪些条件
     *
     * @param conditions {id,json配置条件}
     * @param data       {param:value}
     * @return 结果
     */
    JudgeResult judgeByData(LinkedHashMap<Long, String> conditions, Map<String, Object> data);

    /**
     * 根据json，构建查询过滤条件
     * @param accessDto json dto
     * @param prefix 过滤字段前缀
     * @return 查询过滤条件
     */
    QFilter buildQFilterByCondition(RuleConditionInfo accessDto, String prefix);

    /**
     *  生成dto
     *
     * @param conditionConfig json配置条件
     * @return 解析后的条件，解析失败返回null
     */
    RuleConditionInfo getRuleCondition(String conditionConfig);

    /**
     * 判断多个数据是不是满足条件的-周期
     *
     * @param datas         {id,{param:value}}
     * @param accessDto json配置条件
     * @return 结果
     */
    JudgeResult judgeForCycle(LinkedHashMap<Long, Map<String, Object>> datas, RuleConditionInfo accessDto);
}
