/*
 * Holds the state of one unify-bill call: the per-bill init infos, the apply attributes, the
 * per-bill results, the loaded bill rows and the bill type. It also holds a map from call-chain
 * stages to their service objects and the shared common info. setBillDys links loaded rows back to
 * the init infos, which the constructor has already put in place.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class UnifyBillInfoContext {

    private List<UnifyBillApplyInitInfo> initInfos;
    private UnifyBillApplyAttr billApplyAttr;
    private List<UnifyBillResult> billResult;
    private List<DynamicObject> billDys;
    private UnifyBillEnum billType;
    private Map<UnifyCallChainEnum, Object> invokeStatusInfo;
    private UnifyBillCommonInfo unifyBillCommonInfo;

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> initInfos, UnifyBillApplyAttr billApplyAttr) {
        // A null list becomes an empty one and a null attribute object becomes a no-arg
        // UnifyBillApplyAttr. Neither has a setter, so their getters never return null.
        this.initInfos = initInfos == null ? new ArrayList<>(0) : initInfos;
        this.billApplyAttr = billApplyAttr == null ? new UnifyBillApplyAttr() : billApplyAttr;
        this.billResult = new ArrayList<>(0);
        this.invokeStatusInfo = new HashMap<>(32);
        this.unifyBillCommonInfo = new UnifyBillCommonInfo();
    }

    /**
     * Keeps the bill rows and hands each one to the init info of the same bill id.
     */
    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
        if (billDys == null) {
            return;
        }
        for (DynamicObject dy : billDys) {
            // Pks go through toLong, so a string pk "5" matches bill id 5. Every init info with
            // that id gets the row, and a row that matches no init info is only stored.
            long pk = UnifyBillApplyInitInfo.toLong(dy.getPkValue());
            for (UnifyBillApplyInitInfo initInfo : initInfos) {
                if (initInfo.getBillId() == pk) {
                    initInfo.attachBillDy(dy);
                }
            }
        }
    }

    /**
     * Tests only for the key, so a stage stored with a null value still counts as invoked while
     * getInvokeService returns null.
     */
    public boolean hasInvokeCall(UnifyCallChainEnum chainEnum) {
        return invokeStatusInfo.containsKey(chainEnum);
    }

    public Object getInvokeService(UnifyCallChainEnum chainEnum) {
        return invokeStatusInfo.get(chainEnum);
    }

    public List<UnifyBillApplyInitInfo> getInitInfos() {
        return initInfos;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }

    public void setBillResult(List<UnifyBillResult> billResult) {
        this.billResult = billResult;
    }

    public UnifyBillEnum getBillType() {
        return billType;
    }

    public void setBillType(UnifyBillEnum billType) {
        this.billType = billType;
    }

    public Map<UnifyCallChainEnum, Object> getInvokeStatusInfo() {
        return invokeStatusInfo;
    }

    public UnifyBillCommonInfo getUnifyBillCommonInfo() {
        return unifyBillCommonInfo;
    }
}
