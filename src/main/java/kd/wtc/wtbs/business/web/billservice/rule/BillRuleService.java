/*
 * Works out, for each BillDutyDateRuleInfo (an attendance file on a query date), which rule
 * version applies and which of that rule's entry rows pass their limit conditions, and writes the
 * results back onto the same info objects. The public fill methods can first refresh the
 * attendance file versions, then resolve a rule BO through the plan's rule engine or the plan's
 * fixed rule reference and load the rule version valid on the query date. After that they filter
 * the rule's entry rows, either in one batch call to the limit scope service or through
 * RuleConditionRetrieval matching against bill data. All state travels on the BillDutyDateRuleInfo
 * objects, so rule resolution must run before entry filtering, which reads getRuleDy and
 * getAttFileVersionDy.
 */
package kd.wtc.wtbs.business.web.billservice.rule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 单据共用的规则获取方法
 *
 */
public class BillRuleService {
	private static final Log LOG = LogFactory.getLog(BillRuleService.class);

	/**
	 * Shared instance is fetched from the application context when the class loads, and
	 * getInstance hands out that same object.
	 */
	private static final BillRuleService INS = WTCAppContextHelper.getBean(BillRuleService.class);

	public static BillRuleService getInstance() {
		return INS;
	}

    /**
     * 扩充列表，同时扩充对应fieldKey的Rule
     *
     * @param billDutyDateRuleInfos 相关信息
     * @param planSceneEnum         场景枚举
     * @param fieldKey              字段
     * @param needReFillQueryAttFile 根据日期等信息重新获取人员任职信息，如果没有变化，可以不用处理。
     *                              一般外层调用循环中处理此类信息时，可以直接填充循环内对象的任职信息，可以不用处理。
     *
     */
    @Deprecated
    public void fillRuleCalByAttFileAndDate(List<BillDutyDateRuleInfo> billDutyDateRuleInfos,
                                            PlanSceneEnum planSceneEnum,
                                            BillRuleField fieldKey, boolean needReFillQueryAttFile) {
        // A null or empty list returns at once, and no info object is touched.
        if (WTCCollections.isEmpty(billDutyDateRuleInfos)) {
            return;
        }
        // fieldKey supplies every entity and key name used below, so a null one is rejected with a
        // business exception rather than failing later.
        if (fieldKey == null) {
            throw new KDBizException(ResManager.loadKDString("BillRuleField不可为空。", "BillRuleService_0", "wtc-wtbs-business"));
        }
        String ruleInPlan = fieldKey.getRuleInPlan();
        String ruleEntityName = fieldKey.getRuleEntityName();
        String ruleCalEntryKeyName = fieldKey.getRuleCalEntryKeyName();
        String limitJsonKeyName = fieldKey.getLimitJsonKeyName();
        String typeKeyName = fieldKey.getTypeKeyName();

        // Refreshing here means fillRuleDy is then called with false, so the attendance file is
        // not queried twice; fillRuleDy needs the current BO and version objects that fillAttFile
        // sets.
        if (needReFillQueryAttFile) {
            fillAttFile(billDutyDateRuleInfos);
        }

        // 获取规则版本
        fillRuleDy(billDutyDateRuleInfos, planSceneEnum, ruleInPlan, ruleEntityName, false);

        // 获取子单元
        fillRuleCalList(billDutyDateRuleInfos, ruleCalEntryKeyName, limitJsonKeyName, typeKeyName);
    }

	/**
	 * 扩充列表，同时扩充对应fieldKey的Rule
	 * @param billDutyDateRuleInfos 相关信息
	 * @param planSceneEnum 场景枚举
	 * @param fieldKey  字段
	 * @param needReFillQueryAttFile 根据日期等信息重新获取人员任职信息，如果没有变化，可以不用处理。
	 * 									一般外层调用循环中处理此类信息时，可以直接填充循环内对象的任职信息，可以不用处理。
	 */
	public void fillRuleCalByRetrieval(List<BillDutyDateRuleInfo> billDutyDateRuleInfos,
									   PlanSceneEnum planSceneEnum,
									   BillRuleField fieldKey, boolean needReFillQueryAttFile) {
		// Same guards as the deprecated variant; the difference is that entry rows are then
		// filtered through condition retrieval with the bill's own data instead of the limit scope
		// service.
		if (WTCCollections.isEmpty(billDutyDateRuleInfos)) {
			return;
		}
		if (fieldKey == null) {
			throw new KDBizException(ResManager.loadKDString("BillRuleField不可为空。", "BillRuleService_0", "wtc-wtbs-business"));
		}
		String ruleInPlan = fieldKey.getRuleInPlan();
		String ruleEntityName = fieldKey.getRuleEntityName();

		// The refresh runs before rule resolution because fillRuleDy reads the current BO and the
		// dated version from each info.
		if (needReFillQueryAttFile) {
			fillAttFile(billDutyDateRuleInfos);
		}

		// 获取规则版本
		fillRuleDy(billDutyDateRuleInfos, planSceneEnum, ruleInPlan, ruleEntityName, false);

		// 获取子单元
		fillRuleCalListByRe(billDutyDateRuleInfos, fieldKey);
	}


	/**
	 * 填充人员关系信息(人员关系BO、人员关系Version）
	 * @param billDutyDateRuleInfos 单据日期规则集合
	 */
	private void fillAttFile(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
		if (WTCCollections.isEmpty(billDutyDateRuleInfos)){
			return;
		}
		// Distinct BO ids let all versions for every info be loaded in one call.
		Set<Long> attFileBoIds = billDutyDateRuleInfos.stream().map(BillDutyDateRuleInfo::getAttFileBoId).collect(Collectors.toSet());
		BillAttFileService attFileService = new BillAttFileService();
		Map<Long, List<DynamicObject>> attFileBoIdAndAttFileDys = attFileService.getAllAttFileVersion(attFileBoIds);

		// <人员关系BO主键，人员关系历史版本>
		Map<Long, List<DynamicObject>> attFileBoIdAndAttFileVersionDys = Maps.newHashMapWithExpectedSize(
				attFileBoIdAndAttFileDys.size());
		// <人员关系BO主键，人员关系当前版本>
		Map<Long, DynamicObject> attFileBoIdAndAttFileBoDys = Maps.newHashMapWithExpectedSize(
				attFileBoIdAndAttFileDys.size());
		// Each BO's versions are split into the one flagged iscurrentversion and the remaining
		// history; if several are flagged current, the last one put wins.
		for (Map.Entry<Long, List<DynamicObject>> attFileAndDy : attFileBoIdAndAttFileDys.entrySet()) {
			Long attFileBoId = attFileAndDy.getKey();
			// The list is created before the empty check, so every returned BO id gets a key even
			// when it has no versions.
			List<DynamicObject> hisVersionList = attFileBoIdAndAttFileVersionDys.computeIfAbsent(attFileBoId,
					k -> new ArrayList<>());
			if (WTCCollections.isEmpty(attFileAndDy.getValue())){
				continue;
			}
			for (DynamicObject dynamicObject : attFileAndDy.getValue()) {
				if (dynamicObject.getBoolean("iscurrentversion")) {
					attFileBoIdAndAttFileBoDys.put(attFileBoId, dynamicObject);
				} else {
					hisVersionList.add(dynamicObject);
				}
			}
		}

		// Each info gets the historical version effective on its own query date, so two infos with
		// the same BO but different dates can hold different versions.
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			Date queryDate = billDutyDateRuleInfo.getQueryDate();
			long attFileBoId = billDutyDateRuleInfo.getAttFileBoId();
			List<DynamicObject> attFileVersions = attFileBoIdAndAttFileVersionDys.get(attFileBoId);
			// An info whose BO has no non-current version is skipped and keeps whatever version
			// and current BO it already held.
			if (WTCCollections.isEmpty(attFileVersions)){
				continue;
			}
			BillAttFileService billAttFileService = new BillAttFileService();
			billDutyDateRuleInfo.setAttFileVersionDy(billAttFileService
					.getAttFileVersionByDate(attFileVersions, queryDate));
			// The current BO can be null here when no version of that BO is flagged current.
			billDutyDateRuleInfo.setCurrentAttFileBoDy(attFileBoIdAndAttFileBoDys.get(attFileBoId));
		}
	}

	/**
	 * 填充子单元
	 * @param billDutyDateRuleInfos
	 */
	private void fillRuleCalList(List<BillDutyDateRuleInfo> billDutyDateRuleInfos,
										String ruleCalEntryKeyName,
										String limitJsonKeyName,
										String typeKeName) {

		// All entry candidates from every info go into one list so the limit scope service is
		// called once for the whole batch.
		List<MatchRuleCal> matchRuleCalLists = new ArrayList<>(10);
		Map<BillDutyDateRuleInfo,
				List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap = new HashMap<>(16);
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			List<MatchRuleCal> matchRuleCal = getMatchRuleCal(billDutyDateRuleInfo, ruleCalEntryKeyName,
					limitJsonKeyName, typeKeName);
			matchRuleCalLists.addAll(matchRuleCal);
			ruleCalIdAndMatchRuleCalMap.put(billDutyDateRuleInfo, matchRuleCal);
		}

		// 批量处理条件限制范围
		IAttfileLimitScopeService service = new AttfileLimitScopeServiceImpl();
		// The returned map is keyed by the MatchRuleCal objects themselves, which are looked up
		// again per info below.
		Map<MatchRuleCal, Boolean> matchRuleCalBooleanMap = service.matchRuleCal(matchRuleCalLists);
		// 筛选数据
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(billDutyDateRuleInfo);
			// No file version, no rule or no entry rows all end up here with an empty rule list.
			if (CollectionUtils.isEmpty(matchRuleCals)) {
				billDutyDateRuleInfo.setRuleCalList(Collections.emptyList());
				continue;
			}
			List<MatchRuleCal> matchResult = ruleCalIdAndMatchRuleCalMap.get(billDutyDateRuleInfo);
			List<DynamicObject> passRuleCalResult = new ArrayList<>(10);
			// Kept rows stay in the rule's entry order; only those whose match flag is true are
			// kept.
			for (MatchRuleCal matchRuleCal : matchResult) {
				if (matchRuleCalBooleanMap.get(matchRuleCal)) {
					passRuleCalResult.add(matchRuleCal.getMatchRuleCalDy());
				}
			}
			billDutyDateRuleInfo.setRuleCalList(passRuleCalResult);
		}
	}

	/**
	 * 获取子单元列表（匹配限制对象)
	 * @param billDutyDateRuleInfos
	 */
	private void fillRuleCalListByRe(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, BillRuleField ruleField) {

		// LinkedHashMap keeps the input order of infos, so retrievals are built in that order.
		Map<BillDutyDateRuleInfo, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap = new LinkedHashMap<>(16);
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			List<MatchRuleCal> matchRuleCal = getMatchRuleCal(billDutyDateRuleInfo, ruleField.getRuleCalEntryKeyName(),
					ruleField.getLimitJsonKeyName(), ruleField.getTypeKeyName());
			ruleCalIdAndMatchRuleCalMap.put(billDutyDateRuleInfo, matchRuleCal);
		}
		// 参数2：数据列表
		Set<Long> attPersonIds = new HashSet<>(16);
		// 参数1：匹配结果
		List<RuleConditionRetrieval> retrievalList = new ArrayList<>(10);

		// <MathRuleCal,RuleConditionRetrieval>
		Map<MatchRuleCal,RuleConditionRetrieval> matchResultMap = new HashMap<>(16);
		for (Map.Entry<BillDutyDateRuleInfo, List<MatchRuleCal>> billDutyDateRuleInfoListEntry : ruleCalIdAndMatchRuleCalMap.entrySet()) {
			List<MatchRuleCal> matchRuleCals = billDutyDateRuleInfoListEntry.getValue();
			BillDutyDateRuleInfo billDutyDateRuleInfo = billDutyDateRuleInfoListEntry.getKey();
			if (matchRuleCals == null || matchRuleCals.isEmpty()) {
				continue;
			}
			for (MatchRuleCal matchRuleCal : matchRuleCals) {
				// One retrieval is built per entry row, and it carries that row's conditions and
				// the bill context.
				RuleConditionRetrieval billRetrieval = new RuleConditionRetrieval();
				AccessDto accessDto = (AccessDto) matchRuleCal.getAccessDto();
				// A row without any conditions has matching switched off, so its outcome is
				// whatever match result the retrieval already holds.
				if (accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
					// 是否需要检索匹配条件数据
					billRetrieval.setAccessDto(accessDto);
				} else {
					// 不需要进行条件匹配
					billRetrieval.setNeedExecuteMatch(false);
				}

				// 匹配维度
				billRetrieval.setDimensionKey(matchRuleCal.getDimensionKey());
				// 判断类型
				boolean typeEquals = matchRuleCal.getNeedMatchTypeId() == null
						|| matchRuleCal.getNeedMatchTypeId() == 0L
						|| HRObjectUtils.equals(matchRuleCal.getRuleCalTypeId(), matchRuleCal.getNeedMatchTypeId());
				// A null or zero needed type accepts any row; for example, needed type 5 against a
				// row typed 7 fails here, with matching off and result false.
				if (!typeEquals) {
					billRetrieval.setMatchResult(false);
					billRetrieval.setNeedExecuteMatch(false);
				}
				// Bill data, entry key and index are attached only while the row still needs
				// matching.
				if (billRetrieval.isNeedExecuteMatch()) {
					// 单据数据
					billRetrieval.setBillDy(billDutyDateRuleInfo.getBillDy());
					billRetrieval.setEntryKey(billDutyDateRuleInfo.getEntryKey());
					billRetrieval.setIndex(billDutyDateRuleInfo.getEntryIndex());

					DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
					// Without a file version there is nobody to match against, so the row fails
					// outright.
					if (attFileVersionDy != null) {
						setAttFilePersonInfo(attFileVersionDy, billRetrieval);
					} else {
						billRetrieval.setNeedExecuteMatch(false);
						billRetrieval.setMatchResult(false);
					}
					// 汇总匹配本次年龄和司龄数据
					collectQueryAgePersonIds(attPersonIds, billRetrieval);
					// 匹配日期
					Date dutyDate = billDutyDateRuleInfo.getQueryDate();
					// Conditions are evaluated as of the info's query date.
					billRetrieval.setOwnDate(dutyDate);
					billRetrieval.setBillBusType(ruleField.getBillType());
				}
				// Every row is recorded, including those that skip matching, so the result map
				// covers all rows.
				matchResultMap.put(matchRuleCal, billRetrieval);
				retrievalList.add(billRetrieval);
			}
		}

		// 如果匹配数据里有数据，再查询数据
		boolean needMatch = retrievalList.stream().anyMatch(RuleConditionRetrieval::isNeedExecuteMatch);
		// The extra queries in matchRetrieval run only when at least one row still needs real
		// matching.
		if (needMatch) {
			matchRetrieval(billDutyDateRuleInfos, attPersonIds, retrievalList);
		}

		// Reduces each retrieval to its final match flag, read after matchRetrieval has updated
		// it.
		Map<MatchRuleCal,Boolean> matchRuleCalBooleanMap = Maps.newHashMapWithExpectedSize(matchResultMap.size());
		for (Map.Entry<MatchRuleCal, RuleConditionRetrieval> entry : matchResultMap.entrySet()) {
			matchRuleCalBooleanMap.put(entry.getKey(), entry.getValue().isMatchResult());
		}

		// 筛选数据
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(billDutyDateRuleInfo);
			if (CollectionUtils.isEmpty(matchRuleCals)) {
				// A fresh mutable empty list is set, unlike the deprecated path, which sets an
				// immutable one.
				billDutyDateRuleInfo.setRuleCalList(new ArrayList<>(0));
				continue;
			}
			List<DynamicObject> passRuleCalResult = new ArrayList<>(10);
			for (MatchRuleCal matchRuleCal : matchRuleCals) {
				Boolean isMatch = matchRuleCalBooleanMap.get(matchRuleCal);
				// Boolean.TRUE.equals treats a missing flag as not matched.
				if (Boolean.TRUE.equals(isMatch)) {
					passRuleCalResult.add(matchRuleCal.getMatchRuleCalDy());
				}
			}
			billDutyDateRuleInfo.setRuleCalList(passRuleCalResult);
		}
	}

	/**
	 * 查询匹配
	 * @param billDutyDateRuleInfos
	 * @param attPersonIds
	 * @param retrievalList
	 */
	private void matchRetrieval(List<BillDutyDateRuleInfo> billDutyDateRuleInfos, Set<Long> attPersonIds,
								List<RuleConditionRetrieval> retrievalList) {
		// 获取人员关系
		Set<Long> fileVidSet = billDutyDateRuleInfos.stream()
				.map(BillDutyDateRuleInfo::getAttFileVersionDy)
				.filter(Objects::nonNull)
				.map(dy -> dy.getLong("id"))
				.collect(Collectors.toSet());
		// File versions are reloaded by the ids the infos hold, one query for all of them.
		Map<Long, DynamicObject> attFileDyMap = RuleConditionBillMatchService.getAttFileByIds(fileVidSet);

		for (RuleConditionRetrieval billRetrieval : retrievalList) {
			// Retrievals that never got a file version have already failed or skipped matching.
			if (billRetrieval.getAttFileV() == null) {
				continue;
			}
			long fileVid = billRetrieval.getAttFileV().getLong("id");
			DynamicObject fileVDy = attFileDyMap.get(fileVid);
			// A version id that is not found on reload fails the row instead of matching stale
			// data.
			if (fileVDy == null) {
				billRetrieval.setNeedExecuteMatch(false);
				billRetrieval.setMatchResult(false);
			} else {
				// The reloaded object replaces the one copied from the info before matching uses
				// it.
				billRetrieval.setAttFileV(fileVDy);
			}
		}

		// The filter runs after the reload because the reload can switch matching off for some
		// rows.
		List<RuleConditionRetrieval> matchList = retrievalList.stream()
				.filter(RuleConditionRetrieval::isNeedExecuteMatch)
				.collect(Collectors.toList());

		if (!matchList.isEmpty()) {
			// Standard data is filled with the collected person ids before the match starts on the
			// same list.
			RuleConditionBillMatchService.fillStandardRetrieval(matchList, attPersonIds);
			RuleConditionBillMatchService.beginRetrievalMatch(matchList);
		}
	}

	/**
	 * 设置人员关系信息
	 * @param attFile
	 * @param retrieval
	 */
	private void setAttFilePersonInfo(DynamicObject attFile, RuleConditionRetrieval retrieval) {
		if (attFile == null || retrieval == null) {
			return;
		}
		// Ids are copied from the version: the attendance person base-data id, the version id, its
		// boid, and the person, employee and depemp ids.
		long attPersonId = WTCDynamicObjectUtils.getBaseDataId(attFile, "attperson");
		retrieval.setAttFileVId(attFile.getLong("id"));
		retrieval.setAttPersonId(attPersonId);
		retrieval.setAttFileBoId(attFile.getLong("boid"));
		retrieval.setPersonId(attFile.getLong("person.id"));
		retrieval.setEmployeeId(attFile.getLong("employee.id"));
		retrieval.setDempempId(attFile.getLong("depemp.id"));
		retrieval.setAttFileV(attFile);
	}

	/**
	 * 汇总 检索条件或匹配对象 中和执勤年龄以及执勤司龄存在的人员id 用来查询 本次年龄和司龄
	 * @param attPersonIds
	 * @param billRetrieval
	 */
	private void collectQueryAgePersonIds(Set<Long> attPersonIds, RuleConditionRetrieval billRetrieval) {
		// Only rows that still match and carry conditions contribute ids.
		boolean needExecuteMatch = billRetrieval.isNeedExecuteMatch();
		AccessDto accessDto = billRetrieval.getAccessDto();
		if (needExecuteMatch && accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
			for (ConditionDto conditionDto : accessDto.getConditionList()) {
				String param = conditionDto.getParam();
				// The check is a substring test on the condition param; for example, a param
				// containing "entrydate" adds the row's person id.
				if (HRStringUtils.isNotEmpty(param) && (param.contains("age") || param.contains("entrydate") || param
						.contains("regulardate") || param.contains("joblevel")
						|| param.contains("jobgrade"))) {
					// The value added is getPersonId, not the attendance person id; the set
					// removes repeats across rows.
					attPersonIds.add(billRetrieval.getPersonId());
				}
			}
		}
	}

	/**
	 * 构建规则中子单元的匹配对象列表
	 * @param billDutyDateRuleInfo
	 * @param ruleCalEntryKeyName
	 * @param limitJsonKeyName
	 * @param typeKeName
	 * @return
	 */
	private List<MatchRuleCal> getMatchRuleCal(BillDutyDateRuleInfo billDutyDateRuleInfo, String ruleCalEntryKeyName,
											   String limitJsonKeyName, String typeKeName) {
		// One MatchRuleCal is built per entry row of the rule, and each one shares the info's file
		// version.
		List<MatchRuleCal> result = new ArrayList<>(10);
		DynamicObject attFileVersion = billDutyDateRuleInfo.getAttFileVersionDy();
		// Without a file version or a rule there are no candidates, and an immutable empty list is
		// returned.
		if (attFileVersion == null) {
			return Collections.emptyList();
		}
		DynamicObject matchRuleDy = billDutyDateRuleInfo.getRuleDy();
		if (matchRuleDy == null) {
			return Collections.emptyList();
		}
		// The entry collection named by ruleCalEntryKeyName is read from the resolved rule
		// version.
		DynamicObjectCollection entries = matchRuleDy.getDynamicObjectCollection(ruleCalEntryKeyName);
		for (DynamicObject entry : entries) {
			MatchRuleCal matchRuleCal = new MatchRuleCal();
			matchRuleCal.setAttFileVersionDy(attFileVersion);
			String calCulDes = entry.getString(limitJsonKeyName);
			matchRuleCal.setCalCulDes(calCulDes);
			// The row's limit JSON text is kept and is also parsed into the AccessDto whose
			// condition list drives matching.
			matchRuleCal.setAccessDto(ConditionValidateService.getRuleConditionInfo(calCulDes));
			matchRuleCal.setMatchRuleCalDy(entry);
			// The needed type comes from the info, while the row's own type is set only when
			// typeKeName is given and the row has a type object.
			matchRuleCal.setNeedMatchTypeId(billDutyDateRuleInfo.getTypeId());
			if (HRStringUtils.isNotEmpty(typeKeName)) {
				DynamicObject typeDy = entry.getDynamicObject(typeKeName);
				if (typeDy != null) {
					matchRuleCal.setRuleCalTypeId(typeDy.getLong("id"));
				}
			}
			result.add(matchRuleCal);
		}
		return result;
	}


	/**
	 * 扩充rule
	 * @param billDutyDateRuleInfos
	 * @param planSceneEnum
	 * @param ruleInPlan
	 * @param ruleEntityName
	 * @param needReFillQueryAttFile 根据日期等信息重新获取人员任职信息，如果没有变化，可以不用处理。
	 * 							    一般外层调用循环中处理此类信息时，可以直接填充循环内对象的任职信息，可以不用处理。
	 */
	public void fillRuleDy(List<BillDutyDateRuleInfo> billDutyDateRuleInfos,
								  PlanSceneEnum planSceneEnum,
								  String ruleInPlan,
								  String ruleEntityName,
								  boolean needReFillQueryAttFile) {

		// True lets callers refresh file versions here; the public fill methods pass false because
		// they refresh first.
		if (needReFillQueryAttFile) {
			fillAttFile(billDutyDateRuleInfos);
		}

		// The three maps group engine inputs per attendance file BO: distinct versions, distinct
		// plans and distinct query dates.
		Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy = new HashMap<>(16);
		Map<Long, List<DynamicObject>> attFileBoIdAndPlan = new HashMap<>(16);
		Map<Long, List<LocalDate>> attFileBoIdAndQueryDates = new HashMap<>(16);

		Set<String> planIds = new HashSet<>(16);
		Set<String> attFileVersionIds = new HashSet<>(16);
		Set<String> date = new HashSet<>(16);
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			DynamicObject attFileBoDy = billDutyDateRuleInfo.getCurrentAttFileBoDy();
			// An info without a current BO supplies nothing to the rule engine.
			if (attFileBoDy == null) {
				continue;
			}
			long attFileBoId = attFileBoDy.getLong("id");
			List<DynamicObject> plans = attFileBoIdAndPlan.computeIfAbsent(attFileBoId, af -> new ArrayList<>(10));
			List<DynamicObject> attFileVersionDys = attFileBoIdAndVersionDy.computeIfAbsent(attFileBoId,
					af -> new ArrayList<>(10));
			List<LocalDate> queryDates = attFileBoIdAndQueryDates.computeIfAbsent(attFileBoId,
					af -> new ArrayList<>(10));

			// 人员关系版本
			DynamicObject attFileVersionDy = billDutyDateRuleInfo.getAttFileVersionDy();
			if (attFileVersionDy != null) {
				// Duplicates are removed by composite keys; BO 100 with version 7 gives "100_7",
				// so the same version is sent once per BO.
				boolean addSuccess = attFileVersionIds.add(attFileBoId + "_" + attFileVersionDy.getLong("id"));
				if (addSuccess) {
					attFileVersionDys.add(attFileVersionDy);
				}
			}
			// 方案
			DynamicObject planDy = billDutyDateRuleInfo.getPlanDy();
			if (planDy != null) {
				boolean addSuccess = planIds.add(attFileBoId + "_" + planDy.getLong("id"));
				if (addSuccess) {
					plans.add(planDy);
				}
			}
			// 日期
			if (billDutyDateRuleInfo.getQueryDate() != null) {
				// The date key uses the exact millisecond instant, so two different times on the
				// same day each add a LocalDate.
				boolean addSuccess = date.add(attFileBoId + "_" + billDutyDateRuleInfo.getQueryDate().getTime());
				if (addSuccess) {
					queryDates.add(WTCDateUtils.toLocalDate(billDutyDateRuleInfo.getQueryDate()));
				}
			}
		}
		// 求值 规则引擎
		List<PlanRuleEngineOutParam> ruleEngine = getRuleEngine(attFileBoIdAndPlan, attFileBoIdAndVersionDy,
				attFileBoIdAndQueryDates, planSceneEnum);

		// Only infos with a plan get a rule BO id; a result of null or 0 leaves that info out, so
		// its RuleDy is not reassigned.
		List<Long> planRuleBoIds = new ArrayList<>(10);
		Map<BillDutyDateRuleInfo, Long> paramAndRuleBoIdMap = new HashMap<>(16);
		for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
			DynamicObject planDy = billDutyDateRuleInfo.getPlanDy();
			if (planDy == null){
				continue;
			}
			// 获取Rule
			Long ruleBoId = getRuleBoIdByPlanDy(billDutyDateRuleInfo.getPlanDy(),
					WTCDateUtils.toLocalDate(billDutyDateRuleInfo.getQueryDate()),
					billDutyDateRuleInfo.getAttFileVersionDy(), ruleInPlan, ruleEngine);
			if (ruleBoId != null && ruleBoId != 0L) {
				planRuleBoIds.add(ruleBoId);
				paramAndRuleBoIdMap.put(billDutyDateRuleInfo, ruleBoId);
			}
		}

		//找到所有当前日期参数的任意规则版本
		Tuples.Tuple2<Date, Date> minAndMax = minAndMax(billDutyDateRuleInfos);
		// All historical versions of the found rule BOs between the earliest and latest query
		// dates are loaded in one query.
		DynamicObject[] rules = UnifyBillCommonHelper.getAllSeqHisDys(ruleEntityName,
				minAndMax.item1,
				minAndMax.item2,
				Sets.newHashSet(planRuleBoIds));
		// Versions are grouped by boid, so each info can look up only its own rule's versions.
		Map<Long, List<DynamicObject>> ruleIdAndDy = Arrays.stream(rules)
				.collect(Collectors.groupingBy(r -> r.getLong("boid")));
		for (Map.Entry<BillDutyDateRuleInfo, Long> infoAndRuleBoId : paramAndRuleBoIdMap.entrySet()) {
			Long ruleBoId = infoAndRuleBoId.getValue();
			BillDutyDateRuleInfo ruleInfo = infoAndRuleBoId.getKey();
			List<DynamicObject> ruleDys = ruleIdAndDy.get(ruleBoId);
			// A rule BO with no loaded versions still goes through getSeqHisDyByDate, with an
			// empty list.
			ruleDys = ruleDys == null ? Collections.emptyList() : ruleDys;
			DynamicObject ruleSeqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(ruleBoId,
					ruleInfo.getQueryDate(),
					ruleDys);
			ruleInfo.setRuleDy(ruleSeqHisDyByDate);
		}
	}


	/**
	 * 查找最小和最大日期
	 *
	 * @param billDutyDateRuleInfos
	 * @return
	 */
	private Tuples.Tuple2<Date, Date> minAndMax(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
		// The initial min is set to the latest possible end date and max to the earliest, so any
		// real query date replaces both; query dates of day 3 and day 10 give (day 3, day 10).
		Date min = WTCDateUtils.getDayStart(WTCDateUtils.getMaxEndDate());
		Date max = WTCDateUtils.getDayStart(WTCDateUtils.getMinEndDate());
		for (BillDutyDateRuleInfo ruleInfo : billDutyDateRuleInfos) {
			Date queryDate = ruleInfo.getQueryDate();
			// Infos without a query date are ignored; if none have one, the min greater than max
			// starting pair is returned unchanged.
			if (queryDate == null) {
				continue;
			}
			if (queryDate.before(min)) {
				min = queryDate;
			}
			if (queryDate.after(max)) {
				max = queryDate;
			}
		}
		return new Tuples.Tuple2<>(min, max);
	}

	/**
	 * 根据方案获取规则BO主键
	 *
	 * @param plan
	 * @param queryDate
	 * @param matchEngineAttFileDy
	 * @param ruleEntityName
	 * @param planRuleEngineOutParams
	 */
	private static Long getRuleBoIdByPlanDy(DynamicObject plan, LocalDate queryDate,
											DynamicObject matchEngineAttFileDy, String ruleEntityName,
											List<PlanRuleEngineOutParam> planRuleEngineOutParams) {
		// A null plan yields 0, which callers treat as no rule.
		if (plan == null) {
			return 0L;
		}

		// 获取匹配到的 规则引擎 组件 规则id （0L代表未匹配到）
		Tuple<Boolean, List<Long>> resultAndRuleBoIdSet = BillPlanService.getInstance()
				.matchEngineRuleBoId(plan, queryDate, matchEngineAttFileDy, planRuleEngineOutParams);
		// item1 true means the plan resolves this rule through its rule engine; an empty result
		// then means no match and yields 0.
		if (resultAndRuleBoIdSet.item1) {
			List<Long> ruleBoIds = resultAndRuleBoIdSet.item2;
			if (CollectionUtils.isEmpty(resultAndRuleBoIdSet.item2)){
				return 0L;
			}
			// Engine output naming more than one rule is rejected with a business exception, so a
			// rule is never picked among several.
			if (ruleBoIds.size() > 1){
				throw new KDBizException(ResManager.loadKDString("方案中的规则引擎仅可配置一条规则。",
						"UnifyBillCommonHelper_0", "wtc-wtbs-business"));
			}
			return ruleBoIds.get(0);
		} else {
			// Otherwise the plan's fixed reference is read as "<key>.id", where the key is the
			// ruleInPlan field passed in by fillRuleDy.
			return plan.getLong(ruleEntityName + "." + "id");
		}
	}

	/**
	 * Hands the per-BO plans, versions and dates, plus the scene, to a new BillPlanService, which
	 * evaluates the plans' rule engines for them.
	 */
	private List<PlanRuleEngineOutParam> getRuleEngine(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap,
													   Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy,
													   Map<Long, List<LocalDate>> queryDates,
													   PlanSceneEnum planSceneEnum) {
		BillPlanService service = new BillPlanService();
		return service.getRuleDyInEngine(attFileBoIdAndPlanDyMap, attFileBoIdAndVersionDy, queryDates, planSceneEnum);
	}
}
