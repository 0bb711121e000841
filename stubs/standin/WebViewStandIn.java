/*
 * Stand-in for Cordova's web view (org.apache.cordova.CordovaWebView), which in an app runs the JavaScript side and
 * hands it each plugin result. It runs no JavaScript: it records every result Cordova sends it
 * (sendPluginResult(result, callbackId)) and answers the few questions Cordova's PluginManager asks it (preferences,
 * context); every other call does nothing.
 */
package standin;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WebViewStandIn implements InvocationHandler {

    /** One result as the JavaScript side receives it: the callback id of the exec call and the result. */
    public static class Sent {
        public final String callbackId;
        public final PluginResult result;

        Sent(String callbackId, PluginResult result) {
            this.callbackId = callbackId;
            this.result = result;
        }
    }

    private final Context context;
    /**
     * Always empty, since the parsed preferences are never put here, unlike Cordova's web view,
     * which returns those it was given at init.
     */
    private final CordovaPreferences preferences = new CordovaPreferences();
    private final List<Sent> sent = new ArrayList<>();

    public WebViewStandIn(Context context) {
        this.context = context;
    }

    public CordovaWebView asCordovaWebView() {
        return (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, this);
    }

    /** Results sent so far, in order; results may come from any thread. */
    public synchronized List<Sent> getSent() {
        return new ArrayList<>(sent);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "sendPluginResult":
                synchronized (this) {
                    sent.add(new Sent((String) args[1], (PluginResult) args[0]));
                }
                return null;
            case "getPreferences":
                return preferences;
            case "getContext":
                return context;
            default:
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
    }
}
