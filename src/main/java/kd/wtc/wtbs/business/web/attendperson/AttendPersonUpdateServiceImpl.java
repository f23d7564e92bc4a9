/*
 * Writes attendance-person data back through HR base service helpers, each bound to a fixed entity
 * name. The three plain update methods pass their objects straight to the helper for the
 * attendance-person, managed-scope or department-job entity. updateOtherInfo merges per-person
 * field maps into extension-info rows and saves them through the entity's "save" operation.
 * Callers obtain the instance from the application context through getInstance.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class AttendPersonUpdateServiceImpl implements IAttendPersonUpdateService {

    /**
     * Static helpers are shared by every instance; each is tied to one entity, so a method's
     * target entity is fixed by which helper it calls.
     */
    private static final HRBaseServiceHelper attPersonHelper = new HRBaseServiceHelper("wtp_attendperson");
    private static final HRBaseServiceHelper depEmpJobPersonHelper = new HRBaseServiceHelper("wtp_depempjob");
    private static final HRBaseServiceHelper manageScopeHelper = new HRBaseServiceHelper("wtp_managescope");

    public static AttendPersonUpdateServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttendPersonUpdateServiceImpl.class);
    }

    /**
     * 更新人员表信息
     * @param person 人员
     */
    @Override
    public void updateAttendPerson(DynamicObject person) {
        attPersonHelper.updateDataOne(person);
    }

    /**
     * 更新在岗信息
     *
     * @param cmpEmp 在岗信息数据
     */
    @Override
    public void updateCmpEmp(DynamicObject[] cmpEmp) {
        // The in-post records are written through the helper bound to wtp_managescope.
        manageScopeHelper.update(cmpEmp);
    }

    /**
     * 更新任职记录数据
     *
     * @param empPosOrgRel 任职记录数据
     */
    @Override
    public void updateEmpPosOrgRel(DynamicObject[] empPosOrgRel) {
        depEmpJobPersonHelper.update(empPosOrgRel);
    }

    /**
     * 更新考勤人员扩展表信息
     *
     * @param allPersonMap 人员id -> (可以修改的字段 -> 修改后的值)
     * @param paramMap 操作参数
     *
     * @return 操作结果
     */
    @Override
    public OperationResult updateOtherInfo(Map<Long, Map<String, Object>> allPersonMap, Map<String, String> paramMap) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperotherinfo");
        // Loads only extension rows whose person is one of the map's keys; the map values are
        // applied afterwards.
        QFilter qFilter = new QFilter("person", "in", allPersonMap.keySet());
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{qFilter});

        // The entity's property set is used by setFieldValue to drop map keys that are not fields
        // of this entity.
        DataEntityPropertyCollection properties = helper.generateEmptyDynamicObject().getDataEntityType().getProperties();
        // With no stored rows, every person in the map gets a new row carrying its person id and
        // mapped fields.
        if (dys == null || dys.length == 0) {
            List<DynamicObject> list = Lists.newArrayListWithExpectedSize(10);
            for (Map.Entry<Long, Map<String, Object>> otherInfoMapEntry : allPersonMap.entrySet()) {
                DynamicObject saveDy = helper.generateEmptyDynamicObject();
                saveDy.set("person", otherInfoMapEntry.getKey());
                setFieldValue(properties, saveDy, otherInfoMapEntry.getValue());
                list.add(saveDy);
            }
            dys = list.toArray(new DynamicObject[0]);
        } else {
            // Stored rows are updated in place, and persons without a row are appended as new
            // ones. For example, with keys {1, 2, 3} and stored rows for 1 and 3, rows 1 and 3 are
            // updated, a row for 2 is created, and three objects are saved.
            Set<Long> existPersonIds = new HashSet<>(dys.length);
            List<DynamicObject> list = new ArrayList<>(Arrays.asList(dys));
            for (DynamicObject dy : dys) {
                long personId = WTCDynamicObjectUtils.getBaseDataId(dy, "person");
                existPersonIds.add(personId);

                setFieldValue(properties, dy, allPersonMap.get(personId));
            }
            // Runs after the loop above has filled existPersonIds, so only persons with no loaded
            // row reach the new-row branch.
            for (Map.Entry<Long, Map<String, Object>> otherInfoMapEntry : allPersonMap.entrySet()) {
                if (!existPersonIds.contains(otherInfoMapEntry.getKey())) {
                    DynamicObject saveDy = helper.generateEmptyDynamicObject();
                    saveDy.set("person", otherInfoMapEntry.getKey());
                    setFieldValue(properties, saveDy, otherInfoMapEntry.getValue());
                    list.add(saveDy);
                }
            }
            dys = list.toArray(new DynamicObject[0]);
        }
        // Entries of paramMap become operation variables; a null paramMap saves with no extra
        // variables. The save result is returned to the caller as is.
        HRMPOperationServiceImpl operationService = new HRMPOperationServiceImpl("wtp_attperotherinfo");
        OperateOption operateOption = OperateOption.create();
        if (paramMap != null) {
            operateOption.getVariables().putAll(paramMap);
        }
        return operationService.localInvokeOperation("save", dys, operateOption);
    }


    /**
     * Copies each map value whose key names a property of the entity, without converting it; keys
     * the entity lacks are skipped without notice.
     */
    private void setFieldValue(DataEntityPropertyCollection properties, DynamicObject saveDy, Map<String, Object> currentMap) {
        for (Map.Entry<String, Object> mapEntry : currentMap.entrySet()) {
            String key = mapEntry.getKey();
            if (properties.containsKey(key)) {
                saveDy.set(key, mapEntry.getValue());
            }
        }
    }
}
