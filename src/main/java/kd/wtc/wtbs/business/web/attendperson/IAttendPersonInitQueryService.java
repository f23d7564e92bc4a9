package kd.wtc.wtbs.business.web.attendperson;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;

/**
 * 考勤人员查询接口
 */
public interface IAttendPersonInitQueryService {


   /**
    * 查询历史信息
    *
    * @param personIds   人员Id
    * @param startDate   开始日期
    * @param endDate     结束日期
    * @return 查询结果
    */
    AttendPersonHisResult getHisAttPersonInfo(List<Long> personIds, Date startDate, Date endDate);


    /**
     * 查询基础信息【最新】
     */
    AttendPersonCurrResult getCurrentAttPerson(List<Long> personIds);


    /**
     * 查询基础信息【最新】
     */
    AttendPersonCurrResult getCurrentAttPersonByEmpRel(List<Long> personIds, List<Long> empRelIds);


    /**
     * 查询基础信息【最新】
     */
    AttendPersonCurrResult getCurrentAttPersonByEmpRelCustom(List<Long> personIds, List<Long> empRelIds, Map<String, Object> customParams);
}
