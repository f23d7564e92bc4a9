/*
 * Progress reporter that can also tell a running task to stop.
 */
package kd.wtc.wtbs.business.task.executor;

public interface WTCTaskProgressReporter extends ProgressReporter {

	/**
	 * 检测是否需要退出任务
	 */
	boolean isStop();					

}
