/*
 * Reports the outcome of a batch operation on a form view. When nothing fails it shows a success
 * notice. When everything fails it shows either a single error or a result dialog. A partial
 * failure opens a confirm dialog, and when that dialog is closed with "ok", closedCallBack works
 * out the counts through the implementer's methods and shows the success notice. The implementer
 * supplies the counts, the operation name and the message text.
 */
package kd.wtc.wtbs.business.web;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.IReportView;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * @Description 自定义表单
 */
public interface ICustomForm {

    /**
     * For example, with allnum 5 and 2 errors, the confirm dialog receives oknum 3 and failnum 2.
     */
    default void showCustomForm(IFormPlugin plugin, IFormView formView, Map<String, Object> customMap, List<Map<String, String>> errorList, int allnum, String operateKey) {
        if (errorList.isEmpty()) {
            // The last argument to msg tells it whether exactly one item was handled.
            if (allnum == 1) {
                showNotification(formView, msg(operateKey, allnum, true), "success");
            } else {
                showNotification(formView, msg(operateKey, allnum, false), "success");
            }
            return;
        }
        if (errorList.size() == allnum) {
            showCustomOperErrorsForm(plugin, formView, errorList, allnum, operateKey);
            return;
        }

        // The caller's custom map goes into the dialog as "customParam", and closedCallBack reads
        // "customParam" back from the returned data.
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("wtc_operconfirm");
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        // 设置弹框标题是否显示
        parameters.setShowTitle(false);
        parameters.setCustomParam("operatename", operateName(operateKey));
        parameters.setCustomParam("allnum", String.valueOf(allnum));
        parameters.setCustomParam("oknum", String.valueOf(allnum - errorList.size()));
        parameters.setCustomParam("failnum", String.valueOf(errorList.size()));
        parameters.setCustomParam("failList", errorList);
        parameters.setCustomParam("operatetype", operateKey);
        parameters.setCustomParam("customParam", customMap);
        // The operate key becomes the callback's action id, which closedCallBack later passes to
        // msg.
        parameters.setCloseCallBack(new CloseCallBack(plugin, operateKey));
        formView.showForm(parameters);
    }

    /**
     * With exactly one error, only that entry's "message" value is shown, or null if the entry
     * cannot be read. With more errors, the result dialog lists them all.
     */
    default void showCustomOperErrorsForm(IFormPlugin plugin, IFormView formView, List<Map<String, String>> errorList, int allnum, String operateKey) {
        if (errorList.size() == 1) {
            showNotification(formView, WTCCollectionIndexUtil.getEleFromList(errorList, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(errorList, 0).get().get("message") : null, "fail");
            return;
        }

        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("wtc_operationresult");
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        // 设置弹框标题是否显示
        parameters.setShowTitle(false);
        parameters.setCustomParam("operatename", operateName(operateKey));
        parameters.setCustomParam("allnum", String.valueOf(allnum));
        parameters.setCustomParam("failnum", String.valueOf(errorList.size()));
        parameters.setCustomParam("oknum", String.valueOf(allnum - errorList.size()));
        parameters.setCustomParam("failList", errorList);
        parameters.setCustomParam("operatetype", operateKey);
        parameters.setCloseCallBack(new CloseCallBack(plugin, operateKey));
        formView.showForm(parameters);
    }

    /**
     * Nothing happens unless the returned data is a Map whose "res" is "ok". An allNum greater
     * than 1 selects the plural message built from oknum.
     */
    default void closedCallBack(IFormView formView, ClosedCallBackEvent event) {
        Object returnObj = event.getReturnData();
        if (returnObj instanceof Map) {
            Map<String, Object> returnData = (Map<String, Object>) returnObj;
            if (returnData != null && "ok".equals(returnData.get("res"))) {
                Map<String, Object> map = (Map<String, Object>) returnData.get("customParam");
                int oknum = okOperate(map, event);
                int allNum = allNumOperate(map, event);
                if (allNum > 1) {
                    showNotification(formView, msg(event.getActionId(), oknum, false), "success");
                } else {
                    showNotification(formView, msg(event.getActionId(), oknum, true), "success");
                }
                // Report views are reloaded so they show the state after the operation.
                if (formView instanceof IReportView) {
                    ((IReportView) formView).refresh();
                }
            }
        }
    }

    //自定义弹框方案1
    int okOperate(Map<String, Object> customParam, ClosedCallBackEvent event);

    //自定义弹框方案1
    int allNumOperate(Map<String, Object> customParam, ClosedCallBackEvent event);

    /**
     * Supplies the "operatename" value passed to both dialogs.
     */
    String operateName(String operateKey);

    //自定义弹框方案1
    String msg(String operatekey, int num, boolean isOnly);

    /**
     * Any type other than "success" is shown as an error notice.
     */
    default void showNotification(IFormView formView, String msg, String type) {
        if ("success".equals(type)) {
            formView.showSuccessNotification(msg);
        } else {
            formView.showErrorNotification(msg);
        }
    }
}
