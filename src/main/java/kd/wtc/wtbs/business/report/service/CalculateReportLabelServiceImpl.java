/*
 * Stores calculation reports and the overflow text of their long labels, and reads both back by
 * id. Reports are kept in the "wtbs_taskreport" entity and label text in "wtbs_taskreportex".
 * saveCalculateReport generates the report id first. It then walks the report node tree, moving
 * each label value that is too long into a label row linked by that id and leaving a truncated
 * value plus a label id in the tree. Only after that does it serialize the rewritten tree to JSON
 * and save the report and label rows inside one transaction.
 */
package kd.wtc.wtbs.business.report.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.report.TieReportSaveRequest;
import kd.wtc.wtbs.business.report.calreport.Label;
import kd.wtc.wtbs.business.report.calreport.LabelTypeEnum;
import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtes.common.calreport.CalculateReportConstants;

/**
 * 计算报告标签服务
 *
 */
public class CalculateReportLabelServiceImpl implements ICalculateReportLabelService {
    private static final Log logger = LogFactory.getLog(CalculateReportLabelServiceImpl.class);
    /**
     * Column list shared by both label queries; callers read labelinfo_tag, which holds the full
     * text.
     */
    private static final String LABEL_PROPERTIES = "id ,labelinfo_tag ,labelinfo";

    /**
     * 服务类
     */
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");

    @Override
    public Long saveLabel(String labelText) {
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject("wtbs_taskreportex");
        dynamicObject.set("labelinfo_tag", labelText);
        // The full text goes to labelinfo_tag and a prefix of at most FILE_TEXT_TAG_LENGTH
        // characters goes to labelinfo, so text shorter than the limit is stored whole in both. A
        // null labelText throws NullPointerException at the length call.
        dynamicObject.set("labelinfo", labelText.substring(0, Math.min(
                CalculateReportConstants.FILE_TEXT_TAG_LENGTH, labelText.length())));
        DynamicObject saveOne = (DynamicObject) serviceHelper.saveOne(dynamicObject);
        return (Long) saveOne.getPkValue();
    }

    @Override
    public Integer saveLabelList(List<DynamicObject> list) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        Object[] save = serviceHelper.save(list.toArray(new DynamicObject[]{}));
        // Returns the length of the array that save returns.
        return save.length;
    }

    @Override
    public String queryLabelOne(Long fid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        QFilter qFilter = new QFilter("id", QCP.equals, fid);
        DynamicObject dynamicObject = serviceHelper.queryOne(LABEL_PROPERTIES, new QFilter[]{qFilter});
        // A missing row yields an empty string rather than null.
        return null == dynamicObject ? "" : dynamicObject.getString("labelinfo_tag");
    }

    @Override
    public Map<Long, String> queryLabelList(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        DynamicObject[] dynamicObject = serviceHelper.query(LABEL_PROPERTIES, new QFilter[]{qFilter});
        // Ids with no row are simply absent from the map, and Collectors.toMap throws if any
        // selected labelinfo_tag is null.
        return Arrays.stream(dynamicObject).collect(Collectors.toMap(key -> key.getLong("id"), value -> value.getString("labelinfo_tag")));
    }

    @Override
    public Long saveCalculateReport(TieReportSaveRequest reportSaveRequest) {
        // 创建一个服务助手对象，用于保存报告
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreport");

        // 创建一个长整型变量reportId，用于存储生成的ID
        long reportId = ORM.create().genLongId("wtbs_taskreport");

        // 创建一个空的对象，用于存储报告数据
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject("wtbs_taskreport");

        // 设置报告数据
        dynamicObject.set("name", reportSaveRequest.getTaskVersion());
        dynamicObject.set("totaltaskid", reportSaveRequest.getTaskId());
        dynamicObject.set("subtaskid", reportSaveRequest.getSubTaskId());
        dynamicObject.set("serialnum", reportSaveRequest.getShardingIndex());
        dynamicObject.set("id", reportId);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("creator", reportSaveRequest.getCreatorId());
        dynamicObject.set("category", reportSaveRequest.getCategory());

        List<DynamicObject> saveLabels = Lists.newArrayList();
        // Must run before the JSON serialization below, because it rewrites long label values in
        // place; serializing first would embed the full text in the report.
        process(reportSaveRequest.getReportNode(), saveLabels, reportId);

        // 将报告数据转换为JSON字符串
        String jsonString = JSONObject.toJSONString(reportSaveRequest.getReportNode());
        dynamicObject.set("jsontext_tag", jsonString);

        // 创建事务
        TXHandle txHandle = TX.required();
        try {
            // 保存报告数据
            DynamicObject saveOne = (DynamicObject) serviceHelper.saveOne(dynamicObject);
            saveLabelList(saveLabels);
            return (Long) saveOne.getPkValue();
        } catch (Exception ex) {
            logger.error("CalculateReportLabelServiceImpl_save_error_{},{}", ex.getMessage(), ex);
            txHandle.markRollback();
            throw ex;
        } finally {
            txHandle.close();
        }
    }


    @Override
    public String queryReportOne(Long fid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreport");
        QFilter qFilter = new QFilter("id", QCP.equals, fid);
        String properties = "id ,jsontext_tag";
        DynamicObject dynamicObject = serviceHelper.queryOne(properties, new QFilter[]{qFilter});
        // Returns an empty string when the row is missing or the property is absent.
        if (null != dynamicObject && dynamicObject.containsProperty("jsontext_tag")) {
            return dynamicObject.getString("jsontext_tag");
        }
        return "";
    }

    /**
     * 处理报告节点及其子节点标签.
     */
    private void process(ReportNode reportNode, List<DynamicObject> saveLabels, long reportId) {
        processLabel(reportNode, saveLabels, reportId);
        // Pre-order depth-first walk, so label rows are collected parent before children and in
        // list order.
        if (WTCCollections.isNotEmpty(reportNode.getChildren())) {
            for (ReportNode childNode : reportNode.getChildren()) {
                process(childNode, saveLabels, reportId);
            }
        }
    }

    /**
     * 处理标签，将超容量的标签数据存储到标签表中.
     */
    private void processLabel(ReportNode reportNode, List<DynamicObject> saveLabels, long reportId) {
        List<Label> labels = reportNode.getLabels();
        if (WTCCollections.isNotEmpty(labels)) {
            // One id is reserved per label, but only long labels consume one. index advances only
            // for those, so ids are taken from the front: with three labels where only the second
            // is long, that label gets ids[0].
            long[] ids = ORM.create().genLongIds("wtbs_taskreportex", labels.size());
            int index = 0;
            for (Label label : labels) {
                Object value = label.getValue();
                // Null values are skipped and left null in the tree.
                if (null == value)
                    continue;
                String valueStr = value.toString();
                // Only values strictly longer than LABEL_LENGTH are moved out; a value of exactly
                // that length stays inline.
                if (HRStringUtils.isNotEmpty(valueStr) && valueStr.length() > CalculateReportConstants.LABEL_LENGTH) {
                    DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject("wtbs_taskreportex");
                    dynamicObject.set("labelinfo_tag", valueStr);
                    dynamicObject.set("id", ids[index]);
                    dynamicObject.set("calreportid", reportId);
                    dynamicObject.set("labelinfo", valueStr.substring(0, Math.min(CalculateReportConstants.FILE_TEXT_TAG_LENGTH, valueStr.length())));
                    saveLabels.add(dynamicObject);
                    // 将原始值替换为标签Id
                    label.setType(LabelTypeEnum.CLICK.getType());
                    label.setVid(String.valueOf(ids[index]));
                    // The tree keeps only the first LABEL_LENGTH characters; the full text can be
                    // fetched through vid, the label row id, with queryLabelOne.
                    label.setValue(valueStr.substring(0, CalculateReportConstants.LABEL_LENGTH));
                    ++index;
                } else {
                    // Short non-null values are replaced by their string form, so the serialized
                    // report holds strings for every non-null label.
                    label.setValue(valueStr);
                }
            }
        }
    }
}
