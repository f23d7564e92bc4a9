/*
 * Checks a bill's attachments against system limits and per-day attachment rules. getResult reads
 * the maximum capacity and upload count from the bill system parameters. It then looks through the
 * bill result whose id equals billPkId for any duty info whose matched base set requires an
 * attachment. Three tests follow: a required file is missing, a file is over capacity, or there
 * are too many files. matchProcess is empty, so checking happens only when getResult is called.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.other;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyMatch;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.BillAttachmentErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * @description 判断附件信息
 */
public class UnifyAttachmentFileService extends AbstractUnifyMatch {

    public UnifyAttachmentFileService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttachmentInfo;
    }

    public UnifyBillAttachmentInfo getResult(List<BigDecimal> attachmentInfoCapacity, Long billPkId) {
        if (attachmentInfoCapacity == null) {
            // A null list counts as no attachments. It then fails only when an upload is required.
            attachmentInfoCapacity = Collections.emptyList();
        }
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        UnifyBillAttachmentInfo attachmentInfo = new UnifyBillAttachmentInfo(null, null, billSystemParam.getMaxcapacity(), billSystemParam.getMaxuploadnums());
        boolean mustUploadFile = false;
        UnifyBillEnum unifyBillEnum = this.getOperator().getUnifyBillEnum();
        for (UnifyBillResult billServiceResult : this.getBillInfoContext().getBillResult()) {
            Long id = billServiceResult.getBillId();
            // A null billPkId matches no result, so no upload is required.
            if (billPkId != null && billPkId.equals(id)) {
                // The field that marks a base set as needing a file is looked up through this
                // operator's bill enum chain.
                mustUploadFile = setAttachmentResultToDutyInfo(mustUploadFile, unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSetEnum(), billServiceResult);
            }
        }
        attachmentInfo.setMustUpLoad(mustUploadFile);
        // Passes when no upload is needed, or when at least one attachment is given.
        boolean passNeedCheck = !mustUploadFile || !attachmentInfoCapacity.isEmpty();
        boolean passSize = attachmentInfoCapacity.size() <= attachmentInfo.getMaxUploadNums().intValue();
        boolean passCapacity = true;
        for (BigDecimal capacity : attachmentInfoCapacity) {
            // The limit is cut to an int before comparing. With a limit of 10, an attachment of
            // 10.5 fails and 10 passes.
            if (capacity.compareTo(BigDecimal.valueOf(attachmentInfo.getMaxCapacity().intValue())) > 0) {
                passCapacity = false;
                break;
            }
        }
        BillAttachmentErrorEnum billAttachmentErrorEnum = null;
        // Only the first failure in the order need, capacity, count is reported. For example, with
        // files both oversized and too many, only CAPACITY_ERROR is set, while the verify result
        // below still combines all three tests.
        billAttachmentErrorEnum = passNeedCheck ? null : BillAttachmentErrorEnum.NEED_ERROR;
        billAttachmentErrorEnum = billAttachmentErrorEnum == null && !passCapacity ? BillAttachmentErrorEnum.CAPACITY_ERROR : billAttachmentErrorEnum;
        billAttachmentErrorEnum = billAttachmentErrorEnum == null && !passSize ? BillAttachmentErrorEnum.NUM_ERROR : billAttachmentErrorEnum;
        attachmentInfo.setBillAttachmentErrorEnum(billAttachmentErrorEnum);
        attachmentInfo.setAttachmentVerifyResult(passNeedCheck && passCapacity && passSize);
        return attachmentInfo;
    }

    /**
     * Returns true if the incoming flag is already true or any duty info's base set requires a
     * file. The break only leaves the current entry's loop, and later entries cannot turn the
     * result back to false. Duty infos with no matched base set are skipped.
     */
    private static boolean setAttachmentResultToDutyInfo(boolean mustUploadFile, UnifyBaseSetEnum unifyBaseSetEnum, UnifyBillResult billServiceResult) {
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                DynamicObject baseSet = dutyInfo.getMatchBaseSet();
                if (baseSet == null) {
                    continue;
                }
                if (baseSet.getBoolean(unifyBaseSetEnum.getFieldNeedAttachmentFile())) {
                    mustUploadFile = true;
                    break;
                }
            }
        }
        return mustUploadFile;
    }

    @Override
    protected void matchProcess() {
    }
}
