package kd.wtc.wtbs.business.web.attendperson;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 考勤人员更新模型服务接口
 */
public interface IAttendPersonUpdateService {

    /**
     * 考勤人员更新
     *
     * @param attendPerson 考勤人员
     */
    void updateAttendPerson(DynamicObject attendPerson);

    /**
     * 任职经历信息更新
     *
     * @param cmpEmps  任职经历信息
     */
    void updateCmpEmp(DynamicObject[] cmpEmps);

    /**
     * 任职记录信息更新
     *
     * @param empPosOrgRels  任职记录信息
     */
    void updateEmpPosOrgRel(DynamicObject[] empPosOrgRels);

    /**
     * 更新其他信息
     *
     * @param valueMapList  人员id和value
     * @param modelProperties  实体字段与持久层字段对应关系
     */
    OperationResult updateOtherInfo(Map<Long, Map<String, Object>> valueMapList, Map<String, String> modelProperties);
}
