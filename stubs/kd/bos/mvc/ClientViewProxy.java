// Stand-in for the platform class kd.bos.mvc.ClientViewProxy: records the actions and control method calls sent to the client.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {

    private final List<Object[]> actions = new ArrayList<>();

    @Override
    public void addAction(String actionName, Object param) {
        actions.add(new Object[]{actionName, param});
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        actions.add(new Object[]{key + "." + methodName, Arrays.asList(args)});
    }

    /** Each action as {name, parameter}; a control method call is named "key.method". */
    public List<Object[]> getActions() {
        return actions;
    }
}
