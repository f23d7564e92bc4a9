/*
 * Converts a WTCAppLogInfo into the platform's OpLogAppInfo and writes it through ILogService.
 * buildLogInfo takes the user and organization from the current RequestContext, resolves the
 * application ID and operation name from metadata caches, and copies the remaining fields.
 * addOperateLog wraps both building and writing, so any Exception is logged and discarded.
 */
package kd.wtc.wtbs.business.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * wtc本地应用的写入到操作日志工具类
 */
public class WTCAppOperationLog {

    private static final Log LOG = LogFactory.getLog(WTCAppOperationLog.class);
    /**
     * 操作日志
     *
     * @param wtcAppLogInfo 日志实体
     */
    public static void addOperateLog(WTCAppLogInfo wtcAppLogInfo){
        // Building and writing share one try, so a failure in either, such as a missing request
        // context, drops the entry without reaching the caller.
        try {
            ILogService logService = ServiceFactory.getService(ILogService.class);
            OpLogAppInfo logInfo = buildLogInfo(wtcAppLogInfo);
            logService.addLog(logInfo);
        } catch (Exception ex) {
            LOG.info("WTCAppOperationLog.addOperateLog error");
        }
    }

    /**
     * 日志数据封装
     * @param wtcAppLogInfo 日志实体
     * @return 操作日志
     */
    private static OpLogAppInfo buildLogInfo(WTCAppLogInfo wtcAppLogInfo) {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        RequestContext requestContext = RequestContext.get();
        logInfo.setUserID(requestContext.getCurrUserId());
        // Stays empty when the app number is null, empty or unknown to AppMetadataCache, so the
        // record gets an empty app ID rather than null.
        String appId = "";

        // 应用ID
        String appNumber = wtcAppLogInfo.getAppNumber();
        if (HRStringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        logInfo.setBizAppID(appId);
        // 业务对象标识
        String entityNumber = wtcAppLogInfo.getEntityNumber();
        logInfo.setBizObjID(entityNumber);
        // 组织
        logInfo.setOrgID(requestContext.getOrgId());
        // 日志时间
        logInfo.setOpTime(new Date());
        // 客户端类型
        logInfo.setClientType("web");
        // 客户端地址
        String loginIP = wtcAppLogInfo.getLoginIp();
        logInfo.setClientIP(loginIP);
        // 操作标识标识
        String opKey = wtcAppLogInfo.getOpKey();
        // The entity number also keys this lookup together with opKey; when found, the record
        // carries the operation's key and its Simplified Chinese name, otherwise only the raw
        // opKey.
        AbstractOperate abstractOperate = (AbstractOperate) (Object) FormMetadataCache.getFormOperation(entityNumber, opKey);
        if (abstractOperate != null) {
            logInfo.setOpName(abstractOperate.getOperateKey(),
                    abstractOperate.getOperateName().getLocaleValue_zh_CN());
        } else {
            logInfo.setOpName(opKey);
        }
        String msg = wtcAppLogInfo.getLog();
        // 日志文本
        logInfo.setOpDescription(msg);

        return logInfo;
    }



}
