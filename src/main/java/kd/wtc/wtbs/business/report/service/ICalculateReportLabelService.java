package kd.wtc.wtbs.business.report.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.report.TieReportSaveRequest;

/**
 * 计算报告标签服务
 *
 */
public interface ICalculateReportLabelService {
    /**
     * 保存单条标签数据
     *
     * @param labelText 标签文本
     * @return 标签ID
     */
    Long saveLabel(String labelText);

    /**
     * 批量保存标签信息
     *
     * @param list 标签数据
     * @return 成功数量
     */
    Integer saveLabelList(List<DynamicObject> list);

    /**
     * 查询单条标签数据
     *
     * @param id 标签id
     * @return 标签文本
     */
    String queryLabelOne(Long id);

    /**
     * 批量查询标签数据
     *
     * @param ids 标签ID集合
     * @return 标签文本集合
     */
    Map<Long, String> queryLabelList(List<Long> ids);

    /**
     * 查询一条计算报告数据
     *
     * @param id 计算报告ID
     * @return 报告JSON文本
     */
    String queryReportOne(Long id);

    /**
     * 保存计算报告及其超长标签数据.
     *
     * @param reportSaveRequest 保存请求对象
     * @return 计算报告主表ID
     */
    Long saveCalculateReport(TieReportSaveRequest reportSaveRequest);
}
