/*
 * Robolectric tests of the signing screen, its signature box, the capture pad and the location and
 * button settings of the signing view. openScreen registers a local broadcast receiver that
 * records every plugin event intent in events. It then sends signDocument through RobolectricHost
 * and opens the Activity that call started. event() looks up the data of the first recorded event
 * for a callback name. await() polls a supplier while advancing the main looper, so each step
 * waits for a named event before going on. Two helpers read the result back: findImage finds the
 * appearance image of the signature field, and decrypt turns the signature contents into the
 * biometric JSON.
 */
package com.renrolia.mobbsign.interfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import capacitor.cordova.android.plugins.R;

import com.renrolia.mobbsign.events.MobbSignEventsManager;
import com.renrolia.mobbsign.host.RobolectricHost;
import com.renrolia.mobbsign.repackage.LocationHelper;
import com.renrolia.mobbsign.repackage.SignatureAcquisitionView;
import com.renrolia.mobbsign.repackage.SignatureResult;
import com.renrolia.mobbsign.signature.SignatureAcquisitionListener;
import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.view.MobbSignCustomizationProperties;
import com.renrolia.mobbsign.view.MobbSignView;
import com.renrolia.mobbsign.view.SignatureView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.crypto.Cipher;

/**
 * J5 and J13: Sign, a signature drawn with touch events on the capture pad, Confirm or Discard. The signed PDF is read
 * back with PDFBox and its biometric data decrypted with the private half of the test key (asset mobbsign.key is the
 * public half). Native graphics, so that the strokes and the text to sign are really drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignDocumentScreenTest {

    /**
     * JUnit builds a new instance for each test, so this list only holds the events of the current
     * test.
     */
    private final List<Intent> events = new ArrayList<>();

    /** The screen as the plugin opens it for a data URI, its events caught as the plugin catches them. */
    private SignDocumentInterfaceDefault openScreen(RobolectricHost host) throws Exception {
        // The receiver is registered before signDocument is sent, so the first events of the
        // screen are recorded too.
        LocalBroadcastManager.getInstance(host.getActivity()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(MobbSignEventsManager.EVENTS_INTENT_KEY));
        host.exec("signDocument", "data:application/pdf;base64," + Base64.getEncoder().encodeToString(pdf()));
        SignDocumentInterfaceDefault screen = (SignDocumentInterfaceDefault) host.openStartedScreen();
        // The licence check ends refused; its first refusal opens the 30-day grace in which signing is allowed.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("LicenseResult")) ? true : null);
        return screen;
    }

    /**
     * Returns null until the event has arrived, which makes it usable directly as an await
     * supplier.
     */
    private Bundle event(String callback) {
        for (Intent event : events) {
            if (callback.equals(event.getStringExtra("callback"))) {
                return event.getBundleExtra("data");
            }
        }
        return null;
    }

    /** Runs the main looper (delayed messages too) and waits for background tasks until the value is there. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // There are at most 600 rounds. Each round sleeps 50 ms of real time for background
        // threads and advances the looper clock by 500 ms, so delayed messages also run.
        for (int i = 0; i < 600 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // value.get() is called again after the loop, so the supplier must keep returning the
        // value once it is non-null.
        assertNotNull("timed out", value.get());
        return value.get();
    }

    @Test
    public void confirmStampsTheImageAndTheEncryptedBiometricData() throws Exception {
        RobolectricHost host = new RobolectricHost();
        // The text is set before the screen opens, so it is part of the stamped image checked
        // below.
        host.exec("addTextToSign", "I agree");
        SignDocumentInterfaceDefault screen = openScreen(host);
        // The plain custom field is checked in the signature dictionary and the signed one in the
        // encrypted userData, so the two kinds are told apart.
        screen.getMobbSignView().addCustomField("Contract", "C-42");
        screen.getMobbSignView().addSignedCustomField("Client", "Ana");

        screen.findViewById(R.id.btnSign).performClick();
        // Running the looper lays out the capture pad before the touch strokes reach it.
        host.idle();
        RobolectricHost.drawSignature(screen.getMobbSignView());
        await(() -> event("onSignatureAcquired"));
        screen.findViewById(R.id.btnConfirm).performClick();
        Bundle signed = await(() -> event("onDocumentSigned"));

        byte[] document = Base64.getDecoder().decode(signed.getString("document"));
        try (PDDocument pdf = Loader.loadPDF(document)) {
            // The field name is the one the stamping gives the first biometric signature.
            PDSignatureField field = (PDSignatureField) pdf.getDocumentCatalog().getAcroForm().getField("BiometricSignature1");
            PDSignature signature = field.getSignature();
            assertEquals("C-42", signature.getCOSObject().getString("Contract"));
            // The image may sit inside nested form XObjects, hence the recursive search.
            BufferedImage image = findImage(field.getWidgets().get(0).getAppearance().getNormalAppearance()
                    .getAppearanceStream().getResources()).getImage();
            // With a 400 by 200 image, the top strip checked is x from 100 to 300 and y from 0 to
            // 50, and the bottom strip is y from 150 to 200.
            int w = image.getWidth();
            int h = image.getHeight();
            // The top stroke is there, and the text to sign is written under the middle, where nothing was drawn.
            assertTrue(inked(image, w / 4, 0, w * 3 / 4, h / 4));
            assertTrue(inked(image, w / 4, h * 3 / 4, w * 3 / 4, h));

            // The encrypted JSON is stored in the signature Contents, not in a separate stream.
            JSONObject data = decrypt(signature.getContents());
            assertEquals("Ana", data.getJSONObject("userData").getString("Client"));
            assertEquals("SHA-256", data.getString("hashAlgorithm"));
            // The biometric data is bound to the bytes the signature covers.
            assertEquals(new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signature.getSignedContent(document))),
                    new BigInteger(data.getString("documentHash"), 16));
            // The length check only asserts that stroke data was recorded, not its format.
            assertTrue(data.getString("biometricData").length() > 100);
        }
        // Send ends the process, and the screen closes.
        screen.findViewById(R.id.btnSend).performClick();
        await(() -> event("onProcessEnd"));
        // isFinishing confirms that the Activity was asked to finish, not that it was destroyed.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void discardDeletesTheSignature() throws Exception {
        RobolectricHost host = new RobolectricHost();
        SignDocumentInterfaceDefault screen = openScreen(host);
        screen.findViewById(R.id.btnSign).performClick();
        host.idle();
        RobolectricHost.drawSignature(screen.getMobbSignView());
        await(() -> event("onSignatureAcquired"));
        // A touch on the signature box gives its listener the touch position.
        MobbSignView view = screen.getMobbSignView();
        float[] touch = new float[2];
        List<float[]> origins = new ArrayList<>();
        // Each call records the touch position and the box origin it reports, so the drag and the
        // pinch can be compared by the last origin.
        view.setOnSignatureBoxOnTouchListener((event, boxX, boxY, touchX, touchY) -> {
            touch[0] = touchX;
            touch[1] = touchY;
            origins.add(new float[]{boxX, boxY});
        });
        // If there is more than one SignatureView child, the last one is used.
        SignatureView box = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof SignatureView) {
                box = (SignatureView) view.getChildAt(i);
            }
        }
        // An ACTION_UP at (7, 9) in the box's coordinates must reach the listener unchanged.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 7, 9, 0));
        assertEquals(7f, touch[0], 0f);
        assertEquals(9f, touch[1], 0f);
        // Dragged, then a pinch whose first step would make the signature far larger than the screen is refused.
        float[] matrix = new float[9];
        // The matrix translation is the signature's top-left corner, so adding 5 lands the touch
        // inside the signature.
        box.getSignatureMatrix().getValues(matrix);
        float x = matrix[Matrix.MTRANS_X] + 5;
        float y = matrix[Matrix.MTRANS_Y] + 5;
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 10, y + 10));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 10, y + 10));
        // The origin reported after the drag is the reference that the refused pinch must leave
        // unchanged.
        float[] dragged = origins.get(origins.size() - 1);
        x = dragged[0] + 5;
        y = dragged[1] + 5;
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Pointer index 1 is shifted into the action, so the second finger goes down at (x + 20, y
        // + 20).
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 20, y + 20));
        // Moving the second finger to (x + 2000, y + 2000) stretches the pinch distance about a
        // hundredfold in one step.
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, x + 2000, y + 2000));
        assertArrayEquals(dragged, origins.get(origins.size() - 1), 0f);
        screen.findViewById(R.id.btnDiscard).performClick();
        await(() -> event("onSignatureDeleted"));
    }

    /** The capture pad reset after a finished signature takes a new one, and a reset drops the pending finish. */
    @Test
    public void resetPadTakesANewSignature() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SignatureResult> finished = new ArrayList<>();
        SignatureConfiguration configuration = new SignatureConfiguration();
        // The timeout schedules the finish after drawing stops, which gives the later reset a
        // pending finish to drop.
        configuration.setSignatureAcquisitionTimeout(300);
        SignatureAcquisitionView pad = new SignatureAcquisitionView(activity, new SignatureAcquisitionListener() {
            public void onSignatureAcquisitionStarted() {}
            public void onSignatureAcquisitionFinished(SignatureResult result) { finished.add(result); }
            public void onAcquisitionCancel() {}
        }, configuration, (toolType, toolAction) -> {});
        activity.setContentView(pad);
        shadowOf(Looper.getMainLooper()).idle();
        RobolectricHost.drawSignature(pad);
        // The first signature must be finished before the reset is tested.
        await(() -> finished.isEmpty() ? null : true);
        pad.reset();
        RobolectricHost.drawSignature(pad);
        // Drawing into a bitmap runs the pad's onDraw with the new strokes, as a real frame would.
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        // This reset comes before the second signature's timeout fires, so its finish must be
        // dropped.
        pad.reset();
        // One second of looper time lets any finish that is still scheduled run before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished.size());
    }

    @Test
    public void destroyedScreenStopsReceivingEvents() {
        ActivityController<SignDocumentInterfaceDefault> screen = Robolectric.buildActivity(SignDocumentInterfaceDefault.class).setup();
        LocalBroadcastManager events = LocalBroadcastManager.getInstance(screen.get());
        // sendBroadcast returns true only when a registered receiver matched, so true here means
        // the screen is listening.
        assertTrue(events.sendBroadcast(new Intent(MobbSignEventsManager.EVENTS_INTENT_KEY)));
        screen.destroy();
        // After destroy no receiver matches, so the screen unregistered its own.
        assertFalse(events.sendBroadcast(new Intent(MobbSignEventsManager.EVENTS_INTENT_KEY)));
    }

    @Test
    public void locationReachesTheSignatureDataOnlyWithPermission() throws Exception {
        // LocationHelper is a process-wide singleton; here each test has its own application.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle settings = new Bundle();
        settings.putBoolean("device.position.enabled", true);
        AtomicReference<Integer> error = new AtomicReference<>();
        AtomicReference<Object> permission = new AtomicReference<>();
        // This view is built before the permission is granted, so signDocument must refuse it.
        MobbSignView refused = new MobbSignView(activity, settings);
        refused.setOnErrorOccurredListener((code, info) -> {
            error.set(code);
            permission.set(((Map) info).get(MobbSignView.ERROR_DETAILS_PERMISSION_NOT_GRANTED));
        });
        assertFalse(refused.signDocument());
        // Error 18 comes with the missing permission under ERROR_DETAILS_PERMISSION_NOT_GRANTED.
        assertEquals(18, (int) error.get());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, permission.get());

        // The view is rebuilt after the grant, since the refused one was built without the
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.25);
        here.setLongitude(-3.5);
        here.setAccuracy(12);
        here.setTime(System.currentTimeMillis());
        // The last known GPS fix is what LocationHelper can pick up for the signature data.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MobbSignView view = new MobbSignView(activity, settings);
        activity.setContentView(view);
        AtomicReference<Object> licensed = new AtomicReference<>();
        AtomicReference<Object> acquired = new AtomicReference<>();
        AtomicReference<byte[]> signatureData = new AtomicReference<>();
        view.setOnSignatureAcquiredListener(() -> acquired.set(true));
        view.setOnDocumentSignedListener((document, signature, bitmap, page, rect) -> signatureData.set(signature));
        view.configureLicense("", (expiry, result) -> licensed.set(result));
        // The public half from the assets encrypts the data, so decrypt's private key can read it.
        view.setEncryptionKey(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(pem(activity.getAssets().open("mobbsign.key")))));
        view.loadPDFDocument(new ByteArrayInputStream(pdf()), "located");
        // Both waits come before signing: the licence answer and a location the helper already
        // holds.
        await(licensed::get);
        await(() -> LocationHelper.getInstance(activity).getLocation());

        assertTrue(view.signDocument());
        shadowOf(Looper.getMainLooper()).idle();
        RobolectricHost.drawSignature(view);
        await(acquired::get);
        // stampDocument hands the encrypted signature bytes to the document-signed listener, where
        // the test catches them.
        view.stampDocument();
        JSONObject data = decrypt(await(signatureData::get));
        // The values are stored as strings, so the accuracy of 12 reads back as "12.0".
        assertEquals("40.25", data.getString("Latitude"));
        assertEquals("-3.5", data.getString("Longitude"));
        assertEquals("12.0", data.getString("Accuracy"));
    }

    /** A touch event of one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per pair: touch(ACTION_MOVE, x, y, x + 2000, y + 2000) gives pointers 0 and
        // 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Event and down times are 0 and precisions are 1, and only the action, the pointers and
        // their coordinates carry meaning.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void locationUpdatesStartAgainWhenTheViewResumes() throws Exception {
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Bundle settings = new Bundle();
        settings.putBoolean("device.position.enabled", true);
        MobbSignView view = new MobbSignView(activity, settings);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        LocationHelper helper = LocationHelper.getInstance(activity);
        // The helper registers itself with the location manager once it exists, so its presence
        // among the listeners shows updates are running.
        await(() -> locations.getLocationUpdateListeners().contains(helper) ? true : null);
        view.pause();
        // Pausing the view must remove every update listener, not only the helper.
        await(() -> locations.getLocationUpdateListeners().isEmpty() ? true : null);
        view.resume();
        await(() -> locations.getLocationUpdateListeners().contains(helper) ? true : null);
    }

    @Test
    public void signButtonTakesItsOwnBackgroundBesideTheBackButtonOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle settings = new Bundle();
        settings.putInt(MobbSignCustomizationProperties.SIGNBTN_BACKGROUND_RESOURCE, android.R.drawable.ic_menu_edit);
        settings.putInt(MobbSignCustomizationProperties.BACKBTN_BACKGROUND_RESOURCE, android.R.drawable.ic_menu_save);
        MobbSignView view = new MobbSignView(activity, settings);
        Drawable background = view.findViewById(com.renrolia.mobbsign.R.id.signbtn).getBackground();
        // The sign button's background is a LayerDrawable whose first layer must come from the
        // sign resource, not from the back button's.
        assertEquals(android.R.drawable.ic_menu_edit, shadowOf(((LayerDrawable) background).getDrawable(0)).getCreatedFromResId());
    }

    private static byte[] pdf() throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static boolean inked(BufferedImage image, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // A pixel counts as inked when its alpha byte, the top 8 bits of the ARGB value,
                // is not 0.
                if ((image.getRGB(x, y) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static PDImageXObject findImage(PDResources resources) throws Exception {
        for (COSName name : resources.getXObjectNames()) {
            PDXObject object = resources.getXObject(name);
            // The search is depth first and returns the first image it finds; a form without one
            // yields null, so the search goes on.
            PDImageXObject image = object instanceof PDFormXObject ? findImage(((PDFormXObject) object).getResources())
                    : (PDImageXObject) object;
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    /** The Base64 of RSA/PKCS#1 blocks, each one 64-byte piece of the signature data's JSON. */
    private static JSONObject decrypt(byte[] contents) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                pem(SignDocumentScreenTest.class.getResourceAsStream("/mobbsign-test-private.pem"))));
        // The ASCII Base64 is padded with zero bytes to fill the reserved Contents space. They are
        // removed before MIME decoding, which also ignores line breaks.
        byte[] encrypted = Base64.getMimeDecoder().decode(new String(contents, "US-ASCII").replace("\0", "").trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        // Each block is the modulus length in bytes, 256 for a 2048-bit key, and each block is
        // decrypted on its own before the pieces are joined.
        int block = key.getModulus().bitLength() / 8;
        for (int i = 0; i < encrypted.length; i += block) {
            json.write(cipher.doFinal(encrypted, i, block));
        }
        return new JSONObject(json.toString("UTF-8"));
    }

    private static byte[] pem(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or less, then strips the BEGIN/END lines before decoding
            // the Base64 body.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.getMimeDecoder().decode(out.toString("US-ASCII").replaceAll("-----[A-Z ]+-----", ""));
        }
    }
}
