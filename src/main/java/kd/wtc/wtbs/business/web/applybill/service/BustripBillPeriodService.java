/*
 * Detects time overlaps for business-trip bills in four ways: between rows of one bill, against
 * the same person's leave bills, against stored trip bills, and against other trip bills in the
 * same batch. checkTpBillRepeat is meant to run first for a set of bills. It returns roster tuples
 * per attendance file and fills caller-supplied maps with leave bills and stored trip bills keyed
 * by person id. checkAllOfRepeat then runs the four checks for one bill in a fixed order and
 * returns the first non-empty message list. Each check turns rows into timed segments cut from the
 * day's shift details, plus whole- or half-day records for unplanned rest days, using
 * buildPeriodTimeEach. Segments are compared as half-open time ranges and rest-day records by
 * calendar day and half-day method, while getMsg builds the text using the isImport and isBatch
 * fields.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.rpc.AttPersonVaBillReq;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * 出差申请单-时间重叠
 */
public class BustripBillPeriodService {

    /**
     * Used only by getVaMapInfo, to log the remote leave lookup and a null reply from it.
     */
    protected static final Log LOG = LogFactory.getLog(BustripBillPeriodService.class);

    /**
     * Key format for the roster maps: each roster tuple is keyed by its roster date as yyyy-MM-dd.
     * buildPeriodTimeEach formats each visited day with the same pattern, so lookups match by
     * calendar day whatever the time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Bill statuses that count for non-change trip bills in queryHisBill; change bills are limited
     * there to C and D only.
     */
    protected static final Set<String> STATUS_LIST = Sets.newHashSet(new String[]{"C", "B", "D"});
    /**
     * Set only through the constructor. When true, getMsg may use the batch wording and lays out
     * multi-row messages row by row.
     */
    private boolean isImport = false;
    /**
     * Instance state toggled by checkAllOfRepeat: false during the row, leave and stored-bill
     * checks, and true just before the batch check, so getMsg can word a clash with another bill
     * of the same batch differently.
     */
    private boolean isBatch = false;


    /**
     * Leaves isImport false, so getMsg returns single plain messages.
     */
    public BustripBillPeriodService() {
    }

    /**
     * Passing true makes getMsg use the per-row import layout and, during the batch check, the
     * batch wording.
     */
    public BustripBillPeriodService(boolean isImport) {
        this.isImport = isImport;
    }

    /**
     * 查询历史单据
     * @param attFileReq
     * @return
     */
    private List<DynamicObject> getHisTpBill(List<AttPersonVaBillReq> attFileReq) {
        // Splits the requests into chunks of at most 50000, so each history query is built from a
        // bounded person-id list; results are appended in chunk order.
        List<List<AttPersonVaBillReq>> partition = Lists.partition(attFileReq, 50000);
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(attFileReq.size());
        for (List<AttPersonVaBillReq> list : partition) {

            //查询历史出差单据
            List<DynamicObject> subList = queryHisBill(list);
            // Keeps the result list free of nulls, so getTpMapInfo can iterate it directly.
            if (subList != null && !subList.isEmpty()) {
                resultList.addAll(subList);
            }
        }
        return resultList;
    }

    /**
     * 查询历史出差单据
     * @param attFileReq
     * @return
     */
    private List<DynamicObject> queryHisBill(List<AttPersonVaBillReq> attFileReq) {
        // 获取历史数据
        Set<Long> excludeIdSet = new HashSet<>(attFileReq.size());
        // Person ids and excluded bill ids are deduplicated by the sets; the date window spans the
        // earliest start and latest end over all requests in this chunk.
        Set<Long> personIdSet = new HashSet<>(attFileReq.size());
        Date minDate = null;
        Date maxDate = null;
        for (AttPersonVaBillReq vaBillsByAttFileBidReq : attFileReq) {
            Date startDate = vaBillsByAttFileBidReq.getStartDate();
            // A null start is only taken while minDate is still null. For starts [null, 3rd, 1st],
            // minDate becomes null, then the 3rd (minDate was null), then the 1st (earlier than
            // the 3rd).
            if (minDate == null || (startDate != null && startDate.compareTo(minDate) < 0)) {
                minDate = startDate;
            }
            Date endDate = vaBillsByAttFileBidReq.getEndDate();
            if (maxDate == null || (endDate != null && endDate.compareTo(maxDate) > 0)) {
                maxDate = endDate;
            }
            personIdSet.add(vaBillsByAttFileBidReq.getAttPersonId());
            // Only requests with a non-zero id are excluded, so the bill being checked is left out
            // of its own stored copies, while an id of 0 excludes nothing.
            if (vaBillsByAttFileBidReq.getId() != 0L) {
                excludeIdSet.add(vaBillsByAttFileBidReq.getId());
            }
        }
        // Range-intersection filter: a stored bill matches when it ends on or after minDate and
        // starts on or before maxDate.
        QFilter qFilter = new QFilter("personid", "in", personIdSet)
                .and("edate", ">=", minDate)
                .and("sdate", "<=", maxDate);


        // First status branch: non-change bills in any status from STATUS_LIST, minus the bills
        // being checked.
        QFilter filter1 = new QFilter("billstatus", "in",
                STATUS_LIST);
        // 出差台账+已审核
        filter1.and("ischange", "=", Boolean.FALSE);

        if (!excludeIdSet.isEmpty()) {
            filter1.and("id", "not in", excludeIdSet);
        }

        // Second status branch: change bills in status C or D that are not flagged isnottrip,
        // minus the bills being checked.
        Set<String> statusSet = Sets.newHashSet(new String[]{"C", "D"});
        QFilter filter2 = new QFilter("billstatus", "in", statusSet);
        filter2.and("ischange", "=", Boolean.TRUE)
                .and("isnottrip", "=", Boolean.FALSE);

        if (!excludeIdSet.isEmpty()) {
            filter2.and("id", "not in", excludeIdSet);
        }

        // The two status branches are combined with or, and the query below applies that status
        // filter together with the person and date filter.
        filter1.or(filter2);

        // Reads the trip bill entity, oldest first by createtime. It loads only the header and row
        // fields that the period building and the messages read.
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject[] result = billServiceHelper
                .query("id,billno,isnottrip,attfile,personid,entryentity.startdate,entryentity.enddate,"
                                + "entryentity.startmethod,entryentity.endmethod,entryentity.owndate"
                        , new QFilter[]{ filter1, qFilter}," createtime asc ");
        // Returns an empty list rather than null when nothing matches.
        if (result == null || result.length == 0) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        return Arrays.asList(result);

    }

    /**
     * 处理与休假单重叠的情况
     * @param vaBillList
     * @param tupleMap
     * @param tpShiftList
     * @param tpOffList
     * @return
     */
    private List<String> dealWithVa(List<VaBillVo> vaBillList, Map<String, Tuple<DutyShift, Shift>> tupleMap, List<BillEntryEntityVo> tpShiftList,
                                    List<BillEntryEntityVo> tpOffList) {
        // Checks the current trip periods against one leave bill at a time and returns as soon as
        // a bill yields a message, so at most one message is produced.
        List<String> message = Lists.newArrayListWithExpectedSize(1);
        for (VaBillVo vo : vaBillList) {
            // Fresh lists per leave bill, so the periods of earlier bills don't carry into later
            // comparisons.
            List<BillEntryEntityVo> vaShiftList = Lists.newArrayListWithExpectedSize(vaBillList.size());
            List<BillEntryEntityVo> vaOffList = Lists.newArrayListWithExpectedSize(vaBillList.size());
            //转换时间数据
            buildPeriodTimeOfVa(Collections.singletonList(vo), vaShiftList, vaOffList, tupleMap);
            // 检查是否与休假单重叠
            if (judgeOverlapOfOff(message, tpOffList, vaOffList)) {
                //检查是否与休假单分段当前重叠
                judgeOverlapOfShift(message, tpShiftList, vaShiftList);
            }
            if (!message.isEmpty()) {
                return message;
            }
        }
        return message;
    }

    /**
     * 处理与同一人员历史出差单重叠的情况
     * @param tpHisBillList 已存出差历史单据
     * @param tupleMap 排班数据
     * @param tpShiftList 当前出差时段（按班次分段）集合
     * @param tpOffList 当前出差时段（休息日）集合
     * @return
     */
    private List<String> dealWithTpBillHis(List<DynamicObject> tpHisBillList, Map<String, Tuple<DutyShift, Shift>> tupleMap, List<BillEntryEntityVo> tpShiftList,
                                           List<BillEntryEntityVo> tpOffList) {
        // Same flow as dealWithVa, but for stored trip bills: each stored bill is rebuilt into
        // periods and compared, and the first bill with a clash ends the loop.
        List<String> message = Lists.newArrayListWithExpectedSize(1);
        for (DynamicObject dy : tpHisBillList) {
            List<BillEntryEntityVo> tpShiftHisList = Lists.newArrayListWithExpectedSize(tpHisBillList.size());
            List<BillEntryEntityVo> tpOffHisList = Lists.newArrayListWithExpectedSize(tpHisBillList.size());
            // Each stored row is tagged TP with its bill number, so getMsg can name that bill in
            // the message.
            DynamicObjectCollection entityCollHis = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryHis : entityCollHis) {
                BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                billEntryEntityVo.setEndDate(entryHis.getDate("enddate"));
                billEntryEntityVo.setBillNo(dy.getString("billno"));
                billEntryEntityVo.setUnifyBillEnum(UnifyBillEnum.TP);
                billEntryEntityVo.setStartMethod(entryHis.getString("startmethod"));
                billEntryEntityVo.setStartDate(entryHis.getDate("startdate"));
                billEntryEntityVo.setEndMethod(entryHis.getString("endmethod"));
                billEntryEntityVo.setOwnDate(entryHis.getDate("owndate"));
                // Periods of every row of this stored bill go into the same pair of lists before
                // comparing.
                buildPeriodTimeEach(billEntryEntityVo, tpShiftHisList, tpOffHisList, tupleMap);
            }
            //检查是否与出差单重叠
            if (judgeOverlapOfOff(message, tpOffList, tpOffHisList)) {
                //检查是否与出差分段重叠
                judgeOverlapOfShift(message, tpShiftList, tpShiftHisList);
            }
            if (!message.isEmpty()) {
                return message;
            }
        }
        return message;
    }

    /**
     * Converts leave bill rows into periods tagged VA and carries the batch bill object, so getMsg
     * can cite the batch bill number. Lactation-type rows use their sub-entries' explicit times,
     * and all other rows are cut by the roster in buildPeriodTimeEach.
     */
    private void buildPeriodTimeOfVa(List<VaBillVo> vaBillList, List<BillEntryEntityVo> vaShiftList, List<BillEntryEntityVo> vaOffList,
                                     Map<String, Tuple<DutyShift, Shift>> tupleMap) {
        for (VaBillVo vaBillVo : vaBillList) {
            List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            // Leave bills without rows add no periods.
            if (entryEntities != null) {
                String billNo = vaBillVo.getBillNo();
                for (VaBillEntryEntityVo vaBillEntryEntityVo : entryEntities) {
                    BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                    billEntryEntityVo.setEndDate(vaBillEntryEntityVo.getEndDate());
                    billEntryEntityVo.setStartDate(vaBillEntryEntityVo.getStartDate());
                    billEntryEntityVo.setStartMethod(vaBillEntryEntityVo.getStartMethod());
                    billEntryEntityVo.setEndMethod(vaBillEntryEntityVo.getEndMethod());
                    billEntryEntityVo.setOwnDate(vaBillEntryEntityVo.getOwnDate());
                    billEntryEntityVo.setBillNo(billNo);
                    billEntryEntityVo.setUnifyBillEnum(UnifyBillEnum.VA);
                    billEntryEntityVo.setBatchBillDy(vaBillEntryEntityVo.getBatchBillDy());
                    // Lactation rows skip roster cutting and rest-day handling entirely.
                    if (SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(vaBillEntryEntityVo.getSpecialVaType())) {
                        buildPeriodTimeOfSubVa(vaShiftList, vaBillEntryEntityVo, billNo);
                    } else {
                        buildPeriodTimeEach(billEntryEntityVo, vaShiftList, vaOffList, tupleMap);
                    }
                }
            }
        }
    }

    /**
     * Each sub-entry becomes one segment with its own start and end time and no rest-day record,
     * so lactation leave can clash only through judgeOverlapOfShift.
     */
    private void buildPeriodTimeOfSubVa(List<BillEntryEntityVo> vaShiftList, VaBillEntryEntityVo vaBillEntryEntityVo, String billNo) {
        List<VaBillSubEntryVo> vaSubEntryVoList = vaBillEntryEntityVo.getVaSubEntryVoList();
        if (vaSubEntryVoList != null) {
            for (VaBillSubEntryVo vo : vaSubEntryVoList) {
                BillEntryEntityVo vaSubVo = new BillEntryEntityVo();
                vaSubVo.setStartDate(vo.getStartDateTime());
                vaSubVo.setEndDate(vo.getEndDateTime());
                vaSubVo.setBillNo(billNo);
                vaSubVo.setUnifyBillEnum(UnifyBillEnum.VA);
                vaShiftList.add(vaSubVo);
            }
        }
    }

    /**
     * Preloads data for a set of bills and fills vaMap and tpMap in place, both keyed by person
     * id. It returns roster tuples per attendance file id, which the caller then passes to
     * checkAllOfRepeat for each bill.
     */
    public Map<Long, List<Tuple<DutyShift, Shift>>> checkTpBillRepeat(ExtendedDataEntity[] dataEntities
            , Map<Long, List<VaBillVo>> vaMap, Map<Long, List<DynamicObject>> tpMap) {
        // Attendance file ids are collected in a set, so the roster query gets each file once.
        Set<Long> set = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Date minDate = null;
        Date maxDate = null;
        List<AttPersonVaBillReq> attFileReq = Lists.newArrayListWithCapacity(dataEntities.length);
        // Tracks two ranges: minDate and maxDate over all bills for the roster query, and
        // startDate and endDate per bill for that bill's request.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billDy = dataEntity.getDataEntity();
            AttPersonVaBillReq va = new AttPersonVaBillReq();
            DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
            Date startDate = null;
            Date endDate = null;
            for (DynamicObject entity : entityColl) {
                Date entityStartDate = entity.getDate("startdate");
                Date entityEndDate = entity.getDate("enddate");
                // Each row must have a non-null start and end date here, since the dates are
                // compared directly.
                if (minDate == null || entityStartDate.compareTo(minDate) < 0) {
                    minDate = entityStartDate;
                }
                if (startDate == null || entityStartDate.compareTo(startDate) < 0) {
                    startDate = entityStartDate;
                }
                if (maxDate == null || entityEndDate.compareTo(maxDate) > 0) {
                    maxDate = entityEndDate;
                }
                if (endDate == null || entityEndDate.compareTo(endDate) > 0) {
                    endDate = entityEndDate;
                }
            }
            // Reads the attendance file id through the attfile reference on the bill header.
            long attFileBoId = billDy.getLong("attfile.id");
            set.add(attFileBoId);
            va.setAttPersonId(WTCDynamicObjectUtils.getBaseDataId(billDy, "personid"));
            // Widens each request by a whole day on each side. A trip from the 10th 14:00 to the
            // 12th 09:00 asks for the 9th at day begin through the 13th at the day end that
            // getDayLastDate gives, so leave or trips on the adjacent days are fetched too.
            va.setStartDate(WTCDateUtils.getDayBegin(WTCDateUtils.addDays(startDate, -1)));
            va.setEndDate(WTCDateUtils.getDayLastDate(WTCDateUtils.addDays(endDate, 1)));
            // The id lets queryHisBill leave this bill out of the stored bills it returns.
            va.setId(billDy.getLong("id"));
            va.setParentId(billDy.getLong("parent"));
            attFileReq.add(va);
        }
        List<Long> attFileBoIdList = Lists.newArrayListWithExpectedSize(set.size());
        attFileBoIdList.addAll(set);

        //查询排班数据
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = getShiftInfo(attFileBoIdList, minDate, maxDate);

        //获取休假单
        Map<Long, List<VaBillVo>> vaMapInfo = getVaMapInfo(attFileReq);
        if (vaMapInfo != null && !vaMapInfo.isEmpty()) {
            vaMap.putAll(vaMapInfo);
        }
        //获取历史出差申请单
        Map<Long, List<DynamicObject>> tpMapInfo = getTpMapInfo(attFileReq);
        if (tpMapInfo != null && !tpMapInfo.isEmpty()) {
            tpMap.putAll(tpMapInfo);
        }
        return shiftInfo;
    }

    /**
     * 检查重叠（出差申请单分录之间、已出差申请单、已休假单、本次批量单据）
     * @param billDy 当前出差单据
     * @param tuples 出差日期对应的排班数据
     * @param vaMap 该人员出差开始前一天后一天的休假
     * @param tpMapInfo 在途的出差单据
     */
    public List<String> checkAllOfRepeat(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, long attFileBoId
            ,Map<Long, List<VaBillVo>> vaMap, Map<Long, List<DynamicObject>> tpMapInfo, Map<Long, List<DynamicObject>> attFileToBustripMap) {
        // Reset first, so messages from the row, leave and stored-bill checks use the non-batch
        // wording.
        this.isBatch = false;
        // A missing roster list becomes empty. Every day then lacks a tuple, so
        // buildPeriodTimeEach produces periods only for custom-method rows.
        tuples = tuples == null ? Collections.emptyList() : tuples;
        //检查单据分录是否重叠
        DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
        // The checks run in order (row vs row, leave, stored trip bills, then batch), and the
        // first non-empty list is returned. checkRepeatOfBill returns null when its rows don't
        // clash.
        List<String> errorList = checkRepeatOfBill(entityColl, tuples, attFileBoId);
        if (errorList != null && !errorList.isEmpty()) {
            return errorList;
        }

        //检查ESS出差单和休假单重叠
        errorList = checkRepeatWithVa(billDy, tuples, vaMap);
        if (errorList != null && !errorList.isEmpty()) {
            return errorList;
        }

        //检查ESS出差单和已出差申请单重叠
        errorList = checkRepeatWithTp(billDy, tuples, tpMapInfo, attFileBoId);
        if (errorList != null && !errorList.isEmpty()) {
            return errorList;
        }

        // Set just before the batch check, so getMsg can pick the batch wording for import
        // callers.
        this.isBatch = true;
        //检查与本次批量中其他单据时段重叠
        errorList = checkRepeatWithBatch(billDy, tuples, attFileToBustripMap, attFileBoId);

        return errorList;
    }

    /**
     * 检查当前单据分录间是否重叠
     * @param entityColl
     * @param tuples
     * @param attFileBoId
     * @return
     */
    private List<String> checkRepeatOfBill(DynamicObjectCollection entityColl, List<Tuple<DutyShift, Shift>> tuples, long attFileBoId) {
        // Runs only for two or more rows. Each row is compared only with the rows before it, so
        // every pair is checked once: with rows 1 to 3, row 2 is checked against {1} and row 3
        // against {1, 2}.
        if (!entityColl.isEmpty() && entityColl.size() != 1) {
            int rowIndex = 1;
            List<BillEntryEntityVo> list = Lists.newArrayListWithExpectedSize(entityColl.size());
            for (DynamicObject entity : entityColl) {
                BillEntryEntityVo curVo = new BillEntryEntityVo();
                // Row numbers start at 1. rowIndex and rowCount reach getMsg for the per-row
                // import layout.
                curVo.setRowIndex(rowIndex);
                curVo.setRowCount(entityColl.size());
                curVo.setAttFileBoid(attFileBoId);
                curVo.setStartDate(entity.getDate("startdate"));
                curVo.setEndDate(entity.getDate("enddate"));
                curVo.setStartMethod(entity.getString("startmethod"));
                curVo.setEndMethod(entity.getString("endmethod"));
                // The first row has nothing to compare with; doCheck also returns success on an
                // empty list.
                if (!list.isEmpty()) {
                    BillResponse billResponse = this.doCheck(list, tuples, curVo);
                    if (!billResponse.isSuccess()) {
                        return billResponse.getMessage();
                    }
                }
                list.add(curVo);
                rowIndex += 1;
            }
        }
        return null;
    }

    /**
     * 检查当前单据分录是否与休假单重叠
     * @param billDy
     * @param tuples
     * @param vaMap
     * @return
     */
    private List<String> checkRepeatWithVa(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, Map<Long, List<VaBillVo>> vaMap) {
        // Without a leave map the leave check is skipped.
        if (vaMap == null) {
            return null;
        }
        List<VaBillVo> vaBillList = vaMap.get(WTCDynamicObjectUtils.getBaseDataId(billDy, "personid"));
        // Bills flagged isnottrip skip the leave check.
        if (vaBillList != null && !vaBillList.isEmpty() && !billDy.getBoolean("isnottrip")) {
            // Roster tuples keyed by yyyy-MM-dd roster date. If two tuples share a date, the first
            // one is kept.
            Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream().collect(Collectors
                    .toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
            DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
            List<BillEntryEntityVo> tpShiftList = Lists.newArrayListWithExpectedSize(entityColl.size());
            List<BillEntryEntityVo> tpOffList = Lists.newArrayListWithExpectedSize(entityColl.size());
            int rowIndex = 1;
            for (DynamicObject entry : entityColl) {
                BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                billEntryEntityVo.setEndDate(entry.getDate("enddate"));
                billEntryEntityVo.setStartDate(entry.getDate("startdate"));
                billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
                billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
                billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
                // Row index and count let a clash message point to the offending row of this bill.
                billEntryEntityVo.setRowCount(entityColl.size());
                billEntryEntityVo.setRowIndex(rowIndex);
                buildPeriodTimeEach(billEntryEntityVo, tpShiftList, tpOffList, tupleMap);
                rowIndex += 1;
            }
            // 检查休假
            List<String> list = dealWithVa(vaBillList, tupleMap, tpShiftList, tpOffList);
            if (!list.isEmpty()) {
                return list;
            }
        }
        return null;
    }

    /**
     * 检查当前单据分录是否与出差单据重叠
     * @param billDy
     * @param tuples
     * @param tpMapInfo
     * @return
     */
    private List<String> checkRepeatWithTp(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, Map<Long, List<DynamicObject>> tpMapInfo, long attFileBoId) {
        // Stored bills are looked up by person id, matching the grouping done in getTpMapInfo.
        List<DynamicObject> tpHisBill = tpMapInfo.get(WTCDynamicObjectUtils.getBaseDataId(billDy, "personid"));
        if (tpHisBill == null || tpHisBill.isEmpty()) {
            return null;
        }
        // Drops the stored bill whose id equals this bill's parent field, so the two are not
        // compared with each other.
        List<DynamicObject> tpHisBillList = tpHisBill.stream()
                .filter(hisDy -> Long.compare(billDy.getLong("parent"), hisDy.getLong("id")) != 0)
                .collect(Collectors.toList());
        if (tpHisBillList == null || tpHisBillList.isEmpty()) {
            return null;
        }
        // Rows are built the same way as in checkRepeatWithVa, with their row index and count,
        // before comparing.
        DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
        Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream().collect(Collectors
                .toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
        List<BillEntryEntityVo> tpShiftList = Lists.newArrayListWithExpectedSize(entityColl.size());
        List<BillEntryEntityVo> tpOffList = Lists.newArrayListWithExpectedSize(entityColl.size());
        int rowIndex = 1;
        for (DynamicObject entry : entityColl) {
            BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
            billEntryEntityVo.setEndDate(entry.getDate("enddate"));
            billEntryEntityVo.setStartDate(entry.getDate("startdate"));
            billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
            billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
            billEntryEntityVo.setRowCount(entityColl.size());
            billEntryEntityVo.setRowIndex(rowIndex);
            billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
            buildPeriodTimeEach(billEntryEntityVo, tpShiftList, tpOffList, tupleMap);
            rowIndex += 1;
        }
        // 检查历史出差单
        return dealWithTpBillHis(tpHisBillList, tupleMap, tpShiftList, tpOffList);
    }

    /**
     * 检查当前单据是否与本次批量中同一考勤档案的其他出差单重叠
     * @param curBill
     * @param tuples
     * @param attFileToBustripMap
     * @param attFileBoId
     * @return
     */
    private List<String> checkRepeatWithBatch(DynamicObject curBill, List<Tuple<DutyShift, Shift>> tuples,
                                              Map<Long, List<DynamicObject>> attFileToBustripMap, long attFileBoId) {
        // The batch map groups bills by attendance file id and must hold a list for attFileBoId.
        List<DynamicObject> batchTpList = attFileToBustripMap.get(attFileBoId);
        Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream().collect(Collectors
                .toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
        DynamicObjectCollection curEntityColl = curBill.getDynamicObjectCollection("entryentity");
        // Current-bill periods carry row index and count for the message, while batch-bill periods
        // carry the bill number instead.
        List<BillEntryEntityVo> curShiftList = Lists.newArrayListWithExpectedSize(20);
        List<BillEntryEntityVo> curOffList = Lists.newArrayListWithExpectedSize(20);
        int rowIndex = 1;
        for (DynamicObject entry : curEntityColl) {
            BillEntryEntityVo curVo = new BillEntryEntityVo();
            curVo.setStartDate(entry.getDate("startdate"));
            curVo.setEndDate(entry.getDate("enddate"));
            curVo.setStartMethod(entry.getString("startmethod"));
            curVo.setEndMethod(entry.getString("endmethod"));
            curVo.setOwnDate(entry.getDate("owndate"));
            curVo.setRowIndex(rowIndex);
            curVo.setRowCount(curEntityColl.size());
            buildPeriodTimeEach(curVo, curShiftList, curOffList, tupleMap);
            rowIndex += 1;
        }
        List<BillEntryEntityVo> shiftList = Lists.newArrayListWithExpectedSize(20);
        List<BillEntryEntityVo> offList = Lists.newArrayListWithExpectedSize(20);
        for (DynamicObject billDy : batchTpList) {
            long billAttFileBoId = billDy.getLong("attfile.id");
            // 只比较同一考勤档案下的其他有效出差单
            if (billDy.getLong("id") != 0L && billAttFileBoId == attFileBoId
                    && !HRStringUtils.equals(curBill.getString("billno"), billDy.getString("billno"))
                    && !billDy.getBoolean("isnottrip")) {
                DynamicObjectCollection entityColl = billDy.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entityColl) {
                    BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
                    billEntryEntityVo.setBillNo(billDy.getString("billno"));
                    billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
                    billEntryEntityVo.setStartDate(entry.getDate("startdate"));
                    billEntryEntityVo.setEndDate(entry.getDate("enddate"));
                    billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
                    billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
                    // All qualifying batch bills feed one shared pair of lists, so the first clash
                    // in list order is the one reported.
                    buildPeriodTimeEach(billEntryEntityVo, shiftList, offList, tupleMap);
                }
            }
        }
        List<String> message = Lists.newArrayListWithExpectedSize(1);
        // Rest-day clashes are checked first and end the check; shift segments are compared only
        // when none was found.
        judgeOverlapOfOff(message, curOffList, offList);
        if (!message.isEmpty()) {
            return message;
        }
        judgeOverlapOfShift(message, curShiftList, shiftList);
        return message;
    }

    /**
     * 获取该人员出差开始前一天到后一天的休假单
     * @param attFileReq
     * @return
     */
    private Map<Long, List<VaBillVo>> getVaMapInfo(List<AttPersonVaBillReq> attFileReq) {
        // Calls the remote getVaBillsByAttPersons service with the widened per-bill requests. The
        // result is used as a map from person id to leave bills and may be null.
        LOG.info("BustripBillPeriodService.vaMapInfo IVaApplyBillService");
        Map<Long, List<VaBillVo>> vaMap = (Map) WTCServiceHelper.invokeBizService("wtc", "wtabm", "IVaApplyBillService",
                "getVaBillsByAttPersons", attFileReq);
        if (vaMap == null) {
            LOG.info("BustripBillPeriodService.vaMapInfo IVaApplyBillService is null");
        }
        return vaMap;
    }

    /**
     * 获取该人员的已出差申请单
     * @param attFileReq
     * @return
     */
    private Map<Long, List<DynamicObject>> getTpMapInfo(List<AttPersonVaBillReq> attFileReq) {
        // Groups stored trip bills by person id; within each list the query's createtime order is
        // kept.
        List<DynamicObject> tpHisBillList = getHisTpBill(attFileReq);
        Map<Long, List<DynamicObject>> tpMap = Maps.newHashMapWithExpectedSize(attFileReq.size());
        // With no stored bills, an empty map is returned, so checkRepeatWithTp finds no list for
        // any person.
        if (tpHisBillList.isEmpty()) {
            return tpMap;
        }
        for (DynamicObject tpDy : tpHisBillList) {
            long personId = WTCDynamicObjectUtils.getBaseDataId(tpDy, "personid");
            List<DynamicObject> list = tpMap.get(personId);
            // First bill for this person: starts a new list, which the put below stores.
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(tpHisBillList.size());
            }
            list.add(tpDy);
            tpMap.put(personId, list);
        }
        return tpMap;
    }



    /**
     * 检查暂存单据是否重叠
     * @param entryEntityVos
     * @param entryEntityVo
     * @return
     */
    public <T extends BillEntryEntityVo> BillResponse checkStagingBillRepeat(List<T> entryEntityVos, T entryEntityVo) {

        // Compares one entry against other entries of a bill being edited. With nothing to
        // compare, it succeeds at once without querying the roster.
        if (entryEntityVos.isEmpty()) {
            return BillResponse.success();
        }
        // The roster range spans the own dates of the new entry and of every listed entry,
        // ignoring null own dates in the list; the new entry's own date must be non-null. For
        // example, a new own date of the 5th with listed own dates on the 3rd and 8th gives the
        // 3rd to the 8th.
        Date ownStartDate = entryEntityVo.getOwnDate();
        Date ownEndDate = entryEntityVo.getOwnDate();
        for (BillEntryEntityVo vo : entryEntityVos) {
            Date ownDate = vo.getOwnDate();
            if (ownDate != null && ownDate.compareTo(ownStartDate) < 0) {
                ownStartDate = ownDate;
            }
            if (ownDate != null && ownDate.compareTo(ownEndDate) > 0) {
                ownEndDate = ownDate;
            }
        }

        // Uses only the new entry's attendance file; if it has no roster, an empty list is used.
        List<Long> attFileBoIdList = Lists.newArrayListWithExpectedSize(1);
        attFileBoIdList.add(entryEntityVo.getAttFileBoid());
        //查询排班
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = getShiftInfo(attFileBoIdList, ownStartDate, ownEndDate);
        List<Tuple<DutyShift, Shift>> tuples = shiftInfo.getOrDefault(attFileBoIdList.get(0), Collections.emptyList());
        //处理数据
        return doCheck(entryEntityVos, tuples, entryEntityVo);
    }

    /**
     * 检查当前分录与其他分录是否重叠
     * @param entryEntityVos
     * @param tuples
     * @param entryEntityVo
     * @return
     */
    private <T extends BillEntryEntityVo> BillResponse doCheck(List<T> entryEntityVos, List<Tuple<DutyShift, Shift>> tuples, T entryEntityVo) {
        // Builds periods for the other entries and for the current entry from the same roster map,
        // then compares them. It returns a response holding the first clash message, or success.
        if (entryEntityVos.isEmpty()) {
            return BillResponse.success();
        }
        Map<String, Tuple<DutyShift, Shift>> tupleMap = tuples.stream().collect(Collectors
                .toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
        // The current entry's row index tells buildPeriodTime which list entry to skip; 0 means
        // skip none.
        int rowIndex = entryEntityVo.getRowIndex();
        List<BillEntryEntityVo> shiftList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        List<BillEntryEntityVo> offList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        //转换时间类型
        this.buildPeriodTime(entryEntityVos, shiftList, offList, tupleMap, rowIndex);

        List<BillEntryEntityVo> curShiftList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        List<BillEntryEntityVo> curOffList = Lists.newArrayListWithExpectedSize(entryEntityVos.size());
        //转换时间类型
        this.buildPeriodTimeEach(entryEntityVo, curShiftList, curOffList, tupleMap);

        List<String> message = Lists.newArrayListWithExpectedSize(1);
        //判断休息日时段是否重叠
        this.judgeOverlapOfOff(message, curOffList, offList);
        if (!message.isEmpty()) {
            return BillResponse.error(null, message);
        }
        //判断分段是否重叠
        this.judgeOverlapOfShift(message, curShiftList, shiftList);
        if (!message.isEmpty()) {
            return BillResponse.error(null, message);
        }
        return BillResponse.success();
    }

    /**
     * Half-open overlap test: two segments clash when curStart is before the other's end and the
     * other's start is before curEnd. Back-to-back segments, such as one ending at 12:00 and the
     * next starting at 12:00, don't clash. Returns false after adding one message for the first
     * clash, and true otherwise.
     */
    private boolean judgeOverlapOfShift(List<String> message, List<BillEntryEntityVo> curShiftList, List<BillEntryEntityVo> shiftList) {
        for (BillEntryEntityVo curVo : curShiftList) {
            Date curStartDate = curVo.getStartDate();
            Date curEndDate = curVo.getEndDate();
            // Row count and index come from the current segment, for the message layout; the other
            // segment supplies the bill number and type.
            int rowCount = curVo.getRowCount();
            int rowIndex = curVo.getRowIndex();
            for (BillEntryEntityVo vo : shiftList) {
                Date startDate = vo.getStartDate();
                Date endDate = vo.getEndDate();
                // Segments missing either bound are skipped rather than treated as clashes.
                if (curStartDate == null || curEndDate == null || startDate == null || endDate == null) {
                    continue;
                }
                if (curStartDate.compareTo(endDate) < 0 && startDate.compareTo(curEndDate) < 0) {
                    message.add(getMsg(vo, rowCount, rowIndex));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断是否重叠
     * @param message 错误信息
     * @param curOffList 新增时段
     * @param offList 比较时段
     * @return
     */
    private boolean judgeOverlapOfOff(List<String> message, List<BillEntryEntityVo> curOffList, List<BillEntryEntityVo> offList) {
        for (BillEntryEntityVo curVo : curOffList) {
            Date curStartDate = curVo.getStartDate();
            int rowCount = curVo.getRowCount();
            int rowIndex = curVo.getRowIndex();
            for (BillEntryEntityVo vo : offList) {
                Date startDate = vo.getStartDate();
                if (DateUtils.isSameDay(curStartDate, startDate)) {
                    boolean upDown = HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, curVo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, curVo.getEndMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, vo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, vo.getEndMethod());
                    boolean downUp = HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, curVo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, curVo.getEndMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, vo.getStartMethod())
                            && HRStringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, vo.getEndMethod());
                    if (upDown || downUp) {
                        continue;
                    }
                    // The first clash adds one message and ends the whole scan.
                    message.add(getMsg(vo, rowCount, rowIndex));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same bill-number choice as getMsg: for leave periods, the batch bill's number is used when a
     * batch bill is present.
     */
    private String getBillNo(BillEntryEntityVo vo, UnifyBillEnum unifyBillEnum) {
        if (UnifyBillEnum.VA == unifyBillEnum) {
            DynamicObject batchBillDy = vo.getBatchBillDy();
            if (batchBillDy == null) {
                return vo.getBillNo();
            }
            return batchBillDy.getString("billno");
        }
        return vo.getBillNo();
    }

    /**
     * 构建时间（按班次分段）
     * @param entryEntityVos 出差时段
     * @param shiftList 分段时段
     * @param tupleMap 排班信息
     * @param rowIndex 当前行号，该行自身不参与构建
     */
    private <T extends BillEntryEntityVo> void buildPeriodTime(List<T> entryEntityVos, List<BillEntryEntityVo> shiftList,
                                                               List<BillEntryEntityVo> offList, Map<String, Tuple<DutyShift, Shift>> tupleMap,
                                                               int rowIndex) {
        // Builds periods for every listed entry into the shared lists, except possibly the current
        // row.
        for (BillEntryEntityVo vo : entryEntityVos) {
            int rowIndex1 = vo.getRowIndex();
            // A rowIndex of 0 means no row is skipped. Otherwise the entry with that index is left
            // out so a row isn't compared with itself: rowIndex 2 over rows 1 to 3 builds rows 1
            // and 3.
            if (rowIndex == 0 || rowIndex != rowIndex1) {
                buildPeriodTimeEach(vo, shiftList, offList, tupleMap);
            }
        }
    }

    /**
     * Splits one row into periods. A custom-method row keeps its exact times as one segment. Other
     * rows are walked day by day from the start day to the end day inclusive: rest days go to
     * offList and working days are cut into non-break shift segments in shiftList.
     */
    private void buildPeriodTimeEach(BillEntryEntityVo vo, List<BillEntryEntityVo> shiftList,
                                     List<BillEntryEntityVo> offList, Map<String, Tuple<DutyShift, Shift>> tupleMap) {
        UnifyBillEnum unifyBillEnum = vo.getUnifyBillEnum();
        String billNo = vo.getBillNo();
        String startMethod = vo.getStartMethod();
        String endMethod = vo.getEndMethod();
        Date startDate = vo.getStartDate();
        Date endDate = vo.getEndDate();
        int rowIndex = vo.getRowIndex();
        int rowCount = vo.getRowCount();
        // A row without both dates produces no periods.
        if (startDate == null || endDate == null) {
            return;
        }
        // Only startMethod is tested for CUSTOM; such a row uses its own start and end as-is and
        // ignores the roster.
        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            dealWithVo(startDate, endDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
            return;
        }
        Date subStart = startDate;
        // Local formatter with the same pattern as the field, so keys match tupleMap.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // subStart keeps the start's time of day, and the loop continues while the day is before
        // endDate or on the same calendar day. A row from the 10th 14:00 to the 12th 09:00 visits
        // the 10th, 11th and 12th.
        boolean next = subStart.before(endDate) || DateUtils.isSameDay(subStart, endDate);
        while (next) {
            //获取日期对应的排班
            Tuple<DutyShift, Shift> tuple = tupleMap.get(dateFormat.format(subStart));

            // A day with no roster contributes nothing.
            if (tuple == null) {
                subStart = DateUtils.addDays(subStart, 1);
                next = subStart.before(endDate) || DateUtils.isSameDay(subStart, endDate);
                continue;
            }

            //休息日按整天/半天处理
            if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                   this.dealWithOffVo(subStart, startDate, endDate, startMethod, endMethod, billNo,
                            unifyBillEnum, offList);
            } else {

                // The shift's middle point splits the morning from the afternoon. With NEXTDAY it
                // is placed on the following day, so on a 10th roster day it falls on the 11th.
                ShiftMiddleRule shiftMiddleRule = tuple.item2.getShiftMiddleRule();
                RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                Date refMiddleDate = subStart;
                if (RefDateType.NEXTDAY == middleRefDate) {
                    refMiddleDate = DateUtils.addDays(subStart, 1);
                }
                Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
                List<ShiftDetail> shiftDetails = tuple.item2.getShiftDetailList();
                // Each non-break shift detail becomes at most one segment, clipped by the half-day
                // methods on the only, last or first day.
                for (ShiftDetail detail : shiftDetails) {
                    //休息时段不额外处理
                    if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code)) {
                        continue;
                    }
                    // Detail bounds are resolved against the roster date, not against subStart.
                    Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, tuple.item1.getRosterDate());
                    Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, tuple.item1.getRosterDate());
                    //申请时段在同一天
                    if (DateUtils.isSameDay(startDate, endDate)) {

                        //仅上半天
                        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                                && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {

                            // A detail spanning the middle keeps start to middle, a detail ending
                            // by the middle is kept whole, and a detail after the middle is
                            // dropped. For 09:00 to 18:00 with the middle at 12:00, this gives
                            // 09:00 to 12:00.
                            if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) <= 0) {
                                dealWithVo(detailStartDate, middleDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            } else if (detailEndDate.compareTo(middleDate) <= 0) {
                                dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            }

                        } else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value) &&
                                HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {

                            // Mirror case: a detail spanning the middle keeps middle to end, a
                            // detail starting at or after the middle is kept whole, and an earlier
                            // one is dropped. For 09:00 to 18:00 with the middle at 12:00, this
                            // gives 12:00 to 18:00.
                            if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) < 0) {
                                dealWithVo(middleDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            } else if (detailStartDate.compareTo(middleDate) >= 0) {
                                dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            }
                        } else {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else if (DateUtils.isSameDay(subStart, endDate)) { //最后一天
                        if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                            if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) <= 0) {
                                dealWithVo(detailStartDate, middleDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            } else if (detailEndDate.compareTo(middleDate) <= 0) {
                                dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            }
                        } else {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else if (DateUtils.isSameDay(subStart, startDate)) { //取起始日期
                        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                            if (detailStartDate.compareTo(middleDate) <= 0 && middleDate.compareTo(detailEndDate) < 0) {
                                dealWithVo(middleDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            } else if (detailStartDate.compareTo(middleDate) >= 0) {
                                dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                            }
                        } else {
                            dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                        }
                    } else {
                        // Days strictly between the first and last keep every non-break detail
                        // whole.
                        dealWithVo(detailStartDate, detailEndDate, vo, unifyBillEnum, shiftList, rowIndex, rowCount);
                    }
                }
            }
            // Moves on one calendar day, keeping the time of day.
            subStart = DateUtils.addDays(subStart, 1);
            next = subStart.before(endDate) || DateUtils.isSameDay(subStart, endDate);
        }
    }

    /**
     * Creates one segment with the given bounds and copies the bill number and batch bill from the
     * source row, so getMsg can cite the right bill.
     */
    private void dealWithVo(Date startDate, Date endDate, BillEntryEntityVo sourceVo, UnifyBillEnum unifyBillEnum, List<BillEntryEntityVo> list, int rowIndex, int rowCount) {
        BillEntryEntityVo vo = new BillEntryEntityVo();
        vo.setStartDate(startDate);
        vo.setEndDate(endDate);
        vo.setBillNo(sourceVo.getBillNo());
        vo.setUnifyBillEnum(unifyBillEnum);
        vo.setRowIndex(rowIndex);
        vo.setRowCount(rowCount);
        vo.setBatchBillDy(sourceVo.getBatchBillDy());
        list.add(vo);
    }

    /***
     * 出差时段处理
     * @param subStart 处理日期
     * @param startDate 原开始日期
     * @param endDate 原结束日期
     * @param startMethod 开始时段
     * @param endMethod 结束时段
     * @param billNo 单据编号
     * @param unifyBillEnum 单据类型
     * @param offList 休息日时段集合
     */
    private void dealWithOffVo(Date subStart, Date startDate, Date endDate, String startMethod,
                               String endMethod, String billNo, UnifyBillEnum unifyBillEnum, List<BillEntryEntityVo> offList) {
        // Sets the half-day methods that judgeOverlapOfOff compares, by the day's place in the
        // row. A single-day row keeps its own methods. The first day of a longer row keeps
        // startMethod and ends HALF_DOWN. The last day is HALF_UP/HALF_UP when ending half-up,
        // else DAY/DAY, and middle days are DAY/DAY.
        BillEntryEntityVo vo = new BillEntryEntityVo();
        vo.setStartDate(subStart);
        vo.setUnifyBillEnum(unifyBillEnum);
        vo.setBillNo(billNo);
        // For a single-day row starting and ending HALF_DOWN, the record is HALF_DOWN/HALF_DOWN,
        // which passes against a HALF_UP/HALF_UP record on the same day.
        if (DateUtils.isSameDay(startDate, endDate)) {
            vo.setEndDate(endDate);
            vo.setStartMethod(startMethod);
            vo.setEndMethod(endMethod);
        } else if (DateUtils.isSameDay(subStart, startDate)) {
            vo.setEndDate(subStart);
            vo.setStartMethod(startMethod);
            vo.setEndMethod(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        } else if (DateUtils.isSameDay(subStart, endDate)) {
            vo.setEndDate(endDate);
            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                vo.setStartMethod(WtcTimeRangeBtnTypeEnum.HALF_UP.value);
                vo.setEndMethod(WtcTimeRangeBtnTypeEnum.HALF_UP.value);
            } else {
                vo.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
                vo.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
            }
        } else {
            vo.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
            vo.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.value);
        }
        offList.add(vo);
    }

    /**
     * 获取考勤档案排班信息
     * @param attFileBoIdList
     * @param dutyDateQueryStartTime
     * @param dutyDateQueryEndTime
     * @return
     */
    private Map<Long, List<Tuple<DutyShift, Shift>>> getShiftInfo(List<Long> attFileBoIdList,
                                                                  Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Returns roster tuples per attendance file for each day from one day before the start to
        // one day after the end. If the response or its duty map is empty, the map has no entries.
        // Otherwise every requested file gets a list, which may be empty.
        Map<Long, List<Tuple<DutyShift, Shift>>> map = Maps.newHashMapWithExpectedSize(attFileBoIdList.size());
        // The roster is fetched with one day of margin on each side, matching getDateRange.
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(attFileBoIdList, HRDateTimeUtils.addDay(dutyDateQueryStartTime, -1L), HRDateTimeUtils.addDay(dutyDateQueryEndTime, 1L));
        if (shiftResponse == null) {
            return map;
        }
        final Map<Long, Map<Long, DutyShift>> dutyShiftMap = shiftResponse.getDutyShiftOfFileMap();
        if (CollectionUtils.isEmpty(dutyShiftMap)) {
            return map;
        }

        // 查询每个日期的排班信息
        List<Date> dateRange = getDateRange(dutyDateQueryStartTime, dutyDateQueryEndTime);
        for (Long attFileBoId : attFileBoIdList) {
            List<Tuple<DutyShift, Shift>> matchShiftInfo = Lists.newArrayListWithExpectedSize(dateRange.size());
            for (Date date : dateRange) {
                // Days without a duty shift, or whose shift version is not found, are left out, so
                // callers treat a missing day as having no roster.
                Optional<DutyShift> dutyShiftOptional = shiftResponse.getDutyShift(attFileBoId, date);
                if (!dutyShiftOptional.isPresent()) {
                    continue;
                }

                DutyShift dutyShift = dutyShiftOptional.get();

                Optional<Shift> shiftOptional = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                if (!shiftOptional.isPresent()) {
                    continue;
                }

                Shift shift = shiftOptional.get();
                matchShiftInfo.add(new Tuple<>(dutyShift, shift));
            }
            map.put(attFileBoId, matchShiftInfo);
        }
        return map;
    }

    /**
     * 获取起始时间，即开始时间的前一天到结束时间后一天
     * @param startTime
     * @param endTime
     * @return
     */
    private List<Date> getDateRange(Date startTime, Date endTime) {
        // Both ends are normalised to day start and then widened by a day, and the loop is
        // inclusive. The 10th 14:00 to the 12th 09:00 yields the 9th, 10th, 11th, 12th and 13th at
        // day start, five dates.
        Date startDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStartTime(startTime), -1L);
        Date endDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStartTime(endTime), 1L);
        List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        Date lastDate = startDate;
        while (lastDate.getTime() <= endDate.getTime()) {
            dateRange.add(lastDate);
            lastDate = HRDateTimeUtils.addDay(lastDate, 1L);
        }
        return dateRange;
    }

    /**
     * Chooses wording by the clashing period. No bill number means another row of the same bill.
     * Leave periods cite the leave bill, or their batch bill when present. Trip periods cite the
     * stored bill, or use a generic batch message for imports during the batch check.
     */
    private String getMsg(BillEntryEntityVo vo, int rowCount, int rowIndex) {
        UnifyBillEnum unifyBillEnum = vo.getUnifyBillEnum();
        String billNo = vo.getBillNo();
        boolean isBatchVa = false;
        if (UnifyBillEnum.VA == unifyBillEnum) {
            DynamicObject batchBillDy = vo.getBatchBillDy();
            if (batchBillDy != null) {
                billNo = batchBillDy.getString("billno");
                isBatchVa = true;
            }
        }
        String errorMsg;
        // Periods built from rows of the bill being checked carry no bill number, so they get the
        // generic message.
        if (HRStringUtils.isEmpty(billNo)) {
            errorMsg = ResManager.loadKDString("与已添加时段重叠，请重新输入。",
                    "BustripBillPeriodService_0", "wtc-wtbs-business", new Object[0]);
        } else if (UnifyBillEnum.VA == unifyBillEnum) {
            if (isBatchVa) {
                errorMsg = BatchBillKDString.repeatHisBatch();
                errorMsg = MessageFormat.format(errorMsg, BillTypeEnum.VACATIONBILL.getBillName(), billNo);
            } else {
                errorMsg = ResManager.loadKDString("与现有休假单{0}时段重叠，无法申请该时段{1}。",
                        "BustripBillPeriodService_1", "wtc-wtbs-business",
                        new Object[]{billNo, BillTypeEnum.EVECTIONBILL.getBillName()});
            }
        } else {
            // The batch wording needs both an import caller and the batch stage set by
            // checkAllOfRepeat.
            if (isImport && isBatch) {
                // 与本次批量创建的其他单据时段重叠
                errorMsg = ResManager.loadKDString("与本次批量创建的其他单据时段重叠，无法申请该时段{0}。",
                        "BustripBillPeriodService_5", "wtc-wtbs-business",
                        new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
            } else {
                errorMsg = ResManager.loadKDString("与现有{0}单{1}时段重叠，无法申请该时段{2}。",
                        "BustripBillPeriodService_2", "wtc-wtbs-business",
                        new Object[]{BillTypeEnum.EVECTIONBILL.getBillName(), billNo, BillTypeEnum.EVECTIONBILL.getBillName()});
            }
        }
        // Non-import callers, and bills with at most one row, get the message alone.
        if (!isImport) {
            return errorMsg;
        }
        if (rowCount <= 1) {
            return errorMsg;
        }
        // Import layout with one part per row, numbered from 1: the clashing row gets errorMsg and
        // every other row gets the note that it failed because of another row. With rowCount 3 and
        // rowIndex 2, rows 1 and 3 get the note and row 2 gets errorMsg.
        StringBuilder sb = new StringBuilder();
        for (int index = 1; index <= rowCount; index++) {
            String s1 = ResManager.loadKDString("分录{0}",
                    "BustripBillPeriodService_3", "wtc-wtbs-business", new Object[]{index});
            sb.append(s1);
            sb.append(WTCSymbolMultiLanguageUtil.getColonSymbol());
            if (index == rowIndex) {
                sb.append(errorMsg);
            } else {
                String s2 = ResManager.loadKDString("因其他分录导入失败。",
                        "BustripBillPeriodService_4", "wtc-wtbs-business", new Object[0]);
                sb.append(s2);
            }
        }
        return sb.toString();
    }
}
