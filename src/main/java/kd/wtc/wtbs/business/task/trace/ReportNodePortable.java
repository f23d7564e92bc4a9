/*
 * Collects trace spans and saves them as one calculation report tree. rootReportNode must run
 * first, because it creates the save request whose creator id every converted node reads.
 * addSpanData then turns each SpanData into a ReportNode keyed by span id. saveReport links nodes
 * by parent id, adds root-only labels, marks the three slowest nodes and stores the request. The
 * node map and the current root are shared across these calls.
 */
package kd.wtc.wtbs.business.task.trace;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.report.TieReportSaveRequest;
import kd.wtc.wtbs.business.report.calreport.Label;
import kd.wtc.wtbs.business.report.calreport.LabelTypeEnum;
import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.util.TieCalReportUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;

public class ReportNodePortable {
    /**
     * Insertion-ordered, so children are linked in the order their spans were added. A later span
     * with the same id replaces the earlier node.
     */
    private Map<Long, ReportNode> nodeMap = Maps.newLinkedHashMapWithExpectedSize(16);
    private TieReportSaveRequest reportSaveRequest;
    /**
     * Holds the most recently added node, and saveReport treats it as the root.
     */
    private ReportNode rootNode;

    public void rootReportNode(TaskDesc taskDesc, TaskTraceConfig taskTraceConfig, SpanImpl rootSpan) {
        reportSaveRequest = new TieReportSaveRequest();
        reportSaveRequest.setTaskVersion(taskDesc.getVersion());
        reportSaveRequest.setTaskId(taskDesc.getMainTaskId());
        reportSaveRequest.setSubTaskId(taskDesc.getSubTaskId());
        reportSaveRequest.setShardingIndex(taskDesc.getShardingIndex());
        reportSaveRequest.setCreatorId(taskDesc.getCreatorId());
        reportSaveRequest.setCategory(taskDesc.getType());
    }

    /**
     * Needs at least one added span, since it dereferences rootNode. The version is copied onto
     * the root before fillRootReportNode reads it. The tree is linked before markElapsedTop so the
     * ranking sees every node. Repeated calls append the root labels and child links again.
     */
    public void saveReport() {
        reportSaveRequest.setReportNode(rootNode);
        rootNode.setVersion(reportSaveRequest.getTaskVersion());
        fillRootReportNode(rootNode);
        // 还原树图
        linkAllNode(nodeMap);
        // 标记耗时最长的3个节点
        TieCalReportUtil.markElapsedTop(rootNode, 3);
        // 存储计算日志
        TieCalReportUtil.saveCalculateReport(reportSaveRequest);
    }

    /**
     * A node whose parent id is not a key in the map, such as the root, is attached to no parent.
     */
    private void linkAllNode(Map<Long, ReportNode> nodeMap) {
        Iterator<ReportNode> nodes = nodeMap.values().iterator();
        while (nodes.hasNext()) {
            ReportNode node = nodes.next();
            long parentId = node.getParentId();
            ReportNode parentNode = nodeMap.get(parentId);
            if (parentNode != null) {
                parentNode.appendChildren(node);
            }
        }
    }

    /**
     * Synchronized so that the map insert and the rootNode update happen together for concurrent
     * callers.
     */
    public synchronized void addSpanData(SpanData spanData) {
        ReportNode reportNode = spanDataToReportNode(spanData);
        nodeMap.put(reportNode.getId(), reportNode);
        rootNode = reportNode;
    }

    /**
     * The end time is start plus duration; for example, a start of 1000 epoch ms with a 1500 ms
     * duration gives 2500. Span labels come before the start-time and elapsed labels.
     */
    ReportNode spanDataToReportNode(SpanData spanData) {
        ReportNode reportNode = new ReportNode();
        long startTime = WTCDateUtils.toDate(spanData.getStartTime()).getTime();
        reportNode.setStartTime(startTime);
        reportNode.setEndTime(startTime + spanData.getDurationInMillis());
        reportNode.setCreateId(reportSaveRequest.getCreatorId());
        reportNode.setGroup(spanData.getName());
        // 设置标签
        List<TraceLabel> labels = spanData.getLabels();
        appendLabels(labels, reportNode);
        // record span
        reportNode.setId(spanData.getSpanId());
        reportNode.setParentId(spanData.getParentSpanId());
        // 记录节点的开始时间和耗时
        fillNormalReportNode(reportNode);

        return reportNode;
    }

    /**
     * Any label at ERROR level colors the whole node crimson; labels keep their list order.
     */
    private void appendLabels(List<TraceLabel> labels, ReportNode reportNode) {
        for (TraceLabel label : labels) {
            reportNode.appendLabel(toLabel(label));
            if (TraceLevel.ERROR == label.getLevel()) {
                reportNode.setColor("#DC143C");
            }
        }
    }

    // 记录节点的开始时间和耗时
    private void fillNormalReportNode(ReportNode reportNode) {
        // 开始时间
        reportNode.appendLabel(TieCalReportUtil.newLabel(CalcReportConstants.START_TIME, new SimpleDateFormat("HH:mm:ss").format(reportNode.getStartTime())));
        // 耗时
        reportNode.appendLabel(TieCalReportUtil.generalElapsedLabel(reportNode.getElapsedMilliSecond()));
    }

    // 记录根的节点
    private void fillRootReportNode(ReportNode rootNode) {
        // 计算的版本号
        rootNode.appendLabel(TieCalReportUtil.newLabel(CalcReportConstants.VERSION, rootNode.getVersion()));
        // 结束时间
        rootNode.appendLabel(TieCalReportUtil.newLabel(CalcReportConstants.END_TIME, new SimpleDateFormat("HH:mm:ss").format(rootNode.getEndTime())));
        // 失败备注
        if (null != rootNode.getRemark()) {
            // A non-null remark becomes a failed-remark label and turns the node crimson. The
            // remark field is then cleared, so the label is its only copy.
            rootNode.appendLabel(TieCalReportUtil.newLabel(CalcReportConstants.RESULT_FAILED_REMARK, rootNode.getRemark()));
            rootNode.setColor("#DC143C");
            rootNode.setRemark(null);
        }
        // 创建人
        rootNode.appendLabel(TieCalReportUtil.newLabel(CalcReportConstants.CREATOR, rootNode.getCreateId()));
    }

    /**
     * Huge values get the CLICK label type and all others the VIEW type. The value id is stored as
     * its decimal string.
     */
    Label toLabel(TraceLabel traceLabel) {
        Label label = TieCalReportUtil.newLabel(traceLabel.getKey(), traceLabel.getValue());
        label.setType(traceLabel.isHuge() ? LabelTypeEnum.CLICK.getType() : LabelTypeEnum.VIEW.getType());
        label.setVid(String.valueOf(traceLabel.getValueId()));
        return label;
    }
}
