/*
 * Sends administrative-organization queries to an HR service. Each method passes
 * WTCServiceHelper.invokeHRService the app id, one query-service name, a method name and its own
 * arguments in the order declared, and returns the reply as typed. App id, service and method
 * names resolve to constants inherited from IHAOSMService, except in adminOrgStructQuery, which
 * passes its method name as a literal.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 行政组织 mservice接口实现
 */
public class HAOSMServiceImpl implements IHAOSMService {

    /**
     * Returns the bean that WTCAppContextHelper resolves for this class instead of a new instance.
     */
    public static HAOSMServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(HAOSMServiceImpl.class);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> batchGetOrgInfo(Date orgVersion, Date effectiveDate, List<Long> orgIds) {
        return WTCServiceHelper.invokeHRService(APP_ID, HAOS_BATCHADMINORGINFOQUERYSERVICE, FUNCTION_BATCHGETORGINFO,
            orgVersion, effectiveDate, orgIds);
    }

    @Override
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> adminOrgids, Date date) {
        return WTCServiceHelper.invokeHRService(APP_ID, HAOS_BATCHADMINORGINFOQUERYSERVICE, FUNCTION_BATCHGETALLSUBORG,
            adminOrgids, date);
    }

    @Override
    public List<Map<String, Object>> batchQuerySubOrgWithLevel(List<Long> adminOrgIds, Date effectiveDate, int depth) {
        return WTCServiceHelper.invokeHRService(APP_ID, HAOS_BATCHADMINORGINFOQUERYSERVICE, FUNCTION_BATCHQUERYSUBORG,
            adminOrgIds, effectiveDate, depth);
    }

    @Override
    public Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgids, Date querydate, boolean wholeSaveOrg) {
        return WTCServiceHelper.invokeHRService(APP_ID, HAOS_BATCHADMINORGINFOQUERYSERVICE, "adminOrgStructQuery",
            orgids, querydate, wholeSaveOrg);
    }
}
