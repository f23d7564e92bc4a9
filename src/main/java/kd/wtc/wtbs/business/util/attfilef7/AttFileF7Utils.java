/*
 * Opens a modal, permission-checked lookup list of attendance files, writes the user's selection
 * back into a form field, and converts file identifiers into richer records. openAttFileAuthCommon
 * builds a ListShowParameter and passes it to view.showForm. The chosen callback class later
 * receives the selection, which dealCallbackSetSelectRows stores as an array of primary keys. The
 * list page receives its date range through the "dateScope" custom parameter, taken either from
 * the caller's scope object or from the opening view's page cache. getAttFileAuthList turns file
 * boids into AttFileAuth objects, and batchQueryAttFileBoidByVid maps version ids to boids.
 */
package kd.wtc.wtbs.business.util.attfilef7;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.util.WTCPageCache;

/**
 * @Description 员工档案基础资料UTIL类
 */
@SuppressWarnings({"unused","unchecked"})
public class AttFileF7Utils {
    private AttFileF7Utils() {}

    private static final Log logger = LogFactory.getLog(AttFileF7Utils.class);

    // Custom parameter key through which the list page learns whether it was opened for multiple
    // selection.
    private static final String MULTI_TYPE = "multiType";

    private static final String WTC_WTP_COMMON = "wtc-wtp-common";

    // Builds and shows the lookup dialog; the result does not come back from this call but arrives
    // later in the close callback of callbackClass under callbackKey.
    public static void openAttFileAuthCommon(Boolean isMultiSelect, IFormView view, Class<?> callbackClass,
                                             QFilter[] qFilters, Object[] pkIds, String callbackKey, String customPopWindowPageId,
                                             String title, AttFileF7DateScope attFileF7DateScope, int percentage) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //判断已选行数据pkids是否为空
        if (pkIds != null && pkIds.length > 0) {
            listShowParameter.setSelectedRows(pkIds);
        }

        //设置F7页面的外观与表单标识
        setF7Att(listShowParameter);
        //弹出框标题
        listShowParameter.setCaption(
                title == null ? ResManager.loadKDString("选择人员", "AttFileF7Utils_0", "wtc-wtbs-business",
                        new Object[0]) : title);
        //是否显示表单标题
        listShowParameter.setShowTitle(false);
        //是否多选
        listShowParameter.setMultiSelect(isMultiSelect);
        //回调的实现类和callbackId
        listShowParameter.setCloseCallBack(new CloseCallBack(callbackClass.getName(), callbackKey));
        //是否是多选框
        listShowParameter.setCustomParam(MULTI_TYPE, isMultiSelect);
        //如果有过滤条件，作为列表的初始过滤条件
        if (qFilters != null) {
            // The filters become the list's initial filter, so rows they exclude never appear in
            // the dialog.
            ListFilterParameter filterList = new ListFilterParameter(Arrays.asList(qFilters), null);
            listShowParameter.setListFilterParameter(filterList);
        }
        /**
         * 将查询条件序列化后传入进去，在查询人员列表时生效
         */
        if (attFileF7DateScope == null) {
            // With no scope object, whatever string the opening view cached under "dateScope" is
            // forwarded unchanged, so the caller must have stored it before this call for the
            // range to apply.
            String dateScope = view.getPageCache().get("dateScope");
            listShowParameter.setCustomParam("dateScope", dateScope);
        } else {//根据AttFileF7DateScope生成查询条件
            // The scope is serialized to a JSON string with fastjson, because custom parameters
            // here carry the range as text for the list page to read when it queries persons.
            String dateScope = JSON.toJSONString(attFileF7DateScope);
            listShowParameter.setCustomParam("dateScope", dateScope);
        }
        /**
         * 启用权限控制
         */
        listShowParameter.setHasRight(true);
        listShowParameter.setAppId("wtam");
        view.showForm(listShowParameter);
    }

    public static void openAttFileAuthCommon(Boolean isMultiSelect, IFormView view, Class<?> callbackClass,
                                             QFilter[] qFilters, Object[] pkIds, String callbackKey, String customPopWindowPageId,
                                             String title, AttFileF7DateScope attFileF7DateScope) {
        // Convenience overload that delegates with a percentage of 0.
        openAttFileAuthCommon(isMultiSelect, view, callbackClass, qFilters, pkIds, callbackKey, customPopWindowPageId,
                title, attFileF7DateScope, 0);
    }

    /**
     * 员工档案基础资料页面
     * 在CallBack回调后调用该方法，对当前字段中的员工进行赋值
     */
    public static void dealCallbackSetSelectRows(IDataModel dataModel, Object returnData, String fieldName) {
        // Anything other than a selection collection, including null, fails the instanceof test
        // and leaves the field unchanged.
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection selectRows = (ListSelectedRowCollection)returnData;
            // Only the primary keys are kept, in selection order; an empty selection sets an empty
            // array on the field.
            Object[] selectIdArr = selectRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            dataModel.setValue(fieldName, selectIdArr);
        }
    }

    /**
     * 对F7页面的一些外观表现做设置
     *
     * @param listShowParameter 列表显示参数
     */
    private static void setF7Att(ListShowParameter listShowParameter) {
        // Fixes the dialog at 960 by 580 and opens the org-tree file list in lookup mode, so a
        // pick returns rows instead of opening a record.
        StyleCss style = new StyleCss();
        style.setWidth("960");
        style.setHeight("580");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        //指定org层级结构员工参照的标识
        listShowParameter.setFormId("wtp_attfileorgtreelistf7");
        //指定detailForm
        listShowParameter.setBillFormId("wtp_attfilebase");
        //以查找模式打开
        listShowParameter.setLookUp(true);
    }

    /**
     * 获取表格起始页面所选中的行，用以赋值回员工档案表格
     *
     * @return 起始选中的行
     */
    public static Integer getRowIndex(IFormView view) {
        // Reads the row index that must have been stored under "rowIndex" in this view's page
        // cache before the dialog was opened.
        WTCPageCache cache = new WTCPageCache(view);
        return cache.get("rowIndex", Integer.class);
    }

    /**
     * 根据员工档案BOIDs取出授权后的历史维度数据
     *
     * @param primaryIds attFileBoId list
     * @return List<AttFileAuth>
     */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> primaryIds) {
        if (CollectionUtils.isEmpty(primaryIds)) {
            return Collections.emptyList();
        }
        // Batches above 1000 ids are only logged; they are still sent to the query in one call.
        if (primaryIds.size() > 1000) {
            logger.info("getAttFileAuthList primaryIds size {}", primaryIds.size());
        }
        // A null or empty query result returns an empty list, just like empty input.
        List<AttFileInfo> attFileInfoList = WTCAttFileService.queryAttFileInfoByIds(primaryIds);
        if (CollectionUtils.isEmpty(attFileInfoList)) {
            return Collections.emptyList();
        }
        // Capacity matches the input size, but the result holds one entry per returned record, so
        // ids with no match simply drop out.
        List<AttFileAuth> attFileAuthList = new ArrayList<>(primaryIds.size());
        for (AttFileInfo attFileInfo : attFileInfoList) {
            AttFileAuth attFileAuth = new AttFileAuth();
            // The boid is taken from each returned file, so the output follows the query's order
            // rather than the order of primaryIds.
            attFileAuth.setBoid(attFileInfo.getAttFile().getBoid());
            attFileAuth.setAttFile(attFileInfo.getAttFile());
            attFileAuth.setAttPerson(attFileInfo.getAttPerson());
            attFileAuth.setAssign(attFileInfo.getAssign());
            attFileAuth.setCmpEmp(attFileInfo.getCmpEmp());
            attFileAuth.setComputeCheck(attFileInfo.getComputeCheck());
            attFileAuthList.add(attFileAuth);
        }
        return attFileAuthList;
    }

    //获取boid,从历史表的VID
    public static List<Long> batchQueryAttFileBoidByVid(List<Object> attFileVidList) {
        // 员工档案查询服务类
        AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
        // Only the "boid" property is requested for the given version ids.
        List<DynamicObject> dys = instance.queryAttFileByIds("boid",attFileVidList);
        // Each returned row yields one boid, so two versions of the same file produce that boid
        // twice.
        return dys.stream().map(dy->dy.getLong("boid")).collect(Collectors.toList());
    }
}
