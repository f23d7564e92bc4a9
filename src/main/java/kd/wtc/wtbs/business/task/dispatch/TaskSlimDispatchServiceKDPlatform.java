/*
 * Dispatches one shard of a task as a job on the platform scheduler. It loads a stored job
 * template chosen by task category. It stamps the template with the shard index and the current
 * user, org and language from the request context. It then attaches a merged parameter map and
 * hands the job to ScheduleServiceHelper. The scheduler's task info id is returned with the
 * shard's sub-task id; unlike the queue dispatcher, shard detail lists are not passed along.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.dao.dbImpl.DbJobDao;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 基于定时任务的任务执行器
 *
 * @deprecated 弃用集团定时任务
 */
@Deprecated
public class TaskSlimDispatchServiceKDPlatform implements WTCTaskDispatchService {
	protected final Log log = LogFactory.getLog(getClass());

	@Override
	public DispatchInfo dispatch(WTCTaskDispatchRequest dispatchRequest) {
		WTCTaskRequest taskRequest = dispatchRequest.getTaskRequest();
		WTCShardingTask shardingTask = dispatchRequest.getShardingTask();
		// removeParams empties the request's params, so this dispatch consumes them.
		Map<String, Object> shardingParam = dispatchRequest.removeParams();
		// 1.首先根据category获取一个任务模板
		JobInfo job = getJobTemplateFromDB(taskRequest.getCategory());
		// 2.设置一些基础参数
		long subTaskId = shardingTask.getSubTaskId();
		job.setShareIndex(shardingTask.getIndex());
		job.setRunByOrgId(RequestContext.get().getOrgId());
		job.setRunByUserId(RequestContext.get().getCurrUserId());
		job.setRunByLang(RequestContext.get().getLang());
		// 3.设置自定义参数
		Map<String, Object> customParam = getCustomParam(taskRequest, shardingTask);
		log.info("before dispatch, init params {}", customParam);
		// Later putAll calls override earlier keys: task params beat shard params, which beat the
		// base fields.
		customParam.putAll(shardingParam);
		customParam.putAll(taskRequest.getParams());
		log.info("before dispatch, final params {}", customParam);
		job.setParams(customParam);
		// 4.把引用置空
		dispatchRequest.setTaskRequest(null);
		dispatchRequest.setShardingTask(null);
		dispatchRequest.setShardingTask(null);
		// 5.派单
		String taskInfoId = ScheduleServiceHelper.dispatch(job);
		return new DispatchInfo(taskInfoId, subTaskId);
	}


	private Map<String, Object> getCustomParam(WTCTaskRequest taskRequest, WTCShardingTask shardingTask) {
		Map<String, Object> params = new HashMap<>(16);
		params.put("mainTaskId", taskRequest.getTaskId());
		params.put("trial", taskRequest.isTrial());
		params.put("version", taskRequest.getVersion());
		params.put("source", taskRequest.getSource());
		params.put("creatorId", taskRequest.getCreatorId());
		params.put("category", taskRequest.getCategory());
		params.put("subTaskId", shardingTask.getSubTaskId());
		params.put("index", shardingTask.getIndex());
		if (taskRequest instanceof WTCTaskRequestStd) {
			WTCTaskRequestStd taskRequestStd = (WTCTaskRequestStd) taskRequest;
			params.put("startDate", WTCDateUtils.date2Str(taskRequestStd.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
			params.put("endDate", WTCDateUtils.date2Str(taskRequestStd.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
		}
		return params;
	}

	/**
	 * Throws IllegalArgumentException when no job exists for the resolved id.
	 */
	private JobInfo getJobTemplateFromDB(String category) {
		DbJobDao jobDao = new DbJobDao();
		JobInfo job = jobDao.get(getJobId(category));
		if (job == null) {
			throw new IllegalArgumentException("can not find Job for category[" + category + "]");
		}
		return job;
	}

	// TODO 配置在哪？
	private String getJobId(String category) {
		if ("wtpm_match".equals(category)) {
			return "2QVAJGR+33NC";
		}
		if ("wtpm_signcard".equals(category) || "wtpm_supsign".equals(category)) {
			return "2QVAUNSZR5KV";
		}
		if ("wts_roster".equals(category)) {
			return "2QYOHWKY3PKX";
		}
		if ("wtis_payatt".equals(category)) {
			return "2QZ984VRR+N0";
		}
		if ("wtte_tie".equals(category)) {
			return "2QVB3D4B7XVS";
		}
		return "2QU8+2E0X2U0";
	}

}
