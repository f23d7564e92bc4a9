/*
 * Holds the shared multi-language text constants for the calculation report. They cover data
 * package routing and commit totals, engine callbacks, state reporting and state-change time,
 * attendance subject setup and counts, batch storage runs, totals and time, post-run handling,
 * pre-run data cleanup and continuous increase/decrease calculation.
 */
package kd.wtc.wtbs.business.report;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 计算报告多语言文本常量.
 */
public interface TieReportKDStrings {
	/**
	 * Each constant pairs a Chinese default text with a resource key that is unique within this
	 * interface, plus the same trailing string. As interface fields they are implicitly public
	 * static final, so each is built once when the interface is first initialized.
	 */
	MultiLangEnumBridge DATA_PACKAGE_ROUTER = new MultiLangEnumBridge("数据包路由", "TieReportConst_1", "wtc-wtbs-business");
	MultiLangEnumBridge DATA_PACKAGE_COMMITTED = new MultiLangEnumBridge("数据包提交总数", "TieReportConst_2", "wtc-wtbs-business");
	MultiLangEnumBridge ENGINE_CALLBACK = new MultiLangEnumBridge("引擎回调", "TieReportConst_3", "wtc-wtbs-business");
	MultiLangEnumBridge ENGINE_EXPORTER = new MultiLangEnumBridge("引擎状态上报器", "TieReportConst_4", "wtc-wtbs-business");
	MultiLangEnumBridge ENGINE_STATE_CHANGED = new MultiLangEnumBridge("引擎状态变更耗时", "TieReportConst_5", "wtc-wtbs-business");
	MultiLangEnumBridge ATT_SUBJECT_INIT = new MultiLangEnumBridge("考勤主体初始化", "TieReportConst_6", "wtc-wtbs-business");
	MultiLangEnumBridge ATT_SUBJECTS_NUM = new MultiLangEnumBridge("参与计算考勤主体总数", "TieReportConst_7", "wtc-wtbs-business");
	MultiLangEnumBridge EXCLUDE_ATT_SUBJECTS_NUM = new MultiLangEnumBridge("不参与计算考勤主体总数", "TieReportConst_8", "wtc-wtbs-business");
	MultiLangEnumBridge STORE_BATCH_NUM = new MultiLangEnumBridge("批量入库的次数", "TieReportConst_9", "wtc-wtbs-business");
	MultiLangEnumBridge STORE_TOTAL_COUNT = new MultiLangEnumBridge("批量落库总数量", "TieReportConst_10", "wtc-wtbs-business");
	MultiLangEnumBridge STORE_TOTAL_COST = new MultiLangEnumBridge("批量落库总耗时", "TieReportConst_11", "wtc-wtbs-business");

	MultiLangEnumBridge ENGINE_DO_RUN_AFTER = new MultiLangEnumBridge("引擎计算完成后处理", "TieReportConst_13", "wtc-wtbs-business");
	MultiLangEnumBridge ENGINE_BEFORE_RUN_DATE_CLEAN = new MultiLangEnumBridge("引擎计算前的数据清理", "TieReportConst_14", "wtc-wtbs-business");
	MultiLangEnumBridge ENGINE_CONTINUE_CAL = new MultiLangEnumBridge("连续增减计算", "TieReportConst_15", "wtc-wtbs-business");
}
