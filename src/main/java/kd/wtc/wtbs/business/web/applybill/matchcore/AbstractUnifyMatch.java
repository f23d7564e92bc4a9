/*
 * Runs a one-time match step for a bill operator, keyed by a call-chain enum that each subclass
 * defines. The operator's bill context is taken once at construction and shared with every later
 * call. startMatch then runs the beforeStartMatch hook, the call chain, matchProcess and
 * afterStartMatch in that order.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore;

import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * 审批（有需求的异动）匹配抽象类
 */
public abstract class AbstractUnifyMatch{

    private WtcAbstractUnityBillOperator operator;

    private UnifyBillInfoContext billInfoContext;

    public AbstractUnifyMatch(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
        // The context is read from the operator only here, so later calls see this same context
        // object even if the operator is later given another.
        this.billInfoContext = operator.getInfoContext();
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public UnifyBillInfoContext getBillInfoContext() {
        return billInfoContext;
    }

    /**
     * 匹配处理
     */
    protected abstract void matchProcess();

    /**
     * 枚举定义
     * @return-当前调用链固定枚举类型
     */
    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();

    /**
     * 选择调用链服务
     * @return-选择具体的调用链服务
     */
    protected UnifyCallChainService choseCallChainService(){
        return new UnifyCallChainService(getOperator());
    }

    /**
     * 开启匹配前的扩展点
     */
    protected void beforeStartMatch(){};

    /**
     * 开启调用链匹配
     */
    public final void startMatch(){
        // The guard uses the record that afterStartMatch writes, so a second startMatch with the
        // same enum on the same context does nothing.
        if(getBillInfoContext().hasInvokeCall(defineUnifyCallChainEnum())) {
            return;
        }
        beforeStartMatch();
        UnifyCallChainService callChainService = choseCallChainService();
        // The call chain runs before matchProcess, so the subclass's match logic runs after the
        // chain for this enum has been invoked.
        callChainService.callChain(defineUnifyCallChainEnum());
        matchProcess();
        afterStartMatch();
    }

    /**
     * 开启匹配完成之后
     */
    protected void afterStartMatch(){
        // Maps the enum to this operator in the context's invoke status info; an override that
        // skips super leaves no record, so the match could run again.
        getBillInfoContext().getInvokeStatusInfo().put(defineUnifyCallChainEnum(),getOperator());
    }
}
