/*
 * Chooses the data service for quota calculation results by accounting mode.
 */
package kd.wtc.wtbs.business.util;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 定额核算模式：按核算模式取核算结果的数据服务
 */
public class QTAccountModeHelper {

    /**
     * 动态核算模式（与档案的 dyqttype 对应）
     */
    public static final String ACCOUNT_MODE_DYNAMIC = "dy";

    public static HRBaseServiceHelper getDaoByAccountMode(String accountMode) {
        // Calling equals on the constant lets a null accountMode fall through to wtte_qtcalresult
        // without throwing.
        if (ACCOUNT_MODE_DYNAMIC.equals(accountMode)) {
            return new HRBaseServiceHelper("wtte_qtdycalresult");
        }
        return new HRBaseServiceHelper("wtte_qtcalresult");
    }
}
