/*
 * Opens a task detail form in a new main tab in view mode, handing it the caption, task id and
 * category as custom parameters. Callers usually build the caption with genCaption first.
 */
package kd.wtc.wtbs.business.task.view;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * desc: 任务中心-查看任务详情表单通用方法
 */
public class TaskDetailShowUtils {

    /**
     * These are the custom-parameter keys under which showTaskDetail stores the caption, task id
     * and category for the opened form.
     */
    public static final String KEY_PAGE_CAPTION = "KEY_PAGE_CAPTION";
    public static final String KEY_TASK_ID = "KEY_TASK_ID";
    public static final String KEY_TASK_CATEGORY = "KEY_TASK_CATEGORY";

    public static String genCaption(String taskCategoryName) {
        // A null name becomes a single space so the %s placeholder in the localized template never
        // receives null.
        taskCategoryName = (taskCategoryName == null) ? " " : taskCategoryName;
        return ResManager.loadKDString("任务详情-%s", "TaskDetailShowUtils_0", "wtc-wtbs-business", taskCategoryName);
    }

    public static void showTaskDetail(IFormView formView, String formId, long taskId, String taskCategory, String caption) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(formId);
        parameter.setCustomParam(KEY_PAGE_CAPTION, caption);
        parameter.setCustomParam(KEY_TASK_ID, taskId);
        parameter.setCustomParam(KEY_TASK_CATEGORY, taskCategory);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCaption(caption);
        // The page id joins the caller's page id, the category and the task id, so P1 with cal and
        // 42 gives P1cal42, and each task shown from one view gets its own id.
        parameter.setPageId(formView.getPageId() + taskCategory + taskId);
        formView.showForm(parameter);
    }

    public static void showTaskDetail(IFormView formView, long taskId, String taskCategory, String caption) {
        showTaskDetail(formView, "wtbs_caltaskview", taskId, taskCategory, caption);
    }
}
