// Stand-in for the platform class kd.bos.mvc.SessionManager: the open views of the session by page id.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();
    private final AtomicLong pageSeq = new AtomicLong();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public String newPageId() {
        return "page" + pageSeq.incrementAndGet();
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /**
     * This returns the view already registered, with its plugins, whereas the platform builds a
     * view of the page without plugins.
     */
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        IFormView view = getView(pageId);
        return view == null ? null : view.getFormShowParameter();
    }
}
