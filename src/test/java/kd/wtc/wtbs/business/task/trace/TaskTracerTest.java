/*
 * Checks that TaskTracer saves a traced run as a report tree. In the first test a wtbs_taskpara
 * row turns on genreport at level info with linelimit 1 for wtte_tie. A root span and three child
 * spans then run inside nested try-with-resources blocks. After the tracer closes, the
 * wtbs_taskreport row is read and its tree is parsed with CalculateReportLabelServiceImpl. The
 * second test traces wtpm_match, which gets a NoopSpan and saves no report.
 */
package kd.wtc.wtbs.business.task.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.calreport.CalReportService;
import kd.wtc.wtbs.business.report.service.CalculateReportLabelServiceImpl;

public class TaskTracerTest {

    /**
     * Builds a string of n copies of c; for example, repeat('l', 300) is 300 characters long.
     */
    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Indexes a node's labels array by each label's key. A later label with the same key replaces
     * an earlier one.
     */
    private static Map<String, JSONObject> labelsByKey(JSONObject node) {
        Map<String, JSONObject> m = new HashMap<>();
        for (Object o : node.getJSONArray("labels")) {
            m.put(((JSONObject) o).getString("key"), (JSONObject) o);
        }
        return m;
    }

    /** T7: the spans of a traced run are saved as a report tree; a span over the pipeline limit is not recorded; long labels are moved out. */
    @Test
    public void spansAreSavedAsReportTree() throws Exception {
        RequestContext.get().setCurrUserId(1001L);
        HRBaseServiceHelper para = new HRBaseServiceHelper("wtbs_taskpara");
        DynamicObject p = para.generateEmptyDynamicObject();
        p.set("category", "wtte_tie");
        p.set("genreport", true);
        p.set("level", "info");
        // With linelimit 1 only the first calculatepipeline span is kept. The root therefore has
        // two children, calculatepipeline-a and load, and calculatepipeline-b is not recorded.
        p.set("linelimit", 1);
        para.saveOne(p);
        // The 25000-character label is written later through MQ. The 300-character label is saved
        // along with the report. Both are left in the node as "click" labels.
        String huge = repeat('h', 25000);
        String longText = repeat('l', 300);

        // Task id 77 becomes the report's totaltaskid, 88 its subtaskid, and "v9" the root node's
        // group. The spans close from the inside out and the tracer closes last, so the report is
        // read only once the run is over.
        try (TaskTracer tracer = TaskTracer.makeTracer(new TaskDesc("wtte_tie", "v9", 77L, 88L, 0L, 1, 1001L))) {
            try (Span root = TaskTracer.newRootSpan()) {
                root.info("persons", 2);
                try (Span s1 = TaskTracer.newSpan("calculatepipeline-a")) {
                    // At level info the debug label is missing from this node, while the info and
                    // error labels stay.
                    s1.info("huge", huge).info("long", longText).error("err", "bad").debug("dbg", "x");
                }
                try (Span s2 = TaskTracer.newSpan("calculatepipeline-b")) {
                    s2.info("dropped", "y");
                }
                try (Span s3 = TaskTracer.newSpan("load")) {
                    s3.durationInMills(5);
                }
            }
        }

        DynamicObject report = new HRBaseServiceHelper("wtbs_taskreport").queryOne(new QFilter[]{new QFilter("totaltaskid", "=", 77L)});
        assertEquals(88L, report.getLong("subtaskid"));
        assertEquals("wtte_tie", report.getString("category"));
        long reportId = report.getLong("id");
        JSONObject rootNode = JSON.parseObject(new CalculateReportLabelServiceImpl().queryReportOne(reportId));
        assertEquals("v9", rootNode.getString("group"));
        assertEquals("2", labelsByKey(rootNode).get("persons").getString("value"));
        JSONArray children = rootNode.getJSONArray("children");
        assertEquals(2, children.size());
        JSONObject s1 = children.getJSONObject(0);
        assertEquals("calculatepipeline-a", s1.getString("group"));
        assertEquals("#DC143C", s1.getString("color"));
        Map<String, JSONObject> labels = labelsByKey(s1);
        assertTrue(!labels.containsKey("dbg"));
        // the 300-char label went to wtbs_taskreportex with the report
        JSONObject longLabel = labels.get("long");
        assertEquals("click", longLabel.getString("type"));
        // The node keeps the first 200 of the 300 characters. vid is the id of the
        // wtbs_taskreportex row that holds the full text, and both queryLabelOne and a direct
        // query return it.
        assertEquals(200, longLabel.getString("value").length());
        assertEquals(longText, CalReportService.queryLabelOne(Long.parseLong(longLabel.getString("vid"))));
        assertEquals(longText, new HRBaseServiceHelper("wtbs_taskreportex").queryOne("labelinfo",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(longLabel.getString("vid")))}).getString("labelinfo"));
        // the huge label went by MQ to wtbs_taskreportex
        JSONObject hugeLabel = labels.get("huge");
        assertEquals("click", hugeLabel.getString("type"));
        long vid = Long.parseLong(hugeLabel.getString("vid"));
        String saved = "";
        // The huge label is saved asynchronously. The loop polls up to 100 times at 100 ms until
        // queryLabelOne returns text.
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            Thread.sleep(100);
            saved = CalReportService.queryLabelOne(vid);
        }
        assertEquals(huge, saved);
        assertEquals("load", children.getJSONObject(1).getString("group"));
    }

    /** T7: with the report switched off for a category nothing is recorded or saved. */
    @Test
    public void disabledTraceSavesNothing() {
        // For wtpm_match the tracer hands out a NoopSpan, so the info call records nothing and no
        // report row exists for task id 99.
        try (TaskTracer tracer = TaskTracer.makeTracer(new TaskDesc("wtpm_match", "v1", 99L, 1L, 0L, 1, 1L))) {
            try (Span root = TaskTracer.newRootSpan()) {
                root.info("k", "v");
                assertTrue(root instanceof NoopSpan);
            }
        }
        assertEquals(0, new HRBaseServiceHelper("wtbs_taskreport").count("wtbs_taskreport",
                new QFilter[]{new QFilter("totaltaskid", "=", 99L)}));
    }
}
