/*
 * Decides for each attendance file in the bill context whether the current user may see it.
 * matchProcess gathers the file boids, queries their versions through AttFileQueryServiceImpl with
 * the parameters from getAuthQueryParam, groups the rows by boid, and stores on each bill result
 * its permitted version list and a flag that is true when that list is non-empty. getResult
 * returns the flag, and UnifyAttFileHisAuthService serves the stored version list.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * description: 校验当前用户是否有单据中考勤档案的权限，并记下有权限的档案版本
 */
public class UnifyAttFileAuthService extends AbstractUnifyAttFileService<Boolean> {

    private static final Log LOG = LogFactory.getLog(UnifyAttFileAuthService.class);

    /**
     * Permission field used when the bill's own attendance-file auth field is empty.
     */
    private static final String DEFAULT_AUTH_FIELD = "attfilebasef7";

    public UnifyAttFileAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        Set<Long> attFileBoIds = UnifyBillCommonHelper.getContextAppFileBoIds(getBillInfoContext().getBillResult());
        // With no file boids the query is skipped, so every bill result gets an empty list and a
        // false flag.
        Map<Long, List<DynamicObject>> authVersionMap = Collections.emptyMap();
        if (!attFileBoIds.isEmpty()) {
            List<DynamicObject> authVersions = AttFileQueryServiceImpl.getInstance()
                    .queryAttFilesByCustomAuth(getAuthQueryParam(attFileBoIds));
            // The rows are grouped on boid, so a file with several returned versions maps to all
            // of them.
            authVersionMap = authVersions.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        }
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> versionsWithPerm = authVersionMap.get(billResult.getAttFileBoId());
            // A file with no returned version gets an empty list, which makes its auth flag false.
            versionsWithPerm = versionsWithPerm == null ? new ArrayList<>(0) : versionsWithPerm;
            billResult.setAllAttFileVersionWithPerm(versionsWithPerm);
            billResult.setCheckHaveAuth(!versionsWithPerm.isEmpty());
            LOG.info("UnifyAttFileAuthService.matchProcess attFileBoId={}, versionsWithPerm.size={}",
                    billResult.getAttFileBoId(), versionsWithPerm.size());
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFileAuthService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart,
                costEnd, costEnd - costStart);
    }

    /**
     * 查询全部档案版本；严格权限校验时按单据的应用、表单和字段过滤有权限的组织
     */
    private AttFileF7QueryParam getAuthQueryParam(Set<Long> attFileBoIds) {
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setProperties(AttFileQueryParam.baseProperties);
        queryParam.setSetBoIds(attFileBoIds);
        // Current-version, status and general auth filters are switched off, so only the boid set
        // and the org check below narrow the rows.
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAttStatus(null);
        queryParam.setAuthCheck(Boolean.FALSE);
        // In strict mode the org permission check uses the bill's app, form and field. Otherwise
        // there is no org check, and any file with a returned version counts as permitted.
        if (BillCommonService.billAuthCheckIsStrict()) {
            UnifyBillApplyAttr applyAttr = getBillInfoContext().getBillApplyAttr();
            String authField = applyAttr.getAttFileAuthField();
            queryParam.setOrgAuthCheck(true);
            queryParam.setAppId(applyAttr.getAttFileF7AuthAppId());
            queryParam.setFormId(applyAttr.getAttFileF7AuthEntity());
            queryParam.setPermField(HRStringUtils.isEmpty(authField) ? DEFAULT_AUTH_FIELD : authField);
        } else {
            queryParam.setOrgAuthCheck(false);
        }
        return queryParam;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileAuth;
    }

    @Override
    protected Boolean getResult(long attFileBoId) {
        // A boid not found among the bill results yields FALSE.
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billResult.getAttFileBoId()) {
                return billResult.getCheckHaveAuth();
            }
        }
        return Boolean.FALSE;
    }
}
