// Stand-in for the platform class kd.bos.form.IClientViewProxy: the client side of a view, receiving actions and control method calls.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);

    void invokeControlMethod(String key, String methodName, Object... args);
}
