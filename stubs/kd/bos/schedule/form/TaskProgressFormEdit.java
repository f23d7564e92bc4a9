// Stand-in for the platform class kd.bos.schedule.form.TaskProgressFormEdit: the progress form; packs a finished task into the data returned to the caller's close callback.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.schedule.api.TaskInfo;

public class TaskProgressFormEdit {

    public static Map<String, String> packageReturnResult(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("taskinfo", JSON.toJSONString(taskInfo));
        return result;
    }
}
