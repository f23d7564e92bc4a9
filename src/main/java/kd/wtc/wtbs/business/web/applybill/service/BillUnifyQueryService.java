/*
 * Builds one QFilter for a bill query from a BillQueryParam and the bill kind, then lets
 * subclasses run it through an HRBaseServiceHelper. The constructor calls assembleQFilter, which
 * starts from an id != 0 condition and ANDs onto it, in order, the org, attendance-file and person
 * sets, the permission filter, bill numbers, business flags, bill status, the date range and any
 * caller filter, then stores it in qFilter. defaultQuery reads that stored filter and writes the
 * rows to result, so result stays null until a subclass calls it.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.bill.BillPermQueryParam;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 单据通用查询 基类
 */
public abstract class BillUnifyQueryService {
    private static final Log LOG = LogFactory.getLog(BillUnifyQueryService.class);
    /**
     * Fallback bill statuses, used only when the caller passes no status set; filled once in the
     * static block below.
     */
    private static final Set<String> DATASTATUS_EFF_SET = Sets.newHashSetWithExpectedSize(3);

    static {
        DATASTATUS_EFF_SET.add("B");
        DATASTATUS_EFF_SET.add("C");
        DATASTATUS_EFF_SET.add("D");
    }

    /**
     * Decides which field keys the date and flag conditions use and which bill-specific branches
     * apply.
     */
    private BillQueryEnum billQueryEnum;
    protected QFilter qFilter;

    /**
     * Output of defaultQuery; stays null until that method runs.
     */
    protected DynamicObject[] result;

    public BillUnifyQueryService(BillQueryEnum billQueryEnum, BillQueryParam billQueryParam) {
        this.billQueryEnum = billQueryEnum;
        // The filter is built once here, so changing the parameter object later does not change
        // what is queried.
        this.assembleQFilter(billQueryParam);
    }

    /**
     * 组织单据查询参数
     *
     * @param param
     * @param service
     */
    protected void defaultQuery(BillQueryParam param, HRBaseServiceHelper service) {
        String properties = param.getProperties();
        String orderBy = param.getOrderBy();
        // With a property list, only those columns are fetched and orderBy is applied; without
        // one, full objects are loaded and orderBy is not used.
        if (HRStringUtils.isNotEmpty(properties)) {
            if (param.isQueryOriginal()) {
                result = service.queryOriginalArray(properties, new QFilter[]{this.qFilter}, orderBy);
            } else {
                result = service.query(properties, new QFilter[]{this.qFilter}, orderBy);
            }
        } else {
            //进行全字段查询
            result = service.loadDynamicObjectArray(new QFilter[]{this.qFilter});
        }
    }

    /**
     * 组装查询条件
     *
     * @param billQueryParam
     */
    private void assembleQFilter(BillQueryParam billQueryParam) {
        // Starting condition, so that every later clause can simply be attached with and.
        QFilter qFilter = new QFilter("id", "!=", 0L);
        //查询 人员范围
        assembleQFilterOfLong(qFilter, billQueryParam.getOrgIdSet(), "org");
        assembleQFilterOfLong(qFilter, billQueryParam.getAttFileBoIdSet(), "attfile");
        assembleQFilterOfLong(qFilter, billQueryParam.getPersonIdSet(), "personid");
        //查询 员工信息版本
        assembleQFilterOfLong(qFilter, billQueryParam.getAttFileVId(), "attfilebasef7");
        // 权限过滤条件组装
        assembleQFilterOfPerm(qFilter, billQueryParam.getBillPermQueryParam());
        //查询 指定的单据
        assembleQFilterOfString(qFilter, billQueryParam.getBillNoSet(), "billno");

        //查询 业务相关条件
        this.assembleQFilterOfBusiness(qFilter, billQueryParam);
        //查询 单据状态
        Set<String> billStatusSet = billQueryParam.getBillStatusSet();
        // A null or empty status set does not mean all statuses; it falls back to
        // DATASTATUS_EFF_SET.
        if (billStatusSet != null && !billStatusSet.isEmpty()) {
            qFilter.and(new QFilter("billstatus", "in", billStatusSet));
        } else {
            qFilter.and(new QFilter("billstatus", "in", DATASTATUS_EFF_SET));
        }
        //查询 时间段
        this.assembleQFilterOfDate(qFilter, billQueryParam);
        //额外增加qfilter
        QFilter qFilter1 = billQueryParam.getqFilter();
        // The caller's extra filter is ANDed last, so it can only narrow the result further.
        if (qFilter1 != null) {
            qFilter.and(qFilter1);
        }
        this.qFilter = qFilter;
    }

    private void assembleQFilterOfDate(QFilter qFilter, BillQueryParam billQueryParam) {
        Date startDate = billQueryParam.getStartDate();
        Date endDate = billQueryParam.getEndDate();
        // AD bills filter on the single sDate field, and each bound is applied on its own, so an
        // open range works: with only a start date, the filter is just signDate >= start.
        if (BillQueryEnum.AD == this.billQueryEnum) {
            // 补卡特殊逻辑
            String signDate = this.billQueryEnum.getsDate();
            if (startDate != null) {
                qFilter.and(new QFilter(signDate, ">=", startDate));
            }
            if (endDate != null) {
                qFilter.and(new QFilter(signDate, "<=", endDate));
            }
            return;
        }
        String startDateKey = this.billQueryEnum.getsDate();
        String endDateKey = this.billQueryEnum.geteDate();
        // For other kinds, a missing start or end key in the enum means no date filtering at all.
        if (HRStringUtils.isEmpty(startDateKey) || HRStringUtils.isEmpty(endDateKey)) {
            return;
        }
        // Overlap test that needs both dates; with only one given, no date condition is added.
        // Example: bill 1–5 and query 4–10 give 1 <= 10 and 5 >= 4, so it matches; query 6–10
        // fails because 5 >= 6 is false.
        if (startDate != null && endDate != null) {
            //判断传入的日期是否在数据库的日期之间 （执行的时间需要有交集）
            qFilter.and(new QFilter(startDateKey, "<=", endDate)).and(new QFilter(endDateKey, ">=", startDate));
            // 特殊单据增加分录日期过滤
            if (BillQueryEnum.TP == this.billQueryEnum) {
                // The same overlap test is repeated on the entry rows, so the header range and at
                // least one entry range must both overlap.
                QFilter entryFilter = new QFilter("entryentity.startdate", "<=", endDate).and("entryentity.enddate", ">=", startDate);
                qFilter.and(entryFilter);
            } else if (BillQueryEnum.OT == this.billQueryEnum) {
                QFilter entryFilter = new QFilter("scentry.otdstarttime", "<=", endDate).and("scentry.otdendtime", ">=", startDate);
                QFilter entryFilter2 = new QFilter("sdentry.otstartdate", "<=", endDate).and("sdentry.otenddate", ">=", startDate);
                // An OT bill matches if either its scentry rows or its sdentry rows overlap the
                // requested range.
                qFilter.and(entryFilter.or(entryFilter2));
            } else if (BillQueryEnum.VA == this.billQueryEnum) {
                QFilter entryFilter = new QFilter("entryentity.entrystartdate", "<=", endDate).and("entryentity.entryenddate", ">=", startDate);
                qFilter.and(entryFilter);
            }
        }
    }

    private void assembleQFilterOfBusiness(QFilter qFilter, BillQueryParam billQueryParam) {
        List<String> applyTypeVal = billQueryParam.getApplyTypeVal();
        // A null list is replaced so the apply-type flag below can still be added.
        if (applyTypeVal == null) {
            applyTypeVal = new ArrayList<>(10);
        }
        Boolean applyType = billQueryParam.getApplyType();
        if (applyType != null) {
            // false adds the SELF code and true adds the OTHER code, on top of any values already
            // in the list; all of them go into one "in" condition.
            if (!applyType) {
                //申请查询本人
                applyTypeVal.add(BillApplyTypeEnum.SELF.getCode());
            } else {
                //申请查询为他人
                applyTypeVal.add(BillApplyTypeEnum.OTHER.getCode());
            }
        }
        if (WTCCollections.isNotEmpty(applyTypeVal)) {
            qFilter.and("applytyperadio", "in", applyTypeVal);
        }
        Boolean change = billQueryParam.getChange();
        String isChangeKey = this.billQueryEnum.getIsChange();
        // Each flag is applied only when the parameter is set and the enum supplies a key for it.
        if (change != null && HRStringUtils.isNotEmpty(isChangeKey)) {
            qFilter.and(isChangeKey, "=", change);
        }
        Boolean newBill = billQueryParam.getNewBill();
        String newBillKey = this.billQueryEnum.getIsNewBill();
        if (newBill != null && HRStringUtils.isNotEmpty(newBillKey)) {
            // VA 单据的取值与其他单据相反
            if (BillQueryEnum.VA == this.billQueryEnum) {
                // For VA bills the stored value is inverted: newBill true filters on the key being
                // false.
                qFilter.and(newBillKey, "=", !(newBill));
            } else {
                qFilter.and(newBillKey, "=", newBill);
            }
        }
        // 出差使用
        Boolean invalid = billQueryParam.getInvalid();
        String invalidKey = this.billQueryEnum.getIsNotTrip();
        if (invalid != null && HRStringUtils.isNotEmpty(invalidKey)) {
            qFilter.and(invalidKey, "=", invalid);
        }
    }

    private void assembleQFilterOfString(QFilter qFilter, Set<String> set, String key) {
        if (set != null && !set.isEmpty()) {
            qFilter.and(new QFilter(key, "in", set));
        }
    }

    private void assembleQFilterOfLong(QFilter qFilter, Set<Long> set, String key) {
        if (set != null && !set.isEmpty()) {
            qFilter.and(new QFilter(key, "in", set));
        }
    }

    private void assembleQFilterOfPerm(QFilter qFilter, BillPermQueryParam billPermQueryParam) {
        if (billPermQueryParam != null) {
            String entityNum = billPermQueryParam.getEntityNumber();
            // The query-configuration entity number is mapped to wtpm_supsignpc before the
            // permission lookup.
            if (HRStringUtils.equals(billPermQueryParam.getEntityNumber(), "wtpm_supsignpcqueryconf")) {
                entityNum = "wtpm_supsignpc";
            }
            String appNumber = billPermQueryParam.getAppNumber();
            BillCommonService commonService = new BillCommonService();
            QFilter billPermQFilter = commonService.getBillPermQFilter(billPermQueryParam.getUserId(), appNumber,
                    entityNum,
                    billPermQueryParam.getOrgKey(),
                    billPermQueryParam.getPerm(),
                    billPermQueryParam.getCustomParam());
            // If no permission filter comes back, no permission restriction is added.
            if (billPermQFilter != null) {
                qFilter.and(billPermQFilter);
            }
        }
    }
}
