/*
 * Gives the overall business outcome of a task as a stored sign plus a translatable label, with
 * getSign as the only accessor.
 */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum WTCTaskBusinessStatusEnum {

	/**
	 * Signs differ from the constant names: UNEXECUTED is stored as "NOTEXECUTE", SUCCEED as
	 * "SUCCESS", FAILED as "ERROR" and HALFSUCCEED as "HALF", so name() cannot stand in for the
	 * sign.
	 */
	UNEXECUTED("NOTEXECUTE",new MultiLangEnumBridge("未执行", "WTCTaskBusinessStatusEnum_0", "wtc-wtbs-business")),
	RUNNING("RUNNING",new MultiLangEnumBridge("进行中", "WTCTaskBusinessStatusEnum_1", "wtc-wtbs-business")),
	SUCCEED("SUCCESS",new MultiLangEnumBridge("成功", "WTCTaskBusinessStatusEnum_2", "wtc-wtbs-business")),
	FAILED("ERROR",new MultiLangEnumBridge("失败", "WTCTaskBusinessStatusEnum_3", "wtc-wtbs-business")),
	HALFSUCCEED("HALF",new MultiLangEnumBridge("部分成功", "WTCTaskBusinessStatusEnum_4", "wtc-wtbs-business")),
	;

	private String sign;
	private MultiLangEnumBridge msg;
	
	private WTCTaskBusinessStatusEnum(String sign, MultiLangEnumBridge msg) {
		this.sign = sign;
		this.msg = msg;
	}
	
	public String getSign() {
		return sign;
	}

}
