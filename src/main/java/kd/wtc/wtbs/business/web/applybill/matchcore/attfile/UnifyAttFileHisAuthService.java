/*
 * Serves the permitted versions of each attendance file that UnifyAttFileAuthService's
 * matchProcess stored on the bill results. matchProcess here queries nothing and only logs each
 * list's size, so it relies on that auth match having run on the same bill context. getResult
 * returns the list for a boid, or an empty list when no bill result has that boid.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * description: 获取单据中考勤档案当前用户有权限的历史版本
 */
public class UnifyAttFileHisAuthService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyAttFileHisAuthService.class);

    public UnifyAttFileHisAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * 有权限的版本已由前置的档案权限匹配（matchAttFileAuth）一并查出
     */
    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            LOG.info("UnifyAttFileHisAuthService.matchProcess attFileBoId={}, versionsWithPerm.size={}",
                    billResult.getAttFileBoId(), billResult.getAllAttFileVersionWithPerm().size());
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileAuthDy;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        // The first bill result with the given boid supplies the list.
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billResult.getAttFileBoId()) {
                return billResult.getAllAttFileVersionWithPerm();
            }
        }
        return Collections.emptyList();
    }
}
