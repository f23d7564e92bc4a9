package kd.wtc.wtbs.business.web.file;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * 档案查询服务
 *
 */
public interface IAttFileQueryService {
    /**
     * 查询档案
     * @param attFileQueryParam
     * @return
     */
    List<DynamicObject> queryAttFiles(AttFileQueryParam attFileQueryParam);

    /**
     * 批量查询档案
     * @param attFileQueryParamList
     * @return
     */
    List<DynamicObject> queryAttFiles(List<AttFileQueryParam> attFileQueryParamList);

    /**
     * 查询唯一档案
     * @param attFileQueryParam
     * @return
     */
    DynamicObject queryOneAttFiles(AttFileQueryParam attFileQueryParam);

    /**
     * 根据pk查询唯一档案
     * @param properties
     * @param pk
     * @return
     */
    DynamicObject queryOneAttFile(String properties, Object pk);

    /**
     * 根据id批量查询档案
     * @param properties
     * @param fileIds
     * @return
     */
    List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds);

    /**
     * 档案参数过滤，分页查询
     * @param attFileQueryParam
     * @param pageStart
     * @param pageSize
     * @return
     */
    Page queryAttFile(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize);

    /**
     * 查询档案F7，分页查询
     * @param attFileQueryParam
     * @param pageStart
     * @param pageSize
     * @return
     */
    Page<DynamicObject> queryAttFileF7(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize);

    /**
     * 员工档案F7查询，分页查询，添加权限
     * @param attFileF7QueryParam
     * @param pageStart
     * @param pageSize
     * @return
     */
    Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam attFileF7QueryParam, int pageStart, int pageSize);

    /**
     * 档案日期交集查询
     * @param attFileList
     * @param startDate
     * @param endDate
     * @return
     */
    List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate);

    /**
     * 历史档案查询
     * @param attFileList
     * @param startDate
     * @param endDate
     * @return
     */
    List<DynamicObject> filterAttFileByHisDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate);

    /**
     * 根据fileVid查询档案F7，排除不符合过滤条件数据
     *
     * @param fileVidSet   fileVidSet
     * @param f7QueryParam f7查询参数
     * @param pageStart    第几页
     * @param pageSize     每页记录数
     * @return Page实体
     */
    Page<DynamicObject> queryFileF7ByFileVid(Set<Long> fileVidSet, AttFileF7QueryParam f7QueryParam, int pageStart, int pageSize);

    /**
     * 按自定义权限查询档案
     *
     * @param attFileF7QueryParam AttFileF7QueryParam
     * @return List<DynamicObject>
     */
    List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam attFileF7QueryParam);


    /**
     * 设置F7组织权限校验使用的表单和应用
     * @param formShowParameter FormShowParameter
     * @param formId formId
     * @param appId appId
     */
    void setFileF7OrgPerm(FormShowParameter formShowParameter, String formId, String appId);
}
