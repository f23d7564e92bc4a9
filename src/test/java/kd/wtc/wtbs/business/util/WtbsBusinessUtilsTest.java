/*
 * Exercises several form helpers in turn: a caption from the entity's display name, an operation
 * status and a record name; copying a bean's getter values into a record; mapping record ids to
 * names; opening an app's menu by entity and app number; and colouring a snapshot form's status
 * and enable labels. The metadata, records and menu registrations each call reads are set up just
 * before it.
 */
package kd.wtc.wtbs.business.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCSnapService;

public class WtbsBusinessUtilsTest {

    /**
     * Bean to copy: name and hours have getters, while absent has none and is expected back as the
     * one property that failed to copy.
     */
    public static class Shift {
        private String name = "Day";
        private Long hours = 8L;
        private String absent = "gone";

        public String getName() {
            return name;
        }

        public Long getHours() {
            return hours;
        }
    }

    @Test
    public void captionsCopiesMapsAndMenus() {
        // The caption reads this display name, so it is set before the caption calls.
        EntityMetadataCache.getDataEntityType("wtbs_m7shift").setDisplayName(new LocaleString("班次"));
        // For VIEW the caption is the operation word, the display name, a hyphen and the record
        // name; for ADDNEW the record name "x" is left out.
        Assert.assertEquals("查看班次-早班", WtbsBusinessUtils.getFormCaption("wtbs_m7shift", kd.bos.bill.OperationStatus.VIEW, "早班"));
        Assert.assertEquals("新增班次", WtbsBusinessUtils.getFormCaption("wtbs_m7shift", kd.bos.bill.OperationStatus.ADDNEW, "x"));

        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbs_m7shift");
        DynamicObject proto = h.generateEmptyDynamicObject();
        // proto is saved with an empty name and zero hours; later it still gets a key in the
        // id-name map, which gives the size of 2.
        proto.set("name", "");
        proto.set("hours", 0L);
        h.saveOne(proto);
        DynamicObject target = h.generateEmptyDynamicObject();
        List<String> failed = WtbsBusinessUtils.propertyCopyToDynamicObject(new Shift(), target);
        Assert.assertEquals("Day", target.getString("name"));
        Assert.assertEquals(8L, target.getLong("hours"));
        Assert.assertEquals(Arrays.asList("absent"), failed);

        DynamicObject a = h.generateEmptyDynamicObject();
        a.set("name", "A");
        a.set("number", "NA");
        h.saveOne(a);
        Map<Long, String> names = WtbsBusinessUtils.queryIdNameMap("wtbs_m7shift", Arrays.asList(a.getLong("id"), proto.getLong("id")));
        Assert.assertEquals("A", names.get(a.getLong("id")));
        Assert.assertEquals(2, names.size());

        // a menu of an app is opened by the app's id
        AppInfo app = new AppInfo();
        // The menu is stored under the app id while openMenu receives the app number wtp, so the
        // lookup goes from number to app id to menu.
        app.setId("APPID-WTP");
        app.setNumber("wtp");
        AppMetadataCache.putAppInfo(app);
        AppMenuInfo menu = new AppMenuInfo();
        menu.setId("M1");
        menu.setEntityNumber("wtp_attfilebase");
        menu.setFormId("wtp_attfilebaselist");
        AppMetadataCache.putAppMenu("APPID-WTP", menu);
        FormView view = new FormView(new FormShowParameter());
        // The shown form is the menu's form id, not the entity number.
        WtbsBusinessUtils.openMenu(view, "wtp_attfilebase", "wtp");
        Assert.assertEquals("wtp_attfilebaselist", view.getShownForms().get(0).getFormId());
        // An entity with no menu in the app opens no form and shows a tip instead.
        WtbsBusinessUtils.openMenu(view, "wtp_nomenu", "wtp");
        Assert.assertEquals("tip: 没有对应的菜单。", view.getMessages().get(0));

        // status and enable labels of a snapshot form
        WTCSnapService.setStatusLabel("C", view, "statuslabel");
        WTCSnapService.setEnableLabel("0", view, "enablelabel");
        // Status C and enable 0 each write a colour into the named label's control metadata.
        Assert.assertTrue(view.getControlMetadata().get("statuslabel").toString().contains("#26B175"));
        Assert.assertTrue(view.getControlMetadata().get("enablelabel").toString().contains("#E1453E"));
    }
}
