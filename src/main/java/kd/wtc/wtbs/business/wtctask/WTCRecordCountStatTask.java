/*
 * Computes, for the previous calendar month, the average number of attendance detail rows per
 * sampled attendance file, and stores it as a system statistic when it is positive. It first
 * samples up to 100 file ids that have a base record on the month's first day. It then collects
 * the ids of those files' base records across the month and counts the distinct detail rows linked
 * to them in the same date range. The count is divided by the number of sampled files, and the
 * result is written as one wtbs_sysstat row.
 */
package kd.wtc.wtbs.business.wtctask;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 任务用于统计上月每个考勤档案的平均考勤记录数
 */
public class WTCRecordCountStatTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        recordCountStat();
    }

    private void recordCountStat() {
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
        // Calendar months are zero-based, so subtracting two from a one-based current month gives
        // the previous month: March (3) becomes index 1, which is February. For January the index
        // is -1, and the default lenient calendar rolls this back to December of the prior year.
        gc.set(WTCDateUtils.getNowYear().intValue(), WTCDateUtils.getNowMonth() - 2, 1);
        Date lastMonth = gc.getTime();
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(lastMonth);
        Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(lastMonth);
        Set<Long> attFileBoIdSet = queryAttFileBoIds(beginDayOfMonth);
        if (attFileBoIdSet.isEmpty()) {
            return;
        }
        Set<Long> midSet = queryRecordMIds(attFileBoIdSet, beginDayOfMonth, endDayOfMonth);
        // The divisor is the number of sampled files, and each of them has at least one base
        // record on the first day of the month.
        int recordCountAvgMonth = queryRecordCountAvg(midSet, attFileBoIdSet.size(), beginDayOfMonth, endDayOfMonth);
        // Integer truncation can make a small average zero, and a zero result is not stored.
        if (recordCountAvgMonth > 0) {
            saveAvgCount(recordCountAvgMonth);
        }
    }

    private void saveAvgCount(int recordCountAvgMonth) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_sysstat");
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("key", "recordCountAvgMonth");
        LocalDateTime now = LocalDateTime.now();
        Date newDate = WTCDateUtils.toDate(now);
        // The save date is appended to the key, so runs on different days produce different names.
        dynamicObject.set("name", "recordCountAvgMonth" + simpleDateFormat.format(newDate));
        dynamicObject.set("createtime", newDate);
        dynamicObject.set("modifytime", newDate);
        dynamicObject.set("content", recordCountAvgMonth);
        serviceHelper.saveOne(dynamicObject);
    }

    private int queryRecordCountAvg(Set<Long> midSet, int size, Date beginDayOfMonth, Date endDayOfMonth) {
        HRBaseServiceHelper detailServiceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        DataSet dataSet = detailServiceHelper.queryDataSet("queryRecordCountAvg", "id", new QFilter[]{
                new QFilter("attmain", "in", midSet),
                new QFilter("owndate", ">=", beginDayOfMonth),
                new QFilter("owndate", "<=", endDayOfMonth)
        });
        // Counts distinct ids, so a detail row is counted once even if the query returns it more
        // than once.
        int count = dataSet.count("id", true);
        dataSet.close();
        // Integer division truncates, so 250 details over 100 files gives 2.
        return count / size;
    }

    /**
     * 查询指定日期有考勤记录的考勤档案ID，最多取100个
     *
     * @param beginDayOfMonth 日期
     * @return 考勤档案ID集合
     */
    private Set<Long> queryAttFileBoIds(Date beginDayOfMonth) {
        HRBaseServiceHelper recordServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        DataSet dataSet = recordServiceHelper.queryDataSet("WTCRecordCountStatTask.queryAttFileBoIds",
                "attfileid",
                new QFilter[]{
                        new QFilter("owndate", "=", beginDayOfMonth),
                });
        // Caps the sample at 100 rows. The set can end up smaller, because a file with several
        // records on that day collapses to one entry.
        DataSet top = dataSet.top(100);
        Set<Long> personSet = Sets.newHashSetWithExpectedSize(100);
        while (top.hasNext()) {
            Row next = top.next();
            Long personid = next.getLong("attfileid");
            personSet.add(personid);
        }
        top.close();
        dataSet.close();
        return personSet;
    }

    private Set<Long> queryRecordMIds(Set<Long> personIdSet, Date beginDayOfMonth, Date endDayOfMonth) {
        HRBaseServiceHelper recordServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        DataSet dataSet = recordServiceHelper.queryDataSet("WTCRecordCountStatTask.queryRecordMIds",
                "id",
                new QFilter[]{
                        new QFilter("owndate", ">=", beginDayOfMonth),
                        new QFilter("owndate", "<=", endDayOfMonth),
                        new QFilter("attfileid", "in", personIdSet)
                });
        Set<Long> midSet = Sets.newHashSetWithExpectedSize(3100);
        while (dataSet.hasNext()){
            Row next = dataSet.next();
            Long mid = next.getLong("id");
            midSet.add(mid);
        }
        dataSet.close();
        return midSet;
    }


}
