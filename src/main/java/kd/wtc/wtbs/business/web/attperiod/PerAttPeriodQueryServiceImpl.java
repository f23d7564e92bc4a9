/*
 * Reads per-person attendance periods from wtp_perattperiod, filtered by file, person, period
 * entry, date range and business status, and turns each row into a PerAttPeriod model or a richer
 * report object. billPerAttPeriodCheck places a bill date against today by each date's position in
 * the file's chronological period list. getPerAttPeriodReport loads files through a
 * caller-supplied function, builds one report per stored period, then marks storage, lock and
 * frozen status from state info fetched from the wtp service. queryPerAttPeriodAndStateInfo joins
 * the same periods with wtp_attstateinfo and wtte_settleinfo rows. Every read goes through
 * queryPerAttPeriodDy and getPerAttPeriodQFilter, and the class is a single instance with no
 * mutable fields.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.enums.ApplyBillTypeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodAndStateInfo;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.result.BillPeriodCheck;
import kd.wtc.wtbs.common.model.wtteinfo.AttStateInfo;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

/**
 * 人员考勤期间查询服务实现
 */
public class PerAttPeriodQueryServiceImpl implements IPerAttPeriodQueryService {

	private static final Log logger = LogFactory.getLog(PerAttPeriodQueryServiceImpl.class);

	private static final String ALLOW_RE_ACCOUNT_TIME = "allowreaccounttime";

	/**
	 * Map key of the locked-up-to date in the per-file state info; fullPeriodStatus reads the same
	 * key again when it decides lock time and locker.
	 */
	private static final String LOCK_TO = "lockto";

	/**
	 * Map key of the stored-up-to date in the per-file state info, passed to setStorageStatus.
	 */
	private static final String STORAGE_TO = "storageto";

	/**
	 * Private, so the only instance is the one built by the holder class below.
	 */
	private PerAttPeriodQueryServiceImpl() {

	}

	/**
	 * Holder idiom: the JVM initialises this nested class on the first getInstance call, and class
	 * initialisation runs once even under concurrent callers.
	 */
	private static class PerAttPeriodQueryInstance {
		private static final PerAttPeriodQueryServiceImpl singleton = new PerAttPeriodQueryServiceImpl();
	}

	public static PerAttPeriodQueryServiceImpl getInstance() {
		return PerAttPeriodQueryInstance.singleton;
	}

	@Override
	public BillPeriodCheck billPerAttPeriodCheck(Date billDate, Long fileBoId, boolean authCheck) {
		// Both dates are cut to midnight so the inclusive comparisons against period begin and end
		// dates ignore the time of day.
		Date nowDate = new Date();
		nowDate = WTCDateUtils.getZeroDate(nowDate);
		billDate = WTCDateUtils.getZeroDate(billDate);
		PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
		queryParam.setAttFileBoIdSet(Collections.singleton(fileBoId));
		// queryPerAttPeriodEntity returns periods sorted by begin date, so a list index is the
		// period's chronological position and index differences count periods.
		List<PerAttPeriod> perAttPeriodReport = queryPerAttPeriodEntity(queryParam);
		if (perAttPeriodReport.isEmpty()) {
			String tip = String.format(ResManager.loadKDString("%s无可用的考勤期间。",
					"PerAttPeriodQueryServiceImpl_0", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(billDate));
			return new BillPeriodCheck(tip);
		}
		int billStartPerIndex = -1;
		int nowDatePerIndex = -1;
		// Both bounds are inclusive; if periods overlap, the last matching index wins.
		for (int i = 0; i < perAttPeriodReport.size(); i++) {
			PerAttPeriod report = perAttPeriodReport.get(i);
			if (nowDate.compareTo(report.getPerAttEndDate()) <= 0 && nowDate.compareTo(report.getPerAttBeginDate()) >= 0) {
				nowDatePerIndex = i;
			}

			if (billDate.compareTo(report.getPerAttEndDate()) <= 0 && billDate.compareTo(report.getPerAttBeginDate()) >= 0) {
				billStartPerIndex = i;
			}
		}
		// Today is checked before the bill date, so when neither falls in a period the message
		// shows today's date.
		if (nowDatePerIndex < 0) {
			String tip = String.format(ResManager.loadKDString("%s无可用的考勤期间。",
					"PerAttPeriodQueryServiceImpl_0", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(nowDate));
			return new BillPeriodCheck(tip);
		}

		if (billStartPerIndex < 0) {
			String tip = String.format(ResManager.loadKDString("%s无可用的考勤期间。",
					"PerAttPeriodQueryServiceImpl_0", "wtc-wtbs-business", new Object[0]), WTCInteDateUtil.formatDateBySysTzAndUserFmt(billDate));
			return new BillPeriodCheck(tip);
		}
		// Example: today in index 2 and bill in index 4 gives ADVANCE_APPLY with distance 2; today
		// in 4 and bill in 1 gives SUPPLEMENT with 3; the same index gives CURRENT_APPLY with 0.
		if (nowDatePerIndex < billStartPerIndex) {
			return new BillPeriodCheck(ApplyBillTypeEnum.ADVANCE_APPLY, billStartPerIndex - nowDatePerIndex);
		} else if (nowDatePerIndex > billStartPerIndex) {
			return new BillPeriodCheck(ApplyBillTypeEnum.SUPPLEMENT, nowDatePerIndex - billStartPerIndex);
		} else {
			return new BillPeriodCheck(ApplyBillTypeEnum.CURRENT_APPLY, 0);
		}
	}

	@Override
	public List<PerAttPeriodReport> getPerAttPeriodReport(Function<AttFileQueryParam, List<DynamicObject>> function,
	                                                      AttFileQueryParam fileQueryParam, Date startDate, Date endDate, Date attPeriodCreatTime) {
		IPerAttPeriodGenService iPerAttPeriodGenService = new PerAttPeriodGenServiceImpl();
		// Overwrites the caller's parameter: only files in normal attendance status are loaded,
		// without permission filtering.
		fileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
		fileQueryParam.setAuthCheck(Boolean.FALSE);
		return getPerAttPeriodReports(startDate, endDate, attPeriodCreatTime, function.apply(fileQueryParam), iPerAttPeriodGenService);
	}

	@Override
	public List<? extends PerAttPeriod> getPerAttPeriod(List<DynamicObject> attFileList, IPerAttPeriodGenService perAttPeriodGenService, Date attPeriodCreatTime) {
		PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
		// Files repeating a boid collapse to one id here.
		Set<Long> fileBoIds = attFileList.stream().map(object -> object.getLong("boid")).collect(Collectors.toSet());
		// Returning early matters: with an empty set getPerAttPeriodQFilter would add no file
		// filter and the query would read every period.
		if (fileBoIds.isEmpty()) {
			return new ArrayList<>();
		}
		queryParam.setAttFileBoIdSet(fileBoIds);
		// No properties are set, so full objects are loaded; the getDynamicObject calls below need
		// the referenced file, period and period entry objects.
		List<DynamicObject> perPeriodDyList = queryPerAttPeriodDy(queryParam);

		PerAttPeriodReportGenServiceImpl reportGenService = new PerAttPeriodReportGenServiceImpl();
		List<PerAttPeriod> periodReportList = Lists.newArrayListWithCapacity(perPeriodDyList.size());
		for (DynamicObject perPeriodDy : perPeriodDyList) {
			PerAttPeriodGenParam perAttPeriodGenParam = new PerAttPeriodGenParam(null);
			perAttPeriodGenParam.setFileDy(perPeriodDy.getDynamicObject("attfilevid"));
			perAttPeriodGenParam.setPeriodDy(perPeriodDy.getDynamicObject("period"));
			perAttPeriodGenParam.setPeriodEntry(perPeriodDy.getDynamicObject("periodentry"));
			perAttPeriodGenParam.setPerAttPeriodStartDate(perPeriodDy.getDate("startdate"));
			perAttPeriodGenParam.setPerAttPeriodEndDate(perPeriodDy.getDate("enddate"));
			// Booleans become the flag strings the generator takes: true gives "1", false gives
			// "2".
			String firstNotStorage = perPeriodDy.getBoolean("firstnotstorage") ? "1" : "2";
			perAttPeriodGenParam.setEarliestNoStoragePeriod(firstNotStorage);
			String lastStorage = perPeriodDy.getBoolean("laststorage") ? "1" : "2";
			perAttPeriodGenParam.setLastStoragePeriod(lastStorage);
			// The stored row id is handed over as the identity of the generated period.
			periodReportList.add(reportGenService.genPerAttPeriod(perAttPeriodGenParam, perPeriodDy.getLong("id")));
		}
		return periodReportList;
	}

	private List<PerAttPeriodReport> getPerAttPeriodReports(Date startDate, Date endDate, Date attPeriodCreatTime, List<DynamicObject> attFileList, IPerAttPeriodGenService iPerAttPeriodGenService) {
		IPerAttPeriodGenService perAttPeriodGenService = new PerAttPeriodReportGenServiceImpl();
		PerAttPeriodQueryServiceImpl instance = getInstance();
		// The list comes from PerAttPeriodReportGenServiceImpl, and the cast on the stream below
		// relies on each element being a PerAttPeriodReport.
		List<PerAttPeriod> perAttPeriod = (List<PerAttPeriod>) instance.getPerAttPeriod(attFileList, perAttPeriodGenService, attPeriodCreatTime);
		List<Long> fileBoIds = attFileList.stream().map(object -> object.getLong("boid")).distinct().collect(Collectors.toList());
		List<PerAttPeriodReport> perAttPeriodResult = Lists.newArrayListWithExpectedSize(perAttPeriod.size());
		if (!perAttPeriod.isEmpty()) {
			// Remote call to the wtp IAttStateInfoService; the result is cast unchecked to a map
			// of file boid to state fields such as lockto, storageto and the frozen dates.
			Map<Long, Map<String, Object>> wtteInfoMap = (Map<Long, Map<String, Object>>) WTCServiceHelper.invokeBizService("wtc", "wtp",
					"IAttStateInfoService", "queryAttStateInfoByFileBoId", fileBoIds);
			Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = perAttPeriod.stream().map(PerAttPeriodReport.class::cast).collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
			for (Map.Entry<Long, List<PerAttPeriodReport>> entries : perAttPeriodMap.entrySet()) {
				Long fileBoId = entries.getKey();
				List<PerAttPeriodReport> value = entries.getValue();
				Map<String, Object> info = wtteInfoMap.get(fileBoId);
				// A file with periods but no state info aborts the whole call; the message names
				// the person on that file's first period, or is blank if none.
				if (info == null) {
					logger.error("wtteInfo is null!!! AttFileBoId : {} ", fileBoId);
					throw new KDBizException(String.format(ResManager.loadKDString("考勤档案%s核算信息不完整。",
							"PerAttPeriodQueryServiceImpl_1", "wtc-wtbs-business", new Object[0]), WTCCollectionIndexUtil.getEleFromList(value, 0).map(PerAttPeriodReport::getPersonName).orElse("")));
				}
				Date storageDate = (Date) info.get(STORAGE_TO);
				Date lockDate = (Date) info.get(LOCK_TO);
				// Sorting per file puts each file's reports in ascending begin-date order in the
				// result.
				value.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
				for (int i = 0; i < value.size(); i++) {
					PerAttPeriodReport report = value.get(i);
					Date perAttBeginDate = report.getPerAttBeginDate();
					Date perAttEndDate = report.getPerAttEndDate();
					// Keeps periods overlapping the requested range, with a null bound left open.
					// Example: range Mar 1 to Mar 31 keeps a period Feb 20 to Mar 19 but drops Apr
					// 1 to Apr 30.
					if (!((null != startDate && perAttEndDate.before(startDate)) ||
							(null != endDate && perAttBeginDate.after(endDate)))) {
						setStorageStatus(storageDate, report, perAttBeginDate, perAttEndDate);
						fullPeriodStatus(info, lockDate, report, perAttBeginDate, perAttEndDate);
						perAttPeriodResult.add(report);
					}
				}
			}
		}
		return perAttPeriodResult;
	}

	private void fullPeriodStatus(Map<String, Object> info, Date lockDate, PerAttPeriodReport report, Date perAttBeginDate, Date perAttEndDate) {
		// Lock status: "2" with no lock date, "3" when the lock date falls inside the period
		// before its end, "1" when it reaches the end. Example: period Mar 1 to Mar 31 with lock
		// date Mar 15 gives "3", Apr 2 gives "1", Feb 20 gives "2".
		if (lockDate == null) {
			report.setLockStatus("2");
		} else if (partLock(lockDate, perAttBeginDate, perAttEndDate)) {
			report.setLockStatus("3");
		} else if ((DateUtils.isSameDay(lockDate, perAttEndDate) || !(lockDate.compareTo(perAttEndDate) < 0))) {
			report.setLockStatus("1");
		} else {
			report.setLockStatus("2");
		}

		Date frozenStartDate = info.get("frozenstartdate") == null ? null : (Date) info.get("frozenstartdate");
		Date frozenEndDate = info.get("frozenenddate") == null ? null : (Date) info.get("frozenenddate");
		// Frozen status defaults to "2" and only changes when both frozen bounds exist.
		report.setFrozenStatus("2");
		if (frozenStartDate != null && frozenEndDate != null) {
			// "1" when the frozen window covers the whole period; "3" when it only covers the
			// begin or end date. Example: period Mar 1 to Mar 31, window Feb 15 to Mar 10 gives
			// "3".
			if (frozenStartDate.compareTo(perAttBeginDate) <= 0 && frozenEndDate.compareTo(perAttEndDate) >= 0) {
				report.setFrozenStatus("1");
			} else if (partFrozen(perAttBeginDate, perAttEndDate, frozenStartDate, frozenEndDate)) {
				report.setFrozenStatus("3");
			}
		}
		String lockAction = info.get("lockaction") == null ? "" : (String) info.get("lockaction");
		Date lockTo = info.get(LOCK_TO) == null ? null : (Date) info.get(LOCK_TO);
		Date lockTime = info.get("locktime") == null ? null : (Date) info.get("locktime");
		// After an "unlockto" action the locked-to date is moved one day later before the test.
		// Example: lockto Mar 31 becomes Apr 1, so a period beginning Apr 1 still gets lock time
		// and locker.
		lockTo = (HRStringUtils.equals(lockAction, "unlockto")) && (lockTo != null) ? DateUtils.addDays(lockTo, 1) : lockTo;
		if (hasLock(perAttBeginDate, lockTo)) {
			report.setLockTime(lockTime);
			if (info.get("lockerid") != null) {
				report.setLockerId((Long) info.get("lockerid"));
			}
		}
		// Storage time and storer are copied onto every period of the file, whatever its storage
		// status.
		if (info.get("storagetime") != null) {
			report.setStorageTime((Date) info.get("storagetime"));
		}
		if (info.get("storageerid") != null) {
			report.setStorageerId((Long) info.get("storageerid"));
		}
	}

	/**
	 * True when the lock date falls on or after the period's begin day; isSameDay makes an earlier
	 * clock time on that same day count too.
	 */
	private boolean hasLock(Date perAttBeginDate, Date lockTo) {
		return lockTo != null && perAttBeginDate != null && (DateUtils.isSameDay(lockTo, perAttBeginDate) || lockTo.compareTo(perAttBeginDate) >= 0);
	}

	/**
	 * True when the frozen window contains the period's begin date or its end date, both ends
	 * inclusive.
	 */
	private boolean partFrozen(Date perAttBeginDate, Date perAttEndDate, Date frozenStartDate, Date frozenEndDate) {
		return (frozenStartDate.compareTo(perAttBeginDate) <= 0 && frozenEndDate.compareTo(perAttBeginDate) >= 0) ||
				(frozenStartDate.compareTo(perAttEndDate) <= 0 && frozenEndDate.compareTo(perAttEndDate) >= 0);
	}

	/**
	 * True when the lock date lies from the begin day up to, but not including, the end date; a
	 * lock on the begin day counts even at an earlier clock time.
	 */
	private boolean partLock(Date lockDate, Date perAttBeginDate, Date perAttEndDate) {
		return lockDate.compareTo(perAttEndDate) < 0 && (lockDate.compareTo(perAttBeginDate) >= 0 || DateUtils.isSameDay(lockDate, perAttBeginDate));
	}

	private void originalStoragePeriodSet(List<PerAttPeriodReport> value, int index, PerAttPeriodReport report) {

		report.setEarliestNoStoragePeriod("1");
		if (index >= 1) {
			PerAttPeriodReport perReport = value.get(index - 1);
			perReport.setLastStoragePeriod("1");
		}

	}

	private void setStorageStatus(Date storageDate, PerAttPeriodReport report, Date perAttBeginDate, Date perAttEndDate) {
		// "1" when the period ends on or before the storage date, "2" with no storage date or when
		// the period begins after it, "3" when the storage date cuts through the period. Example:
		// storage Mar 15 with period Mar 1 to Mar 31 gives "3".
		if (storageDate == null) {
			report.setStorageStatus("2");
		} else if (perAttEndDate.compareTo(storageDate) <= 0) {
			report.setStorageStatus("1");
		} else if (perAttBeginDate.compareTo(storageDate) > 0) {
			report.setStorageStatus("2");
		} else {
			report.setStorageStatus("3");
		}
	}

	@Override
	public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
		// Fills the caller's parameter with the common field list when none is given, so
		// queryPerAttPeriodDy takes the queryOriginalArray path with those fields.
		if (WTCStringUtils.isEmpty(param.getProperties())) {
			param.setProperties(PerAttPeriodQueryParam.COMMON_QUERYFIELDS);
		}
		// The begin-date sort is what billPerAttPeriodCheck uses as period order.
		return queryPerAttPeriodDy(param).stream()
				.map(period -> getPerAttPeriodByDy(period, param))
				.sorted(Comparator.comparing(PerAttPeriod::getPerAttBeginDate))
				.collect(Collectors.toList());
	}

	private PerAttPeriod getPerAttPeriodByDy(DynamicObject dy, PerAttPeriodQueryParam param) {
		PerAttPeriod perAttPeriod = new PerAttPeriod();
		perAttPeriod.setPrimaryId(dy.getLong("id"));
		perAttPeriod.setNumber(dy.getString("number"));
		// attfilevid becomes the file id and attfileid the file boid; grouping elsewhere in this
		// class keys on the boid.
		perAttPeriod.setFileId(dy.getLong("attfilevid"));
		perAttPeriod.setFileBoId(dy.getLong("attfileid"));
		perAttPeriod.setPersonId(dy.getLong("attperson"));
		perAttPeriod.setPerAttBeginDate(dy.getDate("startdate"));
		perAttPeriod.setPerAttEndDate(dy.getDate("enddate"));
		perAttPeriod.setMhsa(dy.getLong("periodentry.mhsa"));
		perAttPeriod.setAttPeriodId(dy.getLong("periodentry"));
		perAttPeriod.setPeriodId(dy.getLong("period"));
		perAttPeriod.setAttPeriodStartDate(dy.getDate("periodentry.begindate"));
		perAttPeriod.setAttPeriodEndDate(dy.getDate("periodentry.enddate"));
		perAttPeriod.setLastStorage(dy.getBoolean("laststorage"));
		perAttPeriod.setFirstNotStorage(dy.getBoolean("firstnotstorage"));
		// Ascription year and month are joined with a hyphen as stored, without padding.
		perAttPeriod.setAscriptionYearMonth(dy.getString("periodentry.ascriptionyear") + "-" + dy.getString("periodentry.ascriptionmonth"));
		perAttPeriod.setPerAttPeriodName(dy.getString("periodentry.name"));
		perAttPeriod.setMhsa(dy.getLong("periodentry.mhsa"));
		perAttPeriod.setPeriodName(dy.getString("period.name"));
		// Composite id: person id, period entry id, then start and end dates as yyyy-MM-dd, joined
		// by underscores.
		perAttPeriod.setId(dy.getLong("attperson.id")+ "_" + dy.getLong("periodentry") + "_" + HRDateTimeUtils.format(dy.getDate("startdate"), "yyyy-MM-dd") + "_" + HRDateTimeUtils.format(dy.getDate("enddate"), "yyyy-MM-dd"));
		setExtAttribute(perAttPeriod, dy, param);

		return perAttPeriod;
	}

	private void setExtAttribute(PerAttPeriod perAttPeriod, DynamicObject dy, PerAttPeriodQueryParam param) {
		// Extension attributes are set only when keys are requested; each key's raw value is
		// copied from the row as is.
		if (WTCCollections.isNotEmpty(param.getExtKeys())) {
			Map<String, Object> extAttribute = Maps.newHashMapWithExpectedSize(param.getExtKeys().size());
			for (String extKey : param.getExtKeys()) {
				extAttribute.put(extKey, dy.get(extKey));
			}
			perAttPeriod.setExtAttribute(extAttribute);
		}
	}

	@Override
	public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
		QFilter perAttPeriodQFilter = getPerAttPeriodQFilter(param);
		String properties = param.getProperties();
		DynamicObject[] objects;
		// Empty properties load full objects; otherwise flat rows holding only the listed fields
		// are queried.
		if (HRStringUtils.isEmpty(properties)) {
			objects = helper.loadDynamicObjectArray(perAttPeriodQFilter.toArray());
		} else {
			objects = helper.queryOriginalArray(properties, perAttPeriodQFilter.toArray());
		}
		return Arrays.stream(objects).collect(Collectors.toList());
	}

	private QFilter getPerAttPeriodQFilter(PerAttPeriodQueryParam param) {
		// The id-not-null condition holds for every row and gives the optional conditions below a
		// filter to attach to.
		QFilter baseQFilter = new QFilter("id", "is not null", (Object) null);
		baseQFilter.and(param.getExtendQFilter());

		Set<Long> attFileBoIdSet = param.getAttFileBoIdSet();
		if (!CollectionUtils.isEmpty(attFileBoIdSet)) {
			baseQFilter.and(getInOrEqualsQFilter("attfileid", attFileBoIdSet));
		}

		Set<Long> attPersonIdSet = param.getAttPersonIdSet();
		if (!CollectionUtils.isEmpty(attPersonIdSet)) {
			baseQFilter.and(getInOrEqualsQFilter("attperson", attPersonIdSet));
		}

		Set<Long> periodIdSet = param.getPeriodIdSet();
		if (!CollectionUtils.isEmpty(periodIdSet)) {
			baseQFilter.and(getInOrEqualsQFilter("periodentry", periodIdSet));
		}

		Date startDate = param.getStartDate();
		// Together with the end-date condition this selects periods overlapping the range: the
		// period ends on or after start and starts on or before end.
		if (startDate != null) {
			baseQFilter.and(new QFilter("enddate", ">=", startDate));
		}

		Date endDate = param.getEndDate();
		if (endDate != null) {
			baseQFilter.and(new QFilter("startdate", "<=", endDate));
		}

		String busiStatus = param.getBusiStatus();
		if(HRStringUtils.isNotEmpty(busiStatus)){
			baseQFilter.and(new QFilter("busistatus", "=", busiStatus));
		}

		return baseQFilter;
	}

	/**
	 * One id gives an equality test, more give an in list; callers only pass non-empty sets.
	 */
	private QFilter getInOrEqualsQFilter(String queryField, Set<Long> idSet) {
		if (idSet.size() == 1) {
			return new QFilter(queryField, "=", idSet.toArray()[0]);
		}
		return new QFilter(queryField, "in", idSet);
	}

	@Override
	public List<PerAttPeriodAndStateInfo> queryPerAttPeriodAndStateInfo(PerAttPeriodQueryParam param) {
		List<PerAttPeriod> perAttPeriodList = queryPerAttPeriodEntity(param);
		Map<Long, List<PerAttPeriod>> perAttPeriodListMap = perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
		HRBaseServiceHelper attStateInfoHelper = new HRBaseServiceHelper("wtp_attstateinfo");
		// State info is read per file boid; when several rows share a file only the first is used
		// below.
		QFilter qFilter = new QFilter("fileboid", "in", perAttPeriodListMap.keySet());
		DynamicObject[] attStateInfoDys = attStateInfoHelper.queryOriginalArray("accountto, lockto, storageto, fileboid", new QFilter[]{ qFilter });
		Map<Long, List<DynamicObject>> attStateInfoMap = Arrays.stream(attStateInfoDys).collect(Collectors.groupingBy(dy -> dy.getLong("fileboid")));

		HRBaseServiceHelper settleInfoHelper = new HRBaseServiceHelper("wtte_settleinfo");
		Set<Long> perAttPeriodSet = perAttPeriodList.stream().map(PerAttPeriod::getPrimaryId).collect(Collectors.toSet());
		QFilter settleInfoQFilter = new QFilter("attperattperiodpk", 		"in", perAttPeriodSet);
		// Only settle info rows with business status "1" are joined to periods.
		settleInfoQFilter.and(new QFilter("busstatus", "=", "1"));

		DynamicObject[] settleInfoDys = settleInfoHelper.queryOriginalArray("lockdate, storagedate, attperattperiodpk, id", new QFilter[]{ settleInfoQFilter });
		// Stays null when no settle rows exist, which the check inside the loop guards.
		Map<Long, DynamicObject> settleInfoMap = null;
		if ((null != settleInfoDys) && (settleInfoDys.length > 0)) {
				// Keyed by period primary id; on duplicates the later row replaces the earlier
				// one.
				settleInfoMap = Arrays.stream(settleInfoDys).collect(Collectors.toMap(dy -> dy.getLong("attperattperiodpk"), Function.identity(),(v1, v2) -> v2));
		}

		List<PerAttPeriodAndStateInfo> list = Lists.newArrayListWithExpectedSize(perAttPeriodSet.size());
		// One result per file; groupingBy keeps encounter order, so each file's periods stay
		// sorted by begin date.
		for (Map.Entry<Long, List<PerAttPeriod>> mapEntry : perAttPeriodListMap.entrySet()) {
			PerAttPeriodAndStateInfo perAttPeriodAndStateInfo = new PerAttPeriodAndStateInfo();
			perAttPeriodAndStateInfo.setPerAttPeriod(mapEntry.getValue());
			Long key = mapEntry.getKey();
			perAttPeriodAndStateInfo.setAttFileBoID(key);
			List<DynamicObject> dynamicObjects = attStateInfoMap.get((Object)key);
			if(dynamicObjects != null && dynamicObjects.size() > 0) {
				DynamicObject dy = dynamicObjects.get(0);
				perAttPeriodAndStateInfo.setAccountTo(dy.getDate("accountto"));
				perAttPeriodAndStateInfo.setLockTo(dy.getDate("lockto"));
				perAttPeriodAndStateInfo.setStorageTo(dy.getDate("storageto"));
			}
			List<PerAttPeriod> mapEntryValue = mapEntry.getValue();
			List<AttStateInfo> attStateInfoList = new ArrayList<>(mapEntryValue.size());
			for (PerAttPeriod perAttPeriod : mapEntryValue) {
				if (perAttPeriod == null) {
					continue;
				}
				AttStateInfo attStateInfo = new AttStateInfo();
				attStateInfo.setPerAttPeriod(perAttPeriod);

				if ((settleInfoMap != null) && (!settleInfoMap.isEmpty())) {
					// A period with no matching settle row still gets an AttStateInfo, with lock
					// time, storage time and id left unset.
					DynamicObject settleInfoDy = settleInfoMap.get(perAttPeriod.getPrimaryId());
					if (null != settleInfoDy) {
						attStateInfo.setLockTime(settleInfoDy.getDate("lockdate"));
						attStateInfo.setStorageTime(settleInfoDy.getDate("storagedate"));
						attStateInfo.setId(settleInfoDy.getLong("id"));
					}

				}
				attStateInfoList.add(attStateInfo);
			}
			perAttPeriodAndStateInfo.setAttStateInfoList(attStateInfoList);
			list.add(perAttPeriodAndStateInfo);
		}
		return list;
	}

}
