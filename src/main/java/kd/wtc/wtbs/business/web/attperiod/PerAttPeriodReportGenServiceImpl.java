/*
 * Turns one attendance file, period and period entry into a PerAttPeriodReport, which is returned
 * as a PerAttPeriod. It fills the core ids and dates and a wide set of display fields used for
 * report grouping. Each optional nested property is probed with containsPros before it is read.
 * That check caches confirmed paths in a map shared by all calls on the same instance. Missing
 * name fields fall back to an empty string, while missing id fields are simply not set. checkDate
 * returns false and both date getters return null, so this generator carries no date range of its
 * own.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;

/**
 * 说明：考勤档案人员，主要属性
 */
public class PerAttPeriodReportGenServiceImpl implements IPerAttPeriodGenService {

    /**
     * Keyed only by the dotted path string, not by entity type. Once a path is confirmed for one
     * object, later calls with the same path skip the check for any object. A concurrent map lets
     * parallel generation calls share it.
     */
    private Map<String, Boolean> hasPeroMap = new ConcurrentHashMap<>(20);

    @Override
    public boolean checkDate() {
        return false;
    }

    @Override
    public Date getStartDate() {
        return null;
    }

    @Override
    public Date getEndDate() {
        return null;
    }

    /**
     * 没法做类型校验，所以每个setkey必须确定是否一致
     */
    @Override
    public PerAttPeriod genPerAttPeriod(PerAttPeriodGenParam perAttPeriodGenParam, Long id) {

        PerAttPeriodReport perAttPeriodReport = new PerAttPeriodReport();

        DynamicObject fileDy = perAttPeriodGenParam.getFileDy();
        DynamicObject periodDy = perAttPeriodGenParam.getPeriodDy();
        DynamicObject periodEntry = perAttPeriodGenParam.getPeriodEntry();

        // Read without a containsPros check, so the file object must expose attperson, id and
        // boid.
        long attPersonId = fileDy.getLong("attperson.id");
        //标识考勤期间是否被变更时间
        perAttPeriodReport.setChangeTime(perAttPeriodGenParam.isChangeTime());
        perAttPeriodReport.setFileId(fileDy.getLong("id"));
        perAttPeriodReport.setFileBoId(fileDy.getLong("boid"));
        perAttPeriodReport.setPersonId(attPersonId);

        // Holds the same value as the file id set above.
        perAttPeriodReport.setAttFileId(fileDy.getLong("id"));
        perAttPeriodReport.setFileStartDate(fileDy.getDate("startdate"));
        perAttPeriodReport.setFileEndDate(fileDy.getDate("enddate"));

        // 以下是报表分组等需要的字段
        if(containsPros(fileDy, "attperson.number")){
            perAttPeriodReport.setPersonNumber(fileDy.getString("attperson.number"));
        }else{
            perAttPeriodReport.setPersonNumber("");
        }
        if(containsPros(fileDy, "attperson.name")){
            perAttPeriodReport.setPersonName(fileDy.getString("attperson.name"));
        } else{
            perAttPeriodReport.setPersonName("");
        }
        if(containsPros(fileDy, "empgroup.name")){
            perAttPeriodReport.setEmpgroupName(fileDy.getString("empgroup.name"));
        } else{
            perAttPeriodReport.setEmpgroupName("");
        }
        if(containsPros(fileDy, "dependency.name")){
            perAttPeriodReport.setDependencyName(fileDy.getString("dependency.name"));
        } else{
            perAttPeriodReport.setDependencyName("");
        }
        if(containsPros(fileDy, "dependencytype.name")){
            perAttPeriodReport.setDependencytypeName(fileDy.getString("dependencytype.name"));
        } else{
            perAttPeriodReport.setDependencytypeName("");
        }
        if(containsPros(fileDy, "attperson.agreedlocation.name")){
            perAttPeriodReport.setAgreedlocationName(fileDy.getString("attperson.agreedlocation.name"));
        } else{
            perAttPeriodReport.setAgreedlocationName("");
        }
        if(containsPros(fileDy, "workplace.name")){
            perAttPeriodReport.setWorkplaceName(fileDy.getString("workplace.name"));
        } else{
            perAttPeriodReport.setWorkplaceName("");
        }
        if(containsPros(fileDy, "cmpemp.managingscope.name")){
            perAttPeriodReport.setManagingscopeName(fileDy.getString("cmpemp.managingscope.name"));
        } else{
            perAttPeriodReport.setManagingscopeName("");
        }
        if(containsPros(fileDy, "empposorgrel.company.name")){
            perAttPeriodReport.setCompanyName(fileDy.getString("empposorgrel.company.name"));
        } else{
            perAttPeriodReport.setCompanyName("");
        }
        // Id fields have no else branch, so when the path is absent the report keeps whatever
        // value it held before.
        if(containsPros(fileDy, "empposorgrel.company.id")){
            perAttPeriodReport.setCompanyId(fileDy.getLong("empposorgrel.company.id"));
        }
        if(containsPros(fileDy, "org.name")){
            perAttPeriodReport.setOrgName(fileDy.getString("org.name"));
        } else{
            perAttPeriodReport.setOrgName("");
        }
        if(containsPros(fileDy, "empposorgrel.adminorg.name")){
            perAttPeriodReport.setDepartmentName(fileDy.getString("empposorgrel.adminorg.name"));
        } else{
            perAttPeriodReport.setDepartmentName("");
        }
        if(containsPros(fileDy, "empposorgrel.adminorg.id")){
            perAttPeriodReport.setAdminOrgId(fileDy.getLong("empposorgrel.adminorg.id"));
        }
        if(containsPros(fileDy, "affiliateadminorg.name")){
            perAttPeriodReport.setAffiliateAdminOrg(fileDy.getString("affiliateadminorg.name"));
        } else{
            perAttPeriodReport.setAffiliateAdminOrg("");
        }
        if(containsPros(fileDy, "affiliateadminorg.id")){
            perAttPeriodReport.setAffiliateAdminOrgId(fileDy.getLong("affiliateadminorg.id"));
        }
        if(containsPros(fileDy, "empposorgrel.job.name")){
            perAttPeriodReport.setJobName(fileDy.getString("empposorgrel.job.name"));
        } else{
            perAttPeriodReport.setJobName("");
        }
        if(containsPros(fileDy, "empposorgrel.job.id")){
            perAttPeriodReport.setJobId(fileDy.getLong("empposorgrel.job.id"));
        }
        if(containsPros(fileDy, "empposorgrel.position.name")){
            perAttPeriodReport.setPositionName(fileDy.getString("empposorgrel.position.name"));
        } else{
            perAttPeriodReport.setPositionName("");
        }
        if(containsPros(fileDy, "empposorgrel.position.id")){
            perAttPeriodReport.setPositionId(fileDy.getLong("empposorgrel.position.id"));
        }

        //标识是否可能被考勤期间参数影响工作日有变化
        perAttPeriodReport.setMaybeCultByParam(perAttPeriodGenParam.isMaybeCultByParam());
        // Period and entry fields below are read directly without existence checks.
        perAttPeriodReport.setLoopType(periodDy.getString("looptype"));
        perAttPeriodReport.setPeriodName(periodDy.getString("name"));
        perAttPeriodReport.setPeriodId(periodDy.getLong("id"));
        perAttPeriodReport.setPeriodCreatTime(periodDy.getDate("createtime"));

        long attPeriodId = periodEntry.getLong("id");
        perAttPeriodReport.setAttPeriodStartDate(periodEntry.getDate("begindate"));
        perAttPeriodReport.setAttPeriodEndDate(periodEntry.getDate("enddate"));
        perAttPeriodReport.setAttPeriodId(attPeriodId);

        perAttPeriodReport.setPerAttBeginDate(perAttPeriodGenParam.getPerAttPeriodStartDate());
        perAttPeriodReport.setPerAttEndDate(perAttPeriodGenParam.getPerAttPeriodEndDate());
        perAttPeriodReport.setPerAttPeriodCode(periodEntry.getString("number"));
        perAttPeriodReport.setPerAttPeriodName(periodEntry.getString("name"));

        // Adding one makes the count include both ends of the range. A start and end on the same
        // day give 1, and a difference of 3 days gives 4.
        perAttPeriodReport.setDayNumber(HRDateTimeUtils.dateDiff("d", perAttPeriodGenParam.getPerAttPeriodStartDate(), perAttPeriodGenParam.getPerAttPeriodEndDate()) + 1);

        perAttPeriodReport.setMhsa(periodEntry.getLong("mhsa.id"));
        perAttPeriodReport.setMhsaName(periodEntry.getString("mhsa.name"));
        // Year and month are joined as given with a hyphen. Year Y and month M become "Y-M", with
        // no padding applied here.
        perAttPeriodReport.setAscriptionYearMonth(periodEntry.getString("ascriptionyear") + "-" + periodEntry.getString("ascriptionmonth"));
        // A null value from the parameter is replaced with the string "2". The same fallback is
        // used on the next line.
        perAttPeriodReport.setLastStoragePeriod(perAttPeriodGenParam.getLastStoragePeriod() == null ? "2" : perAttPeriodGenParam.getLastStoragePeriod());
        perAttPeriodReport.setEarliestNoStoragePeriod(perAttPeriodGenParam.getEarliestNoStoragePeriod() == null ? "2" : perAttPeriodGenParam.getEarliestNoStoragePeriod());

        // Uses the same composed id format as PerAttPeriodGenServiceImpl, so both generators
        // produce matching keys for the same person, entry and range.
        perAttPeriodReport.setId(attPersonId
                + "_" + attPeriodId
                + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodStartDate(), "yyyy-MM-dd")
                + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodEndDate(), "yyyy-MM-dd")
        );
        // The caller's id argument is stored separately from the composed string id.
        perAttPeriodReport.setPrimaryId(id);
        return perAttPeriodReport;
    }

    // 辅助多层属性是否存在
    private boolean containsPros(DynamicObject dy, String pro) {

        // 只缓存已确认存在的属性，不存在的每次重新判断
        if (hasPeroMap.get(pro) != null && Boolean.TRUE.equals(hasPeroMap.get(pro))) {
            // Only a cached TRUE reaches this return. A cached false, or no entry at all, falls
            // through to a fresh check.
            return hasPeroMap.get(pro);
        }

        boolean isContain = isContainsPros(dy, pro);
        // False results are stored too, but the guard above ignores them, so a missing path is
        // rechecked on every call.
        hasPeroMap.put(pro,isContain);
        return isContain;
    }

    /**
     * First tries the whole path as a key of this object's type. Otherwise it splits at the first
     * dot and descends into the referenced object, recursing through containsPros with the
     * remainder. For "empposorgrel.company.name", "empposorgrel" is checked and entered, then
     * "company.name", then "name". Because of this, suffixes such as "company.name" are also
     * cached under their own key.
     */
    private boolean isContainsPros(DynamicObject dy, String pro){
        DataEntityPropertyCollection propertyCollection = dy.getDataEntityType().getProperties();
        if(propertyCollection.containsKey(pro)){
            return true;
        }
        int index = pro.indexOf('.');
        // A path with no dot, or one that starts with a dot, is decided by a plain key lookup in
        // the else branch.
        if (index > 0) {
            String onePro = pro.substring(0,index);
            // The property must exist on the type and also hold a non-null object. An empty
            // reference therefore counts as a missing path.
            if (propertyCollection.containsKey(onePro) && dy.getDynamicObject(onePro) != null) {
                pro = pro.substring(index + 1);
                return this.containsPros(dy.getDynamicObject(onePro), pro);
            }
            return false;
        }else{
            return propertyCollection.containsKey(pro);
        }
    }
}
