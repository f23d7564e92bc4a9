/*
 * Checks that TaskDetailShowUtils.showTaskDetail opens a task detail form from a list view. One
 * call uses the default form and one names its form id. The shown forms are read back in call
 * order.
 */
package kd.wtc.wtbs.business.task.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;

public class TaskDetailShowUtilsTest {

    /** T9: the task detail form opens in a new tab, in view status, on its task; the default form is wtbs_caltaskview. */
    @Test
    public void showTaskDetailOpensFormWithTaskParameters() {
        FormShowParameter listParam = new FormShowParameter();
        listParam.setFormId("wtbs_tasklist");
        FormView list = new FormView(listParam);

        // genCaption puts the prefix "任务详情-" before the text. For null it gives "任务详情- ", ending
        // in a space, as the second form's caption shows.
        String caption = TaskDetailShowUtils.genCaption("Attendance calculation");
        TaskDetailShowUtils.showTaskDetail(list, 501L, "wtte_tie", caption);
        TaskDetailShowUtils.showTaskDetail(list, "wtpm_matchtaskview", 502L, "wtpm_match", TaskDetailShowUtils.genCaption(null));

        FormShowParameter tie = list.getShownForms().get(0);
        assertEquals("wtbs_caltaskview", tie.getFormId());
        assertEquals(ShowType.MainNewTabPage, tie.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, tie.getStatus());
        assertEquals(501L, ((Number) tie.getCustomParam(TaskDetailShowUtils.KEY_TASK_ID)).longValue());
        assertEquals("wtte_tie", tie.getCustomParam(TaskDetailShowUtils.KEY_TASK_CATEGORY));
        assertEquals("任务详情-Attendance calculation", tie.getCaption());
        // The page id joins the list's page id, the category and the task id, giving "wtte_tie501"
        // after the list page id.
        assertEquals(list.getPageId() + "wtte_tie501", tie.getPageId());
        FormShowParameter match = list.getShownForms().get(1);
        assertEquals("wtpm_matchtaskview", match.getFormId());
        assertEquals("任务详情- ", match.getCustomParam(TaskDetailShowUtils.KEY_PAGE_CAPTION));
    }
}
