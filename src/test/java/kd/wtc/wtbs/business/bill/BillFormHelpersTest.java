/*
 * Exercises form-level bill behaviour: filling a new bill's attendance file and person card,
 * choosing the form a list row opens in, submitting self and change bills from the general list,
 * edit locking, history and change-bill forms, opening bill lists and their filter panels, copying
 * fields between bills, and batch-leave list parameters. Rows are written through saveRow
 * (StoreRows) and HRBaseServiceHelper, and views are built by newBillView with the wtam app. Tests
 * that alias tables in MemStore or set permitted organisations clear them in finally. Current user
 * ids set here are not reset.
 */
package kd.wtc.wtbs.business.bill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.impl.MemStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.StoreRows;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.bill.batchbill.BillPropertyHelper;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.concurrent.WTCMutexLockInfo;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.Tuple;

/** B13: bill form and list helpers on the stand-in view and model, and copying of extension fields. */
public class BillFormHelpersTest {

    /**
     * Milliseconds in one day, used by daysAgo to truncate the clock to whole days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * End date for files that the tests expect to be valid today.
     */
    private static final Date FAR = new Date(4102358400000L);
    /**
     * The self-applied trip form, used both as the new-bill form and as the expected target when
     * opening from the list.
     */
    private static final String FORM = "wtam_busitripselfbill";

    private static Date daysAgo(int n) {
        // Start of the UTC day n days back; for example, n = 199 gives midnight 199 days ago. DAY
        // is a long, so the product cannot overflow an int.
        return new Date(System.currentTimeMillis() / DAY * DAY - n * DAY);
    }

    /** A file of the person (business row and one version); returns the version. */
    private static DynamicObject saveFile(long person, String number, Date start, Date end) {
        // The business row holds only iscurrentversion. The version row points to it through boid,
        // with person, organisation 1, usable status "0", the given dates and a new tag with
        // attendstatus "1". The version is returned as reloaded from the store.
        long bo = saveRow("wtp_attfilebase", "iscurrentversion", true);
        return new HRBaseServiceHelper("wtp_attfilebase").loadSingle(saveRow("wtp_attfilebase", "boid", bo,
                "number", number, "attperson", person, "org", 1L, "usablestatus", "0", "datastatus", "1",
                "startdate", start, "enddate", end, "bsed", start, "bsled", end, "iscurrentversion", false,
                "atttag", saveRow("wtp_atttag", "attendstatus", "1")));
    }

    /**
     * OperationStatus.VIEW maps to bill status VIEW, and every other status maps to EDIT.
     */
    private static BillView newBillView(String formId, Object pk, OperationStatus status) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        p.setStatus(status);
        p.setBillStatus(status == OperationStatus.VIEW ? BillOperationStatus.VIEW : BillOperationStatus.EDIT);
        p.setAppId("wtam");
        return new BillView(p);
    }

    @Test
    public void billFormGetsTheTopFileAndListOpensTheRightForm() {
        // A1 runs from 400 to 200 days ago and A2 from 199 days ago with no end, so the two ranges
        // are adjacent and do not overlap.
        RequestContext.get().setCurrUserId(501L);
        long person = 7001L;
        DynamicObject old = saveFile(person, "A1", daysAgo(400), daysAgo(200));
        DynamicObject now = saveFile(person, "A2", daysAgo(199), FAR);

        BillView view = newBillView(FORM, null, OperationStatus.ADDNEW);
        // Here the call returns 2 and fills personid, the version pk in attfilebasef7 and its boid
        // in attfile. In the cases below where no file is found it returns 0 and adds one message.
        assertEquals(2, BillUnifyService.initAttFileTopVersion(view, person, "wtam", FORM, "attfilebasef7"));
        assertEquals(person, view.getModel().getValue("personid"));
        assertEquals(now.getPkValue(), view.getModel().getValue("attfilebasef7"));
        assertEquals(now.getLong("boid"), view.getModel().getValue("attfile"));
        assertEquals(Boolean.TRUE, view.isVisible("lab_changeperson"));

        BillView byDate = newBillView(FORM, null, OperationStatus.ADDNEW);
        // Three hundred days ago falls inside A1's range, so the older version is picked. Five
        // hundred days ago precedes both files.
        assertEquals(2, BillUnifyService.initAttFileByDate(byDate, person, "wtam", FORM, "attfilebasef7", daysAgo(300)));
        assertEquals(old.getPkValue(), byDate.getModel().getValue("attfilebasef7"));
        BillView noFile = newBillView(FORM, null, OperationStatus.ADDNEW);
        assertEquals(0, BillUnifyService.initAttFileByDate(noFile, person, "wtam", FORM, "attfilebasef7", daysAgo(500)));
        assertNull(noFile.getModel().getValue("attfile"));
        assertEquals(1, noFile.getMessages().size());
        BillView nobody = newBillView(FORM, null, OperationStatus.ADDNEW);
        // Person 7999 has no files at all.
        assertEquals(0, BillUnifyService.initAttFileTopVersion(nobody, 7999L, "wtam", FORM, "attfilebasef7"));
        assertEquals(1, nobody.getMessages().size());

        // list of trips: a self-applied stored bill opens in the self form, read only once submitted
        HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_busitripbill");
        // A self-applied (applytyperadio "0") submitted bill ("C") whose creator 502 is not the
        // current user 501.
        DynamicObject bill = bills.generateEmptyDynamicObject();
        bill.set("applytyperadio", "0");
        bill.set("billstatus", "C");
        bill.set("ischange", false);
        bill.set("personid", person);
        bill.set("creator", 502L);
        bill.set("org", 1L);
        Object pk = ((DynamicObject) bills.saveOne(bill)).getPkValue();
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("wtam_busitripbill");
        lsp.setFormId("bos_list");
        ListView list = new ListView(lsp);
        BillShowParameter open = new BillShowParameter();
        open.setFormId("wtam_busitripbill");
        open.setPkId(pk);
        // The stored row switches the general form to the self form, in VIEW status. The creator
        // is handed on as a string and the form it came from as BILL_FORM_ID.
        assertEquals(FORM, BillUnifyService.getBillListOpenFromId(list, open, 1));
        assertEquals(BillOperationStatus.VIEW, open.getBillStatus());
        assertEquals("502", open.getCustomParam("creator"));
        assertEquals("wtam_busitripbill", open.getCustomParam("BILL_FORM_ID"));
        BillShowParameter missing = new BillShowParameter();
        missing.setFormId("wtam_busitripbill");
        // Pk -1 has no row, so the form id stays unchanged and the list view receives one message.
        missing.setPkId(-1L);
        assertEquals("wtam_busitripbill", BillUnifyService.getBillListOpenFromId(list, missing, 1));
        assertEquals(1, list.getMessages().size());

        // a saved bill of another creator opened from the list is only viewed
        BillShowParameter draft = new BillShowParameter();
        // Opened from the list ("1"), status A, with creator 502 while user 501 is current, the
        // bill is switched from EDIT to VIEW.
        draft.setCustomParam("billopenfrom", "1");
        draft.setCustomParam("creator", "502");
        draft.setCustomParam("billstatus", "A");
        draft.setBillStatus(BillOperationStatus.EDIT);
        BillUnifyService.preOpenForm(draft);
        assertEquals(BillOperationStatus.VIEW, draft.getBillStatus());
    }

    @Test
    public void selfBillsSubmittedFromTheGeneralListChangeStatus() {
        // the self form shares the table of the general bill, as in the platform
        MemStore.get().alias(FORM, "wtam_busitripbill");
        try {
            HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_busitripbill");
            Object[] pks = new Object[2];
            for (int i = 0; i < 2; i++) {
                // Two saved self-applied bills in status A that are not change bills.
                pks[i] = saveRow("wtam_busitripbill", "applytyperadio", "0", "billstatus", "A", "ischange", false);
            }
            ListShowParameter lsp = new ListShowParameter();
            lsp.setBillFormId("wtam_busitripbill");
            lsp.setAppId("wtam");
            ListView list = new ListView(lsp);
            list.select(new ListSelectedRow(pks[0]), new ListSelectedRow(pks[1]));
            // Both rows are submitted and move from A to B. The key is also true in the
            // change-bill test below, where submission fails, so success is read from the
            // OperationResult.
            Tuple<Boolean, OperationResult> done = BillUnifyService.opTargetBillForm("wtam_busitripbill", "submit",
                    OperateOption.create(), list, null);
            assertTrue(done.getKey());
            assertEquals(Arrays.asList(pks), done.getValue().getSuccessPkIds());
            assertEquals("B", bills.loadSingle(pks[0]).getString("billstatus"));
            assertEquals("B", bills.loadSingle(pks[1]).getString("billstatus"));
        } finally {
            MemStore.get().alias(FORM, null);
        }
    }

    @Test
    public void changeBillsSubmittedFromTheGeneralListNeedTheRightOnTheChangeForm() {
        // The change bill sits in organisation 40 while user 604 may act only in organisation 30.
        // The submit fails and the status stays A.
        FormMetadataCache.putFormOperation(new FormOperate("wtabm_vaupdateself", "submit", "submit", "4715e1f1000000ac"));
        MemStore.get().alias("wtabm_vaupdateself", "wtabm_vaapply");
        RequestContext.get().setCurrUserId(604L);
        PermissionServiceHelper.setPermOrgs(604L, Collections.singletonList(30L));
        try {
            long pk = saveRow("wtabm_vaapply", "applytyperadio", "0", "billstatus", "A", "ischange", true, "org", 40L);
            ListShowParameter lsp = new ListShowParameter();
            lsp.setBillFormId("wtabm_vaapply");
            lsp.setAppId("wtabm");
            ListView list = new ListView(lsp);
            list.select(new ListSelectedRow(pk));
            Tuple<Boolean, OperationResult> done = BillUnifyService.opTargetBillForm("wtabm_vaapply", "submit",
                    OperateOption.create(), list, null);
            assertTrue(done.getKey());
            assertFalse(done.getValue().isSuccess());
            assertEquals("A", new HRBaseServiceHelper("wtabm_vaapply").loadSingle(pk).getString("billstatus"));
        } finally {
            PermissionServiceHelper.setPermOrgs(604L, null);
            MemStore.get().alias("wtabm_vaupdateself", null);
        }
    }

    @Test
    public void editedBillIsLockedAndListAndHistoryFormsOpen() {
        // Builds a chain of three rows with bill number N1. The first row is its own originalid;
        // each later row has that originalid and the previous row as parent, so ids[2] is the
        // newest.
        RequestContext.get().setCurrUserId(601L);
        HRBaseServiceHelper bills = new HRBaseServiceHelper("wtabm_batchvaapply");
        DynamicObject first = bills.generateEmptyDynamicObject();
        first.set("billno", "N1");
        first = (DynamicObject) bills.saveOne(first);
        long firstId = (Long) first.getPkValue();
        first.set("originalid", firstId);
        bills.updateOne(first);
        long[] ids = new long[]{firstId, 0L, 0L};
        for (int i = 1; i < 3; i++) {
            DynamicObject d = bills.generateEmptyDynamicObject();
            d.set("billno", "N1");
            d.set("originalid", firstId);
            d.set("parent", ids[i - 1]);
            ids[i] = (Long) ((DynamicObject) bills.saveOne(d)).getPkValue();
        }
        // isMutex on the edited newest row takes a lock held by user 601. On the viewed row it
        // takes none, so user 602 is refused only the first lock.
        BillView edit = newBillView("wtabm_batchvaapply", ids[2], OperationStatus.EDIT);
        edit.getModel().getDataEntity().getDataEntityState().setFromDatabase(true);
        BillUnifyService.isMutex(edit);
        BillView look = newBillView("wtabm_batchvaapply", ids[1], OperationStatus.VIEW);
        look.getModel().getDataEntity().getDataEntityState().setFromDatabase(true);
        BillUnifyService.isMutex(look);
        RequestContext.get().setCurrUserId(602L);
        assertFalse(WTCMutexHelper.require(lock(edit, ids[2])));
        assertTrue(WTCMutexHelper.require(lock(look, ids[1])));

        BatchBillUnifyService batch = BatchBillUnifyService.getInstance();
        // The history list opens in the borderless list form, filtered on the chain's ids in the
        // order asserted below.
        batch.loadHisBill(edit, edit.getModel().getDataEntity(), "wtabm_batchvaapply", true);
        ListShowParameter his = (ListShowParameter) edit.getShownForms().get(0);
        assertEquals("wtbs_listborderless", his.getFormId());
        assertEquals(Arrays.asList(ids[1], ids[0], ids[2]), his.getListFilterParameter().getFilter().getValue());
        // Opens the change form with the current pk as parent. For entity wtam_busitripbill no
        // form is opened, so the count stays at two.
        batch.openAddChangeBill(edit, edit.getModel().getDataEntity(), "wtabm_batchvaapply");
        assertEquals("wtabm_batchvaupdate", edit.getShownForms().get(1).getFormId());
        assertEquals(String.valueOf(ids[2]), edit.getShownForms().get(1).getCustomParam("parent"));
        batch.openAddChangeBill(edit, edit.getModel().getDataEntity(), "wtam_busitripbill");
        assertEquals(2, edit.getShownForms().size());

        // A self-applied trip list restricted to two file boids, status C and a custom filter.
        OpenBillListParam param = new OpenBillListParam();
        param.setBillType(BillTypeEnum.EVECTIONBILL);
        param.setBillApplyTypeEnum(BillApplyTypeEnum.SELF);
        long fileA = saveRow("wtp_attfilebase", "name", "Li");
        long fileB = saveRow("wtp_attfilebase", "name", "Wang");
        param.setAttFileBoIds(Arrays.asList(fileA, fileB));
        param.setLimitedBillStatus(true);
        param.setInitBillStatus(Collections.singletonList("C"));
        param.setCusFilter(new QFilter("billstatus", "=", "C"));
        // The list uses the self form, hands the boids on in attFileOpenBillListBoIdList, and
        // carries one QFilter.
        ListShowParameter tripList = BillCommonService.openBillList(param);
        assertEquals("wtam_busitripselfbill", tripList.getBillFormId());
        assertEquals(Arrays.asList(fileA, fileB), tripList.getCustomParam("attFileOpenBillListBoIdList"));
        assertEquals(1, tripList.getListFilterParameter().getQFilters().size());
        // the shown list sets up its filter panel: the handed-on files, the given status, no org column
        edit.showForm(tripList);
        FilterContainerInitArgs panel = new FilterContainerInitArgs();
        panel.addFilterColumn(new CommonFilterColumn("billstatus"));
        panel.addFilterColumn(new CommonFilterColumn("org.id"));
        BillCommonService.getInstance().handleFilterContainerInit(panel,
                SessionManager.getCurrent().getView(tripList.getPageId()));
        // The org.id column is dropped, billstatus defaults to C, and an attfile.id column is
        // added. Its defaults are the boids as strings and its items are captioned with the file
        // names.
        assertEquals(2, panel.getCommonFilterColumns().size());
        assertArrayEquals(new Object[]{"C"}, panel.getCommonFilterColumns().get(0).getDefaultValues());
        CommonFilterColumn files = (CommonFilterColumn) panel.getCommonFilterColumns().get(1);
        assertEquals("attfile.id", files.getFieldName());
        assertArrayEquals(new Object[]{String.valueOf(fileA), String.valueOf(fileB)}, files.getDefaultValues());
        assertEquals(2, files.getComboItems().size());
        assertEquals("Wang", files.getComboItems().stream().filter(c -> c.getValue().equals(String.valueOf(fileB)))
                .findFirst().get().getCaption().toString());
        // OTHER as the apply type opens the general trip form instead.
        param.setBillApplyTypeEnum(BillApplyTypeEnum.OTHER);
        assertEquals("wtam_busitripbill", BillCommonService.openBillList(param).getBillFormId());
    }

    /**
     * Builds lock info for the view's entity with the pk as a string and the "modify" operation,
     * so it targets the same row that isMutex locked.
     */
    private static WTCMutexLockInfo lock(FormView view, long pk) {
        return new WTCMutexLockInfo(view, String.valueOf(pk), null, null,
                view.getEntityId(), "modify", true, "default", new StringBuilder());
    }

    @Test
    public void extensionFieldsAreCopiedToTheChangeBill() {
        // Sets source and target values for three fields so the assertions below can see which of
        // them the copy touches.
        DynamicObject source = new HRBaseServiceHelper("wtam_busitripbill").generateEmptyDynamicObject();
        source.set("reason_kxt", "visit");
        source.set("level_kxt", 3);
        source.set("remark", "plain");
        DynamicObject target = new HRBaseServiceHelper("wtam_busibillchange").generateEmptyDynamicObject();
        target.set("reason_kxt", "old");
        target.set("level_kxt", "x");
        target.set("remark", null);
        // Only reason_kxt is overwritten. level_kxt keeps "x" where the source holds an integer,
        // remark stays null, and a null source returns without throwing.
        BillCommonService.writeInfo2Model(source, target);
        assertEquals("visit", target.get("reason_kxt"));
        assertEquals("x", target.get("level_kxt"));
        assertNull(target.get("remark"));
        BillCommonService.writeInfo2Model(null, target);
    }

    /** A type learns its properties from the values set: one prototype object declares the shape. */
    private static DynamicObject entity(String name, Map<String, Object> head, String entry, Map<String, Object> row,
                                       String sub, Map<String, Object>[] subRows, boolean subFirst) {
        // Head values go on the bill itself. Exactly one entry row is added, optionally holding
        // sub-entry rows.
        DynamicObject d = new HRBaseServiceHelper(name).generateEmptyDynamicObject();
        head.forEach(d::set);
        DynamicObjectCollection entries = d.getDynamicObjectCollection(entry);
        DynamicObject e = new DynamicObject(entries.getDynamicObjectType());
        // Touching the sub collection before setting the row's values makes the sub-entry the row
        // type's first property.
        if (subFirst && sub != null) {
            e.getDynamicObjectCollection(sub);
        }
        row.forEach(e::set);
        if (sub != null) {
            DynamicObjectCollection subs = e.getDynamicObjectCollection(sub);
            for (Map<String, Object> s : subRows) {
                DynamicObject sr = new DynamicObject(subs.getDynamicObjectType());
                s.forEach(sr::set);
                subs.add(sr);
            }
        }
        // The row is added only after its sub-entries are filled.
        entries.add(e);
        return d;
    }

    private static Map<String, Object> map(Object... kv) {
        // Reads arguments in key/value pairs. An odd count makes kv[i + 1] run past the end and
        // throw.
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void propertyHelperCopiesHeadEntriesAndSubEntries() {
        // the source bill's entry has two rows; the target's entry has another name
        DynamicObject source = entity("src_bill", map("reason_kxt", "visit", "note", "n"), "entryentity",
                map("place", "A"), null, null, false);
        // Adds a second entry row with place B to the source.
        DynamicObjectCollection rows = source.getDynamicObjectCollection("entryentity");
        DynamicObject second = new DynamicObject(rows.getDynamicObjectType());
        second.set("place", "B");
        rows.add(second);
        // Only the shape of this prototype matters; the model below starts from an empty object of
        // the same entity.
        entity("tgt_bill", map("reason_kxt", null), "billentry", map("dest", null, "why", null), null, null, false);
        FormDataModel model = new FormDataModel(new HRBaseServiceHelper("tgt_bill").generateEmptyDynamicObject());
        BillPropertyHelper helper = new BillPropertyHelper(model, source);
        // Keys are target fields and values are source fields. reason_kxt has no entry yet is
        // copied by its own name.
        Map<String, String> props = new HashMap<>();
        props.put("dest", "place");
        props.put("why", "note");
        helper.setPropertyMap(props);
        helper.setModelDataValue();
        assertEquals("visit", model.getValue("reason_kxt"));
        // Each source entry row yields a target row with dest copied from place. why comes from
        // the head field note, so both rows get "n".
        assertEquals(2, model.getEntryRowCount("billentry"));
        assertEquals("A", model.getValue("dest", 0));
        assertEquals("B", model.getValue("dest", 1));
        assertEquals("n", model.getValue("why", 0));
        assertEquals("n", model.getValue("why", 1));

        // sub-entries: the source's sub-entry is the first property of its entry rows
        DynamicObject src2 = entity("src_sub", map("note", "h"), "entryentity", map("place", "C"), "subentry",
                new Map[]{map("slot", "s1"), map("slot", "s2")}, true);
        // The target's entry has the sub-entry tsub with fields tslot and tnote.
        entity("tgt_sub", map(), "entryentity", map("dest", null), "tsub", new Map[]{map("tslot", null, "tnote", null)}, false);
        FormDataModel model2 = new FormDataModel(new HRBaseServiceHelper("tgt_sub").generateEmptyDynamicObject());
        BillPropertyHelper helper2 = new BillPropertyHelper(model2, src2);
        Map<String, String> props2 = new HashMap<>();
        props2.put("dest", "place");
        props2.put("tslot", "slot");
        props2.put("tnote", "note");
        helper2.setPropertyMap(props2);
        helper2.setModelDataValue();
        // tslot follows each source sub-entry row, while tnote repeats the head note "h" on every
        // sub row.
        DynamicObjectCollection tsub = model2.getEntryEntity("entryentity").get(0).getDynamicObjectCollection("tsub");
        assertEquals("C", model2.getEntryEntity("entryentity").get(0).get("dest"));
        assertEquals(2, tsub.size());
        assertEquals("s1", tsub.get(0).get("tslot"));
        assertEquals("s2", tsub.get(1).get("tslot"));
        assertEquals("h", tsub.get(0).get("tnote"));
        assertEquals("h", tsub.get(1).get("tnote"));
    }

    @Test
    public void batchLeaveListFilterFollowsTheShowParameter() {
        BatchBillUnifyService batch = BatchBillUnifyService.getInstance();
        // With default parameters the bills are shown, and the first nested filter lists the
        // statuses B, D and C.
        Tuple<QFilter, Boolean> shown = batch.addBatchVaShowFilter(
                BatchBillUnifyService::batchVaIsShowInList, BatchBillUnifyService::batchVaShowBillStatus);
        assertTrue(shown.getValue());
        assertEquals(Arrays.asList("B", "D", "C"), shown.getKey().getNests().get(0).getFilter().getValue());
        // Sets the three batch-leave parameters. A maximum of "x" is not a number and gives 1000.
        SystemParamServiceHelper.setAppCustomParameter("wtp", "batchbill_va_showinlist", "false");
        SystemParamServiceHelper.setAppCustomParameter("wtp", "batchbill_va_showbillstatus", "C");
        SystemParamServiceHelper.setAppCustomParameter("wtp", "batchbill_va_maxentry", "x");
        assertEquals(1000, batch.batchVaMaxEntry());
        assertEquals(Collections.singletonList("C"), BatchBillUnifyService.batchVaShowBillStatus());
        Tuple<QFilter, Boolean> hidden = batch.addBatchVaShowFilter(
                BatchBillUnifyService::batchVaIsShowInList, BatchBillUnifyService::batchVaShowBillStatus);
        assertFalse(hidden.getValue());
        // Once showing is off, the returned filter uses "!=" and the flag is false.
        assertEquals("!=", hidden.getKey().getCP());
        SystemParamServiceHelper.setAppCustomParameter("wtp", "batchbill_va_showinlist", "true");
        assertTrue(BatchBillUnifyService.batchVaIsShowInList());
    }

    /**
     * Saves a row from key/value pairs and returns its id.
     */
    private static long saveRow(String entity, Object... kv) {
        return StoreRows.save(entity, kv).getLong("id");
    }

    @Test
    public void personCardShowsTheFilePersonAndSuperior() {
        // The superior is reached from the file's depemp through a reportrelation row pointing to
        // this person.
        long boss = saveRow("hrpi_person", "name", "Boss");
        long person = saveRow("wtp_attendperson", "name", "Li", "number", "P001",
                "gender", saveRow("bd_gender", "name", "Male"), "laborreltype", saveRow("hbss_laborreltype", "name", "Regular"));
        long depemp = saveRow("hrpi_depemp", "number", "DE1");
        saveRow("hrpi_reportrelation", "depemp", depemp, "superior", boss);
        // The job row supplies company, admin organisation and position for the card labels.
        long job = saveRow("wtp_depempjob", "company", saveRow("bos_org", "name", "Co"),
                "adminorg", saveRow("haos_adminorghr", "name", "Dept"), "position", saveRow("hbpm_positionhr", "name", "Dev"));
        long org = saveRow("bos_org", "name", "Org1");
        long file = saveRow("wtp_attfilebase", "attperson", person, "org", org, "empposorgrel", job, "depemp", depemp,
                "textname", "Li", "personnum", "P001", "number", "F9");
        // setPersonInfo writes into these label and image controls, so they must exist on the view
        // before the call.
        BillView view = newBillView(FORM, null, OperationStatus.ADDNEW);
        for (String key : new String[]{"labname", "labnumber", "labborreltype", "labpost", "labadminorg", "lab_org", "sex",
                "lableader1", "depname"}) {
            view.addControl(new Label(key));
        }
        for (String key : new String[]{"imahead", "imaleader1", "depimg"}) {
            view.addControl(new Image(key));
        }
        // Without an attendance file on the bill, the person card stays hidden.
        BillUnifyService.setPersonInfo(view);
        assertEquals(Boolean.FALSE, view.isVisible("personinfo"));
        view.getModel().setValue("applytyperadio", "0");
        view.getModel().setValue("attfilebasef7", new HRBaseServiceHelper("wtp_attfilebase").loadSingle(file));
        BillUnifyService.setPersonInfo(view);
        // Person and organisation are copied from the chosen file into the model.
        assertEquals(person, view.getModel().getValue("personid"));
        assertEquals(org, view.getModel().getValue("org"));
        // Position, department and company come from the job row, gender and labour type from
        // their base rows, and the leader from the report relation.
        String[][] expected = {{"labname", "Li"}, {"labnumber", "P001"}, {"sex", "Male"}, {"labborreltype", "Regular"},
                {"labpost", "Dev"}, {"labadminorg", "Dept"}, {"lab_org", "Co"}, {"lableader1", "Boss"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], ((Label) view.getControl(e[0])).getText());
        }
        // The superior's details are cached in the page under showSuperInfo, and both the card and
        // the superior panel become visible.
        assertTrue(view.getPageCache().get("showSuperInfo").contains("Boss"));
        assertEquals(Boolean.TRUE, view.isVisible("personinfo"));
        assertEquals(Boolean.TRUE, view.isVisible("flexsuperior"));
    }
}
