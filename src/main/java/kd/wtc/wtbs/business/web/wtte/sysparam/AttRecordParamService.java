/*
 * Reads the attendance-recording system parameters of one organization from the cached parameters
 * of the "wtte" app and packs them into an AttRecordParam. The single static method finds the app
 * id, loads the parameter map for that app and organization, turns the recalculation date into a
 * Date whether it is stored as text or as a Date, then copies each boolean flag, using false when
 * its key is absent.
 */
package kd.wtc.wtbs.business.web.wtte.sysparam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;

public class AttRecordParamService {


    /**
     * App number used to look up the app's metadata, and through it the id that scopes the
     * parameters.
     */
    private static final String WTTE = "wtte";
    //请假
    private static final String CHECKBOXFIELD = "checkboxfield";
    //自动生成加班
    private static final String CHECKBOXFIELD1 = "checkboxfield1";
    //需要处理锁定冻结
    private static final String NEEDFREEZE = "needfreeze";
    //是否需要排班来计算
    private static final String SCHEDULE = "schedule";
    //是否请假生成档案
    private static final String ATTEFILE = "attefile";
    //补签卡是否转正常卡
    private static final String SUPPLYORIGINALCARD = "supplyoriginalcard";
    //补签卡明细是否放入计算引擎计算
    private static final String ADJUSTMENTATTEITEM = "adjustmentatteitem";
    //是否有请假单
    private static final String BILL = "bill";
    //是否有调休单
    private static final String VACATIONBILL = "vacationbill";
    //是否有公出单
    private static final String EVECTIONBILL = "evectionbill";
    //是否有加班单
    private static final String OVERTIMEBILL = "overtimebill";
    //是否有补签卡单
    private static final String SUPPLEMENTBILL = "supplementbill";
    //是否有调休单
    private static final String ADJUSTMENTBILL = "adjustmentbill";
    //算薪截止日期
    private static final String RECALDATE = "recaldate";


    public static AttRecordParam getAttRecordParam (long orgId) {
        String appId = AppMetadataCache.getAppInfo(WTTE).getId();
        // Parameters are kept per app and per organization, so both ids form the lookup key.
        AppParam appParam = new AppParam(appId,orgId);
        // The map's keys are the field names declared above.
        Map<String, Object> params = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        Date recalDate = null;
        Object recaldate = params.get(RECALDATE);
        // The stored date may be a String or a Date, so each form is handled on its own branch.
        if(recaldate instanceof String){
            try {
                // Parses with the default locale's default date style; text that does not match
                // leaves recalDate null.
                recalDate = SimpleDateFormat.getDateInstance().parse((String) recaldate);
            } catch (ParseException e) {
            }
        }else {
            // A missing key gives null here, so recalDate stays null.
            recalDate = (Date) recaldate;
        }
        // Each flag is cast to Boolean; an absent key yields false.
        AttRecordParam param = AttRecordParam.builder()
                .adjustmentatteitem((Boolean) params.getOrDefault(ADJUSTMENTATTEITEM,false))
                .adjustmentbill((Boolean) params.getOrDefault(ADJUSTMENTBILL,false))
                .attefile((Boolean) params.getOrDefault(ATTEFILE,false))
                .bill((Boolean) params.getOrDefault(BILL,false))
                .checkboxfield((Boolean) params.getOrDefault(CHECKBOXFIELD,false))
                .checkboxfield1((Boolean) params.getOrDefault(CHECKBOXFIELD1,false))
                .evectionbill((Boolean) params.getOrDefault(EVECTIONBILL,false))
                .needfreeze((Boolean) params.getOrDefault(NEEDFREEZE,false))
                .overtimebill((Boolean) params.getOrDefault(OVERTIMEBILL,false))
                .schedule((Boolean) params.getOrDefault(SCHEDULE,false))
                .supplementbill((Boolean) params.getOrDefault(SUPPLEMENTBILL,false))
                .supplyoriginalcard((Boolean) params.getOrDefault(SUPPLYORIGINALCARD,false))
                .vacationbill((Boolean) params.getOrDefault(VACATIONBILL,false))
                .recaldate(recalDate)
                .build();
        return param;
    }
}
