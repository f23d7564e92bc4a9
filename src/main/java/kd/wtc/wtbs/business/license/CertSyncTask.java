/*
 * Reconciles attendance-person licenses as a scheduled task. It loads every wtp_attendperson id,
 * cuts the list into batches of up to BATCH_SIZE, classifies each batch through
 * CertService.getIdsMapByPersonIds, releases licenses of disabled persons at once and keeps the
 * effective ids. Only after all releases, and only if the usable count is positive, it applies
 * licenses batch by batch for the kept ids, so licenses freed in this run can be reused.
 */
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 定时任务的功能：以人力云考勤为单位，对考勤人员的许可进行同步
 */
public class CertSyncTask extends AbstractTask {

    /**
     * 处理批次的大小
     */
    private static Integer BATCH_SIZE = 1000;

    /**
     * 日志类
     */
    private static final Log logger = LogFactory.getLog(CertSyncTask.class);

    /**
     * @Description 定时任务的主执行逻辑：
     * 1）分批处理考勤人员，释放无效人员的许可
     * 2）有剩余许可时，为有效人员申请许可
     */
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("CertSyncTask requestContext:{} ,map:{}", requestContext, map);
        List<Long> totalBatch = Lists.newArrayListWithExpectedSize(100000);
        //查询所有考勤人员id
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attendperson");
        DataSet dataSet = null;
        try {
            // An empty filter array reads every attendance person; the dataset is closed in
            // finally even when reading fails.
            dataSet = helper.queryDataSet(this.getClass().getName() + ".wtcCertRefresh", "id", new QFilter[0]);
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                totalBatch.add(next.getLong("id"));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        logger.info("CertSyncTask totalSize:{}", totalBatch.size());
        //初始化数据
        int index = 0;
        List<List<Long>> needAddCertIds = new ArrayList<>(100);
        //每次调用申请许可的方法需要处理的部分
        while (totalBatch.size() > index) {
            // numActual is the smaller of BATCH_SIZE and what remains; e.g. 2500 ids give batches
            // of 1000, 1000 and 500, and index advances by the actual size so the loop ends
            // exactly.
            int numActual = (totalBatch.size() - index) > BATCH_SIZE ? BATCH_SIZE : totalBatch.size() - index;
            List<Long> actualBatch = WTCCollections.subList(totalBatch, index, index + numActual);
            logger.info("CertSyncTask actualBatchSize:{}", actualBatch.size());
            index = index + actualBatch.size();
            //调用验证许可控制方法
            logger.info("CertSyncTask verifyListCertReturnNeed startTime:{}", System.currentTimeMillis());
            // Permission filtering is off so the scheduled run sees all persons.
            Map<String, List<Long>> idsMap = CertService.getIdsMapByPersonIds(new HashSet<>(actualBatch), false);
            needAddCertIds.add(idsMap.get("effectIds"));
            //释放掉
            CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(idsMap.get("disabledIds")),
                    CertControlType.VALIDATORANDRELEASE);
            logger.info("CertSyncTask verifyListCertReturnNeed endTime:{}", System.currentTimeMillis());
        }
        //最后批量增加需要增加的有效的人员id
        int num = HRCertCommonHelper.getUsableCount("1O9FOLRY18YW", "wtp_attfilebase");
        if (num > 0) {
            logger.info("CertSyncTask verifyListCerAdd needAddCertIds:{},certNum:{}", needAddCertIds.size(), num);
            for (List<Long> needAddCertId : needAddCertIds) {
                CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(needAddCertId),
                        CertControlType.VALIDATORANDAPPLIED);
                logger.info("CertSyncTask verifyListCerAdd needAddCertId:{}", needAddCertId.size());
            }

        }


    }
}
