// Stand-in for Capacitor's Bridge (see README).
package com.getcapacitor;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Bridge {
    private final WebView webView;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) throws ReflectiveOperationException {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.context = activity;
            plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    // The web side's AudioMode.startCall({ speaker: true }) and others; true when resolved.
    @JavascriptInterface
    public boolean call(String pluginName, String methodName, String options) throws Exception {
        Plugin plugin = plugins.get(pluginName);
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
        PluginCall call = new PluginCall(new JSONObject(options));
        // Runs the plugin method at once on the calling thread and returns whether it resolved,
        // whereas Capacitor answers the web page asynchronously.
        method.invoke(plugin, call);
        return call.resolved;
    }
}
