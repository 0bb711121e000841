package com.renrolia.mobbsign.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renrolia.mobbsign.repackage.SignatureAcquisitionView;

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

    /**
     * Also the prefix of every callback id.
     */
    private static final String SERVICE = "MobbSign";

    /** The ANDROID_ID this device answers (Robolectric's own device has none). */
    public static final String ANDROID_ID = "5e1f0c0ffee0b0a7";

    private final CordovaHostActivity activity;
    private int callbackNumber = 1;

    public RobolectricHost() {
        // Put in place before the activity is built, so it is already set while setup runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        activity = Robolectric.buildActivity(CordovaHostActivity.class).setup().get();
    }

    public CordovaHostActivity getActivity() {
        return activity;
    }

    /** cordova.exec(success, error, "MobbSign", action, [args]); returns the callback id. */
    public String exec(String action, Object... args) {
        // Post-increment from 1 gives MobbSign1, MobbSign2 and so on; ids never repeat within one
        // host.
        String callbackId = SERVICE + callbackNumber++;
        // The arguments go as one JSON array string, e.g. exec("goToPage", 2) sends "[2]".
        activity.exec(SERVICE, action, callbackId, new JSONArray(Arrays.asList(args)).toString());
        // Runs main-looper work the call posted; results sent later from other threads need await.
        idle();
        return callbackId;
    }

    /** The results the callback id has received so far. */
    public List<PluginResult> results(String callbackId) {
        List<PluginResult> results = new ArrayList<>();
        // Scans every result sent so far, in order, so a kept callback such as a listener can have
        // several.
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
        // Polls every 20 ms, e.g. 1000 ms gives at most 50 sleeps; idling time is not counted. A
        // timeout of 0 or less checks once without sleeping.
        for (long waited = 0; waited < timeoutMillis && results(callbackId).isEmpty(); waited += 20) {
            Thread.sleep(20);
            idle();
        }
        List<PluginResult> results = results(callbackId);
        // Only the first result; later ones are read with results().
        return results.isEmpty() ? null : results.get(0);
    }

    /** Creates, from the intent the plugin started, the Activity it names. */
    public Activity openStartedScreen() throws ClassNotFoundException {
        // Takes the intent off the queue, so each started screen can be opened once; if none was
        // started, getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two strokes, along the top and down the left side, on the capture pad inside the view. */
    public static void drawSignature(View view) {
        View pad = findPad(view);
        // Each event is 20 ms after the last, and each stroke is 12 events: down, 10 moves, up.
        long t = SystemClock.uptimeMillis();
        // The top stroke is 200 px wide and the left one 100 px tall, both from (40, 40).
        for (float[] s : new float[][]{{40, 40, 240, 40}, {40, 40, 40, 140}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
            for (int i = 1; i <= 10; i++) {
                // Evenly spaced, e.g. i = 3 on the top stroke gives (100, 40).
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE,
                        s[0] + (s[2] - s[0]) * i / 10, s[1] + (s[3] - s[1]) * i / 10, 0));
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_UP, s[2], s[3], 0));
        }
    }

    public static View findPad(View view) {
        if (view instanceof SignatureAcquisitionView) {
            return view;
        }
        // Depth first; the first pad found wins, and a view that is not a ViewGroup ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View pad = findPad(((ViewGroup) view).getChildAt(i));
            if (pad != null) {
                return pad;
            }
        }
        return null;
    }
}
