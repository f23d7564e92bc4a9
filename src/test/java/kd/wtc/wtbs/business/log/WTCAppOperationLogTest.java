/*
 * Checks that WTCAppOperationLog.addOperateLog turns each WTCAppLogInfo into an operation log
 * record carrying user, org, app, operation key and name, description and client IP. The test
 * first puts an app and a form operation into the metadata caches. The log looks up the app id by
 * app number and the operation name by entity and key, and reads user and org from the request
 * context. The records are then read back in call order.
 */
package kd.wtc.wtbs.business.log;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;

public class WTCAppOperationLogTest {

    @Test
    public void operationLogRecordsUserAppOperationAndText() {
        RequestContext.get().setCurrUserId(81L);
        RequestContext.get().setOrgId(100L);
        AppInfo app = new AppInfo();
        app.setId("APP-WTTE");
        app.setNumber("wtte");
        // Registered under number wtte so the first log resolves bizAppID "APP-WTTE".
        AppMetadataCache.putAppInfo(app);
        // Supplies the operation name that the first record must carry for wtte_attrecord and
        // recal.
        FormMetadataCache.putFormOperation(new FormOperate("wtte_attrecord", "recal", "重新计算", null));
        // Arguments are description, app number, entity, operation key and client IP, as the
        // assertions below read them back.
        WTCAppOperationLog.addOperateLog(new WTCAppLogInfo("recalculated 2 persons", "wtte", "wtte_attrecord", "recal", "127.0.0.1"));
        // An empty app number must give an empty bizAppID rather than an exception, and the key
        // export has no cached operation.
        WTCAppOperationLog.addOperateLog(new WTCAppLogInfo("exported", "", "wtte_attrecord", "export", "127.0.0.2"));
        List<OpLogAppInfo> logs = ServiceFactory.getOpLogs();
        Assert.assertEquals(2, logs.size());
        OpLogAppInfo first = logs.get(0);
        Assert.assertEquals(81L, first.getUserID());
        Assert.assertEquals("APP-WTTE", first.getBizAppID());
        Assert.assertEquals(100L, first.getOrgID());
        Assert.assertEquals("recal", first.getOpKey());
        Assert.assertEquals("重新计算", first.getOpName());
        Assert.assertEquals("recalculated 2 persons", first.getOpDescription());
        Assert.assertEquals("", logs.get(1).getBizAppID());
        Assert.assertEquals("127.0.0.2", logs.get(1).getClientIP());
    }
}
