// Stand-in for the platform class kd.bos.servicehelper.DispatchServiceHelper: routes a call of another app's micro-service to its stand-in, which answers from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.mservice.MServiceSupport;
import kd.hr.brm.mservice.BRMRuleServiceStandIn;
import kd.hr.haos.mservice.HAOSBatchAdminOrgInfoQueryServiceStandIn;
import kd.hr.hbjm.mservice.HBJMVersionInfoServiceStandIn;
import kd.hr.hbpm.mservice.PositionServiceStandIn;
import kd.hr.hrcs.mservice.HRCSBizDataPermissionServiceStandIn;
import kd.hr.hrcs.mservice.HRCSDataPermissionServiceStandIn;
import kd.hr.hrcs.mservice.HRCSPrivacyServiceStandIn;
import kd.hr.hrcs.mservice.HRCSServiceStandIn;
import kd.hr.hrpi.mservice.HRPIChargeServiceStandIn;
import kd.hr.hrpi.mservice.HRPIDepempServiceStandIn;
import kd.hr.hrpi.mservice.HRPIEmployeeServiceStandIn;
import kd.hr.hrpi.mservice.HRPIPersonServiceStandIn;
import kd.hr.hrpi.mservice.HRPIPersonSyncServiceStandIn;
import kd.hr.hrpi.mservice.HRPIWorkRoleServiceStandIn;
import kd.hr.hspm.mservice.HSPMServiceStandIn;
import kd.wtc.wtabm.mservice.VaApplyBillServiceStandIn;
import kd.wtc.wtes.mservice.ShiftSplitServiceStandIn;
import kd.wtc.wtp.mservice.AttStateInfoServiceStandIn;
import kd.wtc.wtte.mservice.ExRecordServiceStandIn;

public class DispatchServiceHelper {

    /** Calls methodName of serviceName of app appId (cloud cloudId); an (app, service) with no stand-in throws. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        switch (appId + "/" + serviceName) {
            case "hrpi/IHRPIPersonService":
                return HRPIPersonServiceStandIn.invoke(methodName, args);
            case "hrpi/IHRPIPersonSyncService":
                return HRPIPersonSyncServiceStandIn.invoke(methodName, args);
            case "hrpi/IHRPIWorkRoleService":
                return HRPIWorkRoleServiceStandIn.invoke(methodName, args);
            case "hrpi/IHRPIEmployeeService":
                return HRPIEmployeeServiceStandIn.invoke(methodName, args);
            case "hrpi/IHRPIDepempService":
                return HRPIDepempServiceStandIn.invoke(methodName, args);
            case "hrpi/IHRPIChargeService":
                return HRPIChargeServiceStandIn.invoke(methodName, args);
            case "hrcs/IHRCSDataPermissionService":
                return HRCSDataPermissionServiceStandIn.invoke(methodName, args);
            case "hrcs/IHRCSBizDataPermissionService":
                return HRCSBizDataPermissionServiceStandIn.invoke(methodName, args);
            case "hrcs/IHRCSService":
                return HRCSServiceStandIn.invoke(methodName, args);
            case "hrcs/IHRCSPrivacyService":
                return HRCSPrivacyServiceStandIn.invoke(methodName, args);
            case "haos/IHAOSBatchAdminOrgInfoQueryService":
                return HAOSBatchAdminOrgInfoQueryServiceStandIn.invoke(methodName, args);
            case "hbpm/IPositionService":
                return PositionServiceStandIn.invoke(methodName, args);
            case "hbjm/IHBJMVersionInfoService":
                return HBJMVersionInfoServiceStandIn.invoke(methodName, args);
            case "hspm/IHSPMService":
                return HSPMServiceStandIn.invoke(methodName, args);
            case "brm/IBRMRuleService":
                return BRMRuleServiceStandIn.invoke(methodName, args);
            case "wtp/IAttStateInfoService":
                return AttStateInfoServiceStandIn.invoke(methodName, args);
            case "wtabm/IVaApplyBillService":
                return VaApplyBillServiceStandIn.invoke(methodName, args);
            case "wtes/IShiftSplitService":
                return ShiftSplitServiceStandIn.invoke(methodName, args);
            case "wtte/IExRecordService":
                return ExRecordServiceStandIn.invoke(methodName, args);
            default:
                throw new UnsupportedOperationException("No stand-in for micro-service " + cloudId + "/" + appId + "/"
                        + serviceName + "." + methodName);
        }
    }

    /**
     * Calls a service of the platform itself. FormService.closeCallBack hands a closed page's callback to its parent page:
     * with no client here, the answer is the one client action that would deliver it.
     */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        if ("FormService".equals(serviceName) && "closeCallBack".equals(methodName)) {
            MServiceSupport.checkArgs(appId, serviceName, methodName, args, 1);
            Map<String, Object> action = new HashMap<>(4);
            action.put("a", "closeCallBack");
            action.put("p", args[0]);
            List<Object> actions = new ArrayList<>(1);
            actions.add(action);
            return actions;
        }
        throw new UnsupportedOperationException("No stand-in for platform service " + appId + "/" + serviceName + "." + methodName);
    }
}
