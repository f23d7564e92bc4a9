/*
 * Shared base for task sharding services. It builds a grouping key for each task input row from
 * the configured sharding keys, and maps an input row to a WTCTaskCalShardingDetail of numeric
 * ids. Subclasses supply the config through getCalTaskSharingConfig, which getShardingKeys calls
 * on every invocation. Subclasses may override shardingDetail to map more fields.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.common.lang.WTCException;

/**
 * description：abstract service
 */
public abstract class AbsWTCTaskShardingService implements WTCTaskShardingService {

    /**
     * Source of the sharding key list; it is fetched anew on each getShardingKeys call, so the
     * config must be resolvable whenever rows are grouped.
     */
    protected abstract WTCTaskShardingConfig getCalTaskSharingConfig();

    /**
     * hook for sub class
     *
     * @param taskDetails task input
     * @return WTCTaskCalShardingDetail
     */
    protected WTCTaskCalShardingDetail shardingDetail(Map<String, Object> taskDetails) {
        WTCTaskCalShardingDetail shardingDetail = new WTCTaskCalShardingDetail();
        // Every field goes through stringToLong, so a missing or empty value becomes 0 instead of
        // failing; note that orgId is read from the "org" entry.
        shardingDetail.setAttFileBoId(stringToLong(taskDetails.get("attFileBoId")));
        shardingDetail.setAttPersonId(stringToLong(taskDetails.get("attPersonId")));
        shardingDetail.setAttFileId(stringToLong(taskDetails.get("attFileId")));
        shardingDetail.setDepEmpJobId(stringToLong(taskDetails.get("depEmpJobId")));
        shardingDetail.setAttTagId(stringToLong(taskDetails.get("attTagId")));
        shardingDetail.setOrgId(stringToLong(taskDetails.get("org")));
        return shardingDetail;
    }

    public Object getShardingKeys(Map<String, Object> shareParam) {

        WTCTaskShardingConfig sharingConfig = getCalTaskSharingConfig();
        // check shadingKey
        List<String> shardingKeys = sharingConfig.getShardingKeys();
        // An empty or missing key list is rejected before any row value is read.
        if (CollectionUtils.isEmpty(shardingKeys)) {
            throw new WTCException(ResManager.loadKDString(
                    "\u672a\u914d\u7f6e\u5206\u7247\u7684key",
                    "AbsWTCTaskShardingService_0",
                    "wtc-wtbs-business", new Object[]{}));
        }
        // 拼接key
        StringBuilder sb = new StringBuilder();
        // Values are joined in key order with no separator, e.g. keys [attPersonId] and row
        // {attPersonId: 12} give "12"; a null value appends the text "null".
        for (String shardingKey : shardingKeys) {
            sb.append(shareParam.get(shardingKey));
        }
        // Because null values render as "null", this check fires only when every configured value
        // renders as empty text.
        if (HRStringUtils.isEmpty(sb.toString())) {
            throw new WTCException(ResManager.loadKDString(
                    "\u5206\u914d\u7684key\u548c\u4f20\u5165\u53c2\u6570\u4e0d\u5339\u914d",
                    "AbsWTCTaskShardingService_1",
                    "wtc-wtbs-business", new Object[]{}));
        }
        return sb.toString();
    }

    /**
     * Null or empty input maps to 0; any other text is parsed as a signed long, and non-numeric
     * text throws NumberFormatException.
     */
    private long stringToLong(Object param) {
        if (null == param || StringUtils.isEmpty(param.toString())) {
            return 0L;
        }
        return Long.parseLong(param.toString());
    }
}
