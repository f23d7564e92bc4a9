/*
 * Base for match services that return a typed result T for an approval bill, looked up either by
 * attendance file and duty-date range or by bill id and entry index. Each public getUnifyResult
 * first passes the subclass's call-chain enum, this service's own operator and the caller's
 * operator to a shared helper. Only then does it delegate to the matching abstract getResult. Both
 * entry points are final, so subclasses supply only getResult and the enum.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;

import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatch;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

/**
 * 匹配异动抽象类-规则计算后异动后处理（专属审批单，业务出入参此处为具体的审批单操作api，而非普通的异动处理）
 * @param <T>-后续需求处理返回值
 */
public abstract class AbstractUnifyARCService<T> extends AbstractUnifyMatch {

    public AbstractUnifyARCService(WtcAbstractUnityBillOperator operator) {
        // The operator given here becomes getOperator(), which is passed to the helper along with
        // the caller's operator on every getUnifyResult call.
        super(operator);
    }

    /**
     * @param attFileBoId-申请单对应的员工所属的考勤档案业务对象id
     * @param dutyDateQueryStartTime-有效匹配异动时，匹配异动的考勤日期起始时间
     * @param needMatchTypeId-表单类型id
     * @return-专属需求中，各需求的最终结果reqResult
     */
    protected abstract T getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,Long needMatchTypeId);


    /**
     * 根据单据id和分录index，重载getResult
     * @param billId-单据id
     * @param entryIndex-分录index
     */
    protected abstract T getResult(long billId, int entryIndex);

    /**
     *
     * @param attFileBoId
     *          -申请单对应的员工所属的考勤档案业务对象id
     * @param dutyDateQueryStartTime
     *          -有效匹配异动时，匹配异动的考勤日期起始时间
     * @param needMatchTypeId
     *          - 表单类型
     * @param operator
     *          - 调用方操作器
     * @return - 专属需求中，各需求的最终结果
     */
    public final T getUnifyResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId,WtcAbstractUnityBillOperator operator){
        // The helper always runs before getResult, with this service's operator and the caller's
        // operator passed separately.
        UnifyBillCommonHelper.handleBeforeGetUnifyResult(defineUnifyCallChainEnum(),getOperator(),operator);
        // dutyDateQueryEndTime is passed through unchanged as the end of the duty-date range.
        return getResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,needMatchTypeId);
    }

    /**
     * 按单据id和分录index获取结果
     */
    public final T getUnifyResult(long billId,int entryIndex,WtcAbstractUnityBillOperator operator){
        // The same helper step as the date-range overload runs here, so both lookup styles share
        // the same pre-step.
        UnifyBillCommonHelper.handleBeforeGetUnifyResult(defineUnifyCallChainEnum(),getOperator(),operator);
        return getResult(billId,entryIndex);
    }

}
