package com.renrolia.mobbsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.renrolia.mobbsign.events.MobbSignEventsManager;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J14: events of the signing screen reach the JavaScript side as JSON, each on the callback its
 * setOn...Listener action registered, through Cordova's PluginManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MobbSignEventsTest {

    private final List<Object[]> sent = new ArrayList<>();

    private PluginManager startPlugin(AppCompatActivity activity) {
        // The web view only records what the plugin sends to JavaScript.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        sent.add(args);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        return new PluginManager(webView, new CordovaInterfaceImpl(activity),
                Collections.singletonList(new PluginEntry("MobbSign", MobbSign.class.getName(), false)));
    }

    private JSONObject lastResult(String callbackId) throws Exception {
        Object[] last = sent.get(sent.size() - 1);
        PluginResult result = (PluginResult) last[0];
        assertEquals(callbackId, last[1]);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertTrue(result.getKeepCallback());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void eventsReachTheirListenersAsJson() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PluginManager plugins = startPlugin(activity);
        plugins.exec("MobbSign", "setOnSignatureAcquiredListener", "acquired", "[]");
        plugins.exec("MobbSign", "setOnSignatureDeletedListener", "deleted", "[]");
        plugins.exec("MobbSign", "setOnDocumentSignedListener", "signed", "[]");
        MobbSignEventsManager events = new MobbSignEventsManager(activity);

        // A discarded signature is reported on the deleted listener, not the acquired one.
        events.sendOnSignatureDeletedEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onSignatureDeleted", lastResult("deleted").getString("callback"));
        assertEquals(1, sent.size());

        // Nested data, Base64 bytes and the signature rectangle arrive as JSON; a listener keeps
        // receiving.
        events.sendOnDocumentSignedEvent(new byte[]{1, 2, 3}, null, null, 2, new Rect(10, 20, 30, 40));
        events.sendOnDocumentSignedEvent(new byte[]{4}, null, null, 3, new Rect(1, 2, 3, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sent.size());
        JSONObject data = lastResult("signed").getJSONObject("data");
        assertEquals("BA==", data.getString("document"));
        assertTrue(data.isNull("encryptedSignatureData"));
        assertEquals(3, data.getInt("signaturePage"));
        assertEquals(4, data.getJSONObject("signatureCoord").getInt("bottom"));
        assertEquals(1, data.getJSONObject("signatureCoord").getInt("left"));
    }
}
