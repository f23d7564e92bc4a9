/*
 * Decides which bill action buttons a mobile form shows, based on the bill's apply type, status,
 * source app and current user. showButton reads the form's data entity. For a batch bill it hides
 * every mapped button and "approvalflex", then sets the show parameter to view status. Otherwise
 * it builds a ButtonVisibleScheme from the "sourceApp" custom parameter, the bill status and the
 * user's apply-type relation, and sets each mapped button's visibility through isShow. Scheme
 * flags start false, so a button is hidden unless a build rule turns its flag on.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class BillButtonHiddenService {

    private static final Log logger = LogFactory.getLog(BillButtonHiddenService.class);

    /**
     * Holder for the singleton: the JVM creates INSTANCE only when this class is first
     * initialised, which happens on the first getInstance call.
     */
    private static class Instance {
        private static BillButtonHiddenService INSTANCE = new BillButtonHiddenService();
    }

    /**
     * Keys of the button map passed to showButton; isShow maps each constant to exactly one
     * ButtonVisibleScheme flag.
     */
    public enum BillButtonNameEnum {
        /**
         * 保存
         */
        SAVE,

        /**
         * 提交
         */
        SUBMIT,

        /**
         * 提交并生效
         */
        SUBMIT_EFFECT,

        /**
         * 修改
         */
        MODIFY,

        /**
         * 撤销
         */
        UNSUBMIT,

        /**
         * 变更
         */
        CHANGE,

        /**
         * 删除
         */
        DELETE,

        /**
         * 查看流程图
         */
        FLOW_CHART,

        /**
         * 关闭
         */
        CLOSE;
    }

    public static BillButtonHiddenService getInstance() {
        return Instance.INSTANCE;
    }

    private BillButtonHiddenService() {
    }

    /**
     * 执行按钮隐藏/显示
     *
     * @param pcClient 是否PC端
     * @param view
     * @param buttonMap <按钮枚举BillButtonNameEnum,按钮名称apName>
     */
    public void showButton(boolean pcClient, IFormView view, Map<BillButtonNameEnum, String> buttonMap) {
        logger.info("BillButtonHiddenService.showButton,entityid:{}", view.getFormShowParameter().getFormId());
        DynamicObject dy = view.getModel().getDataEntity();
        String applyType = dy.getString("applytyperadio");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Batch bills return early, so the source app, bill status and user are never consulted
        // for them.
        if (BillApplyTypeEnum.BATCH.getCode().equals(applyType)) {
            view.setVisible(Boolean.FALSE, buttonMap.values().toArray(new String[0]));
            view.setVisible(Boolean.FALSE, new String[]{"approvalflex"});
            // Changes only the status held on the show parameter; visibility has already been set
            // by the two calls above.
            formShowParameter.setStatus(OperationStatus.VIEW);
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 来源应用
        String sourceApp = (String) customParams.get("sourceApp");
        // A blank "sourceApp" or a null data entity gives a null scheme, and then no mapped
        // button's visibility is touched at all.
        ButtonVisibleScheme buttonVisibleScheme = getButtonStatus(pcClient, sourceApp, dy, view);
        if (buttonVisibleScheme != null) {
            // Every entry in the map is set explicitly, so a button is hidden whenever its scheme
            // flag is false, not merely left as it was.
            buttonMap.forEach((buttonKey, buttonValue) -> view.setVisible(this.isShow(buttonKey, buttonVisibleScheme), buttonValue));
        }
    }

    /**
     * Resolves the user from the view through BillUnifyService. It asks BillCommonService how that
     * user relates to the bill (the apply-type-plus value), and pairs that with the "billstatus"
     * field.
     */
    private ButtonVisibleScheme getButtonStatus(boolean pcClient, String sourceApp, DynamicObject billDy, IFormView view) {
        if (!StringUtils.isBlank(sourceApp) && billDy != null) {
            String billStatus = billDy.getString("billstatus");
            Long userId = BillUnifyService.getUserId(view);
            return new ButtonVisibleScheme(pcClient, sourceApp, billStatus
                    , BillCommonService.getInstance().getBillApplyTypePlus(billDy, userId));
        }
        return null;
    }

    /**
     * Translates one button constant into its scheme flag. The default branch cannot be reached
     * while every constant has a case, and would give false.
     */
    private boolean isShow(BillButtonNameEnum buttonNameEnum, ButtonVisibleScheme buttonVisibleScheme) {
        boolean show = false;
        switch (buttonNameEnum) {
            case SAVE:
                show = buttonVisibleScheme.showSave();
                break;
            case SUBMIT:
                show = buttonVisibleScheme.showSubmit();
                break;
            case SUBMIT_EFFECT:
                show = buttonVisibleScheme.showSubmitEffect();
                break;
            case MODIFY:
                show = buttonVisibleScheme.showModify();
                break;
            case UNSUBMIT:
                show = buttonVisibleScheme.showUnSubmit();
                break;
            case CHANGE:
                show = buttonVisibleScheme.showChange();
                break;
            case DELETE:
                show = buttonVisibleScheme.showDelete();
                break;
            case FLOW_CHART:
                show = buttonVisibleScheme.showViewFlowChart();
                break;
            case CLOSE:
                show = buttonVisibleScheme.showClose();
                break;
            default:
                break;
        }
        return show;
    }

    /**
     * Holds one show flag per button. Only submit, modify, delete, unSubmit and change are ever
     * set to true in the build methods. Save, submitEffect, viewFlowChart and close therefore stay
     * false, so those buttons are hidden whenever a scheme exists.
     */
    private static class ButtonVisibleScheme {

        // 是否展示
        private boolean save;

        private boolean submit;

        private boolean submitEffect;

        private boolean modify;

        private boolean unSubmit;

        private boolean change;

        private boolean delete;

        private boolean viewFlowChart;

        private boolean close;

        /**
         * When pcClint is true no build method runs and every flag stays false, so showButton
         * hides every mapped button on PC.
         */
        private ButtonVisibleScheme(boolean pcClint, String sourceApp, String billStatus, BillApplyTypePlusEnum applyType) {
            if (!pcClint) {
                // Only the exact strings "myTime" and "teamTime" are matched. Any other non-blank
                // source app falls through to the third-party rules.
                if ("myTime".equals(sourceApp)) {
                    // 我的考勤
                    buildForMyTime(billStatus, applyType);
                } else if ("teamTime".equals(sourceApp)) {
                    // 团队考勤
                    buildForTeamTime(billStatus, applyType);
                } else {
                    // 第三方界面
                    buildForThirdParty(billStatus, applyType);
                }
            }
        }

        /**
         * Grants buttons only when the apply type is ME_FOR_SELF or ME_FOR_OTHER. For example,
         * status "A" with ME_FOR_OTHER shows submit, modify and delete. "G" shows submit and
         * modify, "D" shows unSubmit and "C" shows change. Other statuses grant nothing. A null
         * billStatus would throw NullPointerException in the string switch.
         */
        private void buildForMyTime(String billStatus, BillApplyTypePlusEnum applyTypeEnum) {
            List<BillApplyTypePlusEnum> myCreate = Arrays.asList(BillApplyTypePlusEnum.ME_FOR_SELF, BillApplyTypePlusEnum.ME_FOR_OTHER);
            switch (billStatus) {
                case "A":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.submit = true;
                        this.modify = true;
                        this.delete = true;
                    }
                    break;
                case "D":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.unSubmit = true;
                    }
                    break;
                case "C":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.change = true;
                    }
                    break;
                case "G":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.submit = true;
                        this.modify = true;
                    }
                    break;
                default:

            }
        }

        /**
         * Same rules as buildForMyTime except for status "C". There, change is granted for
         * OTHER_FOR_HERSELF, OTHER_FOR_OTHER and ME_FOR_OTHER but not for ME_FOR_SELF. So under
         * "C", ME_FOR_SELF gets no buttons here, while OTHER_FOR_OTHER gets change.
         */
        private void buildForTeamTime(String billStatus, BillApplyTypePlusEnum applyTypeEnum) {
            List<BillApplyTypePlusEnum> myCreate = Arrays.asList(BillApplyTypePlusEnum.ME_FOR_SELF, BillApplyTypePlusEnum.ME_FOR_OTHER);
            switch (billStatus) {
                case "A":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.submit = true;
                        this.modify = true;
                        this.delete = true;
                    }
                    break;
                case "D":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.unSubmit = true;
                    }
                    break;
                case "C":
                    // A fresh list is built on each call. Membership is checked by contains, so a
                    // null apply type simply matches nothing.
                    if (Arrays.asList(BillApplyTypePlusEnum.OTHER_FOR_HERSELF, BillApplyTypePlusEnum.OTHER_FOR_OTHER, BillApplyTypePlusEnum.ME_FOR_OTHER).contains(applyTypeEnum)) {
                        this.change = true;
                    }
                    break;
                case "G":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.submit = true;
                        this.modify = true;
                    }
                    break;
                default:

            }
        }

        /**
         * Applies the same status and apply-type rules as buildForMyTime, case for case.
         */
        private void buildForThirdParty(String billStatus, BillApplyTypePlusEnum applyTypeEnum) {
            List<BillApplyTypePlusEnum> myCreate = Arrays.asList(BillApplyTypePlusEnum.ME_FOR_SELF, BillApplyTypePlusEnum.ME_FOR_OTHER);
            switch (billStatus) {
                case "A":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.submit = true;
                        this.modify = true;
                        this.delete = true;
                    }
                    break;
                case "D":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.unSubmit = true;
                    }
                    break;
                case "C":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.change = true;
                    }
                    break;
                case "G":
                    if (myCreate.contains(applyTypeEnum)) {
                        this.submit = true;
                        this.modify = true;
                    }
                    break;
                default:

            }
        }

        /**
         * Read-only accessors used by isShow. Each flag is fixed once the constructor returns.
         */
        public boolean showSave() {
            return save;
        }

        public boolean showSubmit() {
            return submit;
        }

        public boolean showSubmitEffect() {
            return submitEffect;
        }

        public boolean showModify() {
            return modify;
        }

        public boolean showUnSubmit() {
            return unSubmit;
        }

        public boolean showChange() {
            return change;
        }

        public boolean showDelete() {
            return delete;
        }

        public boolean showViewFlowChart() {
            return viewFlowChart;
        }

        public boolean showClose() {
            return close;
        }
    }


}
