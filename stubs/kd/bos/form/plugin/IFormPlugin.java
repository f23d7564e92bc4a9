// Stand-in for the platform class kd.bos.form.plugin.IFormPlugin: a form plugin, called back when a form it showed closes.
package kd.bos.form.plugin;

import kd.bos.form.events.ClosedCallBackEvent;

public interface IFormPlugin {

    default void closedCallBack(ClosedCallBackEvent event) {
    }
}
