/*
 * Sends in-process notifications by wrapping each event in an Intent with one shared action and
 * broadcasting it through LocalBroadcastManager, so only receivers in the same app that registered
 * for that action get it. Most methods go through launchEvent, which puts the event name under
 * "callback" and a Bundle payload under "data". goToPage, showRect and showRectInCentimeters
 * instead build their own Intent with a boolean flag extra and flat extras, so a receiver must
 * handle both shapes. Broadcasts are delivered asynchronously and nothing comes back to the
 * sender.
 */
package com.renrolia.mobbsign.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrolia.mobbsign.utils.Base64Converter;

import org.json.simple.JSONObject;

public class MobbSignEventsManager {

	/**
	 * Action string on every Intent sent here; receivers must filter on exactly this value.
	 */
	public static final String EVENTS_INTENT_KEY = "com.renrolia.mobbsign.mobbsignview.events";
	private final Context context;

	public MobbSignEventsManager(Context context) {
		this.context = context;
	}

    /**
     * Public, so any caller can send an arbitrary event type; the type string is not checked.
     */
    public void launchEvent(String type, Bundle data){
        Intent i = new Intent(EVENTS_INTENT_KEY);
        i.putExtra("callback", type);
		i.putExtra("data", data);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * A null editable throws NullPointerException when it is unboxed for putBoolean.
     */
    public void sendOnDocumentShownEvent(Boolean editable){
        Bundle data = new Bundle();
        data.putBoolean("editable", editable);
        launchEvent("onDocumentShow", data);
    }

    /**
     * The two byte arrays and the bitmap are Base64-encoded into strings before going into the
     * bundle. The rectangle is copied into a JSONObject, which can be stored with putSerializable.
     * A null signatureCoord throws at the first field read, before any broadcast is sent.
     */
    public void sendOnDocumentSignedEvent(byte[] doc, byte[] signature, Bitmap signatureBitmap, int signaturePage, Rect signatureCoord){
        Bundle data = new Bundle();
        data.putString("document", Base64Converter.encodeByteArray(doc));
        data.putString("encryptedSignatureData", Base64Converter.encodeByteArray(signature));
        data.putString("signatureBitmap", Base64Converter.encodeBitmap(signatureBitmap));
        data.putInt("signaturePage",signaturePage);
        JSONObject sc = new JSONObject();
        // Sends the four edges rather than width and height; for example, Rect(10, 20, 110, 70)
        // gives left 10, top 20, right 110, bottom 70.
        sc.put("bottom",signatureCoord.bottom);
        sc.put("top",signatureCoord.top);
        sc.put("left",signatureCoord.left);
        sc.put("right",signatureCoord.right);
        data.putSerializable("signatureCoord",sc);

        launchEvent("onDocumentSigned", data);
    }

    /**Acquisition Events Area*/
    public void sendOnSignatureAcquiredEvent(){
        // The payload is an empty Bundle rather than null, so receivers can read "data" without a
        // null check.
        launchEvent("onSignatureAcquired", new Bundle());
    }

    public void sendOnSignatureDeletedEvent(){
        launchEvent("onSignatureDeleted", new Bundle());
    }

    //Navigate handlers without specific actions
    public void sendOnBackButtonPressedEvent(){
        launchEvent("onBackButtonPressed", new Bundle());
    }

    public void sendOnSignButtonPressedEvent(){
        launchEvent("onSignButtonPressed", new Bundle());
    }

    public void sendOnProcessEndEvent(){
        launchEvent("onProcessEnd", new Bundle());
    }

    //Error handlers
    public void sendOnErrorOccurredEvent(Integer errorCode, String message){
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        data.putString("message",message);

        launchEvent("onErrorOccurred", data);
    }


    /**
     * Uses the same onErrorOccurred name as sendOnErrorOccurredEvent but different keys
     * (internalDocumentId and errorMessage instead of message), so receivers must check for both
     * key sets.
     */
    public void sendOnOnlineErrorOccurred(Integer errorCode, String documentId, String errorDetail){
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        data.putString("internalDocumentId", documentId);
        data.putString("errorMessage", errorDetail);

        launchEvent("onErrorOccurred", data);
    }

	/**
	 * Bypasses launchEvent: no "callback" extra is set, and the page number travels as a top-level
	 * extra flagged by goToPage.
	 */
	public void goToPage(int page) {
		Intent i = new Intent(EVENTS_INTENT_KEY);
		i.putExtra("goToPage", true);
		i.putExtra("pageNumber", page);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	public void showRect(int page, float x, float y, float width, float height) {
		Intent i = new Intent(EVENTS_INTENT_KEY);
		i.putExtra("showRect", true);
		i.putExtra("page", page);
		i.putExtra("x", x);
		i.putExtra("y", y);
		i.putExtra("width", width);
		i.putExtra("height", height);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * Carries the same extras as showRect, so a receiver can tell the two apart only by which
	 * boolean flag is present.
	 */
	public void showRectInCentimeters(int page, float x, float y, float width, float height) {
		Intent i = new Intent(EVENTS_INTENT_KEY);
		i.putExtra("showRectInCentimeters", true);
		i.putExtra("page", page);
		i.putExtra("x", x);
		i.putExtra("y", y);
		i.putExtra("width", width);
		i.putExtra("height", height);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}
}
