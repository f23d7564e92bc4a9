/*
 * Builds view-type labels for calculation reports, highlights the slowest nodes under a report
 * tree's root, and passes save requests on to CalculateReportLabelServiceImpl. markElapsedTop
 * flattens the tree through collect, removes the root, sorts the rest by elapsed time in
 * descending order and colours the first top nodes that still have no colour.
 */
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.wtc.wtbs.business.report.TieReportSaveRequest;
import kd.wtc.wtbs.business.report.calreport.Label;
import kd.wtc.wtbs.business.report.calreport.LabelTypeEnum;
import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.report.service.CalculateReportLabelServiceImpl;

/**
 * 计算报告工具
 */
public class TieCalReportUtil {

    /**
     * Label key under which every elapsed-time label is created.
     */
    private static final String ELAPSED = "耗时";

    /**
     * Highlight for the slowest nodes; a node that already has a colour keeps it.
     */
    private static final String ELAPSED_TOP_COLOR = "#FF8C00";

    public static Label newLabel(String key, Object value) {
        Label label = new Label(key, value);
        label.setType(LabelTypeEnum.VIEW.getType());
        return label;
    }

    public static Label generalElapsedLabel(long elapsedMilliSecond) {
        // The unit is appended to the raw number, e.g. 1500 gives the value "1500ms" under key
        // ELAPSED.
        return newLabel(ELAPSED, elapsedMilliSecond + "ms");
    }

    /**
     * 标记根节点之下耗时最长的若干节点（已标记为错误的节点保持原色）
     */
    public static void markElapsedTop(ReportNode rootNode, int top) {
        List<ReportNode> nodes = new ArrayList<>();
        collect(rootNode, nodes);
        // The root is dropped so that only its descendants compete for the top slots.
        nodes.remove(rootNode);
        nodes.sort(Comparator.comparingLong(ReportNode::getElapsedMilliSecond).reversed());
        // The count is capped by the list size: with 5 descendants and top 10 all 5 are checked,
        // and a top of zero or less colours nothing.
        for (int i = 0; i < Math.min(top, nodes.size()); i++) {
            if (nodes.get(i).getColor() == null) {
                nodes.get(i).setColor(ELAPSED_TOP_COLOR);
            }
        }
    }

    public static Long saveCalculateReport(TieReportSaveRequest reportSaveRequest) {
        return new CalculateReportLabelServiceImpl().saveCalculateReport(reportSaveRequest);
    }

    /**
     * Pre-order walk that adds each node before its children, so the list holds the whole subtree.
     */
    private static void collect(ReportNode node, List<ReportNode> nodes) {
        nodes.add(node);
        for (ReportNode child : node.getChildren()) {
            collect(child, nodes);
        }
    }
}
