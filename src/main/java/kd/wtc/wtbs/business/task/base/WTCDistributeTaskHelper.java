/*
 * Runs the life cycle of distributed tasks that are split into one main task and its sharding
 * tasks. A task request is built into a scheduler job whose params carry the request serialized as
 * Base64. The main task and its sharding tasks are saved under a distributed lock before that job
 * is dispatched, and callers treat a returned id of 0 as a start failure. Later, main tasks are
 * terminated, stuck sharding tasks are forced to ERROR, and progress is measured under the
 * main-task lock until every sharding task ends and the end callback fires. All of this shares one
 * static repository and the detectors and reporter built on it.
 */
package kd.wtc.wtbs.business.task.base;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.dao.dbImpl.DbJobDao;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandler;
import kd.wtc.wtbs.business.task.WTCTaskExtHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.executor.WTCInstrumentedDispatcher;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public final class WTCDistributeTaskHelper {

	private final static Log log = LogFactory.getLog(WTCDistributeTaskHelper.class);
	/**
	 * Read once when the class loads, from the system property wtc.task.st.max.stacktrace, with a
	 * default of 50. A value that is not an integer makes Integer.parseInt throw during class
	 * initialization.
	 */
	private final static int MAX_ERROR_MSG_LINE = Integer
			.parseInt(System.getProperty("wtc.task.st.max.stacktrace", "50"));
	/**
	 * This one repository instance is shared by the detectors and the reporter below and by most
	 * static methods here. The two terminateTask methods fetch it again through getInstance.
	 */
	private static final TaskRepository taskRepository = TaskRepositoryImpl.getInstance();

	private static final ShardingTaskDetector stDetector = new ShardingTaskDetectorImpl(taskRepository);
	private static final ShardingTaskProgressReporter stReporter = new ShardingTaskProgressReporterImpl(taskRepository);
	private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);

	/**
	 * Gets a factory chosen for this request and takes the converter, sharding service and
	 * repository from it. The request is set on the sharding service and on the pre-handler, and
	 * the pre-handler is then wired with the other three before it is returned.
	 */
	public static WTCDistributeTaskPreHandler getPreShardStorageHandler(WTCTaskRequest request) {
		WTCTaskObjectFactory wtcTaskObjectFactory = WTCTaskInstanceHelper.getObjectFactory(request);

		WTCTaskConverter converter = wtcTaskObjectFactory.getConverter();
		WTCTaskShardingService shardingService = wtcTaskObjectFactory.getShardingService();
		shardingService.setTaskRequest(request);
		WTCTaskRepository repository = wtcTaskObjectFactory.getRepository();

		WTCDistributeTaskPreHandler dispatcher = wtcTaskObjectFactory.getTaskPreHandler();
		dispatcher.setRequest(request);
		dispatcher.setTaskConverter(converter);
		dispatcher.setShardingService(shardingService);
		dispatcher.setRepository(repository);
		return dispatcher;
	}

	/**
	 * 分片存储，并精简任务请求
	 * 
	 * @param request
	 *            任务请求标准
	 * @return 子任务集合
	 */
	public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
		// prepareEvnForDispatch runs before the dispatch requests are read from the same
		// pre-handler.
		WTCDistributeTaskPreHandler preHandler = WTCDistributeTaskHelper.getPreShardStorageHandler(request);
		preHandler.prepareEvnForDispatch();
		List<WTCTaskDispatchRequest> subTaskDispatchRequestList = preHandler.getDispatchRequests();
		// 清空每个分片的明细
		subTaskDispatchRequestList.forEach(stDReq -> stDReq.getShardingTask().setTaskShardingDetails(Collections.emptyList()));
		// 清空请求的明细
		request.setDetail(Collections.emptyList());
		return subTaskDispatchRequestList;
	}

	/**
	 * Returns the new main-task id, or 0 when another caller holds the save lock or the same task
	 * already exists. The key WTCTaskRequestJsonStr holds the Base64 string that
	 * getMainTaskExecutorJobInfo puts there.
	 */
	public static long saveTask(Map<String, Object> params) {
		String taskReqStr = (String) params.get("WTCTaskRequestJsonStr");
		if (StringUtils.isBlank(taskReqStr)) {
			throw new WTCException(WTCStringUtils.format(
					"WTCMainTaskExecutor could not get taskReq[%s] in task params",
					"WTCTaskRequestJsonStr"));
		}
		MainTask mainTask = WTCInstrumentedDispatcher.genBaseMainTask(taskReqStr);
		long bizTaskId = mainTask.getBizTaskId();
		String category = mainTask.getCategory();
		DLock lock = null;
		boolean locked = false;
		try {
			// The lock is keyed by bizTaskId and category, so concurrent saves of the same
			// business task exclude each other. tryLock returns at once instead of waiting.
			lock = WTCTaskLockUtils.getMainTaskLock4SaveTask(bizTaskId, category);
			// 使用 tryLock 方法去获锁。
			locked = lock.tryLock();
			// 没获取到，说明已经有锁
			if (!locked) {
				return 0L;
			}

			// 检查有无同一性质的任务，有就不重复创建
			if(mtDetector.existSameTask(bizTaskId, category)){
				return 0L;
			}

			// The new transaction commits apart from any caller transaction. On an exception it is
			// marked for rollback and the exception is rethrown, so neither the main task nor any
			// sharding task stays saved.
			try (TXHandle txHandle = TX.requiresNew()) {
				try {
					// 存主任务，生成并保存分片任务
					taskRepository.saveMT(mainTask);
					// The main task is saved first because its id is needed to link the sharding
					// tasks. The number of sharding tasks created is then written back, so five
					// sharding tasks give a total of 5.
					long mtId = mainTask.getId();
					int stCount = WTCInstrumentedDispatcher.genAndSaveShardingTaskList(params, mtId);

					mainTask.setTotalShardingTask(stCount);
					taskRepository.updateMT(mainTask);
					return mtId;
				} catch (Exception exp) {
					// 异常发生要进行事务回滚，避免执行过的部分回写库中
					txHandle.markRollback();
					throw exp;
				}
			}
		} finally {
			// 释放锁
			if (lock != null) {
				// Unlock only after tryLock has succeeded, but close the lock in every case.
				if (locked) {
					lock.unlock();
				}
				lock.close();
			}
		}
	}


	/**
	 * 获取主任务执行器的任务信息
	 * 
	 * @param taskRequest
	 *            任务请求
	 * @param subTaskDispatchRequestList
	 *            子任务派发请求
	 * @return 任务信息
	 */
	public static JobInfo getMainTaskExecutorJobInfo(WTCTaskRequest taskRequest,
			List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
		// 获取模板任务
		DbJobDao jobDao = new DbJobDao();
		JobInfo jobInfo = jobDao.get("2RJTZMQTSS1U");

		// Number and name are the same string. A category whose description is X and version 3
		// gives "X-3".
		jobInfo.setNumber(genNumber(taskRequest));
		jobInfo.setName(genName(taskRequest));
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setAppId(taskRequest.getAppId());
		// The job runs WTCInstrumentedDispatcher. saveTask also uses that class to rebuild the
		// main task from the same request param.
		jobInfo.setTaskClassname("kd.wtc.wtbs.business.task.executor.WTCInstrumentedDispatcher");
		jobInfo.setTimeout(taskRequest.getTimeoutInSecond());
		jobInfo.setRunConcurrently(true);

		// The current request context supplies the org, user and language that the job runs as.
		jobInfo.setRunByOrgId(RequestContext.get().getOrgId());
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
		jobInfo.setRunByLang(RequestContext.get().getLang());

		// Both values are Base64 strings. saveTask reads WTCTaskRequestJsonStr from these params,
		// so renaming a key breaks the saving step.
		Map<String, Object> params = new HashMap<>();
		params.put("WTCTaskRequestJsonStr",
				WTCSerializationUtils.serializeToBase64(taskRequest));
		params.put("WTCTaskDispatchRequest",
				WTCSerializationUtils.serializeToBase64(subTaskDispatchRequestList));
		jobInfo.setParams(params);
		jobInfo.setSuccessNotify(false);
		jobInfo.setFailNotify(false);
		jobInfo.setOverTime(false);
		return jobInfo;
	}

	private static String genName(WTCTaskRequest taskRequest) {
		return genNumber(taskRequest);
	}

	private static String genNumber(WTCTaskRequest taskRequest) {
		return TaskCategoryEnum.of(taskRequest.getCategory()).getDescription() + "-" + taskRequest.getVersion();
	}

	/**
	 * Opens wtbs_taskprogress as a modal form. It passes the caller's service app id, the category
	 * and the params serialized to Base64, and returns the page id of the opened form.
	 */
	public static String showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category, Object params) {
		WTCAssert.nonNull(view, "view could not be null");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wtbs_taskprogress");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
		showParameter.setCaption(caption);
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getCustomParams().put("params", WTCSerializationUtils.serializeToBase64(params));
		showParameter.getCustomParams().put("category", category);
		view.showForm(showParameter);
		return showParameter.getPageId();
	}

	/**
	 * The form fields are checked first. The job params are then built by
	 * getMainTaskExecutorJobInfo, and the task id and category are added to the form's own params.
	 */
	public static JobFormInfo genJobInfo(WTCTaskForm taskForm, IFormView view) {
		// 校验taskForm的必传参数
		WTCValidatorHelper.verify(taskForm);
		JobInfo jobInfo = getMainTaskExecutorJobInfo(taskForm.getTaskRequest(),
				taskForm.getSubTaskDispatchRequestList());
		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setCaption(taskForm.getCaption());
		jobFormInfo.setCloseCallBack(taskForm.getCloseCallBack());
		jobFormInfo.setCanBackground(taskForm.isCanBackground());
		jobFormInfo.setCanStop(taskForm.isCanStop());
		jobFormInfo.setClickClassName(taskForm.getClickClassName());
		jobFormInfo.setTimeout(taskForm.getBallTimeoutSecond());
		jobFormInfo.getParams().put("wtcTaskId", taskForm.getTaskRequest().getTaskId());
		jobFormInfo.getParams().put("category", taskForm.getTaskRequest().getCategory());

		// wtc.task.enable 为 true 时关联当前页面
		String enableTask = System.getProperty("wtc.task.enable", "true");
		if("true".equals(enableTask)){
			jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
			jobFormInfo.setParentPageId(view.getPageId());
		}

		return jobFormInfo;
	}

	/**
	 * Does nothing when the form has no task request. A non-empty params map gets loginIP added in
	 * place. Otherwise a new map holding only loginIP is set on the request.
	 */
	public static void setLoginIp(WTCTaskForm taskForm) {
		if (taskForm.getTaskRequest() == null) {
			return;
		}
		Map<String, Object> customParams = taskForm.getTaskRequest().getParams();
		if (!CollectionUtils.isEmpty(customParams)) {
			customParams.put("loginIP", RequestContext.get().getLoginIP());
		} else {
			customParams = new HashMap<>(2);
			customParams.put("loginIP", RequestContext.get().getLoginIP());
			taskForm.getTaskRequest().setParams(customParams);
		}
	}

	/**
	 * Handles each entry in order and returns one result per entry. An exception on one entry
	 * stops the stream, so the remaining entries are not started.
	 */
	public static List<BootTaskRes> batchRunTaskBackground(IFormView view, String category,
			Collection<Object> params) {
		return params.stream().map(e -> runTaskBackground(view, category, e))
				.collect(Collectors.toList());
	}

	/**
	 * Runs in this order: before hook, form generation, login IP, business error check, job info,
	 * saveTask, dispatch, after hook, and monitor registration. A failure returns early, and
	 * nothing after that point runs.
	 */
	private static BootTaskRes runTaskBackground(IFormView view, String category, Object params) {
		BootTaskRes res = new BootTaskRes();
		TaskFormProcessorService processorService = TaskConfig.getProcessorService(category);
		processorService.beforeGenTaskForm(params);
		WTCTaskForm taskForm = processorService.genTaskForm(params);

		setLoginIp(taskForm);

		res.setRequestTaskId(taskForm.getTaskRequest().getTaskId());
		res.setWarnMsg(taskForm.getWarnMsg());
		// 优先看业务的错误
		if (!StringUtils.isBlank(taskForm.getErrMsg())) {
			res.markBizError(taskForm.getErrMsg());
			return res;
		}
		// saveTask reads the job params built inside genJobInfo, so the main task is stored before
		// the scheduler job exists.
		JobFormInfo jobFormInfo = WTCDistributeTaskHelper.genJobInfo(taskForm, view);
		long mtId = WTCDistributeTaskHelper.saveTask(jobFormInfo.getJobInfo().getParams());
		// A result of 0 means the task was not saved. The processor may then supply a business
		// message; a null message falls back to a generic system error.
		if (mtId == 0L) {
			// 启动失败时由业务返回错误信息，未返回则视为系统错误
			String errMsg = processorService.onStartDistributeFailed(params, taskForm);
			if (errMsg != null) {
				res.markBizError(errMsg);
			} else {
				res.markSysError(ResManager.loadKDString("任务启动失败。", "WTCDistributeTaskHelper_0", "wtc-wtbs-business",
						new Object[0]));
			}
			return res;
		}
		// An empty app id on the request falls back to the service app id of the calling form.
		if (StringUtils.isBlank(jobFormInfo.getJobInfo().getAppId())) {
			jobFormInfo.getJobInfo().setAppId(view.getFormShowParameter().getServiceAppId());
		}
		String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
		processorService.afterGenTaskForm(taskForm);
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// Only a scheduler task id that is not yet registered gets a client proxy entry and a
		// monitor thread. The monitor receives the captured RequestContext and the main-task id
		// because it runs on another thread.
		if (!TaskClientProxy.isExistTask(taskId)) {
			TaskClientProxy.addTask(jobFormInfo, taskInfo, null);
			RequestContext requestContext = RequestContext.get();
			WTCBackgroundTaskSubscriber subscriber = new WTCBackgroundTaskSubscriber(mtId, requestContext, jobFormInfo,
					taskId);
			ThreadPools.executeOnce("task-background-monitor", subscriber);
		}
		return res;
	}

	/**
	 * Same flow without a view. No job form is built, the app id is not defaulted, the dispatched
	 * task id is ignored and no monitor is started.
	 */
	public static BootTaskRes runTaskBackground(String category, Object params) {
		BootTaskRes res = new BootTaskRes();
		TaskFormProcessorService processorService = TaskConfig.getProcessorService(category);
		processorService.beforeGenTaskForm(params);
		WTCTaskForm taskForm = processorService.genTaskForm(params);

		setLoginIp(taskForm);

		res.setRequestTaskId(taskForm.getTaskRequest().getTaskId());
		res.setWarnMsg(taskForm.getWarnMsg());
		// 优先看业务的错误
		if (!StringUtils.isBlank(taskForm.getErrMsg())) {
			res.markBizError(taskForm.getErrMsg());
			return res;
		}
		JobInfo jobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(taskForm.getTaskRequest(),
				taskForm.getSubTaskDispatchRequestList());
		long mtId = WTCDistributeTaskHelper.saveTask(jobInfo.getParams());
		if (mtId == 0L) {
			// 启动失败时由业务返回错误信息，未返回则视为系统错误
			String errMsg = processorService.onStartDistributeFailed(params, taskForm);
			if (errMsg != null) {
				res.markBizError(errMsg);
			} else {
				res.markSysError(ResManager.loadKDString("任务启动失败。", "WTCDistributeTaskHelper_0", "wtc-wtbs-business",
						new Object[0]));
			}
			return res;
		}
		ScheduleServiceHelper.dispatch(jobInfo);
		processorService.afterGenTaskForm(taskForm);
		return res;
	}

	public static void terminateTask(long bizTaskId, String category) {
		TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
		// This first load only gives the id for the lock. The state that is actually used is read
		// again after the lock is held.
		MainTask mainTask = taskRepository.loadMT(bizTaskId, category);
		DLock mtLock = null;
		try {
			mtLock = WTCTaskLockUtils.getMainTaskLock(mainTask.getId());
			mtLock.lock();

			// 由于这个时间与获取锁之间会有间隔，所以获取锁后，立马重新查库，防止出现状态更新为其它时，这里又被覆盖。
			mainTask = taskRepository.loadMT(bizTaskId, category);

			// 已结束，不能再继续停止
			if (!mainTask.getTaskStatus().isEnd()) {
				// The status moves to TERMINATING, which is not an end status. judgeTaskEndStatus
				// later turns it into TERMINATED once no sharding task is left running.
				advanceMTStatus(mainTask, WTCTaskStatus.TERMINATING, false);
				MainTaskLifeCycleCallBack mtLifeCycleCallBack = TaskConfig
						.getMainTaskLifeCycleCallBack(mainTask.getCategory());
				mtLifeCycleCallBack.onAcceptTerminating(bizTaskId, category);
			}
		} catch (Exception exp) {
			log.error("stop task error", exp);
		} finally {
			if (mtLock != null) {
				mtLock.unlock();
				mtLock.close();
			}
		}
	}

	/**
	 * 主动终止主任务，并执行终止回调
	 * 
	 * @param mtId
	 *            主任务id
	 * @return 是否已转为终止中
	 */
	public static boolean terminateTask(long mtId) {
		TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
		MainTask mainTask = taskRepository.loadMT(mtId);
		DLock mtLock = null;
		try {
			mtLock = WTCTaskLockUtils.getMainTaskLock(mainTask.getId());
			mtLock.lock();

			// 由于这个时间与获取锁之间会有间隔，所以获取锁后，立马重新查库，防止出现状态更新为其它时，这里又被覆盖。
			mainTask = taskRepository.loadMT(mtId);

			// 已结束，不能再继续停止
			if (!mainTask.getTaskStatus().isEnd()) {
				advanceMTStatus(mainTask, WTCTaskStatus.TERMINATING, false);
				MainTaskLifeCycleCallBack mtLifeCycleCallBack = TaskConfig
						.getMainTaskLifeCycleCallBack(mainTask.getCategory());
				mtLifeCycleCallBack.onAcceptTerminating(mainTask.getBizTaskId(), mainTask.getCategory());
				return true;
			}
		} catch (Exception exp) {
			log.error("stop task error", exp);
			// 异常视为失败
		} finally {
			if (mtLock != null) {
				mtLock.unlock();
				mtLock.close();
			}
		}
		return false;
	}

	/**
	 * Returns true only when an abnormal sharding task was forced to ERROR. It returns false for a
	 * healthy task, for one that has already ended, and on any error.
	 */
	public static boolean destroyShardingTaskWithLock(long shardingTaskId) {
		DLock shardingTaskLock = null;
		TXHandle txHandle = null;
		try {
			shardingTaskLock = WTCTaskLockUtils.getShardingTaskLock(shardingTaskId);
			shardingTaskLock.lock();

			// A sharding task counts as healthy when its run log exists, has an executor id and is
			// not detected as crashed. Only the other cases go on to be changed.
			ShardingTaskRunLog stRunLog = taskRepository.loadEffectiveSTRL(shardingTaskId);
			// 只处理异常的环境：无运行日志、无执行器或执行器已崩溃，正常的不予处理
			if (stRunLog != null && WTCStringUtils.isNotEmpty(stRunLog.getExecutorId())
					&& !stDetector.isCrash(stRunLog)) {
				// 这些环境是正常的
				return false;
			}

			// 这里才是真正的开始更新异常的环境
			txHandle = TX.required();
			try {
				// The sharding task is reloaded inside the transaction so its end state is checked
				// against current data.
				ShardingTask newestST = taskRepository.loadST(shardingTaskId);
				if (!stDetector.isEnd(newestST)) {
					newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
					newestST.setUpdateTime(LocalDateTime.now());

					// 回收子任务的执行器
					if(stRunLog != null) {
						// The old run log is retired, then a new one is saved with progress 100
						// and this instance as executor, then the sharding task is updated. All of
						// this commits together.
						recycleShardingTaskOwnership(stRunLog);
					}
					newAndSaveSTRL(shardingTaskId, newestST.getMainTaskId(), true);
					taskRepository.updateST(newestST);

					// 走到这步事务才真正生效
					txHandle.commit();
					return true;
				} else {
					// The task has already ended, so the empty transaction is committed and false
					// is returned.
					txHandle.commit();
				}
			} catch (Exception exp) {
				log.error("WTCMainTaskExecutor destroyShardingTaskWithLock error in transaction.", exp);
				txHandle.markRollback();
			}

		} catch (Throwable e) {
			log.error("WTCMainTaskExecutor destroyShardingTaskWithLock error", e);
		} finally {
			if (txHandle != null) {
				txHandle.close();
			}
			if (shardingTaskLock != null) {
				shardingTaskLock.unlock();
				shardingTaskLock.close();
			}
		}
		return false;
	}

	/**
	 * 直接关闭无锁
	 */
	public static boolean destroyShardingTaskUnLock(long shardingTaskId) {
		TXHandle txHandle = null;
		try {
			txHandle = TX.required();
			try {
				ShardingTask newestST = taskRepository.loadST(shardingTaskId);
				if (!stDetector.isEnd(newestST)) {
					newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
					newestST.setUpdateTime(LocalDateTime.now());

					// 新建一条已结束的运行日志
					newAndSaveSTRL(shardingTaskId, newestST.getMainTaskId(), true);

					taskRepository.updateST(newestST);

					// 走到这步事务才真正生效
					txHandle.commit();
					return true;
				} else {
					txHandle.commit();
				}
			} catch (Exception exp) {
				log.error("WTCMainTaskExecutor destroyShardingTaskWithLock error in transaction.", exp);
				txHandle.markRollback();
			}

		} catch (Throwable e) {
			log.error("WTCMainTaskExecutor destroyShardingTaskWithLock error", e);
		} finally {
			if (txHandle != null) {
				txHandle.close();
			}
		}
		return false;
	}

	/**
	 * Holds the main-task lock so that concurrent reports do not both fire the end callback. Once
	 * the task has ended it does nothing further.
	 */
	public static void measureProgressAndDoEndCallback(long mainTaskId) {
		DLock mtLock = null;
		try {
			mtLock = WTCTaskLockUtils.getMainTaskLock(mainTaskId);
			mtLock.lock();
			MainTask mainTask = taskRepository.loadMT(mainTaskId);
			// 已结束，不再进行后续的回调函数操作
			if (mainTask.getTaskStatus().isEnd()) {
				return;
			}

			MainTaskLifeCycleCallBack mtLifeCycleCallBack = TaskConfig
					.getMainTaskLifeCycleCallBack(mainTask.getCategory());

			int allST = taskRepository.countST(mainTaskId);
			int notEndST = taskRepository.countNotEndST(mainTaskId);
			// Progress is integer percent of ended sharding tasks. With 8 in all and 3 not ended,
			// (8-3)*100/8 gives 62. With none at all it stays 100.
			int progress = 100;
			if (allST != 0) {
				progress = (allST - notEndST) * 100 / allST;
			}
			MainTaskRunLog mtRL = taskRepository.loadEffectiveMTRL(mainTaskId);
			if (notEndST == 0) {
				// 分片均已结束，汇报最终进度
				mtLifeCycleCallBack.onMeasureOneTimeEnd(mainTask.getBizTaskId(), progress);
				// The stored request must deserialize as a WTCTaskRequestStd or the cast fails.
				// That exception is logged as a warning and the task is not ended on this call.
				WTCTaskRequestStd taskReq = (WTCTaskRequestStd) WTCSerializationUtils
						.deSerializeFromBase64(mainTask.getTaskReqStr());
				WTCTaskStatus tarStatus = judgeTaskEndStatus(mainTask);
				List<ShardingTaskRunLog> strlList = taskRepository.loadAllEffectiveSTRL(mainTaskId);
				// The request params are placed in a thread-local holder only for the duration of
				// onMainTaskEnd0 and removed right after it.
				MainTaskLifeCycleCallBack.reqParamsHolder.set(taskReq.getParams());
				Map<String, Object> returnData = mtLifeCycleCallBack.onMainTaskEnd0(mainTask.getBizTaskId(), mainTask.getCategory(), tarStatus, strlList);
				MainTaskLifeCycleCallBack.reqParamsHolder.remove();
				WTCTaskExtHelper.afterTaskEnd(mainTask.getBizTaskId(), mainTask.getCategory());
				// Data returned by the end callback is saved Base64-encoded on the run log, and
				// only when a run log exists.
				if (returnData != null && mtRL != null) {
					mtRL.setReportData(WTCSerializationUtils.serializeToBase64(returnData));
				}
				if (mtRL != null) {
					mtRL.setUpdateTime(LocalDateTime.now());
					mtRL.setProgress(progress);
					taskRepository.updateMTRL(mtRL);
				}
				// The end status is written last, after the callbacks and the run-log update, so a
				// failure before this point leaves the task open for a later call.
				advanceMTStatus(mainTask, tarStatus, true);
			} else {
				if (mtRL != null) {
					mtRL.setUpdateTime(LocalDateTime.now());
					mtRL.setProgress(progress);
					taskRepository.updateMTRL(mtRL);
				}
				mtLifeCycleCallBack.onMeasureOneTimeEnd(mainTask.getBizTaskId(), progress);
			}
		} catch (Exception exp) {
			log.warn("WTCDistributeTaskHelper:", exp);
		} finally {
			if (mtLock != null) {
				mtLock.unlock();
				mtLock.close();
			}
		}
	}

	public static void advanceMTStatus(long mainTaskId, WTCTaskStatus status, boolean isEnd) {
		MainTask mainTask = taskRepository.loadMT(mainTaskId);
		advanceMTStatus(mainTask, status, isEnd);
	}

	/**
	 * With isEnd set, it records the end date and the elapsed milliseconds since the start date.
	 * It also recounts finished sharding tasks as total minus not ended, so 5 total and 0 not
	 * ended gives 5. The status and update time are always saved.
	 */
	public static void advanceMTStatus(MainTask mainTask, WTCTaskStatus status, boolean isEnd) {
		LocalDateTime now = LocalDateTime.now();
		if (isEnd) {
			mainTask.setEndDate(now);
			mainTask.setTimeCost(getMillisBetween(mainTask.getStartDate(), now));
			// 结束时重新统计已结束的分片数
			int notEndSTCount = taskRepository.countNotEndST(mainTask.getId());
			mainTask.setFinishedShardingTask(mainTask.getTotalShardingTask() - notEndSTCount);
		}
		mainTask.setTaskStatus(status);
		mainTask.setUpdateTime(now);
		taskRepository.updateMT(mainTask);
	}

	/**
	 * 根据查看当前明细的状态来，确定出一个任务执行结果状态
	 */
	private static WTCTaskStatus judgeTaskEndStatus(MainTask mainTask) {
		WTCTaskStatus curStatus = mainTask.getTaskStatus();
		WTCTaskStatus tarStatus = curStatus;

		if (!curStatus.isEnd() && !taskRepository.existNotEndST(mainTask.getId())) {
			if (curStatus == WTCTaskStatus.TERMINATING) {
				tarStatus = WTCTaskStatus.TERMINATED;
			} else {
				int stCount = taskRepository.countST(mainTask.getId());
				int errorSTCount = taskRepository.countErrorST(mainTask.getId());
				if (stCount == 0) {
					tarStatus = WTCTaskStatus.ALL_FINISHED;
				} else if (stCount == errorSTCount) {
					tarStatus = WTCTaskStatus.ALL_ERROR;
				} else if (errorSTCount != 0) {
					tarStatus = WTCTaskStatus.PARTIALLY_FINISHED;
				} else {
					tarStatus = WTCTaskStatus.ALL_FINISHED;
				}
			}
		}
		return tarStatus;
	}

	/**
	 * The new run log carries the report data of the last failed run log of this sharding task,
	 * when there is one. With fillExecutorId set, it is marked progress 100 and owned by this
	 * instance before it is saved.
	 */
	public static ShardingTaskRunLog newAndSaveSTRL(long shardingTaskId, long mainTaskId, boolean fillExecutorId) {

		ShardingTaskRunLog lastSTRL = taskRepository.loadLastFailSTRL(shardingTaskId);
		String preTimeReportData = null;
		if (lastSTRL != null) {
			preTimeReportData = lastSTRL.getReportData();
		}
		ShardingTaskRunLog stRunLog = ShardingTaskRunLog.newInstance(
				mainTaskId, shardingTaskId, preTimeReportData);

		if (fillExecutorId) {
			stRunLog.setProgress(100);
			stRunLog.setExecutorId(Instance.getInstanceId());
		}
		taskRepository.saveSTRL(stRunLog);

		return stRunLog;
	}

	/**
	 * Links the exception log both to the sharding task and to the run log whose executor was
	 * detected as crashed, and names that executor id in the message.
	 */
	public static void newAndSaveSTCrashLog(ShardingTaskRunLog stRunLog) {
		ShardingTaskExLog exLog = new ShardingTaskExLog();
		exLog.setShardingTaskId(stRunLog.getShardingTaskId());
		exLog.setStRunLogId(stRunLog.getId());
		exLog.setExStr("Detected WTCShardingTaskExecutor[" + stRunLog.getExecutorId() + "] carshed.");
		taskRepository.saveSTEL(exLog);
	}

	/**
	 * Marks the run log as no longer current and stamps its end time, then saves it straight
	 * through the repository.
	 */
	public static void recycleShardingTaskOwnership(ShardingTaskRunLog stRunLog) {

		LocalDateTime now = LocalDateTime.now();
		stRunLog.setCurrent(false);
		stRunLog.setEndTime(now);
		stRunLog.setUpdateTime(now);
		taskRepository.updateSTRL(stRunLog);
	}

	/**
	 * 汇报分片运行日志的最终进度
	 */
	public static void advanceSTRL2End(ShardingTaskRunLog stRunLog) {
		// Persisted through the progress reporter rather than by a direct repository update.
		LocalDateTime now = LocalDateTime.now();
		stRunLog.setProgress(100);
		stRunLog.setEndTime(now);
		stRunLog.setUpdateTime(now);
		stReporter.reportProgress(stRunLog);
	}

	/**
	 * Stamps the end date and the given status on the sharding task only. Main-task progress is
	 * measured separately.
	 */
	public static void advanceST2End(ShardingTask shardingTask, WTCSubTaskStatus shardingTaskStatus) {
		LocalDateTime now = LocalDateTime.now();
		shardingTask.setEndDate(now);
		shardingTask.setSubTaskStatus(shardingTaskStatus);
		shardingTask.setUpdateTime(now);
		taskRepository.updateST(shardingTask);
	}

	/**
	 * Builds the log but does not save it. With exclusiveLog set it links the run log id, or 0
	 * when there is no run log. The message is preDesc, a newline, then the stack trace limited by
	 * MAX_ERROR_MSG_LINE.
	 */
	public static ShardingTaskExLog genSTExLog(long shardingTaskId, ShardingTaskRunLog stRunLog, String preDesc,
			Throwable throwable, boolean exclusiveLog) {
		ShardingTaskExLog exLog = new ShardingTaskExLog();
		exLog.setShardingTaskId(shardingTaskId);

		if (exclusiveLog) {
			exLog.setStRunLogId(stRunLog == null ? 0L : stRunLog.getId());
		}

		StringBuilder sb = new StringBuilder();
		sb.append(preDesc).append('\n').append(getStackTraceMessage(throwable));
		exLog.setExStr(sb.toString());
		return exLog;
	}

	public static String getStackTraceMessage(Throwable throwable) {
		return ErrorMsgUtils.getStackTraceMessage(throwable, MAX_ERROR_MSG_LINE);
	}
	/**
	 * Both times go through the same WTCDateUtils conversion, and the result is the difference in
	 * epoch milliseconds.
	 */
	private static long getMillisBetween(LocalDateTime begin, LocalDateTime end) {
		long beginTime = WTCDateUtils.toDate(begin).getTime();
		long endTime = WTCDateUtils.toDate(end).getTime();
		return endTime - beginTime;
	}

	public static boolean isTerminated(long mtId){
		return mtDetector.isTerminated(mtId);
	}
}
