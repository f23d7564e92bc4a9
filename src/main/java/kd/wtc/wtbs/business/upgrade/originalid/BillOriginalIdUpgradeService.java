/*
 * Fills in originalid on bills of three fixed entities. Non-change bills whose parent is not
 * themselves and whose originalid is empty or 0 take their own id. Each descendant, found through
 * the parent link, then inherits its parent's originalid. upgrade pages through the matching bills
 * and hands each updated page to recursionUpgrade, which goes down one generation per call. The
 * wtabm_vaapply entity stores that link in parentid, the others in parent.
 */
package kd.wtc.wtbs.business.upgrade.originalid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 单据安排原始ID，预处理一下之前的原始数据
 */
public class BillOriginalIdUpgradeService {

    /**
     * Bill types that upgrade acts on; any other type returns at once without querying.
     */
    private static Set<String> ENTRY_SET = new HashSet<>(2);
    static {
        ENTRY_SET.add("wtam_busitripbill");
        ENTRY_SET.add("wtom_overtimeapplybill");
        ENTRY_SET.add("wtabm_vaapply");
    }


    private static final Log LOG = LogFactory.getLog(BillOriginalIdUpgradeService.class);

    /**
     * Page size shared by the batch count and by each page query.
     */
    private static final Integer CUT_LIMIT = 10000;


    /**
     *
     * @param billType 操作的单据类型
     */
    public void upgrade(String billType) {
        if (!ENTRY_SET.contains(billType)) {
            return;
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billType);
        String parent = "parent";
        if (StringUtils.equals("wtabm_vaapply", billType)) {
            parent = "parentid";
        }

        String selectProperties = "id,originalid";
        QFilter qFilter = new QFilter("ischange", "=", Boolean.FALSE)
                .and(new QFilter(parent, "!=", "id", true)
                        .and(new QFilter("originalid", "is null", null)
                                .or(new QFilter("originalid", "=", 0))));
        String orderBy = "id";
        //不是变更单，且 parent不等于自己 且 原始id为空的数据，自己的id作为原始id
        int originalBillCount = serviceHelper.count(billType, qFilter.toArray());
        // Batch count is the ceiling of count / CUT_LIMIT, e.g. 25000 matches give 2 plus 1 for
        // the remainder, so 3 batches.
        int batchSize = originalBillCount / CUT_LIMIT;
        if (originalBillCount % CUT_LIMIT > 0) {
            batchSize ++;
        }
        for (int index = 0; index < batchSize; index++) {
            // No offset is passed: each updated page stops matching the originalid filter, so the
            // next query returns the next unprocessed rows by id.
            DynamicObject[] originalBills = serviceHelper.query(selectProperties,
                    qFilter.toArray(), orderBy, CUT_LIMIT);
            for (DynamicObject originalBill : originalBills) {
                originalBill.set("originalid", originalBill.get("id"));
            }
            serviceHelper.update(originalBills);
            //再处理父id在本批单据中的单据
            this.recursionUpgrade(serviceHelper, originalBills);
        }
    }

    /**
     * Gives the direct children of the given rows, where originalid is still empty, their parent's
     * originalid, then recurses on those children; it returns when a generation is empty.
     */
    private void recursionUpgrade(HRBaseServiceHelper serviceHelper, DynamicObject[] dys) {
        String parent = "parent";
        if (StringUtils.equals("wtabm_vaapply", serviceHelper.getEntityName())) {
            parent = "parentid";
        }

        if (dys == null  || dys.length <=0) {
            return;
        }

        // Indexes the current generation by id so each child can find its parent's originalid.
        Map<Long, DynamicObject> parentDyMap = new HashMap<>(dys.length);
        Arrays.stream(dys).forEach(dy -> {
            DynamicObject object = parentDyMap.put(dy.getLong("id"), dy);
        });

        //所有子节点
        DynamicObject[] changeBills = serviceHelper.query("id,originalid," + parent,
                new QFilter(parent, "in", parentDyMap.keySet())
                        .and(new QFilter(parent, "!=", "id", true)
                                .and(new QFilter("originalid", "is null", null)
                                        .or(new QFilter("originalid", "=", 0)))).toArray());

        if (changeBills != null && changeBills.length > 0) {
            for (DynamicObject changeBill : changeBills) {
                // The query filtered on parent in the map's keys, so this lookup matches a row of
                // this generation.
                long parentId = changeBill.getLong(parent);
                DynamicObject parentDy = parentDyMap.get(parentId);
                if (parentDy != null) {
                    changeBill.set("originalid", parentDy.get("originalid"));
                }
            }
            serviceHelper.update(changeBills);
        }

        // Updated children no longer match the empty-originalid filter, so each level is fetched
        // once and the recursion ends.
        recursionUpgrade(serviceHelper, changeBills);
    }

}
