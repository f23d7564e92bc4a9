/*
 * Base for linked-match services keyed by attendance file boid without dates. getUnifyResult first
 * hands the subclass's call-chain enum, this service's operator and the caller's operator to
 * UnifyBillCommonHelper.handleBeforeGetUnifyResult, then returns the subclass's getResult.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatch;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

/**
 * description: 基于考勤档案（不分日期）的联动匹配服务
 *
 * @param <T> 档案结果类型
 */
public abstract class AbstractUnifyAttFileService<T> extends AbstractUnifyMatch {

    public AbstractUnifyAttFileService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * 获取联动接口服务对象id为attFileBoId的档案的匹配结果
     */
    protected abstract T getResult(long attFileBoId);

    /**
     * Final, so no subclass can skip the pre-step before its result is read.
     */
    public final T getUnifyResult(long attFileBoId, WtcAbstractUnityBillOperator operator) {
        UnifyBillCommonHelper.handleBeforeGetUnifyResult(defineUnifyCallChainEnum(), getOperator(), operator);
        return getResult(attFileBoId);
    }
}
