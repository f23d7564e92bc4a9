package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IHAOSMService {
    String APP_ID = "haos";

    String HAOS_BATCHADMINORGINFOQUERYSERVICE = "IHAOSBatchAdminOrgInfoQueryService";

    String FUNCTION_BATCHGETORGINFO = "batchGetOrgInfo";
    String FUNCTION_BATCHGETALLSUBORG = "batchGetAllSubOrg";
    String FUNCTION_BATCHQUERYSUBORG = "batchQuerySubOrg";

    /**
     * 业务查询组织架构版本信息
     *
     * @param orgVersion
     * @param effectiveDate
     * @param orgIds
     * @return
     */
    Map<Long, List<Map<String, Object>>> batchGetOrgInfo(Date orgVersion, Date effectiveDate, List<Long> orgIds);

    /**
     * 批量获取所有下级行政组织id集合
     * @param adminOrgids
     * @param date
     * @return
     */
    List<Map<String, Object>> batchGetAllSubOrg(List<Long> adminOrgids, Date date);

    /**
     * 按层级深度批量查询下级行政组织
     * @param adminOrgIds
     * @param effectiveDate
     * @param depth
     * @return
     */
    List<Map<String, Object>> batchQuerySubOrgWithLevel(List<Long> adminOrgIds, Date effectiveDate, int depth);

    /**
     * 批量行政组织数据结构查询
     * @param orgids 行政组织IDS
     * @param querydate 查询日期
     * @param wholeSaveOrg  是否查询整个企业组织
     * @return 行政组织结构数据
     */
    Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgids, Date querydate, boolean wholeSaveOrg);
}
