/*
 * Splits a task's detail rows into sub-tasks without ever separating rows that share a sharding
 * key. Rows are grouped by the inherited getShardingKeys and the group keys are sorted. Whole
 * groups are then appended to each page until it reaches the page size. The page size starts from
 * the hardware limit in the request's sharding config. For a WTCTaskRequestStd with an end date,
 * it is divided by the number of months in the period. setTaskRequest must be called before shard,
 * since both shard and getCalTaskSharingConfig read the stored request.
 */
package kd.wtc.wtbs.business.task.sharding.std;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.AbsWTCTaskShardingService;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

/**
 * @Description 按分片key分组后基于明细数量和期间月数分片
 */
public class WTCTieTaskShardingServiceImpl extends AbsWTCTaskShardingService {

    private static final Log LOGGER = LogFactory.getLog(WTCTieTaskShardingServiceImpl.class);
    private WTCTaskRequest taskRequest;
    /**
     * 计算不传开始日期的情况下，从结束日期往前推的月数
     */
    private int defaultStartDateWhenMiss = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtbs.task.tieShardingFactor", 12);

    @Override
    public List<WTCShardingTask> shard() {
        List<Map<String, Object>> detail = taskRequest.getDetail();
        // 按分片key分组
        Map<Object, List<Map<String, Object>>> personGroup = detail.stream().collect(Collectors.groupingBy(super::getShardingKeys));
        int count = detail.size();
        int pageSize = getCalTaskSharingConfig().getShardingLimitByHardware();
        if (taskRequest instanceof WTCTaskRequestStd) {
            WTCTaskRequestStd taskRequestStd = (WTCTaskRequestStd) taskRequest;
            if (taskRequestStd.getEndDate() != null) {
                Date startDate = taskRequestStd.getStartDate();
                // 开始日期 为空 默认 为 {结束日期前 months 个月}
                if (startDate == null) {
                    startDate = DateUtils.addMonths(taskRequestStd.getEndDate(), -defaultStartDateWhenMiss);
                }
                // 考勤期间时长 月数
                int month = Math.max(WTCDateUtils.monthBetween(startDate, taskRequestStd.getEndDate()) + 1, 1);
                Double pageFactor = WTCAppContextHelper.getProjectParams().getDouble("kd.wtc.wtbs.task.tieShardingFactor", 1.0D);
                // 根据月份修正分片信息
                pageSize = Math.max((int) (pageFactor * pageSize / month), 1);
                LOGGER.info("WTCTieTaskShardingServiceImpl sharingSize:{}, mouth:{}, startDate{}, endDate:{}", pageSize, month, startDate, taskRequestStd.getEndDate());
            }
        }
        List<Object> listGroupKeys = new ArrayList<>(personGroup.keySet());
        // Sorting by toString makes the key order, and so the page assignment, independent of the
        // map's iteration order.
        listGroupKeys.sort(Comparator.comparing(Object::toString));
        // Ceiling division: 250 rows with a page size of 100 gives 3 sub-tasks; 0 rows gives 0
        // sub-tasks and an empty result.
        int countStep = (count + pageSize - 1) / pageSize;
        // 设置分页数量的子任务数
        List<WTCShardingTask> shardResult = Lists.newArrayListWithExpectedSize(countStep);
        AtomicInteger personSkip = new AtomicInteger();
        // Ids are generated up front for the maximum number of pages; ids for trailing pages that
        // end up empty are left unused.
        long[] ids = IDService.get().genLongIds(countStep);
        for (int i = 0; i < countStep; i++) {
            // 子任务
            WTCShardingTask task = new WTCShardingTask();
            task.setTaskId(taskRequest.getTaskId());
            task.setSubTaskId(ids[i]);
            task.setIndex(i + 1);
            List<Map<String, Object>> taskDetails = Lists.newArrayList();
            // 尚未分配的分组key
            List<Object> matchIds = listGroupKeys.stream().skip(personSkip.get()).collect(Collectors.toList());
            for (Object groupKey : matchIds) {
                personSkip.getAndIncrement();
                // 同一分组的明细放在同一分片
                taskDetails.addAll(personGroup.get(groupKey));
                // 如果累计到分页大小，就要换页
                if (taskDetails.size() >= pageSize) {
                    break;
                }
            }
            // A page is empty only when earlier pages have already used up all group keys, so
            // skipped pages are always at the end and the indices of kept tasks stay 1, 2, 3 and
            // so on.
            if (CollectionUtils.isEmpty(taskDetails)) {
                // 空结果集 不做分片
                continue;
            }
            task.setTaskShardingDetails(listShardingDetails(taskDetails));
            shardResult.add(task);
        }
        return shardResult;
    }

    /**
     * Converts each row with the inherited shardingDetail and keeps the row order.
     */
    public List<Object> listShardingDetails(List<Map<String, Object>> taskDetails) {
        return taskDetails.stream().map(this::shardingDetail).collect(Collectors.toList());
    }

    @Override
    public boolean isShardingNecessary() {
        return true;
    }

    @Override
    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    @Override
    protected WTCTaskShardingConfig getCalTaskSharingConfig() {
        // Looks up the config through the object factory chosen for the current request, so it
        // depends on setTaskRequest having been called.
        return WTCTaskInstanceHelper.getObjectFactory(taskRequest).getShardingConfig();
    }
}
