/*
 * Validates edit-page input. Each check returns a localized error message when the input breaks a
 * rule and null when it passes, so callers treat a non-null result as a failure.
 */
package kd.wtc.wtbs.business.web;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * @Description 核心-编辑页公共校验
 */
public class DataBaseValidatorService {
    public static String checkNumber(String number) {
        // The underscore rule is checked before the length rule, so a 60-character code that
        // starts with "_" reports only the underscore error.
        if (number.startsWith("_") || number.endsWith("_")) {
            return ResManager.loadKDString("编码不能以“_”开头或结尾。", "DataBaseValidatorService_0", "wtc-wtbs-business");
        } else if (number.length() > 50) {
            return ResManager.loadKDString("编码长度不能大于50。", "DataBaseValidatorService_1", "wtc-wtbs-business");
        }
        return null;
    }

    public static String checkCard(String card, Boolean cardIsMustInput) {
        // An empty card number is an error only when the card is required, and a non-empty one
        // fails only when it is longer than 100 characters.
        if (HRStringUtils.isEmpty(card)) {
            if (cardIsMustInput) {
                return ResManager.loadKDString("请正确填写“考勤卡号”。", "DataBaseValidatorService_2", "wtc-wtbs-business");
            } else {
                return null;
            }
        } else if (card.length() > 100) {
            return ResManager.loadKDString("卡号长度不得超过100。", "DataBaseValidatorService_3", "wtc-wtbs-business");
        }
        return null;
    }

    /**
     * 生效日期需要大于当前日期
     */
    public static String startDateNotAfterNow(DynamicObject dataEntity) {
        // A missing start date passes. The comparison is strictly after, so a start date equal to
        // the current time fails, and the message shows that current time in the user's format.
        Date date = dataEntity.getDate("startdate");
        Date nowDate = WTCHisServiceHelper.getNowDate();
        if (!HRObjectUtils.isEmpty(date) && !date.after(nowDate)) {
            String format = WTCInteDateUtil.formatDateBySysTzAndUserFmt(nowDate);
            return String.format(ResManager.loadKDString("修改的生效日期必须大于当前日期%s。", "DataBaseValidatorService_4", "wtc-wtbs-business"), format);
        }
        return null;
    }
}
