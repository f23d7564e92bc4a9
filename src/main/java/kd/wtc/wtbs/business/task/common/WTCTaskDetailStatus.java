/*
 * Gives the status of a single task detail, stored as a code equal to the constant name and shown
 * through a translatable label. from maps a stored code back to its constant and throws
 * IllegalArgumentException for anything it does not recognise.
 */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 任务详情状态
 * 
 */
public enum WTCTaskDetailStatus {

	ACCOUNTING("ACCOUNTING", new MultiLangEnumBridge("进行中", "WTCTaskDetailStatus_0", "wtc-wtbs-business")),
	SUCCESS("SUCCESS", new MultiLangEnumBridge("成功", "WTCTaskDetailStatus_1", "wtc-wtbs-business")),
	FAIL("FAIL", new MultiLangEnumBridge("失败", "WTCTaskDetailStatus_2", "wtc-wtbs-business")),

	NOT_ACCOUNT("NOT_ACCOUNT", new MultiLangEnumBridge("未执行", "WTCTaskDetailStatus_5", "wtc-wtbs-business")),
	;

	public final String code;

	public final MultiLangEnumBridge desc;

	WTCTaskDetailStatus(String code, MultiLangEnumBridge desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * Example: "FAIL" yields FAIL, while "FAILED" or null falls through the loop and throws, with
	 * the code in the message.
	 */
	public static WTCTaskDetailStatus from(String code) {
		WTCTaskDetailStatus[] statusEnumArr = WTCTaskDetailStatus.values();
		for (WTCTaskDetailStatus statusEnum : statusEnumArr) {
			if (statusEnum.code.equals(code)) {
				return statusEnum;
			}
		}
		throw new IllegalArgumentException("Argument:code can not be " + code);
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc.loadKDString();
	}
	
}
