/*
 * Builds a query for the hspm_ermanfile entity narrowed to one person and one depemp record. It
 * sends the query to the hspm app's IHSPMService through WTCServiceHelper.invokeHRService and
 * returns the list found under the reply's data key.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 人事服务管理
 */
public class HSPMServiceImpl implements IHSPMService {

    private static String ENTITY_NAME = "entityname";

    private static String DATA = "data";
    private static String FUNC_QUERYERMANFILEDETAIL = "queryErManFileDetail";

    private static String INTERFACE_IHSPMSERVICE = "IHSPMService";

    private static String APP_ID = "hspm";

    public static HSPMServiceImpl getInstance(){
        return WTCAppContextHelper.getBean(HSPMServiceImpl.class);
    }

    /**
     * 查询档案信息
     * @param personId 人员
     * @param depempId 任职经历
     * @return 档案信息
     */
    @Override
    public List<Map<String, Object>> queryErManFileDetail(long personId, long depempId) {
        // Each id is wrapped in a one-element list, so the query matches this single person and
        // this single depemp. The call also passes 0 and 500 as fixed extra arguments.
        Map<String, Object> queryMap = Maps.newHashMapWithExpectedSize(2);
        queryMap.put(ENTITY_NAME, "hspm_ermanfile");
        queryMap.put("person", Collections.singletonList(personId));
        queryMap.put("depemp", Collections.singletonList(depempId));
        Map<String, Object> queryErManFileDetailMap = (Map<String, Object>) WTCServiceHelper.invokeHRService(APP_ID,
            INTERFACE_IHSPMSERVICE, FUNC_QUERYERMANFILEDETAIL, queryMap, 0, 500);
        // The records sit under the data key of the reply map; a null reply raises a
        // NullPointerException here.
        return (List<Map<String, Object>>)queryErManFileDetailMap.get(DATA);
    }
}
