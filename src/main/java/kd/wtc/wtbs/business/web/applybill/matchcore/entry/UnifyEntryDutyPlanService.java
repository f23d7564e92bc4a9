/*
 * Matches, for every duty date of every bill entry in the shared bill context, the historical plan
 * version that applies, and stores it on that duty info. matchProcess gathers the attendance file
 * ids, queries the files' plan assignment rows for the common min–max date window, and loads the
 * historical plan versions for them through UnifyBillCommonHelper. It then walks bills, entries
 * and duty dates to pick a version per date. The two getResult overloads read those stored plans
 * back, located by file id and query window or by bill id and entry index, as an insertion-ordered
 * date-to-plan map.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 按单据入口匹配方案服务
 */
public class UnifyEntryDutyPlanService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

	private static final Log LOG = LogFactory.getLog(UnifyEntryDutyPlanService.class);

	public UnifyEntryDutyPlanService(WtcAbstractUnityBillOperator operator) {
		super(operator);
	}

	@Override
	protected void matchProcess() {

		// Start time for the elapsed-milliseconds log written at the end of this method.
		long costStart = System.currentTimeMillis();

		/*步骤一 获取所有的档案id*/
		Set<Long> attIds = getBillInfoContext().getBillResult().stream().map(UnifyBillResult::getAttFileBoId).collect(Collectors.toSet());

		// The guard keeps the JSON serialization of the id set from running unless info logging is
		// on; the set form also collapses bills that share one attendance file.
		if (LOG.isInfoEnabled()) {
			LOG.info("UnifyEntryDutyPlanService.matchProcess> 方案，boid集合为{}", JSON.toJSONString(attIds));
		}

		/*步骤二******* 根据attId和开始时间去最新的方案 ********/

		AttFileScheduleEnum attFileScheduleEnum = getOperator().getUnifyBillEnum().getAttFileScheduleEnum();

		// One query serves all bills: the window spans the earliest to the latest date across the
		// whole bill context rather than each bill's own range.
		AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
		queryParam.setFileBoIdSet(attIds);
		// Only assignment rows whose busy status is "1" are requested.
		queryParam.setBusyStatus(Sets.newHashSet("1"));
		queryParam.setStartDate(getBillInfoContext().getUnifyBillCommonInfo().getMinDate());
		queryParam.setEndDate(getBillInfoContext().getUnifyBillCommonInfo().getMaxDate());

		//这里要把实现类的数据装载进去
		AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
		//获取当前attId关联的档案方案信息（如排班档案、方案档案）
		Map<Long, List<DynamicObject>> attFileFilePlanDys = attFileImpl.queryAttFileSchedule(attFileScheduleEnum, queryParam);

		if (LOG.isInfoEnabled()) {
			LOG.info("UnifyEntryDutyPlanService.matchProcess> plan in attFile，scheduleEnum={},minTime = {},maxTime = {},集合key(档案id)为{}，size={}",
					attFileScheduleEnum,
					getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),
					getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(),
					JSON.toJSONString(attFileFilePlanDys.keySet()),
					attFileFilePlanDys.size()
			);
		}

		/*步骤二------------------------根据方案档案中方案的开始结束时间，和实体的id取到新版本中最新的方案-------------------------------------*/
		//所有的方案
		Map<Long, List<DynamicObject>> planDyByAttFilePlan = UnifyBillCommonHelper.getPlanDyByAttFilePlan(attFileFilePlanDys, getOperator());

		/*步骤三------------------------按照所匹配到的档案id进行循环匹配------------------------------*/
		matchByAllHisPlanList(attFileFilePlanDys, planDyByAttFilePlan);

		long costEnd = System.currentTimeMillis();
		LOG.info("UnifyEntryDutyPlanService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}",
				costStart, costEnd, costEnd - costStart);
	}


	@Override
	protected UnifyCallChainEnum defineUnifyCallChainEnum() {
		return UnifyCallChainEnum.matchPlanInfo;
	}

	@Override
	protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
		// Delegates the search to the helper with a null fourth argument. It maps each duty date
		// to its matched plan, and the map may hold null for a date left unmatched. LinkedHashMap
		// keeps the duty-info order, and a repeated date keeps the later plan. A null helper
		// result yields the immutable empty map.
		List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, getBillInfoContext().getBillResult());
		if (matchResult != null) {
			return matchResult.stream()
					.collect(LinkedHashMap::new, (m, v) -> m.put(v.getDutyDate(), v.getMatchPlanDy()), HashMap::putAll);
		} else {
			return Collections.emptyMap();
		}
	}

	@Override
	protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
		// Same conversion as the overload above, but the entry is located by bill id and entry
		// index instead of file id and query window.
		List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
		if (matchResult != null) {
			LOG.info("UnifyEntryDutyPlanService.getResult> 匹配方案结果大小{}", matchResult.size());
			return matchResult.stream()
					.collect(LinkedHashMap::new, (m, v) -> m.put(v.getDutyDate(), v.getMatchPlanDy()), HashMap::putAll);
		} else {
			return Collections.emptyMap();
		}
	}


	/**
	 * 按 所有历史版本的方案列表 进行循环匹配
	 */
	private void matchByAllHisPlanList(Map<Long, List<DynamicObject>> attFileFilePlanDys, Map<Long, List<DynamicObject>> hisPlanDys) {

		LOG.info("UnifyEntryDutyPlanService.matchByAllHisPlanList> begin");

		//循环单据结果
		for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {

			// The file id is the key into both maps. A file with no assignment rows gets null
			// lists, so its dates stay unmatched.
			Long attFileBoId = billServiceResult.getAttFileBoId();

			//循环每笔分录
			for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
				// Each entry is matched independently against the same file-level lists, so
				// several entries of one bill share the plan data.
				setHisPlanToDutyInfo(hisPlanDys.get(attFileBoId), attFileFilePlanDys.get(attFileBoId), billServiceEntryResult, attFileBoId);
			}

		}
	}

	/**
	 * 设置日期对应的方案版本
	 *
	 * @param hisPlanDys        历史排班版本集合
	 * @param attFileFilePlanDys 方案档案的单据体信息，含start和end
	 * @param billServiceEntryResult 日期服务结果对象
	 * @param attFileBoId       档案信息
	 */
	private void setHisPlanToDutyInfo(List<DynamicObject> hisPlanDys, List<DynamicObject> attFileFilePlanDys,
                                      UnifyBillEntryResult billServiceEntryResult, Long attFileBoId) {

		// The enum key selects which reference field of an assignment row holds the plan id; the
		// path read is key + ".id".
		AttFileScheduleEnum attFileScheduleEnum = getOperator().getUnifyBillEnum().getAttFileScheduleEnum();

		//需要匹配的时间（日班或者是休息）
		for (UnifyBillDutyInfoResult billDutyDateCheckInfo : billServiceEntryResult.getDutyInfos()) {
			Date queryDate = billDutyDateCheckInfo.getDutyDate();

			LOG.info("UnifyEntryDutyPlanService.setHisPlanToDutyInfo> 档案id:{}，时间：{}", attFileBoId, queryDate);

			// When the file has no historical versions, the date is skipped after logging and any
			// plan already on the duty info is left as it is.
			if (CollectionUtils.isEmpty(hisPlanDys)) {
				continue;
			}

			DynamicObject matchPlan = null;

			//方案档案
			for (DynamicObject attFileFilePlanDy : attFileFilePlanDys) {
				//时间是否在方案档案中
				if (WTCDateUtils.betweenDay(queryDate, attFileFilePlanDy.getDate("startdate"), attFileFilePlanDy.getDate("enddate"))) {

					//从方案档案中找到当前方案
					long attPlanBoId = attFileFilePlanDy.getLong(WTCStringUtils.joinStr(attFileScheduleEnum.getKey(), ".", "id"));
					//从排班版本或方案版本取到符合时间的最新版本
					DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(attPlanBoId, queryDate, hisPlanDys);
					// The plan has no version valid on this day, so the next assignment row is
					// tried.
					if (seqHisDyByDate == null) {
						continue;
					}

					LOG.info("UnifyEntryDutyPlanService.setHisPlanToDutyInfo> 获取历史版本的方案pkId = {}", seqHisDyByDate.getPkValue());
					// A version is accepted only when its boid equals the plan id taken from the
					// assignment row.
					if (attPlanBoId == HistoryEntityUtils.getDynamicObjectFieldId(seqHisDyByDate, "boid")) {
						matchPlan = seqHisDyByDate;
					}
				}
			}

			// With no match, the duty info is not reset to null; an earlier plan value survives.
			if (matchPlan != null) {
				billDutyDateCheckInfo.setMatchPlanDy(matchPlan);
			}
		}
	}



}
