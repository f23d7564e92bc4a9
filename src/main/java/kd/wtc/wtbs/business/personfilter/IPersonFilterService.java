package kd.wtc.wtbs.business.personfilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员过滤方案服务.
 */
public interface IPersonFilterService {


    /**
     * 查询过滤后的人员信息
     * @param orgId 当前org标识
     * @param configNo 过滤方案号
     * @param invalidPersonIds 员工标识
     * @return 过滤信息
     */
    Map<String, Object> getFilterInfo(Long orgId, String configNo, Set<Long> invalidPersonIds);

    /**
     * 人员过滤
     * @param orgId 当前org标识
     * @param configNo 过滤方案号
     * @param personIds 需过滤的人员信息
     * @return 过滤后的人员列表.
     */
    List<Long> filterByPersonIds(Long orgId, String configNo, Set<Long> personIds);

    /**
     * 保存方案.
     * @param userToken 用户令牌
     * @param identify 业务唯一标识
     * @param planId 方案id
     * @return 保存结果
     */
    Map<String, Object> saveConfig(String userToken, String identify, Long planId);

    /**
     * 更新方案.
     * @param userToken 用户令牌
     * @param identify 业务唯一标识
     * @param filterNo 方案标识
     * @return 更新结果
     */
    Map<String, Object> updateConfig(String userToken, String identify, Long filterNo);

    /**
     * 查询方案.
     * @param filterNo 方案标识
     * @return 方案信息
     */
    String queryConfig(Long filterNo);

    /**
     * 查询方案列表.
     * @param planIds 方案标识列表
     * @return 方案信息
     */
    List<DynamicObject> batchQueryConfig(String userToken, List<Long> planIds);

}
