package kd.wtc.wtbs.business.web.attendperson;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo;

/**
 * 考勤人员模型服务接口
 */
public interface IAttendPersonService {


    /**
     * 通过人员标识查询考勤人员信息
     *
     * @param personId 人员标识
     * @return 考勤人员信息
     */
    DynamicObject queryAttendPersonByPersonId(Long personId);

    /**
     * 通过人员标识列表批量查询考勤人员信息
     *
     * @param personIdSet 人员标识集合
     * @return 考勤人员信息
     */
    DynamicObject[] batchQueryAttendPersonByPersonIds(Set<Long> personIdSet, QFilter qFilter);

    List<DynamicObject> queryCmpEmpByPersonId(Long personId);

    List<DynamicObject> queryEmpPosOrgRelByPersonId(Long personId);

    /**
     * 查询育龄信息
     *
     * @param personIds 人员id集
     * @return 人员id与育龄信息的map
     */
    Map<Long, Map<String, Object>> queryFertilityInfoByPersonId(List<Long> personIds, QFilter qFilter);



    /**
     * 通过人员id列表查询考勤人员信息
     *
     * @param personIds        人员标识集合
     * @param selectProperties 需要查询的字段
     * @return 考勤人员信息
     */
    DynamicObject[] queryAttendPersonByPersonIds(List<Long> personIds, String selectProperties);


    /**
     * 批量查询考勤人员其他信息
     *
     * @param personIds 人员id集
     * @return 人员id与其他信息的map
     */
    Map<Long, AttendPersonOtherInfo> batchQueryAttPersonOtherInfoByPersonIds(List<Long> personIds);

}
