/*
 * Works out the attendance duty date that a bill's time span belongs to, by matching the span
 * against the take-card ranges of the day before, the day of, and the day after its start. Batch
 * callers first widen each entry's spans into shift query windows (convertShiftParam), then hand
 * the entries to handleRealTimeForDutyDate. That method flattens every span into one request list,
 * runs getDutyDate once over all of them, and copies the matched dates back into each entry's
 * confirmed set. Inside getDutyDate, an app custom switch and a bill check system parameter choose
 * between whole-span and single-instant matching. Any registered BillDutyDateExtPlugin may then
 * replace the result.
 */
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.bill.dutydate.BillDutyDateExtPlugin;
import kd.sdk.wtc.wtbs.business.bill.dutydate.OnMatchBillDutyDateEvent;
import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRealTimeParam;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 单据归属日期匹配：根据单据起止时间与排班取卡范围计算考勤归属日
 */
public class BillOptionalDutyDateService {

    private static final Log LOG = LogFactory.getLog( BillOptionalDutyDateService.class );

    /**
     * Milliseconds in one day as a BigDecimal, used by the private span matcher. A span strictly
     * longer than this fails with OVER_24, while a span of exactly 24 hours still passes.
     */
    public static final BigDecimal DAY_MILLIS = new BigDecimal( "86400000" );


    /**
     * 1000*60*60*24 = 86,400,000, computed in int arithmetic, which fits within the int range.
     * over24OrCrossShift compares against it with a strict greater-than.
     */
    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    // 跨班次和24小时
    public static final String CROSS_SHIFT_OVER24_KEY = "allowCrossShiftAnd24h";

    /**
     * Only the exact string "true" turns the cross-shift path on. getAppCustomParameter returns ""
     * when the key is unset, so an unset key leaves the path off.
     */
    public static final String CROSS_SHIFT_OVER24_VAL = "true";


    /**
     * The shared instance comes from the application context when the class initialises, and
     * getInstance hands out that same bean.
     */
    private static final BillOptionalDutyDateService INS =
            WTCAppContextHelper.getBean( BillOptionalDutyDateService.class );

    public static BillOptionalDutyDateService getInstance() {
        return INS;
    }

    /**
     * 根据需要实时查询的时间段，组装查询排班的参数（前后各扩展三天）
     *
     * @param dutyDateParam 排班期间类
     * @return
     */
    public List< BillShiftParam > convertShiftParam( List< BillDutyDateRealTimeParam > dutyDateParam ) {
        // Exactly one BillShiftParam is added per input entry, in input order, so output index i
        // describes input entry i.
        List< BillShiftParam > shiftParams = Lists.newArrayListWithExpectedSize( dutyDateParam.size() );

        // Seeded from opposite ends, so the loop below can only lower min and raise max as real
        // bounds are found.
        Date min = WTCDateUtils.getMaxEndDate();
        Date max = WTCDateUtils.getMinEndDate();

        for( BillDutyDateRealTimeParam dateInfoForDy : dutyDateParam ) {
            List< Tuples.Tuple2< Date, Date > > needQueryRealTime = dateInfoForDy.getNeedQueryRealTime();

            // An entry with no spans still gets a param, with a null window, which keeps the
            // output aligned one-to-one with the input.
            if( WTCCollections.isEmpty( needQueryRealTime ) ) {
                BillShiftParam billShiftParam = new BillShiftParam( dateInfoForDy.getAttFileBoId(), null, null );
                shiftParams.add( billShiftParam );
                continue;
            }

            for( Tuples.Tuple2< Date, Date > startEnd : needQueryRealTime ) {
                // A null bound on either side is ignored rather than used as a limit.
                if( ( startEnd.item1 != null ) && ( startEnd.item1.before( min ) ) ) {
                    min = startEnd.item1;
                }

                if( ( startEnd.item2 != null ) && ( startEnd.item2.after( max ) ) ) {
                    max = startEnd.item2;
                }
            }

            //提前三天在这里体现
            Date start = HRDateTimeUtils.addDay( WTCDateUtils.getDayStart( min ), -3 );
            // Both bounds are truncated to midnight and widened by three days. For example, a span
            // from day D 09:00 to day D+1 18:00 gives a window from D-3 00:00 to D+4 00:00.
            Date end = HRDateTimeUtils.addDay( WTCDateUtils.getDayStart( max ), 3 );

            shiftParams.add( new BillShiftParam( dateInfoForDy.getAttFileBoId(), start, end ) );
        }

        return shiftParams;
    }

    /**
     * 排班期间处理
     *
     * @param dateInfoForDyList
     */
    public void handleRealTimeForDutyDate( List< BillDutyDateRealTimeParam > dateInfoForDyList ) {
        // 1. 一次性调用service
        // 2. 循环取值

        if( LOG.isDebugEnabled() ) {
            LOG.debug( "BillOptionalDutyDateService_handleRealTimeForDutyDate, before = {}",
                    JSON.toJSONString( dateInfoForDyList ) );
        }

        // Null or empty input has nothing to fill, so the method returns before any shift lookup
        // is done.
        if( WTCCollections.isEmpty( dateInfoForDyList ) ) {
            return;
        }
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();

        // Every span of every entry goes into this one flat request list, so take-card ranges are
        // built once for the whole batch instead of once per entry.
        List< BillOptionDutyDateReq > billOptionDutyDateReqs = new ArrayList<>( 10 );
        // Holds, for each entry, the inclusive index range of its requests in the flat list, with
        // (-1,-1) meaning none. For example, entry A with two spans gets (0,1) and a following
        // entry B with one span gets (2,2).
        Map< BillDutyDateRealTimeParam, Tuple< Integer, Integer > > dateInfoAndDutyDateReqIndex = Maps.newHashMapWithExpectedSize(
                dateInfoForDyList.size() );


        for( BillDutyDateRealTimeParam dateInfoForDy : dateInfoForDyList ) {
            BillShiftParam shiftParam = dateInfoForDy.getShiftParam();
            int startIndex = billOptionDutyDateReqs.size();
            // Shift info is attached before the null-bound check, so a request object for a
            // skipped span is simply dropped.
            for( Tuples.Tuple2< Date, Date > needRealTime : dateInfoForDy.getNeedQueryRealTime() ) {
                BillOptionDutyDateReq dutyDateReq = new BillOptionDutyDateReq();
                if( shiftParam != null ) {
                    dutyDateReq.setShiftInfo( transTuple( shiftParam.getDutyShiftAndShift() ) );
                } else {
                    dutyDateReq.setShiftInfo( Collections.emptyList() );
                }

                // A span missing either bound is not sent. Its (-1,-1) marker is replaced at the
                // end of the loop if another span of the same entry was added.
                if( ( needRealTime.item1 == null ) || ( needRealTime.item2 == null ) ) {
                    dateInfoAndDutyDateReqIndex.put( dateInfoForDy, new Tuple<>( -1, -1 ) );
                    continue;
                }

                dutyDateReq.setAttFileBoId( dateInfoForDy.getAttFileBoId() );
                dutyDateReq.setStartTime( needRealTime.item1 );
                dutyDateReq.setEndTime( needRealTime.item2 );
                billOptionDutyDateReqs.add( dutyDateReq );
            }
            int endIndex = billOptionDutyDateReqs.size();
            // No request was added for this entry, so it is marked as having nothing to read back.
            if( startIndex == endIndex ) {
                dateInfoAndDutyDateReqIndex.put( dateInfoForDy, new Tuple<>( -1, -1 ) );
                continue;
            }

            // endIndex is one past the last request added, so 1 is subtracted to store an
            // inclusive end.
            dateInfoAndDutyDateReqIndex.put( dateInfoForDy, new Tuple<>( startIndex, endIndex - 1 ) );
        }

        // The list overload returns one response per request, in request order, so response i
        // answers request i and the stored index ranges can be read directly.
        List< BillOptionDutyDateResp > dutyDateRespList = dutyDateService.getDutyDate( billOptionDutyDateReqs );

        for( BillDutyDateRealTimeParam dateInfoForDy : dateInfoForDyList ) {
            Tuple< Integer, Integer > startEndIndex = dateInfoAndDutyDateReqIndex.get( dateInfoForDy );
            if( dateInfoForDy == null ) {
                continue;
            }
            // Entries marked (-1,-1) have no responses to read and keep their confirmed set
            // unchanged.
            if( ( startEndIndex.item1 == -1 ) && ( startEndIndex.item2 == -1 ) ) {
                continue;
            }

            // Matched dates are added to the entry's existing set, so the same date from several
            // spans is kept once. Failed matches carry a null date and are skipped, and their
            // error is not recorded here.
            Set< Date > confirmDutyDate = dateInfoForDy.getConfirmDutyDate();
            for( int start = startEndIndex.item1; start <= startEndIndex.item2; start++ ) {
                if( start >= 0 ) {
                    BillOptionDutyDateResp billOptionDutyDateResp = dutyDateRespList.get( start );
                    if( billOptionDutyDateResp.getDutyDate() != null ) {
                        confirmDutyDate.add( billOptionDutyDateResp.getDutyDate() );
                    }
                }
            }
        }

        if( LOG.isDebugEnabled() ) {
            LOG.debug( "BillOptionalDutyDateService_handleRealTimeForDutyDate, after = {}",
                    JSON.toJSONString( dateInfoForDyList ) );
        }

    }

    /**
     * Copies each pair into the kd.bos Tuple form that BillOptionDutyDateReq carries. Null or
     * empty input yields an immutable empty list.
     */
    private List< Tuple< DutyShift, Shift > > transTuple(
            List< Tuples.Tuple2< DutyShift, Shift > > tuple2Data ) {
        if( CollectionUtils.isEmpty( tuple2Data ) ) {
            return Collections.emptyList();
        }
        List< Tuple< DutyShift, Shift > > result = Lists.newArrayListWithExpectedSize( tuple2Data.size() );

        for( Tuples.Tuple2< DutyShift, Shift > tuple2Datum : tuple2Data ) {

            result.add( new Tuple<>( tuple2Datum.item1, tuple2Datum.item2 ) );
        }
        return result;
    }

    public List< BillOptionDutyDateResp > getDutyDate( List< BillOptionDutyDateReq > optionDutyDateReqList ) {
        // An empty request list yields an immutable empty response list without loading any
        // ranges.
        if( WTCCollections.isEmpty( optionDutyDateReqList ) ) {
            return Collections.emptyList();
        }
        List< Tuple< DutyShift, Shift > > shiftInfoAll = new ArrayList<>( 10 );
        // Shift pairs are merged across all requests, keeping the first pair seen for each
        // DutyShift id and skipping pairs whose DutyShift is null. A request with null shift info
        // adds nothing.
        Set< Long > dutyShiftId = new HashSet<>( 16 );

        // 1. 拿到数据
        // 2. 调用公共方法，返回班次范围map
        // 3. 循环计算归属日期
        for( BillOptionDutyDateReq billOptionDutyDateReq : optionDutyDateReqList ) {
            List< Tuple< DutyShift, Shift > > shiftInfo = billOptionDutyDateReq.getShiftInfo();
            if( shiftInfo == null ) {
                continue;
            }
            for( Tuple< DutyShift, Shift > dutyShiftShiftTuple : shiftInfo ) {
                if( ( dutyShiftShiftTuple.item1 != null ) && ( !dutyShiftId.contains( dutyShiftShiftTuple.item1.getId() ) ) ) {
                    shiftInfoAll.add( dutyShiftShiftTuple );
                    dutyShiftId.add( dutyShiftShiftTuple.item1.getId() );
                }
            }
        }

        // 按考勤档案分组的取卡范围
        Map< Long, Map< Date, ShiftDateVo > > shiftDateVoMap =
                CollectionUtils.isEmpty( shiftInfoAll ) ? Collections.emptyMap() :
                        ApplyUtil.getTackCardRangeMapGroupByAttFileBoId( shiftInfoAll );

        // Every request is matched against the same batch-wide range map, and the responses are
        // collected in request order.
        List< BillOptionDutyDateResp > respList = Lists.newArrayListWithExpectedSize( optionDutyDateReqList.size() );

        for( BillOptionDutyDateReq billOptionDutyDateReq : optionDutyDateReqList ) {

            respList.add( getDutyDate( billOptionDutyDateReq, shiftDateVoMap ) );
        }
        return respList;
    }

    /**
     * Validates the span, settles which range map to use, narrows it to the request's attendance
     * file, picks whole-span or single-instant matching, and lets any extension plugin override
     * the outcome.
     */
    private BillOptionDutyDateResp getDutyDate( BillOptionDutyDateReq optionDutyDateReq,
            Map< Long, Map< Date, ShiftDateVo > > shiftDateVoMap ) {
        Date startTime = optionDutyDateReq.getStartTime();
        Date endTime = optionDutyDateReq.getEndTime();

        // A missing bound is reported as EMPTYSTARTDATE even when only the end is missing. A start
        // after the end gives START_END_ERROR, and a start equal to the end is allowed through.
        if( ( startTime == null ) || ( endTime == null ) ) {
            BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
            resp.setCorrectMatch( false );
            resp.setErrorEnum( ApplyBillDutyDateErrorEnum.EMPTYSTARTDATE );
            return resp;
        }

        if( startTime.after( endTime ) ) {

            BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
            resp.setCorrectMatch( false );
            resp.setErrorEnum( ApplyBillDutyDateErrorEnum.START_END_ERROR );
            return resp;
        }

        List< Tuple< DutyShift, Shift > > dutyShiftRange = optionDutyDateReq.getShiftInfo();
        // The single-request overload passes null, and a batch may produce an empty map. In either
        // case the ranges are built from this request's own shifts alone.
        if( WTCCollections.isEmpty( shiftDateVoMap ) ) {
            shiftDateVoMap =
                    CollectionUtils.isEmpty( dutyShiftRange ) ? Collections.emptyMap() :
                            ApplyUtil.getTackCardRangeMapGroupByAttFileBoId( dutyShiftRange );
        }

        // 数据隔离
        Map< Date, ShiftDateVo > shiftDateVoMapAfterFilter = new HashMap<>( 16 );
        long attFileBoId = optionDutyDateReq.getAttFileBoId();
        LOG.info( "BillOptionalDutyDateService_getDutyDate attFileBoId = {},shiftDateVoMap.size = {},shiftDateVoMap = {}",
                attFileBoId, shiftDateVoMap.size(), JSON.toJSONString( shiftDateVoMap ) );

        // Only the ranges of this request's attendance file are used, so other files in a shared
        // batch map cannot affect the result. With no entry for the file the map stays empty, and
        // matching then ends in NOSHIFT.
        if( WTCCollections.isNotEmpty( shiftDateVoMap ) ) {
            shiftDateVoMapAfterFilter = shiftDateVoMap.get( attFileBoId );
            shiftDateVoMapAfterFilter = ( shiftDateVoMapAfterFilter == null ) ? Collections.emptyMap() :
                    shiftDateVoMapAfterFilter;
        }

        if( LOG.isDebugEnabled() ) {
            LOG.debug( "BillOptionalDutyDateService_getDutyDate attFileBoId = {},shiftDateVoMap.size = {},shiftDateVoMap = {}",
                    attFileBoId, shiftDateVoMap.size(), JSON.toJSONString( shiftDateVoMap ) );
        }

        Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > dutyDate = null;

        // 是否允许跨班次和超过24小时
        String dutyDateKey = getAppCustomParameter( CROSS_SHIFT_OVER24_KEY );

        if( LOG.isDebugEnabled() ) {
            LOG.debug( "BillOptionalDutyDateService_getDutyDate,dutyDateKey = {}", dutyDateKey );
        }

        //计算班次是否超过24小时
        if( HRStringUtils.equals( CROSS_SHIFT_OVER24_VAL, dutyDateKey ) && over24OrCrossShift( startTime, endTime,
                dutyShiftRange ) ) {
            // This path is reached only when the switch is "true" and the span either exceeds 24
            // hours or touches at least two shifts. Otherwise the whole span is matched, so a span
            // over 24 hours fails with OVER_24.
            LOG.info( "BillOptionalDutyDateService_getDutyDate crossShiftAndOver24" );
            dutyDate = handleCrossShiftOr24( startTime, endTime, shiftDateVoMapAfterFilter );
        } else {
            if( LOG.isDebugEnabled() ) {
                LOG.debug( "BillOptionalDutyDateService_getDutyDate inShiftAndIn24" );
            }
            dutyDate = getDutyDate( optionDutyDateReq.getStartTime(), optionDutyDateReq.getEndTime(),
                    shiftDateVoMapAfterFilter );
        }
        // A plugin proxy is created on each call. When any plugin is registered, the
        // plugin-adjusted response is returned instead of the computed one.
        WTCPluginProxy< BillDutyDateExtPlugin > plugin = WTCPluginProxyFactory.create( BillDutyDateExtPlugin.class,
                "kd.sdk.wtc.wtbs.business.bill.dutydate.BillDutyDateExtPlugin" );
        //开放插件
        if( CollectionUtils.isNotEmpty( plugin.getPlugins() ) ) {
            return getCrossShiftOr24Dutydate( startTime, endTime, dutyDate, plugin );
        }

        BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
        // Maps the internal triple of success flag, error enum and date straight onto the
        // response.
        resp.setCorrectMatch( dutyDate.item1 );
        resp.setDutyDate( dutyDate.item3 );
        resp.setErrorEnum( dutyDate.item2 );
        return resp;
    }

    /**
     * Passes a null range map, so the take-card ranges come only from this request's own shift
     * info.
     */
    public BillOptionDutyDateResp getDutyDate( BillOptionDutyDateReq optionDutyDateReq ) {
        return getDutyDate( optionDutyDateReq, null );
    }

    @NotNull
    private static BillOptionDutyDateResp getCrossShiftOr24Dutydate( Date startTime, Date endTime,
            Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > dutyDate, WTCPluginProxy< BillDutyDateExtPlugin > plugin ) {
        if( LOG.isDebugEnabled() ) {
            LOG.debug( "UnifyEntryDutyDateOtService_getCrossShiftOr24Dutydate 存在二开埋点，进行重新赋值归属日期" );
        }
        Date standardDate = null;
        DutyDateErrorEnum dutyDateErrorEnum = null;
        standardDate = dutyDate.item3;
        // The internal error enum is translated to the SDK enum by key only when the match failed,
        // so a successful match reaches the plugin with a null error.
        if( !dutyDate.item1 ) {
            dutyDateErrorEnum = DutyDateErrorEnum.getEnumByKey( dutyDate.item2.getKey() );
        }

        Date finalStandardTime = null;
        // 传给开发插件的时间对象要与原时间对象相互独立
        if( standardDate != null ) {
            // Copies are made so that a plugin mutating the dates it receives cannot change the
            // computed date or the caller's start and end times.
            finalStandardTime = new Date( standardDate.getTime() );
        }

        OnMatchBillDutyDateEvent onMatchBillDutyDateEvent = new OnMatchBillDutyDateEvent(
                new Date( startTime.getTime() ), new Date( endTime.getTime() ), finalStandardTime,
                dutyDateErrorEnum );
        if( CollectionUtils.isNotEmpty( plugin.getPlugins() ) ) {
            // invokeReplace runs the plugins through the proxy. The event object is then read back
            // for the date and error the plugins left on it.
            plugin.invokeReplace( service -> service.onMatchBillDutyDate( onMatchBillDutyDateEvent ) );
        }

        // 插件返回的归属日期取当天零点
        Date customizedDutyDate = onMatchBillDutyDateEvent.getStandardDate();
        // A date set by the plugin is truncated to its day start, so 15:20 on day D becomes D
        // 00:00.
        if( customizedDutyDate != null ) {
            customizedDutyDate = WTCDateUtils.getDayStart( customizedDutyDate );
        }

        BillOptionDutyDateResp resp = new BillOptionDutyDateResp();

        resp.setDutyDate( customizedDutyDate );
        DutyDateErrorEnum customizedDutyDateErrorEnum = onMatchBillDutyDateEvent.getDutyDateErrorEnum();
        // Success is decided only by the plugin's error enum: null means a match, and a non-null
        // value is mapped back by key to the bill error enum.
        resp.setCorrectMatch( customizedDutyDateErrorEnum == null );
        if( customizedDutyDateErrorEnum != null ) {
            resp.setErrorEnum( ApplyBillDutyDateErrorEnum.getEnumByKey( customizedDutyDateErrorEnum.getKey() ) );
        }

        if( LOG.isDebugEnabled() ) {
            LOG.debug( "BillOptionalDutyDateService_getCrossShiftOr24Dutydate resp = {}",
                    SerializationUtils.toJsonString( resp ) );
        }
        return resp;
    }

    /**
     * Matches a single instant instead of the span by passing the same time as both start and end.
     * The duration is then zero, so this path never fails with OVER_24.
     */
    private Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > handleCrossShiftOr24( Date startTime, Date endTime, Map< Date, ShiftDateVo > shiftDateVoMap ) {
        boolean checkStartOrEnd = sysIsBeginDate();

        // The bill check rule system parameter decides whether the span's start or its end is the
        // instant that is matched.
        Date verifyTime = checkStartOrEnd ? startTime : endTime;

        // 按系统参数取开始或结束时间点匹配归属日期
        return getDutyDate( verifyTime, verifyTime, shiftDateVoMap );
    }

    /**
     * 是否按开始时间匹配工作日
     *
     * @return
     */
    private boolean sysIsBeginDate() {
        // Reads billcheckrule for the WTC root org under app "wtp". Only the string "0" selects
        // the start time, and any other value, null included, selects the end time.
        long orgId = SystemParamQueryUtil.getWTCRootOrg();

        String appId = AppMetadataCache.getAppInfo( "wtp" ).getId();
        AppParam appParam = new AppParam( appId, orgId );
        String billcheckrule = ( String ) SystemParamServiceHelper.loadAppParameterFromCache( appParam,
                "billcheckrule" );
        return StringUtils.equals( "0", billcheckrule );
    }

    /**
     * 配置中心获取指定参数值
     *
     * @param key 键
     * @return 对应的值；未找到返回""
     */
    public String getAppCustomParameter( String key ) {
        // Looks up a single key in the "wtp" app's custom parameters through the cached loader.
        AppCustomParam param = new AppCustomParam();
        param.setAppId( AppMetadataCache.getAppInfo( "wtp" ).getId() );
        param.setSearchKeySet( Sets.newHashSet( key ) );
        Map< String, String > paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache( param );
        // A missing map or key becomes "" rather than null, so callers can compare strings without
        // a null check.
        if( ( paramMap == null ) || ( paramMap.get( key ) == null ) ) {
            return "";
        } else {
            return paramMap.get( key );
        }
    }

    /**
     * 时间段超过24小时，或与多个班次的时段相交，即视为跨班次或超24小时
     *
     * @param startTime
     * @param endTime
     * @param dutyShiftRange
     * @return
     */
    public boolean over24OrCrossShift( Date startTime, Date endTime,
            List< Tuple< DutyShift, Shift > > dutyShiftRange ) {
        // A span strictly longer than one day counts immediately; exactly 24 hours falls through
        // to the shift check.
        long all = endTime.getTime() - startTime.getTime();
        if( all > ONE_DAY_MILLIS ) {
            return true;
        }

        // With no shift pairs, a span of up to 24 hours cannot cross shifts.
        if( WTCCollections.isEmpty( dutyShiftRange ) ) {
            return false;
        }

        // Counts the shift pairs whose detail segments intersect the span, as tested by
        // hasIntersectionLCRO.
        int crossShiftSize = 0;
        for( Tuple< DutyShift, Shift > dutyShiftShiftTuple : dutyShiftRange ) {
            List< Tuples.Tuple3< String, Date, Date > > shiftDetailAbsoluteTime = ApplyUtil.getShiftDetailAbsoluteTime(
                    dutyShiftShiftTuple.item1, dutyShiftShiftTuple.item2 );
            if( WTCCollections.isEmpty( shiftDetailAbsoluteTime ) ) {
                continue;
            }
            for( Tuples.Tuple3< String, Date, Date > shiftInfo : shiftDetailAbsoluteTime ) {
                if( WTCDateUtils.hasIntersectionLCRO( startTime, endTime, shiftInfo.item2, shiftInfo.item3 ) ) {
                    // The break makes each shift pair count at most once, even when several of its
                    // segments intersect the span.
                    crossShiftSize++;
                    break;
                }
            }
            // True once a second pair intersects. For example, 08:00–20:00 touching both a day
            // shift and the following night shift gives a count of 2.
            if( crossShiftSize > 1 ) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param startDate       操作时间开始
     * @param endDate         操作时间结束
     * @param tackCardRangeMap 考勤归属日取卡范围
     * @Desc 根据入账时间和排班期间 计算出单据归属日
     * @return 是否匹配成功 & 错误类型 & 单据归属日期
     */
    private Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > getDutyDate( Date startDate,
            Date endDate, Map< Date, ShiftDateVo > tackCardRangeMap ) {
        if( ( startDate != null ) && ( endDate != null ) ) {
            // Both times become BigDecimal milliseconds and are subtracted. A difference strictly
            // above DAY_MILLIS fails; for example, 25 hours (90,000,000 ms) gives OVER_24.
            BigDecimal all = ( new BigDecimal( endDate.getTime() + "" ) ).subtract(
                    new BigDecimal( startDate.getTime() + "" ) );
            if( all.compareTo( DAY_MILLIS ) > 0 ) {
                return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.OVER_24, null );
            }
        }

        // A null start also returns OVER_24, since no day keys can be built without it.
        if( startDate == null ) {
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.OVER_24, null );
        }
        // The three candidate days are keyed by midnight of the start. A start at D 01:30 looks up
        // D-1, D and D+1.
        Date startZeroDate = WTCDateUtils.getZeroDate( startDate );
        Date preDay = HRDateTimeUtils.addDay( startZeroDate, -1 );
        ShiftDateVo preDayRange = tackCardRangeMap.get( preDay );

        ShiftDateVo startDayRange = tackCardRangeMap.get( startZeroDate );

        Date nextDate = HRDateTimeUtils.addDay( startZeroDate, 1 );
        ShiftDateVo endDayRange = tackCardRangeMap.get( nextDate );

        // Handles a start day with no range. If the next day has a range, only the end time is
        // tested against it. The previous day is tried only when the next day also has no range.
        // Every other case is NOSHIFT.
        if( startDayRange == null ) {
            if( endDayRange != null ) {
                if( WTCDateUtils.betweenTimeEquals( endDate, endDayRange.getStartScopeDate(),
                        endDayRange.getEndScopeDate() ) ) {
                    return new Tuples.Tuple3<>( Boolean.TRUE, null, endDayRange.getBelongDate() );
                }
            } else {
                // 开始时间落在前一天的取卡范围内，归属前一天
                if( ( preDayRange != null ) && ( WTCDateUtils.betweenTimeEquals( startDate, preDayRange.getStartScopeDate(),
                        preDayRange.getEndScopeDate() ) ) ) {
                    return new Tuples.Tuple3<>( Boolean.TRUE, null, preDayRange.getBelongDate() );
                }
            }
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
        }

        if( ( preDayRange == null ) && ( startDayRange == null ) && ( endDayRange == null ) ) {
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
        }

        // Rules are tried in order, and the first non-null result wins: span inside a range, then
        // two days without ranges, then the previous day without a range, then the general rule.
        Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > tuple3 = getTupleInShiftRange(
                startDate, endDate, preDayRange, startDayRange, endDayRange );

        if( tuple3 == null ) {
            tuple3 = getTupleTwoNullShift( startDate, preDayRange, startDayRange, endDayRange );
            if( tuple3 == null ) {
                tuple3 = getTupleOneNullShift( startDate, endDate, preDayRange, startDayRange,
                        endDayRange );
            }

            if( tuple3 == null ) {
                // getTupleShift always returns a result, so the value returned here is never null.
                tuple3 = getTupleShift( startDate, preDayRange, startDayRange, endDayRange );
            }
        }

        return tuple3;
    }

    /**
     * 都在班次内
     *
     * @param startDate
     * @param endDate
     * @param preDayRange
     * @param startDayRange
     * @param endDayRange
     * @return
     */
    private static Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > getTupleInShiftRange( Date startDate, Date endDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange ) {
        // Each of the three days is tested with ApplyUtil.timeInShiftRange for the whole span,
        // skipping days that have no range.
        boolean timeInPreShiftRange = false;
        boolean timeInCurShiftRange = false;
        boolean timeInNextShiftRange = false;
        if( ( startDate != null ) && ( endDate != null ) ) {

            if( preDayRange != null ) {
                timeInPreShiftRange = ApplyUtil.timeInShiftRange( startDate, endDate, preDayRange );
            }

            if( startDayRange != null ) {
                timeInCurShiftRange = ApplyUtil.timeInShiftRange( startDate, endDate, startDayRange );
            }

            if( endDayRange != null ) {
                timeInNextShiftRange = ApplyUtil.timeInShiftRange( startDate, endDate, endDayRange );
            }
        }

        // Only adjacent pairs count as a crossing. If the previous and next days both match but
        // the current day does not, the previous day wins by the order below.
        boolean preCur = ( timeInPreShiftRange ) && ( timeInCurShiftRange );
        boolean curNex = ( timeInCurShiftRange ) && ( timeInNextShiftRange );

        // 两组提交时间，只要在一组时间内，就认为合法
        // 跨班次
        if( preCur || curNex ) {
            // A span that lies in two adjacent days' ranges fails as CROSSSHIFT.
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.CROSSSHIFT, null );
        } else if( timeInPreShiftRange ) {
            // When exactly one day matches, checking in the order previous, current, next picks
            // that day.
            return new Tuples.Tuple3<>( Boolean.TRUE, null, preDayRange.getBelongDate() );
        } else if( timeInCurShiftRange ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        } else if( timeInNextShiftRange ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, endDayRange.getBelongDate() );
        }
        // Null tells the caller that no range holds the whole span, so the remaining rules are
        // tried.
        return null;
    }

    /**
     * 都有班次 并且没有都在班次内
     *
     * @param startDate
     * @param preDayRange
     * @param startDayRange
     * @param endDayRange
     * @return
     */
    private Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > getTupleShift( Date startDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange ) {
        // A start day with no range can never be matched by the rules below.
        if( startDayRange == null ) {
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
        }

        // When the current day is not marked off-non-plan and the start is after its work end
        // time, the start is matched only against the current and next days.
        if( !HRStringUtils.equals( startDayRange.getOffNonPlan(), "true" ) && startDayRange.getWorkEndDate() != null && startDate.compareTo( startDayRange.getWorkEndDate() ) > 0 ) {
            return getTuple( startDate, startDayRange, endDayRange );
        }
        // A start within the previous day's take-card range belongs to the previous day.
        if( ApplyUtil.timeInRange( startDate, preDayRange.getStartScopeDate(), preDayRange.getEndScopeDate() ) ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, preDayRange.getBelongDate() );
        }

        // A start before the current day's range begins, or a current range with no start, falls
        // back to the previous day.
        if( ( startDayRange.getStartScopeDate() == null ) || ( startDate.compareTo( startDayRange.getStartScopeDate() ) < 0 ) ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, preDayRange.getBelongDate() );
        }

        // A start within the current day's range belongs to the current day.
        if( ApplyUtil.timeInRange( startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate() ) ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        }

        // 后一天无班次
        if( endDayRange == null ) {
            // With no next-day range, a start past the current range still belongs to the current
            // day.
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        }
        // 后一天取卡开始时间为空或尚未到达
        if( ( endDayRange.getStartScopeDate() == null ) || ( startDate.compareTo( endDayRange.getStartScopeDate() ) < 0 ) ) {
            // The next day's range has not begun yet, or has no start, so the start stays with the
            // current day.
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        }

        // A start outside the next day's range also stays with the current day.
        if( !ApplyUtil.timeInRange( startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate() ) ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        }

        // Reached only when the start lies within the next day's take-card range.
        return new Tuples.Tuple3<>( Boolean.TRUE, null, endDayRange.getBelongDate() );
    }

    /**
     * 一个无班次
     *
     * @param startDate
     * @param endDate
     * @param preDayRange
     * @param startDayRange
     * @param endDayRange
     * @return
     */
    private Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > getTupleOneNullShift( Date startDate, Date endDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange ) {
        // Handles a previous day with no range. In this flow the current and next days both have
        // ranges here, because getTupleTwoNullShift has already handled a missing next day.
        if( preDayRange == null ) {
            // A start within the current range belongs to the current day.
            if( ApplyUtil.timeInRange( startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate() ) ) {
                return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
            } else if( startDayRange.getEndScopeDate() != null && startDate.compareTo( startDayRange.getEndScopeDate() ) >= 0 ) {
                // A start at or after the current range's end goes to the next day if it is within
                // the next range, and otherwise stays with the current day.
                if( ApplyUtil.timeInRange( startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate() ) ) {
                    return new Tuples.Tuple3<>( Boolean.TRUE, null, endDayRange.getBelongDate() );
                }
                return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
            } else {
                // 结束时间落在当天取卡范围内
                if( WTCDateUtils.betweenTimeEquals(
                        endDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate() ) ) {
                    // A start before the current range is still accepted when the end time falls
                    // within the current day's range.
                    return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
                }

                // 无班次日期
                if( HRStringUtils.equals( startDayRange.getOffNonPlan(), "true" ) ) {
                    // An off-non-plan current day accepts the bill even though neither the start
                    // nor the end is within its range.
                    return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
                }
                // The start is before the current range, the end is outside it, and the day is not
                // off-non-plan, so no shift matches.
                return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
            }
        }

        // 当天无班次，不允许申请
        if( ( startDayRange == null ) ) {
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
        }
        // Null when the previous day has a range, which leaves the decision to getTupleShift.
        return null;
    }

    /**
     * 无班次
     *
     * @param startDate
     * @param preDayRange
     * @param startDayRange
     * @param endDayRange
     * @return
     */
    private Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > getTupleTwoNullShift( Date startDate, ShiftDateVo preDayRange, ShiftDateVo startDayRange, ShiftDateVo endDayRange ) {
        // 前两天无班次，第三天有班次
        if( ( preDayRange == null ) && ( startDayRange == null ) ) {
            // Only the next day has a range. The start must be within it, or the result is
            // NOSHIFT.
            if( ApplyUtil.timeInRange( startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate() ) ) {
                return new Tuples.Tuple3<>( Boolean.TRUE, null, endDayRange.getBelongDate() );
            }
            // 无班次日期
            return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
        }

        // 仅当天有班次
        if( ( preDayRange == null ) && ( endDayRange == null ) ) {
            // Only the current day has a range. A start within it, or at or after its end, belongs
            // to the current day; a start before it, or a range with no end, gives NOSHIFT.
            if( ApplyUtil.timeInRange( startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate() ) ) {
                return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
            } else if( startDayRange.getEndScopeDate() != null && startDate.compareTo( startDayRange.getEndScopeDate() ) >= 0 ) {
                return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
            } else {
                return new Tuples.Tuple3<>( Boolean.FALSE, ApplyBillDutyDateErrorEnum.NOSHIFT, null );
            }
        }
        // Only the previous day has a range, so the bill belongs to the previous day whatever the
        // start time.
        if( ( startDayRange == null ) && ( endDayRange == null ) ) {
            // 仅前一天有班次，归属前一天
            return new Tuples.Tuple3<>( Boolean.TRUE, null, preDayRange.getBelongDate() );
        }
        // Null when at most one of the three days lacks a range.
        return null;
    }


    private Tuples.Tuple3< Boolean, ApplyBillDutyDateErrorEnum, Date > getTuple( Date startDate, ShiftDateVo startDayRange, ShiftDateVo endDayRange ) {
        // Used when the start is past the current day's work end. With no next-day range, or with
        // the start still within the current range, the current day is kept.
        if( endDayRange == null || ApplyUtil.timeInRange( startDate, startDayRange.getStartScopeDate(), startDayRange.getEndScopeDate() ) ) {
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        } else {
            if( ApplyUtil.timeInRange( startDate, endDayRange.getStartScopeDate(), endDayRange.getEndScopeDate() ) ) {
                // A start within the next day's range moves to the next day; otherwise it falls
                // back to the current day.
                return new Tuples.Tuple3<>( Boolean.TRUE, null, endDayRange.getBelongDate() );
            }
            return new Tuples.Tuple3<>( Boolean.TRUE, null, startDayRange.getBelongDate() );
        }
    }
}
