/*
 * Declares a service contract whose constants name an app, a service and a function, and whose one
 * method returns history-version records per position id over a date range.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IHBPMMService {
    String APP_ID = "hbpm";
    String HBPM_IPOSITIONSERVICE = "IPositionService";
    String FUNCTION_QUERYPOSITIONHISVERSION = "queryPositionHisVersion";

    /**
     * 职位变动信息
     * @param startDate
     * @param endDate
     * @param positionIds
     * @return 职位历史版本信息
     */
    Map<Long,List<Map<String,Object>>> queryPositionHisVersion(Date startDate, Date endDate, List<Long> positionIds);
}
