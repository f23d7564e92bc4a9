/*
 * Checks four behaviours against attendance-file rows: whether the detail form opens, the per-file
 * permission check, how version and permission fields are pulled from a file row, and how the file
 * F7 list is opened. Seeding runs only once, guarded by a static flag. The current user and the
 * permission orgs are reset before every test, because the tests narrow the permission orgs as
 * they go. A null org list leaves every file visible. A one-element list limits the files to that
 * org. An empty list refuses every file.
 */
package kd.wtc.wtbs.business.web.file;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.AuthFieldDTO;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;

/**
 * F3 file permission check, F5 file version and permission fields, F6 detail page and file F7 opened on a view.
 */
public class AttFileBusinessTest {

    /**
     * Serves as both the current user and the key for setPermOrgs, so permission changes act on
     * the user the checks run as.
     */
    private static final long USER = 7201L;

    private static final HRBaseServiceHelper FILE = new HRBaseServiceHelper("wtp_attfilebase");

    /**
     * Static because JUnit builds a new instance for each test; without it the same ids would be
     * saved again before every test.
     */
    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        // These resets run even when seeding is skipped, so a narrowed org list from an earlier
        // test never leaks into a later one.
        RequestContext.get().setCurrUserId(USER);
        PermissionServiceHelper.setPermOrgs(USER, null);
        if (seeded) {
            return;
        }
        seeded = true;
        save("wtp_atttag", 501L, "attendstatus", "1");
        save("hrpi_person", 201L, "name", "Ann");
        save("hrpi_person", 202L, "name", "Bob");
        // Every file row points at this relation, so position 61 and adminorg 64 come back as
        // permission fields for any file.
        save("hrpi_empposorgrel", 601L, "position", 61L, "job", 62L, "company", 63L, "adminorg", 64L);
        // file 1001 (org 11): history version 1011, current row 1001 whose source is 1011; file 2001 (org 12)
        file(1011L, 1001L, 201L, 11L, false, 0L, "A");
        // The current row of file 1001 names history row 1011 as its source through sourcevid.
        file(1001L, 1001L, 201L, 11L, true, 1011L, "A");
        // File 2001 has only this history row and no current row; it is the type-B file the later
        // checks open and refuse.
        file(2011L, 2001L, 202L, 12L, false, 0L, "B");
    }

    @Test
    public void detailFormIsShownWhenTheUserMaySeeTheFile() {
        FormView view = modalView();
        IFormPlugin plugin = new IFormPlugin() { };
        AttFileBusiness.showAttFileDetailForm(view, plugin, "showdetail", 1001L);
        assertEquals(1, view.getShownForms().size());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtp_attfiledetail", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("wtam", shown.getCustomParam("appName"));
        // The primary key is passed as a string, so 1001L arrives as "1001".
        assertEquals("1001", shown.getCustomParam("currentObjectPKId"));
        Map<String, Object> vars = shown.getCustomParam("customvariables");
        assertEquals("Ann", vars.get("attperson.name"));
        // The caption joins the entity name and the file name, which file() builds as "F" plus the
        // boid.
        assertEquals("wtp_attfilebase-F1001", shown.getCaption());

        // a vacation file opens in its own app, not modal
        FormView tabView = new FormView(new FormShowParameter());
        AttFileBusiness.showAttFileDetailForm(tabView, plugin, "showdetail", 2011L);
        assertEquals("wtabm", tabView.getShownForms().get(tabView.getShownForms().size() - 1).getAppId());

        // a missing file shows nothing
        FormView none = modalView();
        AttFileBusiness.showAttFileDetailForm(none, plugin, "showdetail", 9999L);
        assertTrue(none.getShownForms().isEmpty());
    }

    @Test
    public void detailFormIsRefusedOutsideThePermission() {
        // With the null org list, both the current row and the history row pass, and an id with no
        // row fails.
        assertTrue(AttFileBusiness.checkAttFileAuth(1001L));
        assertTrue(AttFileBusiness.checkAttFileAuth(1011L));
        assertFalse(AttFileBusiness.checkAttFileAuth(9999L));

        // Only org 12 is allowed now, so file 1001 (org 11) is refused and row 2011 (org 12)
        // passes.
        PermissionServiceHelper.setPermOrgs(USER, Collections.singletonList(12L));
        assertFalse(AttFileBusiness.checkAttFileAuth(1001L));
        assertTrue(AttFileBusiness.checkAttFileAuth(2011L));
        FormView view = modalView();
        AttFileBusiness.showAttFileDetailForm(view, new IFormPlugin() { }, "showdetail", 1001L);
        assertTrue(view.getShownForms().isEmpty());
        // A refusal shows no form and adds exactly one message to the view.
        assertEquals(1, view.getMessages().size());

        // no query permission at all
        PermissionServiceHelper.setPermOrgs(USER, Collections.emptyList());
        FormView refused = modalView();
        AttFileBusiness.showAttFileDetailForm(refused, new IFormPlugin() { }, "showdetail", 2011L);
        assertTrue(refused.getShownForms().isEmpty());
        assertTrue(refused.getMessages().get(0).contains("假期档案"));
    }

    @Test
    public void fileVersionAndPermissionFields() {
        // A history row is loaded on purpose: getBoId gives 1001 from the boid field, not the
        // row's own id 1011.
        DynamicObject dy = FILE.loadSingle(1011L);
        AttFileVersion version = AttFileBusiness.genAttFileVersion(dy);
        assertEquals(Long.valueOf(1001L), version.getBoId());
        assertEquals(Long.valueOf(201L), version.getAttPerson());
        assertEquals(Long.valueOf(11L), version.getOrg());
        assertEquals("A", version.getType());
        assertNull(AttFileBusiness.genAttFileVersion(null));

        // The map is keyed by the requested file ids. Its fields come from the shared relation 601
        // and from each row's own org.
        Map<Long, AuthFieldDTO> fields = HRAuthService.getInstance().getAuthFieldMap(Arrays.asList(1011L, 2011L));
        assertEquals(2, fields.size());
        assertEquals(Long.valueOf(61L), fields.get(1011L).getPosition());
        assertEquals(Long.valueOf(64L), fields.get(1011L).getAdminorg());
        assertEquals(Long.valueOf(12L), fields.get(2011L).getOrg());
        assertNull(HRAuthService.getInstance().getAuthField(9999L));
        // a missing file sets no field
        DynamicObject target = FILE.loadSingle(2011L);
        // Given an id with no row, setAuthField leaves the target's org at 12.
        HRAuthService.getInstance().setAuthField(target, 9999L);
        assertEquals(12L, target.getLong("org"));
    }

    @Test
    public void fileF7IsOpenedWithItsFilterAndDateScope() throws Exception {
        FormView view = modalView();
        // The scope covers the whole of 2024 with its flag set. The test only checks that it
        // reaches the list as a String.
        AttFileF7DateScope scope = new AttFileF7DateScope(d("2024-01-01"), d("2024-12-31"), true);
        // true sets multiType on the list; the org-11 filter and preselected id 1011 are passed
        // along; "pick" becomes the close-callback action id.
        AttFileF7Utils.openAttFileAuthCommon(true, view, AttFileBusinessTest.class, new QFilter[]{new QFilter("org", "=", 11L)},
                new Object[]{1011L}, "pick", null, null, scope);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("wtp_attfileorgtreelistf7", list.getFormId());
        assertEquals("wtp_attfilebase", list.getBillFormId());
        assertEquals(Boolean.TRUE, list.getCustomParam("multiType"));
        assertEquals("pick", list.getCloseCallBack().getActionId());
        // The list carries only the one filter passed in; no other filter is added to it.
        assertEquals(1, list.getListFilterParameter().getQFilters().size());
        assertTrue(list.getCustomParam("dateScope") instanceof String);
    }

    /**
     * Forms shown through the returned view are recorded on it, so tests read them from
     * getShownForms().
     */
    private static FormView modalView() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return new FormView(parameter);
    }

    /**
     * Name and number are both "F" plus the boid. Filetype and type get the same letter, and every
     * row is valid from 2024-01-01 to 2999-12-31.
     */
    private static void file(long id, long boid, long person, long org, boolean current, long sourceVid, String type) throws Exception {
        save("wtp_attfilebase", id, "boid", boid, "name", "F" + boid, "number", "F" + boid, "attperson", person, "person", person,
                "org", org, "empposorgrel", 601L, "atttag", 501L, "bsed", d("2024-01-01"), "bsled", d("2999-12-31"),
                "iscurrentversion", current, "sourcevid", sourceVid, "datastatus", "1", "usablestatus", "0", "filetype", type, "type", type);
    }

    /**
     * keyValues alternates keys and values; an odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void save(String entity, long id, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.saveOne(dy);
    }

    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
