/*
 * Stores a date-sorted list of all versions of each attendance file on the bill results.
 * matchProcess loads versions per file boid through UnifyBillCommonHelper, copies each bill
 * result's list, sorts it by bsed ascending and saves it on that result. getResult only reads back
 * what matchProcess stored in the same bill context, and UnifyAttFilePlanService reads the same
 * stored lists.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * description: 获取单据中考勤档案的全部版本，按生效日期升序
 */
public class UnifyAttFileAllVersionService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyAttFileAllVersionService.class);

    public UnifyAttFileAllVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        Map<Long, List<DynamicObject>> attFileVersionMap = UnifyBillCommonHelper.getAttFileVersionIdAndDy(getOperator());
        // A missing bsed sorts as this minimum date, so such versions come first.
        Date minDate = WTCDateUtils.getMinEndDate();
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> versions = attFileVersionMap.get(billResult.getAttFileBoId());
            // The copy keeps sorting from reordering the list held in the version map; a file with
            // no versions gets an empty list.
            List<DynamicObject> allVersion = versions == null ? new ArrayList<>(0) : new ArrayList<>(versions);
            allVersion.sort(Comparator.comparing(dy -> dy.getDate("bsed") == null ? minDate : dy.getDate("bsed")));
            billResult.setAllAttFileVersion(allVersion);
            LOG.info("UnifyAttFileAllVersionService.matchProcess attFileBoId={}, versions.size={}",
                    billResult.getAttFileBoId(), allVersion.size());
        }
        // The cost in the log is costEnd minus costStart, in milliseconds.
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFileAllVersionService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart,
                costEnd, costEnd - costStart);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileAllVersion;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        // The first bill result with a matching boid wins; with no match an immutable empty list
        // is returned.
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billResult.getAttFileBoId()) {
                return billResult.getAllAttFileVersion();
            }
        }
        return Collections.emptyList();
    }
}
