// Stand-in for the platform class kd.bos.form.IFormView: a form view: its data model, page cache, show parameter, controls, and what it shows the user.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options);

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    void sendFormAction(IFormView view);

    <T> T getService(Class<T> serviceClass);

    void close();
}
