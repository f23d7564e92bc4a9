/*
 * Opens a summary form inside the "basesummary" container of the given view and passes it the
 * current record's name, creator, creation date and status-like values as custom parameters. Each
 * public show method picks a template form id and the fields it needs. The history-based methods
 * share setSummaryFormParam; the others build their own FormShowParameter. updateSummaryBillStatus
 * works the other way round: it runs on an already shown summary view, where it styles the
 * "auditstatus" label by bill status letter and sets the bill number and QR code. The bill methods
 * return the page id of the summary form they opened.
 */
package kd.wtc.wtbs.business.web;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.hr.hbp.business.domain.util.HisModelEditAuditTool;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.SummaryLabelType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * <p>顶部概述</p>
 */
public class SummaryServiceHelper {

    /**
     * Cap on the trimmed name length. A 130-character name becomes its first 100 characters plus
     * "...", so 103 characters are shown. A name of exactly 100 characters is passed whole and
     * untrimmed.
     */
    private static final Integer maxShowLong = 100;

    /**
     * <h2>显示当前单据的单据状态的顶部概述</h2>
     *
     * @param view
     */
    public static void showHisSummary(IFormView view, SummaryLabelType tagType) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // setSummaryFormParam already fills name, creator, create date and the flag-driven labels,
        // so only the start date is added here.
        FormShowParameter formShowParameter = setSummaryFormParam(view, tagType, "wtbs_basesummary2");
        // 组装参数
        Date startDate = dataEntity.getDate("startdate");
        // The start date is formatted with the user's date format, not the user time zone format
        // used for createdate.
        formShowParameter.setCustomParam("startdate",
            WTCDateUtils.date2Str(startDate, WTCInteDateUtil.getUserDateFormat()));
        view.showForm(formShowParameter);
    }

    /**
     * Shared builder for the history summaries. It reads the view's current data entity and
     * returns the parameter without showing it, so each caller can add fields before showForm.
     */
    private static FormShowParameter setSummaryFormParam(IFormView view, SummaryLabelType tagType,
        String formId) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        FormShowParameter formShowParameter = new FormShowParameter();
        // InContainer with target key "basesummary" embeds the summary in the parent form's
        // container of that key, so the parent form must have one.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("basesummary");
        Date createDate = dataEntity.getDate("createtime");
        String creator = dataEntity.getString("creator.name");
        // 加载哪个单据状态的模板
        formShowParameter.setFormId(formId);
        String summaryName = dataEntity.getString("name");
        // The length is measured after trimming, so surrounding spaces do not count toward the
        // cap. Only names over the cap are trimmed; shorter ones keep their spaces.
        if (HRStringUtils.isNotEmpty(summaryName)
            && summaryName.trim().length() > maxShowLong) {
            summaryName = summaryName.trim().substring(0, maxShowLong) + "...";
        }
        formShowParameter.setCustomParam("name", summaryName);
        formShowParameter.setCustomParam("creator", creator);
        formShowParameter.setCustomParam("createdate", WTCInteDateUtil.formatByUserTzAndFmt(createDate));
        // The status and enable labels are sent only when the tag type asks for them, so the
        // template receives no value for a label it hides.
        if (tagType.isShowStatusLabel()) {
            formShowParameter.setCustomParam("status", dataEntity.getString("status"));
        }
        if (tagType.isShowEnableLabel()) {
            formShowParameter.setCustomParam("enable", dataEntity.getString("enable"));
        }
        // datastatus is read only when the entity type declares that property, so the same builder
        // serves entities with and without it.
        if (dataEntity.getDataEntityType().getProperties().containsKey("datastatus")) {
            formShowParameter.setCustomParam("datastatus", dataEntity.getString("datastatus"));
        }
        // The tag type object itself is passed so the template can apply the same label choices.
        formShowParameter.setCustomParam("param_tag_type", tagType);
        return formShowParameter;
    }

    /**
     * <h3>展示新建单据的顶部描述</h3>
     *
     * @param view
     * @param summaryName 月度排班表
     */
    public static void showAddSummary(IFormView view, String summaryName) {
        // Used for a record that does not exist yet: the creator is the current user from
        // RequestContext and the date is now, not values read from the model.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("basesummary");
        formShowParameter.setFormId("wtbs_basesummary");
        if (HRStringUtils.isNotEmpty(summaryName)
            && summaryName.trim().length() > maxShowLong) {
            summaryName = summaryName.trim().substring(0, maxShowLong) + "...";
        }
        formShowParameter.setCustomParam("name", summaryName);
        formShowParameter.setCustomParam("creator", RequestContext.get().getUserName());
        formShowParameter.setCustomParam("createdate", WTCInteDateUtil.formatByUserTzAndFmt(new Date()));
        view.showForm(formShowParameter);
    }

    /**
     * <h3>展示新建单据的顶部描述</h3>
     *
     * @param view
     * @param summaryName 月度排班表
     */
    public static String showAddBillSummary(IFormView view, String summaryName) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("basesummary");
        // 加载哪个单据状态的模板
        formShowParameter.setFormId("wtbs_billbasesummary");
        if (HRStringUtils.isNotEmpty(summaryName)
            && summaryName.trim().length() > maxShowLong) {
            summaryName = summaryName.trim().substring(0, maxShowLong) + "...";
        }
        Date date = view.getModel().getDataEntity().getDate("createtime");
        // The parent form's operation status decides the source of the fields. In ADDNEW mode
        // billstatus is left out and the creator is the current user; otherwise both come from the
        // entity.
        OperationStatus status = view.getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW != status) {
            formShowParameter.setCustomParam("billstatus", view.getModel().getDataEntity().getString("billstatus"));
        }
        String num = view.getModel().getDataEntity().getString("billno");
        formShowParameter.setCustomParam("name", summaryName);
        formShowParameter.setCustomParam("creator", OperationStatus.ADDNEW != status
            ? view.getModel().getDataEntity().getString("creator.name") : RequestContext.get().getUserName());
        // The create date is read from the entity in both modes, unlike the creator.
        formShowParameter.setCustomParam("createdate", WTCInteDateUtil.formatByUserTzAndFmt(date));
        formShowParameter.setCustomParam("number", num);
        view.showForm(formShowParameter);
        // The page id of the new summary form is returned so the caller can reach that page later.
        return formShowParameter.getPageId();
    }

    /**
     * <h2>展示是否增加审核页的顶部概述</h2>
     *
     * @param view
     */
    public static void showViewSummary(IFormView view, SummaryLabelType tagType) {
        // Same fields as the history summary, but on the view template and without a start date.
        FormShowParameter formShowParameter = setSummaryFormParam(view, tagType, "wtbs_baseviewsummary");
        view.showForm(formShowParameter);
    }

    /**
     * <h2>展示是否增加审核页的顶部概述</h2>
     *
     * @param view
     */
    public static void showAuditedViewSummary(IFormView view, SummaryLabelType tagType) {
        FormShowParameter formShowParameter = setSummaryFormParam(view, tagType, "wtbs_basesummary2");

        // 获取首次生效日期
        DynamicObject dy = view.getModel().getDataEntity();
        Date date = null;
        // The current version carries the first effective date itself. Older versions read it from
        // the record whose id is their boid.
        if (dy.getBoolean("iscurrentversion")) {
            // 如果为最新的数据版本，那直接获取首次生效日期
            date = dy.getDate("firstbsed");
        } else {
            // 如果为非最新的数据版本，则从业务对象取
            Long boId = dy.getLong("boid");
            // A boid of 0 skips the lookup. The date then stays null and startdate is sent as an
            // empty string.
            if (boId != 0) {
                // The helper is built for the parent form's entity, and queryOne fetches only the
                // firstbsed field of the row with id boId.
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(view.getFormShowParameter().getFormId());
                DynamicObject firstDy = serviceHelper.queryOne("firstbsed", boId);
                date = firstDy.getDate("firstbsed");
            }
        }
        String format = "";
        if (date != null) {
            format = WTCDateUtils.date2Str(date, WTCInteDateUtil.getUserDateFormat());
        }
        formShowParameter.setCustomParam("startdate", format);

        // 组装参数
        Map<String, Object> customParams =  view.getFormShowParameter().getCustomParams();
        // When the parent was opened to insert a history version without a his_action, the name is
        // replaced by the parent form name with the localized "新增数据版本-" prefix removed. This
        // overrides the truncated name set by setSummaryFormParam and is not itself truncated.
        if ("insertdata_his".equals(customParams.get("option")) && !customParams.containsKey("his_action")) {
            formShowParameter.setCustomParam("name", view.getFormShowParameter().getFormName().replace(ResManager.loadKDString("新增数据版本-", "SummaryServiceHelper_0", "wtc-wtbs-business", new Object[0]),
                    ""));
        }
        view.showForm(formShowParameter);
    }

    /**
     * <h3>展示是否增加审核页的顶部描述</h3>
     *
     * @param view
     */
    public static void showViewDetailSummary(IFormView view, String summaryName) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("basesummary");
        formShowParameter.setFormId("wtbs_basesummary3");
        if (HRStringUtils.isNotEmpty(summaryName)
            && summaryName.trim().length() > maxShowLong) {
            summaryName = summaryName.trim().substring(0, maxShowLong) + "...";
        }
        // When bill edits need audit, the real status goes to the template. Otherwise the literal
        // text "status" is sent.
        if (HisModelEditAuditTool.getNeedAuditForBillEdit(view.getModel(), view)) {
            formShowParameter.setCustomParam("status",
                view.getModel().getDataEntity().getString("status"));
        } else {
            formShowParameter.setCustomParam("status", "status");
        }
        formShowParameter.setCustomParam("name", summaryName);
        formShowParameter.setCustomParam("enable",
            view.getModel().getDataEntity().getString("enable"));
        // The creator is passed only when the creator reference is present, which avoids reading a
        // name from a missing object.
        if (!HRObjectUtils.isEmpty(view.getModel().getDataEntity().getDynamicObject("creator"))) {
            formShowParameter.setCustomParam("creator",
                view.getModel().getDataEntity().getDynamicObject("creator").getString("name"));
        }
        formShowParameter.setCustomParam("createdate", WTCInteDateUtil.formatByUserTzAndFmt(view
                .getModel().getDataEntity().getDate("createtime")));
        view.showForm(formShowParameter);
    }

    /**
     * <h2>展示是否增加审核页的顶部概述</h2>
     *
     * @param view
     */
    public static String showBillDetailSummary(IFormView view, String summaryName) {
        // The template and flags depend on which apply-type field the entity has. With
        // applytyperadio, the value "0" marks a self apply and the QR code stays shown. With
        // applytype, QR is hidden and isSelfApply stays false. With neither, the batch template is
        // used and applyType keeps its default "1".
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("basesummary");
        if (HRStringUtils.isNotEmpty(summaryName)
                && summaryName.trim().length() > maxShowLong) {
            summaryName = summaryName.trim().substring(0, maxShowLong) + "...";
        }

        Boolean isSelfApply = false;
        Boolean showQrcode = true;
        String applyType = "1";
        DynamicObject dataEntity = view.getModel().getDataEntity();
        if (dataEntity.containsProperty("applytyperadio")) {
            // 申请类型为单选的申请单
            String applytyperadio = dataEntity.getString("applytyperadio");
            if (HRStringUtils.equals(applytyperadio, "0")) {
                isSelfApply = true;
            } else {
                isSelfApply = false;
            }
            // The three change forms listed below are forced to isSelfApply false even when the
            // radio value is "0".
            String formId = view.getFormShowParameter().getFormId();
            // 这些变更单不作为自助申请
            if (HRStringUtils.equals("wtom_otbillchange", formId)
                    || HRStringUtils.equals("wtam_busibillchange", formId)
                    || HRStringUtils.equals("wtabm_vaupdate", formId)) {
                isSelfApply = false;
            }
            formShowParameter.setFormId("wtbs_billdetailsummary");
            // The radio value becomes the apply type, so for example "0" is sent instead of the
            // default "1".
            applyType = applytyperadio;
        } else if (dataEntity.containsProperty("applytype")) {
            // 申请类型为下拉菜单的申请单
            applyType = dataEntity.getString("applytype");
            showQrcode = false;
            formShowParameter.setFormId("wtbs_billdetailsummary");
        } else {
            formShowParameter.setFormId("wtbs_batchbillsummary");
        }

        String billno = dataEntity.getString("billno");
        String billStatus = dataEntity.getString("billstatus");
        // All display values are bundled into one "showMap" parameter rather than separate custom
        // params.
        Map<String, Object> map = new HashMap<>();
        map.put("name", summaryName);
        map.put("isselfapply", isSelfApply);
        map.put("billno", billno);
        map.put("billstatus", billStatus);
        map.put("creator", dataEntity.getString("creator.name"));
        map.put("createdate", WTCInteDateUtil.formatByUserTzAndFmt(dataEntity
                .getDate("createtime")));
        map.put("applytype", applyType);
        map.put("showQrcode", showQrcode);
        formShowParameter.setCustomParam("showMap", map);
        view.showForm(formShowParameter);
        return formShowParameter.getPageId();
    }

    /**
     * <h2>展示是否增加审核页的顶部概述</h2>
     *
     * @param view
     */
    public static String showBatchBillDetailSummary(IFormView view, String summaryName) {
        // Always uses the batch template with isSelfApply false. The map has no applytype or
        // showQrcode entries.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("basesummary");
        if (HRStringUtils.isNotEmpty(summaryName)
                && summaryName.trim().length() > maxShowLong) {
            summaryName = summaryName.trim().substring(0, maxShowLong) + "...";
        }
        Boolean isSelfApply = false;
        formShowParameter.setFormId("wtbs_batchbillsummary");
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String billno = dataEntity.getString("billno");
        String billStatus = dataEntity.getString("billstatus");
        Map<String, Object> map = new HashMap<>();

        // 获取适用范围
        if (dataEntity.containsProperty("org")) {
            // The org id is passed only when the entity has an org field.
            formShowParameter.setCustomParam("org", dataEntity.get("org.id"));
        }
        String pageId = view.getPageId();
        String entityId = view.getEntityId();
        String appId = view.getFormShowParameter().getCheckRightAppId();
        // The parent page id, entity id, permission app id and operation status are passed so the
        // summary form can act in the parent's context.
        formShowParameter.setCustomParam("parentPageId", pageId);
        formShowParameter.setCustomParam("parentEntityId", entityId);
        formShowParameter.setCustomParam("checkRightAppId", appId);
        formShowParameter.setStatus(view.getFormShowParameter().getStatus());

        map.put("name", summaryName);
        map.put("isselfapply", isSelfApply);
        map.put("billno", billno);
        map.put("billstatus", billStatus);
        map.put("creator", dataEntity.getString("creator.name"));
        map.put("createdate", WTCInteDateUtil.formatByUserTzAndFmt(dataEntity
                .getDate("createtime")));
        formShowParameter.setCustomParam("showMap", map);
        view.showForm(formShowParameter);
        return formShowParameter.getPageId();
    }

    /**
     * 更新单据审核状态
     * billStatus单据状态
     *
     * @param view
     */
    public static void updateSummaryBillStatus(IFormView view, String billStatus, String billNo) {


        // This runs on the summary view. Without an "auditstatus" label it returns at once, so the
        // number and QR code are not set either.
        Label label = (Label) view.getControl("auditstatus");

        if (label == null) {
            return;
        }

        String statusColor = null;
        String backColor = null;
        String borderColor = null;
        // Each status letter sets the label text and three colors; for example, "C" gives green
        // #1BAB54 text and border on a #F2FFF5 background. "B" and "D" share the same blue colors.
        // Any other value leaves the label text unchanged and all three colors null.
        if ("A".equals(billStatus)) {
            statusColor = "#666666";
            backColor = "#F5F5F5";
            borderColor = "#CCCCCC";
            label.setText(ResManager.loadKDString("暂存", "SummaryServiceHelper_1", "wtc-wtbs-business", new Object[0]));
        } else if ("B".equals(billStatus)) {
            statusColor = "#276FF5";
            backColor = "#F2F9FF";
            borderColor = statusColor;
            label.setText(ResManager.loadKDString("已提交", "SummaryServiceHelper_2", "wtc-wtbs-business", new Object[0]));
        } else if ("C".equals(billStatus)) {

            statusColor = "#1BAB54";
            backColor = "#F2FFF5";
            borderColor = statusColor;

            label.setText(ResManager.loadKDString("审批通过", "SummaryServiceHelper_3", "wtc-wtbs-business", new Object[0]));

        } else if ("D".equals(billStatus)) {
            statusColor = "#276FF5";
            backColor = "#F2F9FF";
            borderColor = statusColor;
            label.setText(ResManager.loadKDString("审批中", "SummaryServiceHelper_4", "wtc-wtbs-business", new Object[0]));
        } else if ("E".equals(billStatus)) {
            statusColor = "#FB2323";
            backColor = "#FFF2F4";
            borderColor = statusColor;
            label.setText(ResManager.loadKDString("审批不通过", "SummaryServiceHelper_5", "wtc-wtbs-business", new Object[0]));
        } else if ("F".equals(billStatus)) {
            statusColor = "#999999";
            backColor = "#FAFAFA";
            borderColor = statusColor;
            label.setText(ResManager.loadKDString("已废弃", "SummaryServiceHelper_6", "wtc-wtbs-business", new Object[0]));
        } else if ("G".equals(billStatus)) {
            statusColor = "#FF991C";
            backColor = "#FFFBF2";
            borderColor = statusColor;
            label.setText(ResManager.loadKDString("待重新提交", "SummaryServiceHelper_7", "wtc-wtbs-business", new Object[0]));
        }

        // One border string is built for all four sides; for example, "1px_solid_#276FF5" for B or
        // D.
        String lineStyle = "1px_solid_" + borderColor;
        Map<String, Object> style = new HashMap<>(16);
        Map<String, Object> border = new HashMap<>(16);
        border.put("r", lineStyle);
        border.put("l", lineStyle);
        border.put("t", lineStyle);
        border.put("b", lineStyle);
        style.put("b", border);

        // The style map goes under "s", the status color under "fc" and the background color under
        // "bc" in the metadata sent to the label.
        Map<String, Object> map = new HashMap<>(16);
        map.put("s", style);
        map.put("fc", statusColor);
        map.put("bc", backColor);

        // The metadata change is followed by updateView on the same key so the label is refreshed
        // in the client.
        view.updateControlMetadata("auditstatus", map);
        view.updateView("auditstatus");

        // The bill number is written to the model before the QR check, so it is set even on
        // templates that have no "qrcode" control.
        view.getModel().setValue("number", billNo);
        QRCode qrCode = (QRCode) view.getControl("qrcode");

        if (null == qrCode) {
            return;
        }
        // The QR code encodes the bill number as its URL, then is refreshed.
        qrCode.setUrl(billNo);
        view.updateView("qrcode");
    }
}
