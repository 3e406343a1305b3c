// Stand-in for Capacitor's PluginCall (see README).
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
    private final JSONObject data;
    boolean resolved;

    PluginCall(JSONObject data) {
        this.data = data;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * Only sets a flag, unlike Capacitor, which sends the result to the web page.
     */
    public void resolve() {
        resolved = true;
    }
}
