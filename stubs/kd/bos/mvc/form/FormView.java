// Stand-in for the platform class kd.bos.mvc.form.FormView: a form view that records what the code does to it (forms shown, messages, visibility, control metadata, actions) so a UI job's result can be read back.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormView implements IFormView {

    private final FormShowParameter parameter;
    private final PageCache pageCache;
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<String> updatedControls = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<IFormView> actionsSentTo = new ArrayList<>();
    private IDataModel model;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        if (parameter.getPageId() == null) {
            parameter.setPageId(SessionManager.getCurrent().newPageId());
        }
        this.pageCache = new PageCache(parameter.getPageId());
        SessionManager.getCurrent().register(this);
    }

    public FormView(FormShowParameter parameter, DynamicObject dataEntity) {
        this(parameter);
        this.model = new FormDataModel(dataEntity);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return parameter.getFormConfig() == null ? null : parameter.getFormConfig().getEntityTypeId();
    }

    /** The model over the bill named by the show parameter's pk, or over a new object of the entity. */
    @Override
    public IDataModel getModel() {
        if (model == null && getEntityId() != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(getEntityId());
            Object pkId = null;
            if (parameter instanceof BillShowParameter) {
                pkId = ((BillShowParameter) parameter).getPkId();
            } else if (parameter instanceof MobileBillShowParameter) {
                pkId = ((MobileBillShowParameter) parameter).getPkId();
            }
            DynamicObject dataEntity = pkId == null ? null : helper.loadDynamicObject(new QFilter("id", "=", pkId));
            model = new FormDataModel(dataEntity != null ? dataEntity : helper.generateEmptyDynamicObject());
        }
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void cacheFormShowParameter() {
        // This registers the view in the session map again rather than storing the show parameter
        // in a page cache.
        SessionManager.getCurrent().register(this);
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    @Override
    public void updateView(String key) {
        updatedControls.add(key);
    }

    public List<String> getUpdatedControls() {
        return updatedControls;
    }

    /** Records the parameter and opens the shown form as a child view of this one; its custom parameters reach it
     * through JSON, as they do between client and server. */
    @Override
    public void showForm(FormShowParameter shown) {
        Map<String, Object> sent = JSON.parseObject(JSON.toJSONString(shown.getCustomParams()));
        shown.getCustomParams().clear();
        shown.setCustomParams(sent);
        shown.setParentPageId(getPageId());
        shown.setRootPageId(parameter.getRootPageId() == null ? getPageId() : parameter.getRootPageId());
        shownForms.add(shown);
        // The child view is constructed and registered at once, while the platform only asks the
        // client to open the form.
        if (shown instanceof BillShowParameter) {
            new BillView((BillShowParameter) shown);
        } else if (shown instanceof ListShowParameter) {
            new ListView((ListShowParameter) shown);
        } else {
            new FormView(shown);
        }
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showMessage(String message) {
        messages.add("message: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        messages.add("confirm: " + message);
    }

    /** What the view told the user, each as "kind: text". */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(parameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // The view is only recorded, and none of its pending actions go to a client.
        actionsSentTo.add(view);
    }

    public List<IFormView> getActionsSentTo() {
        return actionsSentTo;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        // Only the page cache and the client view proxy are served, and any other service class
        // gives null, unlike the platform view.
        if (serviceClass.isInstance(pageCache)) {
            return (T) pageCache;
        }
        if (serviceClass == IClientViewProxy.class || serviceClass == ClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        return null;
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }

    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** Closes the view and calls back the plugin named in its close callback with the returned data. */
    @Override
    public void close() {
        // The close callback runs at once inside close, with the data set by returnDataToParent,
        // rather than after the client has closed the page.
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
