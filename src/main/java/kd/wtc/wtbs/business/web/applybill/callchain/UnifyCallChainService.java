/*
 * Resolves a requested bill element to its fixed list of prerequisite elements and forwards that
 * list to the owning bill operator. The constructor stores the operator, builds the consumer that
 * wraps the operator's invokeEvent, and then fills the prerequisite map, so all three are ready
 * before callChain is used. On each callChain, the operator's invoke status info is checked first,
 * and only an element not yet recorded there leads to a dispatch. The getters share the operator
 * and the live map with callers.
 */
package kd.wtc.wtbs.business.web.applybill.callchain;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @description
 *  维护每个业务元素执行前需要先执行的元素列表；
 *  调用某元素时，若该元素尚未执行，则按列表顺序交给单据操作器依次执行其依赖元素
 */
public class UnifyCallChainService {

    /**
     * Owning operator: it supplies both the invoke status that callChain checks and the
     * invokeEvent that receives the prerequisite lists.
     */
    private WtcAbstractUnityBillOperator operator;

    /**
     * Set once by initRunnable, which the constructor runs before any callChain can use it.
     */
    private Consumer<List<UnifyCallChainEnum>> consumer;

    /**
     * Insertion-ordered map from an element to the elements dispatched for it. Each list's order
     * is the order handed to invokeEvent. The map is created at field initialization, so it
     * already exists when the constructor calls the overridable initCallMap.
     */
    private LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> initCallMap = new LinkedHashMap<>();

    public UnifyCallChainService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
        // initCallMap is protected and is reached from the constructor, so a subclass override
        // runs before that subclass's own field initializers.
        initRunnable();
        initCall();
    }

    protected final void initRunnable(){
        consumer = new Consumer<List<UnifyCallChainEnum>>() {
            @Override
            public void accept(List<UnifyCallChainEnum> unifyCallChainEnums) {
                // Reads the outer field at each call rather than capturing it once, so the
                // operator held at dispatch time receives the list.
                UnifyCallChainService.this.operator.invokeEvent(unifyCallChainEnums);
            }
        };
    }


    private void initCall() {
        initCallMap();
    }

    /**
     * Each key's list is handed over whole, and callChain does not look up the entries of the
     * listed elements. Any indirect prerequisite must therefore appear in the list itself.
     * Elements with no key here, such as init, have no list.
     */
    protected void initCallMap(){
        initCallMap.put(UnifyCallChainEnum.matchAttFileAllVersion, Lists.newArrayList(UnifyCallChainEnum.init));
        initCallMap.put(UnifyCallChainEnum.matchAttFileAuth, Lists.newArrayList(UnifyCallChainEnum.init));
        initCallMap.put(UnifyCallChainEnum.matchAttFileAuthDy, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAuth));
        initCallMap.put(UnifyCallChainEnum.matchAllPlan, Lists.newArrayList(UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.init));
        initCallMap.put(UnifyCallChainEnum.matchAllRule, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAllPlan));
        initCallMap.put(UnifyCallChainEnum.matchAllType, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchAllPlan, UnifyCallChainEnum.matchAllRule));
        initCallMap.put(UnifyCallChainEnum.matchDutyShiftsRange, Lists.newArrayList(UnifyCallChainEnum.init));
        initCallMap.put(UnifyCallChainEnum.matchEachDateWithNoShift, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange));
        initCallMap.put(UnifyCallChainEnum.matchDutyDate, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchEachDateWithNoShift));
        initCallMap.put(UnifyCallChainEnum.matchShift, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate));
        initCallMap.put(UnifyCallChainEnum.matchPlanInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate));
        initCallMap.put(UnifyCallChainEnum.matchRuleInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchPlanInfo));
        initCallMap.put(UnifyCallChainEnum.matchRuleCalInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchPlanInfo, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion));
        initCallMap.put(UnifyCallChainEnum.matchAttFileVersion, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate));
        initCallMap.put(UnifyCallChainEnum.matchBaseSetInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchRuleCalInfo));
        initCallMap.put(UnifyCallChainEnum.matchChangeSetInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchRuleCalInfo));
        initCallMap.put(UnifyCallChainEnum.matchFrozenInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate));
        initCallMap.put(UnifyCallChainEnum.matchSuspendInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion));
        initCallMap.put(UnifyCallChainEnum.matchAdvanceAndAfter, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        initCallMap.put(UnifyCallChainEnum.matchDutyAuth, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAuth, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion));
        initCallMap.put(UnifyCallChainEnum.matchAttachmentInfo, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        initCallMap.put(UnifyCallChainEnum.matchNeedReason, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
    }

    /**
     * Example: if matchAllRule is not yet in the invoke status info, its list [init, matchAllPlan]
     * goes to invokeEvent in that order. The requested element itself is not part of what is
     * dispatched.
     */
    public void callChain(UnifyCallChainEnum unifyCallChainEnum) {
        // Only the requested element is checked; prerequisites that have already run stay in the
        // list and are not filtered out here.
        if (getOperator().getInfoContext().getInvokeStatusInfo().containsKey(unifyCallChainEnum)) {
            return;
        }
        // For an element without an entry, this yields null, which is forwarded as is.
        List<UnifyCallChainEnum> unifyCallChainEnums = initCallMap.get(unifyCallChainEnum);
        consumer.accept(unifyCallChainEnums);
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter what later
     * callChain calls dispatch.
     */
    public LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> getInitCallMap() {
        return initCallMap;
    }
}
