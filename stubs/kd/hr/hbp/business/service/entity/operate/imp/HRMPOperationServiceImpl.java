// Stand-in for the platform class kd.hr.hbp.business.service.entity.operate.imp.HRMPOperationServiceImpl: runs an entity operation (save, delete) in-process.
package kd.hr.hbp.business.service.entity.operate.imp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRMPOperationServiceImpl {

    private final String entityName;

    public HRMPOperationServiceImpl(String entityName) {
        this.entityName = entityName;
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        OperationResult result = new OperationResult();
        // The option is ignored and only save and delete run, with no plugins or validation. Other
        // keys throw rather than running the entity's operation.
        if ("save".equals(operationKey)) {
            helper.save(dataEntities);
            for (DynamicObject dy : dataEntities) {
                result.getSuccessPkIds().add(dy.getPkValue());
            }
        } else if ("delete".equals(operationKey)) {
            List<Object> ids = new ArrayList<>(dataEntities.length);
            for (DynamicObject dy : dataEntities) {
                ids.add(dy.getPkValue());
            }
            helper.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
            result.getSuccessPkIds().addAll(ids);
        } else {
            throw new UnsupportedOperationException("Operation '" + operationKey + "' of entity " + entityName
                    + " has no stand-in; only save and delete run here.");
        }
        result.setSuccess(true);
        return result;
    }
}
