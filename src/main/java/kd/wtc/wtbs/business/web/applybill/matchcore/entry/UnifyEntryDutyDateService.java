/*
 * Finds the chosen duty date for each bill entry by sending BillOptionalDutyDateService a request
 * built from a shift range and the entry's query time window. The entry then stores either the
 * single matched date or the service's error enum. matchProcess runs in batch mode unless the app
 * parameter dutyDateSingle of app wtp equals "true". Batch mode builds one request per entry,
 * sends them all in a single call and pairs responses with requests by list position. Single mode
 * calls the service once per entry. The getResult overloads read the stored dates and error back,
 * either by file id plus exact time window or by bill id plus entry index.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * description: 联动匹配单据场景下的选定日期
 */
public class UnifyEntryDutyDateService extends AbstractUnifyEntryService<Tuple<List<Date>, ApplyBillDutyDateErrorEnum>>{
    private static final Log LOG = LogFactory.getLog(UnifyEntryDutyDateService.class);
    public UnifyEntryDutyDateService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        List<UnifyBillResult> billCheckInfoList = getBillInfoContext().getBillResult();
        // Batch is the default path. Single mode is chosen only when isQuerySingle returns true.
        if (!isQuerySingle()) {
            LOG.info("start batch dutydate query");
            // 首先收集参数
            Map<UnifyBillEntryResult, BillOptionDutyDateReq> entryAndReq = new HashMap<>(10);
            Map<BillOptionDutyDateReq, BillOptionDutyDateResp> reqAndResp = new HashMap<>(10);
            for (UnifyBillResult serviceResult : billCheckInfoList) {
                for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                    List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
                    BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                    req.setAttFileBoId(serviceResult.getAttFileBoId());
                    // Batch mode sends each entry's own shift range, unlike single mode, which
                    // sends the range of all entries merged.
                    req.setShiftInfo(dutyShiftRange);
                    req.setStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                    req.setEndTime(billServiceEntryResult.getDutyDateQueryEndTime());
                    entryAndReq.put(billServiceEntryResult, req);
                }
            }
            // With no entries there is nothing to query, and no entry is changed.
            if (WTCCollections.isEmpty(entryAndReq)) {
                return;
            }
            // 然后结果一对一对应好
            BillOptionalDutyDateService service = new BillOptionalDutyDateService();
            // The response list is paired with this list by index, so the service has to return
            // results in request order. If it returns fewer responses than requests, the unpaired
            // requests find no response below and their entries fall into the UN_KNOW_ERROR
            // branch.
            List<BillOptionDutyDateReq> billOptionDutyDateReqs = new ArrayList<>(entryAndReq.values());
            List<BillOptionDutyDateResp> dutyDateResps = service.getDutyDate(billOptionDutyDateReqs);
            for (int index = 0; index < dutyDateResps.size(); index++) {
                BillOptionDutyDateReq req = billOptionDutyDateReqs.get(index);
                BillOptionDutyDateResp billOptionDutyDateResp = dutyDateResps.get(index);
                reqAndResp.put(req, billOptionDutyDateResp);
            }
            // 再匹配结果开始赋值
            for (UnifyBillResult serviceResult : billCheckInfoList) {
                for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                    BillOptionDutyDateReq req = entryAndReq.get(billServiceEntryResult);
                    if (req == null) {
                        // 没有参数认为这一条无法查询选定日期
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                        billServiceEntryResult.setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum.UN_KNOW_ERROR);
                        continue;
                    }
                    BillOptionDutyDateResp billOptionDutyDateResp = reqAndResp.get(req);
                    if (billOptionDutyDateResp == null) {
                        // 参数找不到返回结果，按未知错误处理
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                        billServiceEntryResult.setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum.UN_KNOW_ERROR);
                        continue;
                    }
                    // On a correct match, the entry's duty infos are replaced by a one-element
                    // list holding the response date.
                    if (billOptionDutyDateResp.isCorrectMatch()) {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.TRUE);
                        billServiceEntryResult.setDutyInfos(
                                Lists.newArrayList(new UnifyBillDutyInfoResult(billOptionDutyDateResp.getDutyDate()))
                        );
                    } else {
                        // On a failed match, only the flag and the error enum change, and any duty
                        // infos already on the entry stay as they were.
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                        billServiceEntryResult.setBillDutyDateErrorEnum(billOptionDutyDateResp.getErrorEnum());
                    }
                }
            }
            // 批量处理完
        } else {
            LOG.info("start single dutydate query");
            // The shift ranges of every entry of every bill are merged into one list, and that
            // same list goes with each request in this loop.
            List<Tuple<DutyShift, Shift>> dutyShiftRange = getDutyShiftRange(billCheckInfoList);
            BillOptionalDutyDateService service = new BillOptionalDutyDateService();
            for (UnifyBillResult serviceResult : billCheckInfoList) {
                for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                    BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                    req.setAttFileBoId(serviceResult.getAttFileBoId());
                    req.setShiftInfo(dutyShiftRange);
                    req.setStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                    req.setEndTime(billServiceEntryResult.getDutyDateQueryEndTime());

                    // There is one service call per entry, and an exception from any call is not
                    // caught here, so it ends the pass.
                    BillOptionDutyDateResp dutyDateInfo = service.getDutyDate(req);
                    if (dutyDateInfo.isCorrectMatch()) {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.TRUE);
                        billServiceEntryResult.setDutyInfos(
                                Lists.newArrayList(new UnifyBillDutyInfoResult(dutyDateInfo.getDutyDate()))
                        );
                    } else {
                        billServiceEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                        billServiceEntryResult.setBillDutyDateErrorEnum(dutyDateInfo.getErrorEnum());
                    }
                }
            }
        }
    }

    /**
     * Reads the app-level parameter dutyDateSingle of app wtp from the parameter cache. It returns
     * true only when the value equals "true" by HRStringUtils.equals. A missing map, a missing key
     * or any exception during loading gives false, so batch mode is the fallback.
     */
    private boolean isQuerySingle() {
        try {
            AppCustomParam param = new AppCustomParam();
            param.setAppId(AppMetadataCache.getAppInfo("wtp").getId());
            param.setSearchKeySet(Sets.newHashSet("dutyDateSingle"));
            Map<String, String> paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(param);
            if (paramMap != null && paramMap.get("dutyDateSingle") != null) {
                String dutyDateBatch = paramMap.get("dutyDateSingle");
                return HRStringUtils.equals("true", dutyDateBatch);
            } else {
                return false;
            }
        } catch (Exception exception) {
            return false;
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyDate;
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // If either bound is missing, the result is an empty date list with a null error.
        if(dutyDateQueryStartTime == null || dutyDateQueryEndTime == null){
            return new Tuple<>(Collections.emptyList(), null);
        }
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            // The first entry of the matching file whose stored window equals the given bounds to
            // the millisecond wins. A window that differs by even 1 ms is not matched, and the
            // empty tuple is returned.
            if(attFileBoId == serviceResult.getAttFileBoId()){
                for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                    if(entryResult.getDutyDateQueryStartTime().getTime() == dutyDateQueryStartTime.getTime() &&
                    entryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()){
                        ApplyBillDutyDateErrorEnum errorEnum = entryResult.getBillDutyDateErrorEnum();
                        // Dates come from the entry's duty infos, so a correct match yields the
                        // one date set by matchProcess. A failed entry returns its error together
                        // with whatever duty infos it already held.
                        List<Date> dutyDate = entryResult.getDutyInfos().stream()
                                .map(UnifyBillDutyInfoResult::getDutyDate)
                                .collect(Collectors.toList());
                        return new Tuple<>(dutyDate, errorEnum);
                    }
                }
            }
        }
        return new Tuple<>(Collections.emptyList(), null);
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long billId, int entryIndex) {
        // The first entry with this bill id and entry index wins. The tuple shape matches the
        // time-window lookup, and the empty tuple is returned when nothing matches.
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if(serviceResult.getBillId() != billId){
                continue;
            }
            for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                if(entryResult.getEntryIndex() == entryIndex){
                    ApplyBillDutyDateErrorEnum errorEnum = entryResult.getBillDutyDateErrorEnum();
                    List<Date> dutyDate = entryResult.getDutyInfos().stream()
                            .map(UnifyBillDutyInfoResult::getDutyDate)
                            .collect(Collectors.toList());
                    return new Tuple<>(dutyDate, errorEnum);
                }
            }
        }
        return new Tuple<>(Collections.emptyList(), null);
    }


    /**
     * Concatenates without deduplication, so a shift tuple present in two entries appears twice in
     * the result. Empty ranges are skipped.
     */
    private List<Tuple<DutyShift, Shift>> getDutyShiftRange(List<UnifyBillResult> billCheckInfoList) {
        List<Tuple<DutyShift, Shift>> countDutyShiftRange = Lists.newArrayListWithExpectedSize(16);
        for (UnifyBillResult billServiceResult : billCheckInfoList) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
                if(!CollectionUtils.isEmpty(dutyShiftRange)){
                    countDutyShiftRange.addAll(dutyShiftRange);
                }
            }
        }
        return countDutyShiftRange;
    }
}
