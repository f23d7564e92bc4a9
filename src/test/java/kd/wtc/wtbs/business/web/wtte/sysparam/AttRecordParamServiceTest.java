/*
 * Checks that AttRecordParamService builds its attendance record parameters from the app
 * parameters of the app whose number is "wtte". Each call reads afresh, so values set after one
 * call show up in the next. Flags that were never set come back false and an unset date comes back
 * null. The first two assertions must run before any setAppParameter call, because the later lines
 * change the same app's parameters for the rest of the test.
 */
package kd.wtc.wtbs.business.web.wtte.sysparam;

import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;

public class AttRecordParamServiceTest {

    @Test
    public void attRecordParametersComeFromTheWtteParametersWithDefaults() {
        // These defaults hold only while the store has no "bill" or "recaldate" value for the wtte
        // app, which is why they are checked first.
        Assert.assertFalse(AttRecordParamService.getAttRecordParam(100L).isBill());
        Assert.assertNull(AttRecordParamService.getAttRecordParam(100L).getRecaldate());
        SystemParamServiceHelper.setAppParameter(AppMetadataCache.getAppInfo("wtte").getId(), "bill", Boolean.TRUE);
        SystemParamServiceHelper.setAppParameter(AppMetadataCache.getAppInfo("wtte").getId(), "needfreeze", Boolean.TRUE);
        // The date is stored as a Date object, so the service is expected to hand back an equal
        // Date unchanged.
        Date cut = new Date(1704067200000L);
        SystemParamServiceHelper.setAppParameter(AppMetadataCache.getAppInfo("wtte").getId(), "recaldate", cut);
        AttRecordParam p = AttRecordParamService.getAttRecordParam(100L);
        Assert.assertTrue(p.isBill());
        Assert.assertTrue(p.isNeedfreeze());
        // "overtimebill" is never set, so it keeps its false default while the other flags change.
        Assert.assertFalse(p.isOvertimebill());
        Assert.assertEquals(cut, p.getRecaldate());
        // a text date that does not parse leaves the date empty
        SystemParamServiceHelper.setAppParameter(AppMetadataCache.getAppInfo("wtte").getId(), "recaldate", "not a date");
        Assert.assertNull(AttRecordParamService.getAttRecordParam(100L).getRecaldate());
    }
}
