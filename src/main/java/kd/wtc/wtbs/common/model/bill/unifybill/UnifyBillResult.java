/*
 * Holds the outcome for one bill: its id and attFileBoId, one UnifyBillEntryResult per entry, the
 * bill row and extra info. It also holds attFile-wide lookup lists of versions, versions with
 * permission, plans, rules and types, with plans and rules also grouped in maps with Long keys.
 * The constructor sets only the id, attFileBoId and entry list; everything else is null until its
 * setter runs.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillResult {

    private long billId;
    private long attFileBoId;
    private List<UnifyBillEntryResult> entryResultList;
    private DynamicObject billDy;
    private Object expandInfo;
    private List<DynamicObject> allAttFileVersion;
    /**
     * A separate list from allAttFileVersion; the two are set independently and nothing here
     * relates one to the other.
     */
    private List<DynamicObject> allAttFileVersionWithPerm;
    /**
     * Boxed, so null means the auth check result was never set, which is different from false.
     */
    private Boolean checkHaveAuth;
    private List<DynamicObject> allPlanInAttFile;
    /**
     * Stored exactly as given; this class neither builds the grouping nor checks it against
     * allPlanInAttFile.
     */
    private Map<Long, List<DynamicObject>> planInAttFileVersionGroup;
    private List<DynamicObject> allRuleInAttFile;
    /**
     * Likewise stored as given, with no link to allRuleInAttFile.
     */
    private Map<Long, List<DynamicObject>> ruleInAttFileVersionGroup;
    private List<DynamicObject> allTypeInAttFile;

    public UnifyBillResult(long billId, long attFileBoId, List<UnifyBillEntryResult> entryResultList) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
        // A null list becomes an empty one, so getEntryResultList never returns null; a non-null
        // list is kept as passed.
        this.entryResultList = entryResultList == null ? new ArrayList<>(0) : entryResultList;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillEntryResult> getEntryResultList() {
        return entryResultList;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }

    public List<DynamicObject> getAllAttFileVersion() {
        return allAttFileVersion;
    }

    public void setAllAttFileVersion(List<DynamicObject> allAttFileVersion) {
        this.allAttFileVersion = allAttFileVersion;
    }

    public List<DynamicObject> getAllAttFileVersionWithPerm() {
        return allAttFileVersionWithPerm;
    }

    public void setAllAttFileVersionWithPerm(List<DynamicObject> allAttFileVersionWithPerm) {
        this.allAttFileVersionWithPerm = allAttFileVersionWithPerm;
    }

    public Boolean getCheckHaveAuth() {
        return checkHaveAuth;
    }

    public void setCheckHaveAuth(Boolean checkHaveAuth) {
        this.checkHaveAuth = checkHaveAuth;
    }

    public List<DynamicObject> getAllPlanInAttFile() {
        return allPlanInAttFile;
    }

    public void setAllPlanInAttFile(List<DynamicObject> allPlanInAttFile) {
        this.allPlanInAttFile = allPlanInAttFile;
    }

    public Map<Long, List<DynamicObject>> getPlanInAttFileVersionGroup() {
        return planInAttFileVersionGroup;
    }

    public void setPlanInAttFileVersionGroup(Map<Long, List<DynamicObject>> planInAttFileVersionGroup) {
        this.planInAttFileVersionGroup = planInAttFileVersionGroup;
    }

    public List<DynamicObject> getAllRuleInAttFile() {
        return allRuleInAttFile;
    }

    public void setAllRuleInAttFile(List<DynamicObject> allRuleInAttFile) {
        this.allRuleInAttFile = allRuleInAttFile;
    }

    public Map<Long, List<DynamicObject>> getRuleInAttFileVersionGroup() {
        return ruleInAttFileVersionGroup;
    }

    public void setRuleInAttFileVersionGroup(Map<Long, List<DynamicObject>> ruleInAttFileVersionGroup) {
        this.ruleInAttFileVersionGroup = ruleInAttFileVersionGroup;
    }

    public List<DynamicObject> getAllTypeInAttFile() {
        return allTypeInAttFile;
    }

    public void setAllTypeInAttFile(List<DynamicObject> allTypeInAttFile) {
        this.allTypeInAttFile = allTypeInAttFile;
    }
}
