package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IHBJMMService {
    String APP_ID = "hbjm";
    String HBJM_IHBJMVERSIONINFOSERVICE = "IHBJMVersionInfoService";
    String FUNCTION_GETJOBVERSIONCHANGEINFOBYEVENTID = "getJobVersionChangeInfoByEventId";

    /**
     * 人员职位变动，变动历史
     * @param startDate
     * @param endDate
     * @param personIds
     * @return 变动历史信息
     * employee：人员Id
     * srcquotaid：历史职位Id
     * newquotaid：变动后职位Id
     * empposorgrel：任职经历信息
     * 　　positionchangetype：变动类型
     * 　　effectivedate：变动生效时间
     * 　　repchgremark：变动备注
     */
    Map<Long, List<Map<String, Object>>> getJobVersionChangeInfoByEventId(Date startDate, Date endDate, List<Long> personIds);
}
