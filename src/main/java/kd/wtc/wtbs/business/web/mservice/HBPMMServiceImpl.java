/*
 * Sends a position history-version query over a start/end date window to an HR service through
 * WTCServiceHelper.invokeHRService, passing the dates and then the position ids; getInstance
 * resolves the bean through WTCAppContextHelper instead of constructing one.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 岗位 mservice接口实现
 */
public class HBPMMServiceImpl implements IHBPMMService {

    public static HBPMMServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(HBPMMServiceImpl.class);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> queryPositionHisVersion(Date startDate, Date endDate, List<Long> positionIds) {
        return WTCServiceHelper.invokeHRService(APP_ID, HBPM_IPOSITIONSERVICE, FUNCTION_QUERYPOSITIONHISVERSION,
            startDate, endDate, positionIds);
    }
}
