// Stand-in for the platform class kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation of an entity on the given objects through the store: save, delete, and submit / unsubmit, which set billstatus to B / A and save.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operateKey, String entityId, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        // The option is ignored and no operation plugins or validations run. Any key other than
        // save, delete, submit or unsubmit gives an unsuccessful result with one error.
        String billStatus = billStatusAfter(operateKey);
        if ("delete".equals(operateKey)) {
            List<Object> ids = new ArrayList<>(dataEntities.length);
            for (DynamicObject dataEntity : dataEntities) {
                ids.add(dataEntity.getPkValue());
            }
            DeleteServiceHelper.delete(entityId, new QFilter[]{new QFilter("id", "in", ids)});
            result.getSuccessPkIds().addAll(ids);
        } else if ("save".equals(operateKey) || billStatus != null) {
            for (DynamicObject dataEntity : dataEntities) {
                if (billStatus != null) {
                    dataEntity.set("billstatus", billStatus);
                }
            }
            SaveServiceHelper.save(dataEntities);
            for (DynamicObject dataEntity : dataEntities) {
                result.getSuccessPkIds().add(dataEntity.getPkValue());
            }
        } else {
            OperateErrorInfo error = new OperateErrorInfo();
            error.setTitle(operateKey);
            error.setMessage("Operation '" + operateKey + "' of " + entityId + " has no stand-in.");
            result.getAllErrorInfo().add(error);
            return result;
        }
        result.setSuccess(true);
        return result;
    }

    private static String billStatusAfter(String operateKey) {
        switch (operateKey) {
            case "submit":
                return "B";
            case "unsubmit":
                return "A";
            default:
                return null;
        }
    }
}
