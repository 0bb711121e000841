package com.renrolia.mobbsign.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** The ANDROID_ID this device answers (Robolectric's own device has none). */
    public static final String ANDROID_ID = "5e1f0c0ffee0b0a7";

    private final CordovaHostActivity activity;
    private int callbackNumber = 1;

    public RobolectricHost() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        activity = Robolectric.buildActivity(CordovaHostActivity.class).setup().get();
    }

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
        return await(callbackId, 30000);
    }

    /** Waits (up to timeoutMillis, running the main looper) for the callback id's first result; null if none came. */
    public PluginResult await(String callbackId, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; waited < timeoutMillis && results(callbackId).isEmpty(); waited += 20) {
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
