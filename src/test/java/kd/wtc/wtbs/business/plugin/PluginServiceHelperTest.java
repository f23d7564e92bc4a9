/*
 * Tests plugin lookup and the plugin proxy. PluginServiceHelper reads a class path from a
 * wtbs_pluginregister row by id and caches it. It creates an instance only when the class exists
 * and is of the requested type, and gives null otherwise. WTCPluginProxyFactory wraps a default
 * implementation, and an extension registered with HRPluginProxy under the same key is used in its
 * place.
 */
package kd.wtc.wtbs.business.plugin;

import java.util.function.Supplier;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

public class PluginServiceHelperTest {

    /**
     * Two Supplier implementations returning A and B, so each test can tell which class was
     * created.
     */
    public static class PluginA implements Supplier<String> {
        public String get() {
            return "A";
        }
    }

    public static class PluginB implements Supplier<String> {
        public String get() {
            return "B";
        }
    }

    /**
     * Stores a register row holding the class path and returns its id.
     */
    private static long register(String classPath) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbs_pluginregister");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("classpath", classPath);
        h.saveOne(d);
        return d.getLong("id");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registeredPluginClassIsFoundAndCreated() {
        long a = register(PluginA.class.getName());
        long b = register(PluginB.class.getName());
        // This first lookup for id a caches PluginA's path.
        Assert.assertEquals("A", PluginServiceHelper.getPluginObject(Supplier.class, a).get());
        Assert.assertEquals("B", PluginServiceHelper.getPluginObject(Supplier.class, b).get());
        // the class path is cached: a later change of the register row is not seen
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbs_pluginregister");
        DynamicObject row = h.loadSingle(a);
        row.set("classpath", PluginB.class.getName());
        h.saveOne(row);
        // The path lookup takes the interface name and row id and still returns the path read
        // first.
        Assert.assertEquals(PluginA.class.getName(), PluginServiceHelper.getPluginPathById(Supplier.class.getName(), a));
        // a class of the wrong type, or no such class: no plugin
        Assert.assertNull(PluginServiceHelper.getPluginObject(Runnable.class, b));
        Assert.assertNull(PluginServiceHelper.getPluginObject(Supplier.class, register("kd.wtc.NoSuchPlugin")));
    }

    @Test
    public void proxyRunsTheDefaultWhenNoPluginIsRegistered() {
        // Nothing is registered under wtc_case. The replace calls run the default and return A,
        // while the IfPresent variants skip it, return null and leave the builder unchanged.
        WTCPluginProxy<Supplier<String>> withDefault = WTCPluginProxyFactory.create(new PluginA(), null, "wtc_case");
        Assert.assertFalse(withDefault.hasPlugin());
        Assert.assertEquals("A", withDefault.invokeReplaceAndGetLast(Supplier::get));
        Assert.assertNull(withDefault.invokeReplaceIfPresentAndGetLast(Supplier::get));
        StringBuilder ran = new StringBuilder();
        withDefault.invokeReplace(p -> ran.append(p.get()));
        withDefault.invokeReplaceIfPresent(p -> ran.append("never"));
        Assert.assertEquals("A", ran.toString());
        // With neither a default nor a plugin, nothing runs and the result is null.
        Assert.assertNull(WTCPluginProxyFactory.<Supplier<String>>create(null, "wtc_case").invokeReplaceAndGetLast(Supplier::get));
    }

    @Test
    public void registeredExtensionReplacesTheDefault() {
        // PluginB is registered under its own key, and a proxy for wtc_case still finds no plugin,
        // so the registration applies to that key only.
        HRPluginProxy.register("wtc_case_ext", new PluginB());
        WTCPluginProxy<Supplier<String>> proxy = WTCPluginProxyFactory.create(new PluginA(), null, "wtc_case_ext");
        Assert.assertTrue(proxy.hasPlugin());
        Assert.assertEquals("B", proxy.invokeReplaceAndGetLast(Supplier::get));
        StringBuilder ran = new StringBuilder();
        // The IfPresent variant runs here because an extension exists, and it uses PluginB.
        proxy.invokeReplaceIfPresent(p -> ran.append(p.get()));
        Assert.assertEquals("B", ran.toString());
        Assert.assertFalse(WTCPluginProxyFactory.create(new PluginA(), null, "wtc_case").hasPlugin());
    }
}
