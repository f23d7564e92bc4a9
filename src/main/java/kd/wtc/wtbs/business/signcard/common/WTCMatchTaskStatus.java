/*
 * Maps string codes to match-task states, each carrying a multi-language description that is
 * resolved when read. from does an exact code lookup, and fromBySign also turns the task business
 * UNEXECUTED sign into NOTRUN.
 */
package kd.wtc.wtbs.business.signcard.common;

import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum WTCMatchTaskStatus {
	// 成功
	SUCCESS("SUCCESS", new MultiLangEnumBridge("成功", "WTCMatchTaskStatus_0", "wtc-wtbs-business")),

	// 失败
	ERROR("ERROR", new MultiLangEnumBridge("失败", "WTCMatchTaskStatus_1", "wtc-wtbs-business")),

	// 部分成功
	HALF("HALF", new MultiLangEnumBridge("部分成功", "WTCMatchTaskStatus_2", "wtc-wtbs-business")),

	// 进行中
	RUNNING("RUNNING", new MultiLangEnumBridge("进行中", "WTCMatchTaskStatus_3", "wtc-wtbs-business")),

	// 未执行
	NOTRUN("NOTRUN", new MultiLangEnumBridge("未执行", "WTCMatchTaskStatus_4", "wtc-wtbs-business"));

	public final String code;
	public final MultiLangEnumBridge desc;

	WTCMatchTaskStatus(String code, MultiLangEnumBridge desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		// The localized text is resolved on every call, not fixed when the enum is created.
		return desc.loadKDString();
	}

	public static WTCMatchTaskStatus from(String code) {
		WTCMatchTaskStatus[] statusEnumArr = WTCMatchTaskStatus.values();
		for (WTCMatchTaskStatus statusEnum : statusEnumArr) {
			// The comparison is made on the constant's code, so a null argument matches nothing
			// and ends in the exception below.
			if (statusEnum.code.equals(code)) {
				return statusEnum;
			}
		}

		throw new IllegalArgumentException("Argument:code can not be " + code);
	}

	public static WTCMatchTaskStatus fromBySign(String code) {
		WTCMatchTaskStatus[] statusEnumArr = WTCMatchTaskStatus.values();
		for (WTCMatchTaskStatus statusEnum : statusEnumArr) {
			if (statusEnum.code.equals(code)) {
				return statusEnum;
			}
			// This runs on the first pass, after only the SUCCESS comparison, so an input equal to
			// the UNEXECUTED sign yields NOTRUN before the other codes are compared.
			if(WTCTaskBusinessStatusEnum.UNEXECUTED.getSign().equals(code)){
				return WTCMatchTaskStatus.NOTRUN;
			}
		}

		throw new IllegalArgumentException("Argument:code can not be " + code);
	}
}
