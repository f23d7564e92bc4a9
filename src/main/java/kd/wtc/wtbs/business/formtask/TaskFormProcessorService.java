package kd.wtc.wtbs.business.formtask;

import kd.bos.form.IFormView;

/**
 * 任务表单处理服务
 * 流程：给实现类提供一个流程执行框架
 * -1、beforeGenForm 组装生成前的数据到参数params中（实现类可重写）
 * -2、genTaskForm 【*】必须实现，创建待显示组件信息，生成TaskForm返回，TaskForm中必须携带WTCTaskRequest，即异步任务信息
 * -3、afterGenForm 返回值赋值给参数params
 */
public interface TaskFormProcessorService {

    /**
     * 生成弹出表单
     *
     * @return 返回调用的结果
     * -1号任务 开始的标志 页面打开后，向后台异步发出一个开始任务的请求，后台会根据参数WTCTaskRequest去获得需要的service，状态会变更为进行中
     * -2号任务 持续阶段：任务进行中  页面获得1号任务开始返回的数据，启动定时器，从而获得本数据，页面会通过后台返回的状态进行相应的处理，class 是扩展项，可以选择设置每个状态下的样式
     * -3号任务 结束阶段（可能会没有，需要满足一定的条件），页面同样会根据样式进行处理
     * <p>
     * -1号任务 中会调用实现类1号，因为可能在开始之前会有必填校验，返回提示因为SHOW_MESSAGE才能弹框，比方说我在具体界面勾选的动作参数，这样我可以进行校验。
     * -2号任务 中会调用实现类2号
     * -3号任务 中会调用实现类3号
     */
    WTCTaskForm genTaskForm(Object initParams);

    void beforeGenTaskForm(Object initParams);

    void afterGenTaskForm(Object initParams);

    /**
     * 传入真实view，供afterGenForm方法使用
     * （不建议使用，如需使用请明确列出理由）
     */
    default void afterGenTaskForm(Object initParams, IFormView view) {
    }

    /**
     * 弹窗显示时，调用异步任务开始方法失败，给前端信息
     */
    default String onStartDistributeFailed(Object initParams, WTCTaskForm dto) {
        return null;
    }

}
