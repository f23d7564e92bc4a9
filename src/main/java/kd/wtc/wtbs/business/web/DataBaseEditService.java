/*
 * Static helpers shared by edit pages. They detect whether an entity already has a primary key and
 * mark save or submit operations as updates. They also fill the audit fields and build list, form
 * and bill show parameters with a given show type, and they skip empty error messages.
 */
package kd.wtc.wtbs.business.web;

import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 核心-编辑页公共逻辑处理
 */
public class DataBaseEditService {
    /**
     * A null or empty entity counts as not yet persisted, and otherwise any id other than 0 counts
     * as generated.
     */
    public static boolean isPkIdGen(DynamicObject entity) {
        if (HRObjectUtils.isEmpty(entity)) {
            return false;
        }
        Long pkId = entity.getLong("id");
        return !pkId.equals(0L);
    }


    /**
     * The "isupdate" option is set to "1" only for save or submit on an entity that already has an
     * id. Any other case leaves the option untouched and does not clear it.
     */
    public static void isUpdateOperate(FormOperate operate, DynamicObject entity) {
        String operateKey = operate.getOperateKey();
        if (("save".equals(operateKey) || "submit".equals(operateKey)) && isPkIdGen(entity)) {
            operate.getOption().setVariableValue("isupdate", "1");
        }
    }

    /**
     * Creator and modifier both get the current user, and both times get the same date. Calling
     * this on an existing record therefore overwrites its original creator and creation time.
     */
    public static void setSysField(DynamicObject dy, Date date) {
        Long userId = RequestContext.get().getCurrUserId();
        dy.set("creator", userId);
        dy.set("createtime", date);
        dy.set("modifier", userId);
        dy.set("modifytime", date);
    }

    /**
     * The list's own form id is changed only when a non-empty one is given, and the title bar is
     * always hidden.
     */
    public static ListShowParameter getListShowParameter(String billFormId, String formId, ShowType showType) {
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(billFormId);
        if (HRStringUtils.isNotEmpty(formId)) {
            list.setFormId(formId);
        }
        list.getOpenStyle().setShowType(showType);
        list.setShowTitle(false);
        return list;
    }

    // 设定弹框大小， 宽 900, 长 600
    public static void setListDefaultWidthAndHeight(FormShowParameter formShowParameter) {
        // A fresh open style replaces the parameter's existing one, so any show type set earlier
        // is dropped in favour of modal.
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("900px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(style);
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        return formShowParameter;
    }

    public static BillShowParameter getBillShowParameter(String formId, ShowType showType, Object pkId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(formId);
        billShowParameter.setPkId(pkId);
        billShowParameter.getOpenStyle().setShowType(showType);
        return billShowParameter;
    }

    /**
     * A null or empty message shows nothing.
     */
    public static void showErrorNotification(IFormView view, String msg) {
        if (HRStringUtils.isNotEmpty(msg)) {
            view.showErrorNotification(msg);
        }
    }
}
