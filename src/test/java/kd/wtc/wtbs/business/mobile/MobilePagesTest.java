/*
 * Tests the mobile attendance bill helpers against in-memory platform views. It checks which
 * toolbar buttons a bill view shows for a given status, apply type, creator and source app. It
 * checks how the bill container form is opened, titled and permission-checked before it opens the
 * bill, and that pickers do not stack duplicate forms. It also checks how attendance files, paged
 * person lists and name searches are read back from rows stored through StoreRows.save. The
 * @Before hook makes user 61 current before each test, and the creator-based checks compare
 * against that id.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.mobile.BillButtonHiddenService.BillButtonNameEnum;
import static kd.wtc.wtbs.business.StoreRows.save;

public class MobilePagesTest {

    /**
     * Current user id for every test. A bill whose creator equals it counts as the user's own,
     * while creator 99 in the team case counts as someone else.
     */
    private static final long USER = 61L;

    @Before
    public void context() {
        RequestContext.get().setCurrUserId(USER);
    }

    /**
     * Builds a view over an empty leave-apply bill from the given status, apply type and creator.
     * sourceApp is passed as a custom show parameter, and these are the only inputs showButton
     * gets here besides the button map.
     */
    private static FormView billView(String status, String applyType, long creator, String sourceApp) {
        DynamicObject bill = new HRBaseServiceHelper("wtabm_vaapply").generateEmptyDynamicObject();
        bill.set("billstatus", status);
        bill.set("applytyperadio", applyType);
        bill.set("creator", creator);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("wtabm_vaapply");
        p.setCustomParam("sourceApp", sourceApp);
        return new FormView(p, bill);
    }

    /**
     * Maps each button kind that showButton handles to the control key whose visibility is
     * asserted on the view.
     */
    private static Map<BillButtonNameEnum, String> buttons() {
        Map<BillButtonNameEnum, String> m = new EnumMap<>(BillButtonNameEnum.class);
        m.put(BillButtonNameEnum.SUBMIT, "btnsubmit");
        m.put(BillButtonNameEnum.DELETE, "btndelete");
        m.put(BillButtonNameEnum.CHANGE, "btnchange");
        m.put(BillButtonNameEnum.UNSUBMIT, "btnunsubmit");
        return m;
    }

    @Test
    public void buttonsFollowStatusCreatorAndSourceApp() {
        // Status A, apply type 0, created by the current user and opened from myTime: submit and
        // delete are shown and change is hidden.
        FormView draft = billView("A", "0", USER, "myTime");
        BillButtonHiddenService.getInstance().showButton(false, draft, buttons());
        Assert.assertEquals(Boolean.TRUE, draft.isVisible("btnsubmit"));
        Assert.assertEquals(Boolean.TRUE, draft.isVisible("btndelete"));
        Assert.assertEquals(Boolean.FALSE, draft.isVisible("btnchange"));
        // an audited bill made for the person by someone else may be changed from team time
        FormView team = billView("C", "0", 99L, "teamTime");
        BillButtonHiddenService.getInstance().showButton(false, team, buttons());
        Assert.assertEquals(Boolean.TRUE, team.isVisible("btnchange"));
        Assert.assertEquals(Boolean.FALSE, team.isVisible("btnsubmit"));
        // a batch bill hides every button and the approval flow
        FormView batch = billView("A", "2", USER, "myTime");
        BillButtonHiddenService.getInstance().showButton(false, batch, buttons());
        Assert.assertEquals(Boolean.FALSE, batch.isVisible("btnsubmit"));
        // approvalflex is not in the button map, so showButton hides it by itself for the batch
        // apply type.
        Assert.assertEquals(Boolean.FALSE, batch.isVisible("approvalflex"));
    }

    @Test
    public void containerOpensWithBillTypeCaptionRightAndBill() {
        // Opens from an empty mobile view with a null first argument and an empty parameter map.
        // The target form id alone leads to billType 2 and the rights app id asserted below.
        FormView home = new FormView(new MobileFormShowParameter());
        BillContainerService.getInstance().openContainer(null, new HashMap<>(), "wtabm_vaapplymob", home);
        FormShowParameter shown = home.getShownForms().get(0);
        Assert.assertEquals("wtbs_billcontainer", shown.getFormId());
        Assert.assertEquals(Integer.valueOf(2), shown.getCustomParam("billType"));
        Assert.assertEquals("wtam", shown.getCustomParam("checkRightAppId"));
        // A second view is built on the shown parameter so that openBill can read the container's
        // custom parameters and open the bill form inside it.
        FormView container = new FormView(shown);
        Assert.assertEquals("休假申请", BillContainerService.getInstance().getCaption(shown));
        // A null result means the user has the right; otherwise the result is the refusal text.
        Assert.assertNull(BillContainerService.getInstance().checkRight(shown));
        BillContainerService.getInstance().openBill(container);
        FormShowParameter bill = container.getShownForms().get(0);
        Assert.assertEquals("wtabm_vaapplymob", bill.getFormId());
        Assert.assertEquals("wtam", bill.getCustomParam("billappid"));
        // a user without the right gets the message
        PermissionServiceHelper.setPermOrgs(62L, Collections.emptyList());
        RequestContext.get().setCurrUserId(62L);
        String denied = BillContainerService.getInstance().checkRight(shown);
        Assert.assertTrue(denied, denied.startsWith("无“"));
    }

    @Test
    public void pickersOpenTheirFormsOnce() {
        FormView view = new FormView(new MobileFormShowParameter());
        // One type row with id 1. The same list object is expected back as the selcusstyle
        // parameter of the opened form.
        List<Map<String, String>> types = Collections.singletonList(Collections.singletonMap("id", "1"));
        ComComponentsHelper.getInstance().openTypePage(view, "head", "vaapply", types, null);
        // The second identical call must not open another form, so the shown-form count stays at
        // 1.
        ComComponentsHelper.getInstance().openTypePage(view, "head", "vaapply", types, null);
        Assert.assertEquals(1, view.getShownForms().size());
        FormShowParameter p = view.getShownForms().get(0);
        Assert.assertEquals("wtbs_typeselcusstyle", p.getFormId());
        Assert.assertEquals(types, p.getCustomParam("selcusstyle"));
        // The date picker becomes the second shown form, index 1, and the key passed in comes back
        // as pagetype.
        ComComponentsHelper.getInstance().openConSelectDate(view, "date", new HashMap<>(), null);
        Assert.assertEquals("wtbs_dateconsel", view.getShownForms().get(1).getFormId());
        Assert.assertEquals("date", view.getShownForms().get(1).getCustomParam("pagetype"));
    }

    @Test
    public void personFilesEditableBillsAndFileChecks() {
        DynamicObject tag = save("wtp_atttag", "attendstatus", "1");
        DynamicObject org = save("bos_org", "name", "OrgA");
        DynamicObject f1 = save("wtp_attfilebase", "attperson", 601L, "name", "Ann", "org", org, "atttag", tag,
                "usablestatus", "0", "datastatus", "1", "iscurrentversion", true);
        // boid is set to the row's own id, so the row must be saved once to get an id and then
        // saved again.
        f1.set("boid", f1.getLong("id"));
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(f1);
        // A second current file for the same person 601 under another name. getAttFile must return
        // both, and the names are compared as a set because the order is not fixed.
        save("wtp_attfilebase", "attperson", 601L, "name", "Ann-2", "org", org, "atttag", tag,
                "usablestatus", "0", "datastatus", "1", "iscurrentversion", true);
        List<Map<String, String>> files = MobileCommonServiceHelper.getInstance().getAttFile(601L);
        Assert.assertEquals(new HashSet<>(Arrays.asList("Ann", "Ann-2")),
                files.stream().map(m -> m.get("attperson.name")).collect(Collectors.toSet()));
        Assert.assertEquals("OrgA", files.get(0).get("org.name"));
        // Person id 0 has no file, so the list is empty.
        Assert.assertTrue(MobileCommonServiceHelper.getInstance().getAttFile(0L).isEmpty());

        DynamicObject creator = save("bos_user", "name", "me");
        // Giving the user row the id USER makes the bill's creator the current user. With that
        // creator, status G is editable and status C is not.
        creator.set("id", USER);
        DynamicObject bill = new HRBaseServiceHelper("wtabm_vaapply").generateEmptyDynamicObject();
        bill.set("creator", creator);
        bill.set("billstatus", "G");
        FormView view = new FormView(new FormShowParameter(), bill);
        Assert.assertTrue(MobileCommonServiceHelper.getInstance().isEditable(view.getModel()));
        bill.set("billstatus", "C");
        Assert.assertFalse(MobileCommonServiceHelper.getInstance().isEditable(view.getModel()));

        // judgeAttFile: no file, a usable file, a file out of use
        Assert.assertFalse(MobileCommonServiceHelper.getInstance().judgeAttFile(view, "休假"));
        bill.set("attfile", f1);
        Assert.assertTrue(MobileCommonServiceHelper.getInstance().judgeAttFile(view, "休假"));
        // Marking f1 out of use and giving it number F-001 makes the check fail. The first message
        // comes from the no-file call and the second, index 1, names this file, so there are two
        // messages.
        f1.set("usablestatus", "-1");
        f1.set("number", "F-001");
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(f1);
        Assert.assertFalse(MobileCommonServiceHelper.getInstance().judgeAttFile(view, "休假"));
        Assert.assertEquals(2, view.getMessages().size());
        Assert.assertTrue(view.getMessages().get(1).contains("F-001"));

        // orgFuncId is "26" whatever filter is passed. A non-empty filter string is passed through
        // as _otherFilters_, and an empty one leaves that key out.
        Map<String, Object> select = MobileCommonServiceHelper.getInstance().generateMobOrgSelectParam("id in (1)");
        Assert.assertEquals("26", select.get("orgFuncId"));
        Assert.assertEquals("id in (1)", select.get("_otherFilters_"));
        Assert.assertFalse(MobileCommonServiceHelper.getInstance().generateMobOrgSelectParam("").containsKey("_otherFilters_"));
    }

    @Test
    public void personListsPageTheFilesWithPortraits() {
        DynamicObject tag = save("wtp_atttag", "attendstatus", "1");
        // Each of persons 701 to 703 gets a portrait row, an attend person named NameN with number
        // NoN, and a non-current file version whose boid is its id plus 900. The business dates on
        // each version run from epoch zero to a far-off end.
        for (long p : new long[]{701L, 702L, 703L}) {
            save("hrpi_person", "id", p, "headsculpture", "pic" + p);
            DynamicObject ap = save("wtp_attendperson", "id", p, "name", "Name" + p, "number", "No" + p);
            save("wtp_attfilebase", "boid", p + 900, "attperson", ap, "person", p, "name", "Name" + p, "number", "F" + p, "atttag", tag,
                    "usablestatus", "0", "datastatus", "1", "iscurrentversion", false,
                    "startdate", new java.util.Date(0), "enddate", new java.util.Date(32503593600000L),
                    "bsed", new java.util.Date(0), "bsled", new java.util.Date(32503593600000L));
        }
        // Page 0 with size 2 returns two records, while the total still counts all three persons.
        kd.wtc.wtbs.common.model.Page<Map<String, String>> page =
                MobilePersonInfoHelper.getPersonInfo(Arrays.asList(701L, 702L, 703L), 0, 2);
        Assert.assertEquals(2, page.getListRecords().size());
        Assert.assertEquals(3, page.getTotalRecord());
        Map<String, String> first = page.getListRecords().get(0);
        // A record's portrait is "pic" plus its person id, which ties hrpi_person to
        // wtp_attendperson through their shared id.
        Assert.assertEquals("pic" + first.get("attperson.id"), first.get("attperson.headsculpture"));
        Assert.assertTrue(MobilePersonInfoHelper.getPersonInfo(Collections.emptyList(), 0, 2).getListRecords().isEmpty());

        kd.wtc.wtbs.common.model.UserCustomParam search = new kd.wtc.wtbs.common.model.UserCustomParam();
        search.setContainCurrentUser(true);
        search.setSearchContent("Name70");
        search.setPageNum(0);
        search.setPageSize(10);
        // "Name70" matches all three names when the current user is included.
        Assert.assertEquals(3, MobilePersonSelHelper.getInstance().getAttFileF7ByName(search).getListRecords().size());
        // With user id 702 set, the result narrows to that person's number alone.
        search.setUserId("702");
        Assert.assertEquals(Collections.singletonList("No702"), MobilePersonSelHelper.getInstance().getAttFileF7ByName(search)
                .getListRecords().stream().map(d -> d.getString("attperson.number")).collect(Collectors.toList()));
    }
}
