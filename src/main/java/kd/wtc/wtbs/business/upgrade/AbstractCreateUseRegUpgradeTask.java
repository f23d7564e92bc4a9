/*
 * Scheduled upgrade task that, for each source table a subclass names, creates a companion
 * use-registration table keyed by (FDataID, FUseOrgID) and then builds its indexes. When the run
 * ends it disables its own job and schedule, so it runs once. Subclasses supply the table names
 * and the database route key. execute derives the new table name and checks KSQL_USERTABLES for
 * it. If the table is absent, it runs the create-table statement and, only if that succeeds, one
 * guarded create-index statement per entry from colsOfIndexes. All SQL goes through DB on the
 * route from dbRouteKey.
 */
package kd.wtc.wtbs.business.upgrade;

import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;

/**
 * @Description 创建业务单据使用登记表的定时任务
 */
public abstract class AbstractCreateUseRegUpgradeTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AbstractCreateUseRegUpgradeTask.class);

    /**
     * 使用登记表的建表语句，参数依次为表名、主键名
     * <br/>
     * 主键为 (FDataID, FUseOrgID)
     * <pre>
     *     FDataID                主键，数据ID
     *     FUseOrgID              主键，使用组织ID
     *     FCreateOrgID           创建组织ID
     *     FAdminOrgID            管理组织ID
     *     FCtrlStrategy          控制策略
     *     FIsAssign              是否分配
     *     FAssignOrgID           分配组织ID
     *     FMASTERID              主数据ID
     * </pre>
     */
    private static final String CREATE_USE_REG_TABLE_SQL =
            "create table %s (" +
                    "  FUseOrgID        bigint          not null," +
                    "  FDataID          bigint          not null," +
                    "  FCreateOrgID     bigint          null," +
                    "  FAdminOrgID      bigint          null," +
                    "  FCtrlStrategy    varchar(10)     null," +
                    "  FIsAssign        char(1)         null," +
                    "  FAssignOrgID     bigint          null," +
                    "  FMASTERID          bigint          null," +
                    "  constraint %s primary key (FDataID, FUseOrgID) " +
                    ") ";

    /**
     * Filled with the name built in execute; tableIsExisted treats any returned row as meaning the
     * table exists.
     */
    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";

    /**
     * Placeholders are the index name (twice: once for the existence check and once for the
     * create), then the table, then the column list; the IF NOT EXISTS guard makes rerunning with
     * the same index name a no-op.
     */
    private static final String CREATE_INDEX_SQL =
            "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') " +
                    "CREATE INDEX %s ON %s (%s)";

    /**
     * 多专有业务，在升级任务中逐一处理
     *
     * @param requestContext 请求上下文
     * @param map            任务参数
     * @throws KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // A null or empty array means there is nothing to build, and the task still disables
        // itself before returning.
        String[] originalNames = originalTableNames();
        if (ArrayUtils.isEmpty(originalNames)) {
            disableTask();
            return;
        }

        for (String originalName : originalNames) {
            if (StringUtils.isBlank(originalName)) {
                continue;
            }

            // Example: "t_demo" becomes "T_DEMOUSEREG". Names that do not start with "T_" after
            // upper-casing are skipped, and stripping "T_" gives "DEMOUSEREG" for the key and
            // index names.
            String tableName = originalName.toUpperCase(Locale.ROOT) + "USEREG";

            if (tableName.startsWith("T_")) {
                String entityNameUp = tableName.substring(2);
                // An existing table is left untouched, including its indexes; indexes are only
                // built in the same run that creates the table.
                if (!tableIsExisted(tableName)) {
                    //如果表不存在则创建表
                    String pkName = pkName(entityNameUp);
                    if (createTable(tableName, pkName)) {
                        //创建表成功的情况下再创建索引
                        Map<String, List<String>> colsOfIndexes = colsOfIndexes(entityNameUp);
                        // An override of colsOfIndexes may return null or an empty map, in which
                        // case no index is built.
                        if (!CollectionUtils.isEmpty(colsOfIndexes)) {
                            for (Map.Entry<String, List<String>> entry : colsOfIndexes.entrySet()) {
                                //遍历逐个建立索引
                                String indexName = entry.getKey();
                                List<String> value = entry.getValue();
                                //生成索引字段的名称 FDataID ASC,FMASTERID ASC
                                String columns = Joiner.on(',').join(value);
                                createIndex(indexName, tableName, columns);
                            }
                        }
                    }
                }
            }

        }

        //任务执行后直接将任务置为不可用状态，避免定时任务持续运行
        disableTask();

    }

    /**
     * 判断表是否存在
     *
     * @param tableName 表名
     * @return boolean
     */
    private boolean tableIsExisted(String tableName) {
        String tableExistSql = String.format(TABLE_IS_EXISTED_SQL, tableName);
        // Returns true as soon as the catalogue query yields one row.
        return DB.query(DBRoute.of(dbRouteKey()), tableExistSql, null, (resultSet) -> resultSet.next());
    }

    /**
     * 创建表
     *
     * @param tableName 表名
     * @return boolean
     */
    private boolean createTable(String tableName, String pkName) {
        // Example: table "T_DEMOUSEREG" with key "PK_DEMOUSEREG" yields a primary key constraint
        // of that name on (FDataID, FUseOrgID).
        String createTableSql = String.format(CREATE_USE_REG_TABLE_SQL, tableName, pkName);
        try {
            DB.execute(DBRoute.of(dbRouteKey()), createTableSql, null);
            return true;
        } catch (Exception ex) {
            LOGGER.error("Error when create table " + tableName, ex);
        }
        // Any exception is logged and turned into false, which makes execute skip index creation
        // for this table.
        return false;
    }

    /**
     * 创建索引
     *
     * @param indexName 索引名称
     * @param tableName 表名
     * @param columns   字段 格式FDataID ASC,FCODE ASC,FNUMBER ASC
     * @return boolean
     */
    protected boolean createIndex(String indexName, String tableName, String columns) {
        String createIndexSql = String.format(CREATE_INDEX_SQL, indexName, indexName, tableName, columns);
        try {
            // Returns the DB.execute result; exceptions are logged and reported as false.
            return DB.execute(DBRoute.of(dbRouteKey()), createIndexSql, null);
        } catch (Exception ex) {
            LOGGER.error("Error when create table " + tableName, ex);
        }
        return false;
    }

    /**
     * 返回需要创建的索引名称与对应索引字段
     * 该方法默认返回FDataID、FCREATEORGID、FMASTERID三个索引
     * 如果需要创建其他索引，则需要重写该方法
     *
     * @param entityNameUp 表名的大写
     * @return Map[索引名称, 索引字段列表]
     */
    protected Map<String, List<String>> colsOfIndexes(String entityNameUp) {
        // Keys are IDX_<entityNameUp>_1 to _3 on FDataID, FCREATEORGID and FMASTERID; the HashMap
        // gives no fixed order of index creation.
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(3);
        result.put("IDX_" + entityNameUp + "_1", Lists.newArrayList("FDataID ASC"));
        result.put("IDX_" + entityNameUp + "_2", Lists.newArrayList("FCREATEORGID ASC"));
        result.put("IDX_" + entityNameUp + "_3", Lists.newArrayList("FMASTERID ASC"));
        return result;
    }

    /**
     * 返回使用登记表的主键名称
     *
     * @param entityNameUp 表名的大写
     * @return java.lang.String
     */
    protected String pkName(String entityNameUp) {
        return "PK_" + entityNameUp;
    }

    /**
     * 需要创建使用登记表的原始表名，支持多个
     * 没有可返回null
     *
     * @return java.lang.String[]
     */
    protected abstract String[] originalTableNames();

    /**
     * 数据库路由键
     *
     * @return java.lang.String
     */
    protected abstract String dbRouteKey();

    private void disableTask() {
        // 将任务置为不可用
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // Uses the taskId of this running task to find its job and schedule, then disables both.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }


}
