/*
 * Splits a task request's input rows into numbered sub-tasks for card-record matching. Rows are
 * grouped by the key from the parent's getShardingKeys, and the groups are sorted by key text.
 * Groups are then packed in order into shards until a shard reaches the page size, so one group's
 * rows never span two shards. setTaskRequest must run before shard, because both shard and the
 * config lookup read the stored request.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description：刷卡记录匹配任务分片服务
 */
public class MatchTaskShardingServiceImpl extends AbsWTCTaskShardingService {

    /**
     * Request whose rows are sharded; set through setTaskRequest and read by shard and
     * getCalTaskSharingConfig.
     */
    private WTCTaskRequest taskRequest;

    /**
     * Lower bound on the per-shard row target, and the target used when a standard request lacks
     * either date.
     */
    private static final int MIN_PAGE_SIZE = 100;

    /**
     * A shard can exceed pageSize because the group that crosses it is kept whole, so groups may
     * run out early; the trailing empty shards are dropped, and fewer than countStep tasks can
     * come back.
     */
    @Override
    public List<WTCShardingTask> shard() {
        // 任务输入明细
        List<Map<String, Object>> detail = taskRequest.getDetail();

        // 按分片key分组
        Map<Object, List<Map<String, Object>>> personGroup = detail.stream().collect(Collectors.groupingBy(e -> super.getShardingKeys(e)));
        int count = detail.size();
        // 分片上限按日期范围内的月数平摊，最小为 MIN_PAGE_SIZE
        int maxPageSize = getCalTaskSharingConfig().getShardingLimit();
        int pageSize = MIN_PAGE_SIZE;
        if (taskRequest instanceof WTCTaskRequestStd) {
            LocalDate startLocalDate = WTCDateUtils.toLocalDate(((WTCTaskRequestStd) taskRequest).getStartDate());
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(((WTCTaskRequestStd) taskRequest).getEndDate());
            if (startLocalDate != null && endLocalDate != null) {
                // Whole months between the dates plus one divide the limit, e.g. limit 500 over 1
                // whole month gives 500/2 = 250, while 5 whole months give 500/6 = 83, raised to
                // 100.
                pageSize = Math.max(
                        MIN_PAGE_SIZE,
                        (int) (maxPageSize / (startLocalDate.until(endLocalDate, ChronoUnit.MONTHS) + 1))
                );
            }
        } else {
            // Requests of other types use the configured limit as the page size unchanged.
            pageSize = maxPageSize;
        }

        // Ceiling division, e.g. 1050 rows with page size 250 plan 5 shards; zero rows plan none
        // and return an empty list.
        int countStep = (count + pageSize - 1) / pageSize;
        List<WTCShardingTask> shardResult = Lists.newArrayListWithExpectedSize(countStep);

        // 分片
        AtomicInteger personSkip = new AtomicInteger();
        // One generated id per planned shard, used as the sub-task id.
        long[] ids = IDService.get().genLongIds(countStep);


        List<Object> listGroupKeys = new ArrayList<>(personGroup.keySet());
        // Sorting by key text makes the packing order the same on every run for the same input.
        listGroupKeys.sort(Comparator.comparing(Object::toString));


        for (int i = 0; i < countStep; i++) {
            WTCShardingTask task = new WTCShardingTask();
            task.setTaskId(taskRequest.getTaskId());
            task.setSubTaskId(ids[i]);
            task.setIndex(i + 1);

            List<Map<String, Object>> taskDetails = Lists.newArrayList();

            // Each pass restarts at the first group not yet consumed; personSkip counts the groups
            // taken so far across passes.
            List<Object> matchIds = listGroupKeys.stream().skip(personSkip.get()).collect(Collectors.toList());
            for (Object groupKey : matchIds) {
                personSkip.getAndIncrement();
                taskDetails.addAll(personGroup.get(groupKey));
                // Checked after adding, so a shard closes at the first group that brings it to
                // pageSize or beyond.
                if(taskDetails.size()>= pageSize){
                    break;
                }
            }

            // Shards planned after all groups were consumed stay empty and are not returned.
            if (!CollectionUtils.isEmpty(taskDetails)) {
                task.setTaskShardingDetails(listShardingDetails(taskDetails));
                shardResult.add(task);
            }
        }
        return shardResult;
    }

    public List<Object> listShardingDetails(List<Map<String, Object>> taskDetails) {
        return taskDetails.stream()
                .map(this::shardingDetail)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isShardingNecessary() {
        // Sharding is reported as needed whatever the input size.
        return true;
    }

    @Override
    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    @Override
    protected WTCTaskShardingConfig getCalTaskSharingConfig() {
        // Config comes from the object factory chosen for the current request, so it fails or
        // differs if setTaskRequest has not been called.
        return WTCTaskInstanceHelper.getObjectFactory(this.taskRequest).getShardingConfig();
    }

}
