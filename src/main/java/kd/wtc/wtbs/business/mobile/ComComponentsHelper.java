/*
 * Opens mobile selection forms (type pickers, a time range picker and two date pickers) on top of
 * a given view, each by filling a MobileFormShowParameter with a form id, a show style, custom
 * parameters and the caller's close callback, then calling view.showForm. The three type and time
 * range methods share one "cache_timestamp" entry in the view's page cache as a debounce, so a
 * call to any of them suppresses all three on that view for 2000 ms. The date pickers skip that
 * check. The class keeps no per-view state itself; callers reach it through a single eagerly
 * created instance.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 考勤移动端通用工具类-通用组件帮助
 *
 */
public class ComComponentsHelper {
    /**
     * Private so that the static field below is the only instance.
     */
    private ComComponentsHelper() {
    }

    /**
     * 饿汉式，单例模式
     */
    private static ComComponentsHelper comComponentsHelper = new ComComponentsHelper();

    /**
     * 静态工厂方法获取对象
     */
    public static ComComponentsHelper getInstance() {
        // Returns the same object created at class load, which is shared by every caller; per-view
        // state lives only in each view's page cache.
        return comComponentsHelper;
    }

    private static final Log logger = LogFactory.getLog(ComComponentsHelper.class);
    /**
     * 打开类型选择下拉框
     */
    public void openTypePage(IFormView view, String headText, String pageType,
                             List<Map<String, String>> params, CloseCallBack closeCallBack) {
        // Debounce check: the key is shared with openNoHelpTypePage and openTimeFramePage, so a
        // recent open through any of them blocks this one too.
        String timeStamp = view.getPageCache().get("cache_timestamp");
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            // Example: last stamp 10,000 ms, now 11,500 ms gives 1,500 < 2,000, so the method
            // returns without opening anything and the close callback never runs; at 12,000 ms the
            // gap equals 2,000 and the form opens.
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {
                return;
            }
        }
        // The stamp is written before the form is shown, so a repeated tap while the form is still
        // opening is ignored.
        view.getPageCache().put("cache_timestamp", String.valueOf(System.currentTimeMillis()));
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The caption is chosen by comparing pageType with the enum event strings; equals is
        // called on the enum value, so a null pageType reaches the generic caption instead of
        // failing.
        if (TypeSelCusStyleEnum.BUSITRIP.getEvent().equals(pageType)) {
            // The business-trip caption fills the bill name into the {0} placeholder.
            showParameter.setCaption(ResManager.loadKDString("{0}类型", "ComComponentsHelper_0",
                    "wtc-wtbs-business", new Object[] {BillTypeEnum.EVECTIONBILL.getBillName()}));
        } else if (TypeSelCusStyleEnum.VAAPPLY.getEvent().equals(pageType)) {
            showParameter.setCaption(ResManager.loadKDString("休假类型", "ComComponentsHelper_1",
                    "wtc-wtbs-business", new Object[0]));
        } else if (TypeSelCusStyleEnum.SUPSIGN.getEvent().equals(pageType)) {
            showParameter.setCaption(ResManager.loadKDString("补签类型",
                    "ComComponentsHelper_2", "wtc-wtbs-business", new Object[0]));
        } else if (TypeSelCusStyleEnum.OT.getEvent().equals(pageType)) {
            showParameter.setCaption(ResManager.loadKDString("加班类型", "ComComponentsHelper_3",
                    "wtc-wtbs-business", new Object[0]));
        } else {
            // Any pageType not matched above gets the generic "please select data" caption.
            showParameter.setCaption(ResManager.loadKDString("请选择数据", "ComComponentsHelper_4",
                    "wtc-wtbs-business", new Object[0]));
        }
        showParameter.setFormId("wtbs_typeselcusstyle");
        // The opened form receives headText, pageType and the option list as custom parameters;
        // the chosen result comes back through closeCallBack.
        showParameter.setCustomParam("headtext", headText);
        showParameter.setCustomParam("pagetype", pageType);
        showParameter.setCustomParam("selcusstyle", params);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * 打开无引导类型下拉框
     */
    public void openNoHelpTypePage(IFormView view, String headText, String pageType,
                                   List<Map<String, String>> params, CloseCallBack closeCallBack) {
        // Same shared 2000 ms debounce as openTypePage.
        String timeStamp = view.getPageCache().get("cache_timestamp");
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {
                return;
            }
        }
        view.getPageCache().put("cache_timestamp", String.valueOf(System.currentTimeMillis()));
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Unlike openTypePage, no caption is set here, whatever the pageType.
        showParameter.setFormId("wtbs_typeselnohelp");
        showParameter.setCustomParam("headtext", headText);
        showParameter.setCustomParam("pagetype", pageType);
        showParameter.setCustomParam("selcusstyle", params);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);

    }

    /**
     * 打开时间范围下拉框
     */
    public void openTimeFramePage(IFormView view, String pageType, String typeText, CloseCallBack closeCallBack) {
        String timeStamp = view.getPageCache().get("cache_timestamp");
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {
                return;
            }
        }
        view.getPageCache().put("cache_timestamp", String.valueOf(System.currentTimeMillis()));
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        // Floating rather than modal, unlike the two type pickers.
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtabm_timerange");
        showParameter.setCustomParam("pagetype", pageType);
        // Here "selcusstyle" carries a single String, not the list of maps the type pickers pass.
        showParameter.setCustomParam("selcusstyle", typeText);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);

    }

    /**
     * Opens the multi-date picker with no debounce, so repeated calls each call showForm.
     */
    public void openMultiSelectDate(IFormView view, String pageType, Map<String, Object> customParams,
                                    CloseCallBack closeCallBack) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_dateselcustom");
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setCustomParams(customParams);
        // Set after the bulk customParams, so the pageType argument is the last value written
        // under "pagetype".
        showParameter.setCustomParam("pagetype", pageType);
        view.showForm(showParameter);
    }

    /**
     * Same flow as openMultiSelectDate, but for the consecutive-date form "wtbs_dateconsel".
     */
    public void openConSelectDate(IFormView view, String pageType, Map<String, Object> customParams,
                                  CloseCallBack closeCallBack) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_dateconsel");
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setCustomParams(customParams);
        showParameter.setCustomParam("pagetype", pageType);
        view.showForm(showParameter);
    }

}
