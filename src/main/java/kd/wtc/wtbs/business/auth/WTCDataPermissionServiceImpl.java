package kd.wtc.wtbs.business.auth;

import java.util.Collections;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 数据权限规则组svr层
 */
public class WTCDataPermissionServiceImpl implements IWTCDataPermissionService {

    private static final WTCDataPermissionServiceImpl INSTANCE = WTCAppContextHelper.getBean(WTCDataPermissionServiceImpl.class);

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 获取用户对某应用下的实体的给定权限维度的权限规则组
     *
     * @param userId          用户ID
     * @param appId           应用ID
     * @param billId          实体标识
     * @param permItemId      权限项ID
     * @param currentValueMap 自定义参数
     * @return QFilter
     */
    @Override
    public QFilter getDataRule(long userId, String appId, String billId, String permItemId, Map<String, Object> currentValueMap) {
        return  HRCSMServiceImpl.getInstance().getDataRule(userId, appId, billId, permItemId, currentValueMap);
    }

    /**
     * 获取数据规则
     * @param userId       当前用户
     * @param appNumber    应用标识
     * @param entityNumber 实体标识
     * @param perm         权限
     * @param customParam  自定义参数
     * @return  QFilter
     */
    @Override
    public QFilter getDataRule(Long userId, String appNumber, String entityNumber, String perm, Map<String, Object> customParam) {
        return this.getDataRule(userId, appNumber, entityNumber, "org", perm, customParam);
    }

    /**
     * @param userId       当前用户ID
     * @param appNumber    标识
     * @param entityNumber 实体标识
     * @param orgKey       实体中的组织字段
     * @param perm         权限项
     * @param customParam  自定义参数
     * @return QFilter
     */
    @Override
    public QFilter getDataRule(Long userId, String appNumber, String entityNumber, String orgKey, String perm, Map<String, Object> customParam) {
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        QFilter filter = HRCSMServiceImpl.getInstance().getDataRule(userId, appId, entityNumber, perm, customParam == null ? Collections.emptyMap() : customParam);
        HasPermOrgResult allPermOrg = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrg(userId, appId, entityNumber, perm);
        QFilter orgFilter = null;
        if (allPermOrg == null || (!allPermOrg.hasAllOrgPerm() && WTCCollections.isEmpty(allPermOrg.getHasPermOrgs()))) {
            // 无有权组织时不返回任何数据
            orgFilter = new QFilter(orgKey, "=", 0L);
        } else if (!allPermOrg.hasAllOrgPerm()) {
            orgFilter = new QFilter(orgKey, "in", allPermOrg.getHasPermOrgs());
        }
        if (filter == null && orgFilter == null) {
            return null;
        }
        // 当两个filter都不为空时进行and
        if (filter != null && orgFilter != null) {
            return filter.and(orgFilter);
        }else if (filter != null) {
            return filter;
        }else {
            return orgFilter;
        }
    }
}
