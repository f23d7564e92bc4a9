/*
 * Maps each task category's code string to an enum constant with a localized display name; callers
 * turn a stored code back into a constant with of, then read getCode or getDescription.
 */
package kd.wtc.wtbs.business.task.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum TaskCategoryEnum {
    /*考勤核算*/
	WTTE_TIE("wtte_tie", new MultiLangEnumBridge("考勤核算", "TaskCategoryEnum_0", "wtc-wtbs-business")),
    /*考勤结算*/
	WTTE_SETTLE("wtte_settle",new MultiLangEnumBridge("考勤结算", "TaskCategoryEnum_1", "wtc-wtbs-business")),
    /*定额核算*/
	QT_TIE("wtte_qttie", new MultiLangEnumBridge("定额核算", "TaskCategoryEnum_2", "wtc-wtbs-business")),
    /*单据核算*/
	BILL_ACCOUNTING("bill_accounting", new MultiLangEnumBridge("单据核算", "TaskCategoryEnum_3", "wtc-wtbs-business")),
    /*排班*/
	WTS_ROSTER("wts_roster", new MultiLangEnumBridge("排班", "TaskCategoryEnum_4", "wtc-wtbs-business")),
    /*有效卡匹配*/
	CARD_MATCH("wtpm_match", new MultiLangEnumBridge("有效卡匹配", "TaskCategoryEnum_5", "wtc-wtbs-business")),
	/*原始卡申请*/
	WTPM_SIGNCARD("wtpm_signcard", new MultiLangEnumBridge("原始卡申请", "TaskCategoryEnum_6", "wtc-wtbs-business")),
	/*补签申请*/
	WTPM_SUPSIGN("wtpm_supsign", new MultiLangEnumBridge("补签申请", "TaskCategoryEnum_7", "wtc-wtbs-business")),
	/*生成推送数据*/
	WTIS_ATTPAY("wtis_payatt", new MultiLangEnumBridge("生成推送数据", "TaskCategoryEnum_8", "wtc-wtbs-business")),
	/*考勤期间*/
    WTP_PERIOD("wtp_period", new MultiLangEnumBridge("考勤期间", "TaskCategoryEnum_9", "wtc-wtbs-business")),
	/*打卡单据异步任务*/
	WTPM_BILLTASK("wtpm_billtask", new MultiLangEnumBridge("打卡单据异步任务", "TaskCategoryEnum_10", "wtc-wtbs-business"));

	private final String code;
    /**
     * Holds the Chinese default text plus a resource key and project name; getDescription resolves
     * the text on each call, and nothing here caches the result.
     */
    private final MultiLangEnumBridge description;
    TaskCategoryEnum(String code, MultiLangEnumBridge description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description.loadKDString();
    }

    /**
     * Linear scan over values() using getCode().equals(code), so matching is exact and
     * case-sensitive: "wtte_settle" yields WTTE_SETTLE, while "WTTE_SETTLE" matches nothing.
     */
    public static TaskCategoryEnum of(String code){
    	for (TaskCategoryEnum ctrlStrategyEnum : TaskCategoryEnum.values()) {
    		if (ctrlStrategyEnum.getCode().equals(code)) {
    			return ctrlStrategyEnum;
    		}
    	}
    	// Reached for a null code or any unknown code, so callers must check the result before
    	// using it.
    	return null;
    }
}
