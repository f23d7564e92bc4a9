/*
 * Sends a job version-change query for persons within a start/end date window to an HR service
 * through WTCServiceHelper.invokeHRService, passing the dates and then the person ids; getInstance
 * resolves the bean through WTCAppContextHelper.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 职位 mservice接口实现
 */
public class HBJMMServiceImpl implements IHBJMMService {

    public static HBJMMServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(HBJMMServiceImpl.class);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> getJobVersionChangeInfoByEventId(Date startDate, Date endDate, List<Long> personIds) {
        return WTCServiceHelper.invokeHRService(APP_ID, HBJM_IHBJMVERSIONINFOSERVICE, FUNCTION_GETJOBVERSIONCHANGEINFOBYEVENTID,
            startDate, endDate, personIds);
    }
}
