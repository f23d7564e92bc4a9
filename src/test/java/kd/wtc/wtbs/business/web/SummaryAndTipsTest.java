/*
 * Covers summary panels, operation-result tips, the custom operation form and two data-entry
 * rules. Summary tests build a view over an unsaved record and read back the form the helper shows
 * and its custom params. Tips tests pass failures as maps under failList, then check the exported
 * file and the form opened on the parent page. The last test drives showCustomForm through a fixed
 * ICustomForm and checks the number rule and the save update flag.
 */
package kd.wtc.wtbs.business.web;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.SummaryLabelType;

public class SummaryAndTipsTest {

    /**
     * Builds a view over a new unsaved record, setting fields from alternating name and value
     * arguments; an odd count fails on the missing last value.
     */
    private static FormView view(String entity, Object... kv) {
        DynamicObject d = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            d.set((String) kv[i], kv[i + 1]);
        }
        FormShowParameter p = new FormShowParameter();
        p.setFormId(entity);
        return new FormView(p, d);
    }

    /**
     * One failure entry as the tips code reads it: number, a name derived from it, and message.
     */
    private static Map<String, String> fail(String number, String message) {
        Map<String, String> m = new HashMap<>();
        m.put("number", number);
        m.put("name", "n" + number);
        m.put("message", message);
        return m;
    }

    @Test
    public void summariesShowTheRecordAndBillStatus() {
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longName.append('x');
        }
        // The 120-character name checks the shortening; status, enable and datastatus are all set
        // so the label type decides which pass through.
        FormView base = view("wtbs_m7base", "name", longName.toString(), "status", "C", "enable", "1", "datastatus", "1",
                "createtime", new Date(), "startdate", new Date(1704067200000L));
        // With the STATUS label type, status and datastatus are passed while enable comes out
        // null, though the record holds 1.
        SummaryServiceHelper.showHisSummary(base, SummaryLabelType.STATUS);
        FormShowParameter his = base.getShownForms().get(0);
        Assert.assertEquals("wtbs_basesummary2", his.getFormId());
        // The 120-character name comes back 103 characters long.
        Assert.assertEquals(103, ((String) his.getCustomParam("name")).length());
        Assert.assertEquals("C", his.getCustomParam("status"));
        Assert.assertNull(his.getCustomParam("enable"));
        Assert.assertEquals("1", his.getCustomParam("datastatus"));
        Assert.assertTrue(((String) his.getCustomParam("startdate")).startsWith("2024"));

        // bill summaries: self apply, drop-down apply type, batch bill
        FormView self = view("wtabm_vaapply", "applytyperadio", "0", "billno", "B-1", "billstatus", "A", "createtime", new Date());
        SummaryServiceHelper.showBillDetailSummary(self, "leave");
        Map<?, ?> selfMap = (Map<?, ?>) self.getShownForms().get(0).getCustomParam("showMap");
        Assert.assertEquals(Boolean.TRUE, selfMap.get("isselfapply"));
        Assert.assertEquals("B-1", selfMap.get("billno"));
        FormView batch = view("wtabm_batchva", "billno", "B-3", "createtime", new Date());
        // The batch type opens its own summary form rather than the bill detail one.
        SummaryServiceHelper.showBillDetailSummary(batch, "batch");
        Assert.assertEquals("wtbs_batchbillsummary", batch.getShownForms().get(0).getFormId());

        // the summary page's status label and number
        FormView summary = view("wtbs_billbasesummary", "number", "");
        summary.addControl(new Label("auditstatus"));
        summary.addControl(new QRCode("qrcode"));
        // Status E sets the audit label's text and its font colour under the fc key, and the bill
        // number goes into both the number field and the QR code url.
        SummaryServiceHelper.updateSummaryBillStatus(summary, "E", "B-9");
        Assert.assertEquals("审批不通过", ((Label) summary.getControl("auditstatus")).getText());
        Assert.assertEquals("#FB2323", summary.getControlMetadata().get("auditstatus").get("fc"));
        Assert.assertEquals("B-9", summary.getModel().getValue("number"));
        Assert.assertEquals("B-9", ((QRCode) summary.getControl("qrcode")).getUrl());
    }

    @Test
    public void tipsExportAndShowTheFailures() throws Exception {
        FormView parent = view("wtbs_m7list");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("wtc_operationresult");
        // The parent page id lets the tips form reach the page that opened it, where showMore
        // shows its form and writes the page cache.
        p.setParentPageId(parent.getPageId());
        p.setCustomParam("operatename", "save");
        p.setCustomParam("failList", new ArrayList<>(Arrays.asList(fail("N1", "bad one"), fail("N2", "bad two"))));
        FormView tips = new FormView(p);
        // Export queues a client download action whose second element is a file URI, read back as
        // UTF-8 below.
        WTCTipsFormService.doExport(tips);
        Object[] action = tips.getClientViewProxy().getActions().get(0);
        Assert.assertEquals("download", action[0]);
        List<String> lines = Files.readAllLines(Paths.get(URI.create((String) action[1])), StandardCharsets.UTF_8);
        // Two failures give three lines, the last holding the second failure's quoted number and
        // its message.
        Assert.assertEquals(3, lines.size());
        Assert.assertTrue(lines.get(2).contains("\"N2\"") && lines.get(2).contains("bad two"));
        // showMore opens the result form on the parent, stores the failures in the parent's page
        // cache under operationresult and closes the tips form.
        WTCTipsFormService.showMore(tips);
        Assert.assertEquals("ide_showoperationresult", parent.getShownForms().get(0).getFormId());
        Assert.assertTrue(parent.getPageCache().get("operationresult").contains("bad two"));
        Assert.assertTrue(tips.isClosed());
        // nothing to export: a tip
        FormShowParameter empty = new FormShowParameter();
        empty.setCustomParam("failList", Collections.emptyList());
        FormView none = new FormView(empty);
        // An empty failList writes no file and shows a tip.
        WTCTipsFormService.doExport(none);
        Assert.assertEquals(Collections.singletonList("tip: 暂无数据可以导出。"), none.getMessages());
    }

    /**
     * Fixed answers make the expected results spellable: okOperate gives 1, allNumOperate 2, and
     * msg joins key, count and the only flag with colons.
     */
    private static final ICustomForm FORM = new ICustomForm() {
        public int okOperate(Map<String, Object> customParam, ClosedCallBackEvent event) {
            return 1;
        }

        public int allNumOperate(Map<String, Object> customParam, ClosedCallBackEvent event) {
            return 2;
        }

        public String operateName(String operateKey) {
            return "op-" + operateKey;
        }

        public String msg(String operatekey, int num, boolean isOnly) {
            return operatekey + ":" + num + ":" + isOnly;
        }
    };

    @Test
    public void customFormAndDataEntryRules() {
        IFormPlugin plugin = null;
        FormView v = view("wtbs_m7list");
        // No failures out of 3 shows a success message from msg with count 3 and only flag false.
        FORM.showCustomForm(plugin, v, new HashMap<>(), Collections.emptyList(), 3, "enable");
        Assert.assertEquals("success: enable:3:false", v.getMessages().get(0));
        // Two of three failed: a confirm form opens with oknum 1.
        FORM.showCustomForm(plugin, v, new HashMap<>(), Arrays.asList(fail("N1", "x"), fail("N2", "y")), 3, "enable");
        FormShowParameter confirm = v.getShownForms().get(0);
        Assert.assertEquals("wtc_operconfirm", confirm.getFormId());
        Assert.assertEquals("1", confirm.getCustomParam("oknum"));
        // Two of two failed: the result form opens instead, as the second shown form.
        FORM.showCustomForm(plugin, v, new HashMap<>(), Arrays.asList(fail("N1", "x"), fail("N2", "y")), 2, "enable");
        Assert.assertEquals("wtc_operationresult", v.getShownForms().get(1).getFormId());
        // A single record that fails shows its own message as an error, with no form.
        FORM.showCustomForm(plugin, v, new HashMap<>(), Collections.singletonList(fail("N1", "only")), 1, "enable");
        Assert.assertEquals("error: only", v.getMessages().get(1));

        // A number starting with an underscore is rejected with a message, while one with an inner
        // underscore passes with null.
        Assert.assertNotNull(DataBaseValidatorService.checkNumber("_A1"));
        Assert.assertNull(DataBaseValidatorService.checkNumber("A_1"));

        RequestContext.get().setCurrUserId(71L);
        DynamicObject saved = view("wtbs_m7base", "name", "s").getModel().getDataEntity();
        new HRBaseServiceHelper("wtbs_m7base").saveOne(saved);
        FormOperate save = new FormOperate("wtbs_m7base", "save", "save", null);
        // A saved record sets the isupdate variable to 1 on the operation; a fresh unsaved record
        // leaves the variable unset.
        DataBaseEditService.isUpdateOperate(save, saved);
        Assert.assertEquals("1", save.getOption().getVariableValue("isupdate"));
        FormOperate fresh = new FormOperate("wtbs_m7base", "save", "save", null);
        DataBaseEditService.isUpdateOperate(fresh, new HRBaseServiceHelper("wtbs_m7base").generateEmptyDynamicObject());
        Assert.assertFalse(fresh.getOption().containsVariable("isupdate"));
    }
}
