package com.renrolia.mobbsign.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CordovaHostActivity;
import standin.WebViewStandIn;

/**
 * Robolectric glue around the Cordova host: starts CordovaHostActivity, makes each call as the JavaScript bridge does
 * (callback id "MobbSign" + counter, the arguments as a JSON array), runs the main looper until the results arrive,
 * and creates the screen from the intent the plugin started.
 */
public class RobolectricHost {

    private static final String SERVICE = "MobbSign";

    private final CordovaHostActivity activity = Robolectric.buildActivity(CordovaHostActivity.class).setup().get();
    private int callbackNumber = 1;

    public CordovaHostActivity getActivity() {
        return activity;
    }

    /** cordova.exec(success, error, "MobbSign", action, [args]); returns the callback id. */
    public String exec(String action, Object... args) {
        String callbackId = SERVICE + callbackNumber++;
        activity.exec(SERVICE, action, callbackId, new JSONArray(Arrays.asList(args)).toString());
        idle();
        return callbackId;
    }

    /** The results the callback id has received so far. */
    public List<PluginResult> results(String callbackId) {
        List<PluginResult> results = new ArrayList<>();
        for (WebViewStandIn.Sent sent : activity.getWebView().getSent()) {
            if (sent.callbackId.equals(callbackId)) {
                results.add(sent.result);
            }
        }
        return results;
    }

    /** Waits (up to 30 s, running the main looper) for the callback id's first result. */
    public PluginResult await(String callbackId) throws InterruptedException {
        for (int i = 0; i < 1500 && results(callbackId).isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        List<PluginResult> results = results(callbackId);
        return results.isEmpty() ? null : results.get(0);
    }

    /** Creates, from the intent the plugin started, the Activity it names. */
    public Activity openStartedScreen() throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
