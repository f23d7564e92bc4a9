/*
 * Turns a list of failure records, passed to a form as the "failList" custom parameter, into
 * either a downloadable Excel sheet or a modal operation-result form. doExport gives setExportInfo
 * empty header and row lists to fill, builds the workbook from them, and asks the client to
 * download it. showMore first stores the same records, serialized as an OperationResult, in the
 * parent view's page cache, then opens the result form from the parent and closes the current
 * view. Each record is a string map read by the keys "number", "name" and "message".
 */
package kd.wtc.wtbs.business.web;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 写成公共类
 */
public class WTCTipsFormService {
    /**
     * Resource bundle name used for every localized string loaded in this class.
     */
    public static final String PROPERTIES = "wtc-wtbs-business";

    private static final Log logger = LogFactory.getLog(WTCTipsFormService.class);


    private WTCTipsFormService() {
    }

    /**
     * The key and display name come straight from the arguments, with the name wrapped in a
     * LocaleString.
     */
    public static LabelAp createLabel(String key, String name) {
        LabelAp lbl = new LabelAp();
        lbl.setKey(key);
        lbl.setName(new LocaleString(name));
        return lbl;
    }

    public static void doExport(IFormView view) {
        FormShowParameter formParam = view.getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        List<Map<String, String>> failList = (List<Map<String, String>>) params.get("failList");
        // A null or empty list stops the export with a tip, so no empty workbook is built.
        if(WTCCollections.isEmpty(failList)){
            view.showTipNotification(ResManager.loadKDString("暂无数据可以导出。", "WTCTipsFormService_6", PROPERTIES));
            return;
        }
        // 设置报表数据
        List<Map<String, Object>> data = Lists.newArrayListWithExpectedSize(failList.size());
        // 设置表头信息
        List<HRExportHeadObject> head = Lists.newArrayListWithExpectedSize(10);
        // Fills data and head in place, so both must be the same lists that are handed to the
        // export helper below.
        setExportInfo(failList, data, head);
        // 报表名称
        String format = ResManager.loadKDString("导出Excel数据_%s", "WTCTipsFormService_0", PROPERTIES);
        // The timestamp keeps file names apart, e.g. 7 March at 09:05:30.123 gives
        // "0307-090530123".
        String nowStr = new SimpleDateFormat("MMdd-hhmmssSSS").format(new Date());
        String excelName = String.format(format, nowStr);
        String exportUrl = null;
        // On IOException only the message is logged and exportUrl stays null, so the empty check
        // below skips the download.
        try {
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, data, head);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        if (!StringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    /**
     * The header gets four columns in a fixed order. Each row uses the column ids as its keys so
     * cells line up with columns. A record's "message" is stored under "failInfo", a key missing
     * from a record gives a null cell, and any other keys are dropped.
     */
    public static void setExportInfo(List<Map<String, String>> failList, List<Map<String, Object>> data, List<HRExportHeadObject> head) {
        HRExportHeadObject headObj1 = new HRExportHeadObject();
        headObj1.setColumnId("number");
        headObj1.setColumnAlias(ResManager.loadKDString("编码", "WTCTipsFormService_1", PROPERTIES));

        HRExportHeadObject headObj2 = new HRExportHeadObject();
        headObj2.setColumnId("name");
        headObj2.setColumnAlias(ResManager.loadKDString("名称", "WTCTipsFormService_2", PROPERTIES));

        HRExportHeadObject headObj3 = new HRExportHeadObject();
        headObj3.setColumnId("result");
        headObj3.setColumnAlias(ResManager.loadKDString("校验结果", "WTCTipsFormService_3", PROPERTIES));

        HRExportHeadObject headObj4 = new HRExportHeadObject();
        headObj4.setColumnId("failInfo");
        headObj4.setColumnAlias(ResManager.loadKDString("校验不通过原因", "WTCTipsFormService_4", PROPERTIES));

        head.add(headObj1);
        head.add(headObj2);
        head.add(headObj3);
        head.add(headObj4);

        Map<String, Object> map = null;
        for (Map<String, String> failInfo : failList) {
            // Each record gets a new map, because reusing one would make every row hold the last
            // record's values.
            map = Maps.newHashMapWithExpectedSize(16);
            map.put("number", failInfo.get("number"));
            map.put("name", failInfo.get("name"));
            //校验结果固定为不通过
            map.put("result", ResManager.loadKDString("不通过", "WTCTipsFormService_5", PROPERTIES));
            map.put("failInfo", failInfo.get("message"));
            data.add(map);
        }
    }

    /**
     * The cache entry is written before the parent opens the modal form. This view then sends form
     * actions with the parent view and closes itself last.
     */
    public static void showMore(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_showoperationresult");
        setFailMessageToCache(view);
        view.getParentView().showForm(parameter);
        view.sendFormAction(view.getParentView());
        view.close();
    }

    public static void setFailMessageToCache(IFormView view) {
        FormShowParameter param = view.getFormShowParameter();
        Object operateName = param.getCustomParam("operatename");
        // The parent's cache is used because showMore closes this view right after this method
        // returns.
        IPageCache pageCache = view.getParentView().getService(IPageCache.class);

        // 设置操作结果 - 序列化
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        // Includes complex properties so the error entries inside the result are part of the
        // serialized string.
        option.setIncludeComplexProperty(true);

        // 构造消息
        OperationResult operationResult = new OperationResult();
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();

        // 错误信息
        List<Map<String, String>> faiList = (List<Map<String, String>>) param.getCustomParam("failList");
        // The loop expects the "failList" parameter to be present. Each record becomes one
        // Error-level entry that takes its message from "message". Its title is the "operatename"
        // parameter when that is set, and is left unset otherwise.
        for (Map<String, String> failMap : faiList) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();
            errorInfo.setMessage(failMap.get("message"));
            if (operateName != null) {
                errorInfo.setTitle(operateName.toString());
            }
            errorInfo.setErrorLevel(String.valueOf(ErrorLevel.Error));
            allErrorInfo.add(errorInfo);
        }

        // 存入缓存
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        pageCache.put("operationresult", serialResult);
    }
}
