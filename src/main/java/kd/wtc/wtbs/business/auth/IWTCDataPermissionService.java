package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 数据权限规则组svr层
 */
public interface IWTCDataPermissionService {

    /**
     * 获取用户对某应用下的实体的给定权限维度的权限规则组
     *
     * @param userId          用户id
     * @param appId           应用id
     * @param entityNum       实体number
     * @param permItemId      权限项id
     * @param currentValueMap 当前处理值
     * @return  QFilter
     */
    QFilter getDataRule(long userId, String appId, String entityNum, String permItemId, Map<String, Object> currentValueMap);

    /**
     * 获取数据规则
     *
     * @param userId          当前用户
     * @param appNumber       应用标识
     * @param entityNumber    实体标识
     * @param perm            权限
     * @param customParam     自定义参数
     * @return QFilter
     */
    QFilter getDataRule(Long userId, String appNumber, String entityNumber, String perm, Map<String, Object> customParam);

    /**
     * @param userId       用户ID
     * @param appNumber    应用标识
     * @param entityNumber 实体标识
     * @param orgKey       实体中的组织字段
     * @param perm         权限项
     * @param customParam  自定义参数
     * @return QFilter
     */
    QFilter getDataRule(Long userId, String appNumber, String entityNumber, String orgKey, String perm, Map<String, Object> customParam);

}
