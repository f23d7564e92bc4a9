// Stand-in for the platform class kd.bos.form.CloseCallBackWraper: a close callback of a page carried to the form service with its return data.
package kd.bos.form;

public class CloseCallBackWraper {

    private final String pageId;
    private final CloseCallBack closeCallBack;
    private final Object parentView;
    private final boolean closed;
    private Object returnData;

    public CloseCallBackWraper(String pageId, CloseCallBack closeCallBack, Object parentView, boolean closed) {
        this.pageId = pageId;
        this.closeCallBack = closeCallBack;
        this.parentView = parentView;
        this.closed = closed;
    }

    public String getPageId() {
        return pageId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public Object getParentView() {
        return parentView;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }
}
