/*
 * Immutable serializable pair returned by a dispatcher: the id the scheduler gives the dispatched
 * job and the sub-task id of the shard it carries.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;

/**
 * 任务派单信息
 */
public class DispatchInfo implements Serializable {
	private static final long serialVersionUID = -4423399935645766257L;
	private String taskInfoId;
	private long subTaskId;

	public DispatchInfo(String taskInfoId, long subTaskId) {
		this.taskInfoId = taskInfoId;
		this.subTaskId = subTaskId;
	}

	public String getTaskInfoId() {
		return taskInfoId;
	}

	public long getSubTaskId() {
		return subTaskId;
	}
}
