/*
 * Base for entry-level linked match services that return a per-day result of type T, looked up
 * either by attendance file id and query time window or by bill id and entry index. Both public
 * getUnifyResult overloads are final. Each first passes this service's call-chain enum, its own
 * operator and the caller's operator to UnifyBillCommonHelper.handleBeforeGetUnifyResult, and only
 * then delegates to the matching abstract getResult. Subclasses therefore supply just the lookup,
 * and that preparation step cannot be skipped.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatch;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

/**
 * description: 基于具体条目联动匹配服务
 *
 * @param <T> 条目结果类型
 */
public abstract class AbstractUnifyEntryService<T> extends AbstractUnifyMatch {
    public AbstractUnifyEntryService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * 获取联动接口服务对象id为attFileBoId用户，范围为dutyDateQueryStartTime到dutyDateQueryEndTime的匹配结果
     */
    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime);

    /**
     * 获取单据billId第entryIndex条分录的联动匹配结果
     */
    protected abstract T getResult(long billId, int entryIndex);

    public final T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, WtcAbstractUnityBillOperator operator){
        UnifyBillCommonHelper.handleBeforeGetUnifyResult(defineUnifyCallChainEnum(), getOperator(), operator);
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime);
    }

    public final T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator operator){
        UnifyBillCommonHelper.handleBeforeGetUnifyResult(defineUnifyCallChainEnum(), getOperator(), operator);
        return getResult(billId, entryIndex);
    }
}
