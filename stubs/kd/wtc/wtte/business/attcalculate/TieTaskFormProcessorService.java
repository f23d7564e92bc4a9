// Stand-in for the platform class kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService: the wtte form processor of an attendance calculation (wtte_tie): builds the task request from the attendance files stored in wtp_attfilebase, shards it and opens its wtte_calresult record. The form processors of wtte_qttie and wtpm_match do the same with their own result record.
package kd.wtc.wtte.business.attcalculate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;

/**
 * initParams: a Map with "attFileBoIds" (collection of attendance file bo ids), "startDate", "endDate" (Date);
 * any other entry (e.g. wtte_qttie's "accountmode") goes into the request's params.
 */
public class TieTaskFormProcessorService implements TaskFormProcessorService {

    private final String category;
    private final String caption;

    public TieTaskFormProcessorService() {
        this("wtte_tie", "Attendance calculation");
    }

    protected TieTaskFormProcessorService(String category, String caption) {
        this.category = category;
        this.caption = caption;
    }

    @Override
    public void beforeGenTaskForm(Object initParams) {
    }

    @Override
    public WTCTaskForm genTaskForm(Object initParams) {
        Map<String, Object> params = (Map<String, Object>) initParams;
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(ID.genLongId());
        request.setCategory(category);
        request.setAppId(category.substring(0, category.indexOf('_')));
        request.setSource("1");
        request.setVersion(String.valueOf(request.getTaskId()));
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setStartDate((Date) params.get("startDate"));
        request.setEndDate((Date) params.get("endDate"));
        Map<String, Object> reqParams = new HashMap<>(params);
        reqParams.keySet().removeAll(Arrays.asList("attFileBoIds", "startDate", "endDate"));
        request.setParams(reqParams);

        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCaption(caption);
        taskForm.setCloseCallBack(new CloseCallBack(getClass().getName(), category));
        taskForm.setTaskRequest(request);

        Collection<?> boIds = (Collection<?>) params.get("attFileBoIds");
        DynamicObject[] files = boIds == null || boIds.isEmpty() ? new DynamicObject[0]
                : new HRBaseServiceHelper("wtp_attfilebase").query("id,boid,attperson.id,org.id",
                new QFilter[]{new QFilter("boid", "in", boIds)});
        if (files.length == 0) {
            taskForm.setErrMsg("No attendance file to calculate.");
            return taskForm;
        }
        List<Map<String, Object>> detail = new ArrayList<>(files.length);
        for (DynamicObject file : files) {
            Map<String, Object> row = new HashMap<>(8);
            row.put("attFileId", file.getLong("id"));
            row.put("attFileBoId", file.getLong("boid"));
            row.put("attPersonId", file.getLong("attperson.id"));
            row.put("org", file.getLong("org.id"));
            detail.add(row);
        }
        request.setDetail(detail);
        taskForm.setSubTaskDispatchRequestList(WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request));
        saveResult(request);
        return taskForm;
    }

    // opens the result record that the category's end callback updates
    protected void saveResult(WTCTaskRequestStd request) {
        HRBaseServiceHelper calResultDao = resultDao(request);
        DynamicObject calResult = calResultDao.generateEmptyDynamicObject();
        calResult.set("taskid", request.getTaskId());
        calResult.set("startdate", request.getStartDate());
        calResult.set("enddate", request.getEndDate());
        calResult.set("tietaskstatus", "NEW");
        calResultDao.saveOne(calResult);
    }

    protected HRBaseServiceHelper resultDao(WTCTaskRequestStd request) {
        return new HRBaseServiceHelper("wtte_calresult");
    }

    @Override
    public void afterGenTaskForm(Object initParams) {
    }
}
