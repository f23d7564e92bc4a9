/*
 * Works out, for every att file in the bill context, which types the bill may declare, limited by
 * the rules the rule-matching step stored per att file version; it is the step tagged
 * matchAllType. For OT bills, the calculation entries of those rules become condition-match dtos,
 * one per version start and end date, across all files, and are matched together before the
 * per-file loop. Other bill types go through an expression bundle that carries the limit-condition
 * extension plugin instead. The resulting type list is stored on each bill result and returned by
 * att file boid through getResult.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillNoDateLimitDto;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyAttFileTypeService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    private static final Log LOG = LogFactory.getLog(UnifyAttFileTypeService.class);

    public UnifyAttFileTypeService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        //限定条件表达式的扩展插件
        WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy = WTCPluginProxyFactory
                .create(OnLimitConditionExpPlugin.class,
                        "kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin");
        // The bundle carries the bill enum's name and the extension proxy, and only the non-OT
        // branch below passes it on.
        LimitConditionExpBundle limitBundle = new LimitConditionExpBundle(String.valueOf(getOperator().getUnifyBillEnum()), pluginProxy, null);
        // Starts as an empty list so the non-OT path still passes a non-null value. For OT bills,
        // conditions from all bill results are gathered first and matched in a single batch call.
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(0);
        if (getBillInfoContext().getBillType() == UnifyBillEnum.OT) {
            List<RuleConditionBillNoDateLimitDto> noDateLimitDtos = collectAllMatchData();
            ruleConditionRetrievals = RuleConditionBillMatchService.billLimitMatchForType(noDateLimitDtos);
        }
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            // A fresh list per bill result is handed to the helper and then stored as that file's
            // type list, so whatever the helper adds becomes the result.
            List<DynamicObject> allTypeInAttFile = new ArrayList<>(16);
            List<DynamicObject> allAttFileVersion = billServiceResult.getAllAttFileVersion();
            Map<Long, List<DynamicObject>> allRuleInAttFile = billServiceResult.getRuleInAttFileVersionGroup();
            if (LOG.isInfoEnabled()) {
                if (!CollectionUtils.isEmpty(allRuleInAttFile)) {
                    LOG.info("UnifyAttFileTypeService_allRuleInAttFile allRuleInAttFile.size = {}", allRuleInAttFile.size());
                } else {
                    LOG.info("UnifyAttFileTypeService_allRuleInAttFile allRuleInAttFile is empty");
                }

                if (!CollectionUtils.isEmpty(allAttFileVersion)) {
                    LOG.info("UnifyAttFileTypeService_allRuleInAttFile allAttFileVersion.size = {}", allAttFileVersion.size());
                } else {
                    LOG.info("UnifyAttFileTypeService_allRuleInAttFile allAttFileVersion is empty");
                }
            }

            // 按规则限制可申报的类型
            if (getBillInfoContext().getBillType() == UnifyBillEnum.OT) {
                UnifyBillCommonHelper.limitScopeTypesGroupByAttfileBoNew(allTypeInAttFile, allAttFileVersion,
                        allRuleInAttFile, getOperator().getUnifyBillEnum(), ruleConditionRetrievals);
            } else {
                UnifyBillCommonHelper.limitScopeTypesGroupByAttfileBo(allTypeInAttFile, allAttFileVersion,
                        allRuleInAttFile, getOperator().getUnifyBillEnum(), limitBundle);
            }
            billServiceResult.setAllTypeInAttFile(allTypeInAttFile);
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyAttFileTypeService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd,
                (costEnd - costStart));

    }

    /**
     * 收集所有档案版本下规则计算条目的限定条件匹配数据
     */
    private List<RuleConditionBillNoDateLimitDto> collectAllMatchData() {
        List<RuleConditionBillNoDateLimitDto> noDateLimitDtos = new ArrayList<>(16);
        for (UnifyBillResult billServiceResult : this.getBillInfoContext().getBillResult()) {
            List<DynamicObject> allAttFileVersion = billServiceResult.getAllAttFileVersion();
            Map<Long, java.util.List<DynamicObject>> allRuleInAttFile = billServiceResult.getRuleInAttFileVersionGroup();
            // Files lacking either versions or grouped rules contribute no match data, so the
            // returned list may be empty.
            if (WTCCollections.isEmpty(allAttFileVersion) || WTCCollections.isEmpty(allRuleInAttFile)) {
                continue;
            }
            for (DynamicObject attFileVersionDy : allAttFileVersion) {
                this.buildCalRuleEntryDtos(attFileVersionDy, billServiceResult, noDateLimitDtos);

            }
        }
        return noDateLimitDtos;
    }

    private void buildCalRuleEntryDtos(DynamicObject attFileVersionDy, UnifyBillResult billServiceResult,
            List<RuleConditionBillNoDateLimitDto> noDateLimitDtos) {
        // The version id is the key into the per-version rule map. A version without a rule list,
        // or a missing bill enum, adds nothing.
        long attFileVid = attFileVersionDy.getLong("id");
        Map<Long, List<DynamicObject>> allRuleInAttFile = billServiceResult.getRuleInAttFileVersionGroup();
        List<DynamicObject> ruleInAttFileList = allRuleInAttFile.get(attFileVid);
        UnifyBillEnum unifyBillEnum = this.getOperator().getUnifyBillEnum();
        if (WTCCollections.isEmpty(ruleInAttFileList) || unifyBillEnum == null) {
            return;
        }
        DynamicObject billDy = billServiceResult.getBillDy();
        // Non-OT bills keep the default entry key, while OT bills pick between two entry keys by
        // apply type.
        String entryKey = "entryentity";
        if (UnifyBillEnum.OT == unifyBillEnum) {
            entryKey = getOtApplyEntryKey(billDy);
        }
        // bsed and bsled bound the version. Each cal entry row of each rule yields a dto for the
        // start date, plus one for the end date when the dates differ. E.g. two rules of three
        // rows each give twelve dtos with distinct dates, or six with equal dates.
        Date vStartDate = attFileVersionDy.getDate("bsed");
        Date vEndDate = attFileVersionDy.getDate("bsled");
        for (DynamicObject ruleInAttFile : ruleInAttFileList) {
            DynamicObjectCollection entryEntity = ruleInAttFile
                    .getDynamicObjectCollection(unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry());
            for (DynamicObject entryRow : entryEntity) {
                // 档案版本开始日期与结束日期各生成一条匹配数据
                RuleConditionBillNoDateLimitDto noDateLimitDtoStart = this
                        .buildCalRuleEntryOneDto(attFileVersionDy, unifyBillEnum, vStartDate, billDy, entryKey,
                                entryRow);
                if (noDateLimitDtoStart != null) {
                    noDateLimitDtos.add(noDateLimitDtoStart);
                }
                // When the start is null only the start call runs, and that dto falls back to
                // today. A null end with a non-null start still yields an end dto, also dated
                // today.
                if (vStartDate != null && !vStartDate.equals(vEndDate)) {
                    RuleConditionBillNoDateLimitDto noDateLimitDtoEnd = this
                            .buildCalRuleEntryOneDto(attFileVersionDy, unifyBillEnum, vEndDate, billDy, entryKey,
                                    entryRow);
                    if (noDateLimitDtoEnd != null) {
                        noDateLimitDtos.add(noDateLimitDtoEnd);
                    }
                }
            }
        }
    }

    private RuleConditionBillNoDateLimitDto buildCalRuleEntryOneDto(DynamicObject attFileVersionDy,
            UnifyBillEnum unifyBillEnum,
            Date dutyDate,
            DynamicObject billDy,
            String entryKey,
            DynamicObject calEntryRow) {
        // A row whose calculation condition text is empty returns null, and the caller skips it.
        long attFileVid = attFileVersionDy.getLong("id");
        long attPersonId = attFileVersionDy.getLong("attperson");
        String calCulDes = calEntryRow.getString(
                unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getCalCulDes());
        if (HRStringUtils.isEmpty(calCulDes)) {
            return null;
        }
        RuleConditionBillNoDateLimitDto noDateLimitDto = new RuleConditionBillNoDateLimitDto();
        noDateLimitDto.setCondition(calCulDes);
        noDateLimitDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(calCulDes));
        noDateLimitDto.setAttFileVId(attFileVid);
        noDateLimitDto.setAttFileV(attFileVersionDy);
        noDateLimitDto.setAttPersonId(attPersonId);
        // The dimension key joins version id and cal entry row id with an underscore; e.g. version
        // 100 and row 7 give 100_7. The start and end dtos of one row therefore share a key.
        noDateLimitDto.setDimensionKey(attFileVid + "_" + calEntryRow.get("id"));
        noDateLimitDto.setBillBusType(unifyBillEnum.name());
        noDateLimitDto.setBillDy(billDy);
        noDateLimitDto.setEntryKey(entryKey);
        noDateLimitDto.setIndex(0);
        // A missing duty date falls back to today, so every dto carries a date.
        if (dutyDate == null) {
            noDateLimitDto.setDutyDate(WTCDateUtils.toDate(LocalDate.now()));
        } else {
            noDateLimitDto.setDutyDate(dutyDate);
        }
        return noDateLimitDto;
    }

    /**
     * Returns sdentry only when the bill has an otapplytype property equal to the text 1. A null
     * bill, a bill without that property, or any other value gets scentry.
     */
    private String getOtApplyEntryKey(DynamicObject billDy) {
        String entryKey = "scentry";
        if (billDy != null && billDy.containsProperty("otapplytype")) {
            String otapplytype = billDy.getString("otapplytype");
            if ("1".equals(otapplytype)) {
                entryKey = "sdentry";
            }
        }
        return entryKey;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAllType;
    }

    /**
     * Returns the type list of the first bill result whose att file boid matches, or an empty list
     * when none does.
     */
    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if(attFileBoId == billResult.getAttFileBoId()){
                return billResult.getAllTypeInAttFile();
            }
        }
        return Collections.emptyList();
    }
}
