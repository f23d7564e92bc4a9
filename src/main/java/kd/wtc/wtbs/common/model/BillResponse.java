/*
 * Carries a success flag, a payload and a message list from bill operations, with static factories
 * choosing the flag. The constructor swaps a null message list for an empty one, so each new
 * response has a list; setMessage can still store null afterwards.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillResponse implements Serializable {

    /**
     * There is no setter, so the flag fixed by the factory or constructor never changes
     * afterwards.
     */
    private boolean success;
    private List<String> message;
    private Object data;

    private static final long serialVersionUID = 1L;

    public BillResponse(boolean success, Object data, List<String> message) {
        this.success = success;
        this.data = data;
        this.message = message == null ? new ArrayList<>() : message;
    }

    public static BillResponse success() {
        return new BillResponse(true, null, null);
    }

    public static BillResponse success(Object data) {
        return new BillResponse(true, data, null);
    }

    public static BillResponse success(Object data, List<String> message) {
        return new BillResponse(true, data, message);
    }

    /**
     * This is the only factory that sets the flag to false.
     */
    public static BillResponse error(Object data, List<String> message) {
        return new BillResponse(false, data, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
