/*
 * Serializable bean that carries the settings for a task dialog: its title and messages, close
 * behaviour and flags, the submitted task request with its business params, and the sub-task
 * dispatch requests. It holds no logic beyond getters and setters. customParams starts as an empty
 * HashMap, and the progress-ball timeout is fixed at 500 because it has no setter.
 */
package kd.wtc.wtbs.business.formtask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import kd.bos.form.CloseCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

/**
 * 任务表单数据实体
 */
public class WTCTaskForm implements Serializable {

    private static final long serialVersionUID = -7923996147285559232L;

    //弹窗标题
    private String caption;

    //任务分发阶段弹出提示，关闭当前弹框
    private String errMsg;

    //任务分发阶段弹出提示，stay当前弹框
    private String warnMsg;

    //关闭回调
    @NotNull
    private CloseCallBack closeCallBack;

    //是否可中止
    private boolean canStop;

    private boolean canBackground;
    /**
     * js的className，主要用于实现点击确定按钮前写一些必要的校验
     */
    private String clickClassName;

    /**
     * The NotNull annotations only mark fields for a bean validator; the setters themselves accept
     * null.
     */
    @NotNull//提交任务的表单请求
    private WTCTaskRequest taskRequest;

    //业务保存的参数,对应WTCTaskRequest.params
    private Map<String, Object> customParams = new HashMap<>(8);

    /**
     * Holds one dispatch request per sub-task and has no default, so it stays null until its
     * setter runs.
     */
    @NotNull
    private List<WTCTaskDispatchRequest> subTaskDispatchRequestList;

    //进度球超时时间
    private int ballTimeoutSecond = 500;

    public List<WTCTaskDispatchRequest> getSubTaskDispatchRequestList() {
        return subTaskDispatchRequestList;
    }

    public void setSubTaskDispatchRequestList(List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
        this.subTaskDispatchRequestList = subTaskDispatchRequestList;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public WTCTaskRequest getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    /**
     * Returns the map itself, so callers can put entries into it directly without calling the
     * setter.
     */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * Replaces the whole map; passing null makes getCustomParams return null instead of the
     * initial empty map.
     */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /*
     *任务分发阶段专用的参数，分为正常（弹窗）和错误（拦截）两段，错误需要进行特殊处理
     */
    private String type;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getWarnMsg() {
        return warnMsg;
    }

    public void setWarnMsg(String warnMsg) {
        this.warnMsg = warnMsg;
    }

    /**
     * 获取进度球超时时间
     */
    public int getBallTimeoutSecond() {
        // With no setter, every instance returns the initializer value 500.
        return ballTimeoutSecond;
    }
}
