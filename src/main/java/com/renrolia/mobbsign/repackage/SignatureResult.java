/*
 * Result handed to the acquisition listener, bundling the cropped image, the encoded strokes,
 * bounds, origin, and whether a pen or a finger drew the signature.
 */
package com.renrolia.mobbsign.repackage;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.renrolia.mobbsign.signature.SignatureAcquisitionType;

public class SignatureResult {
    private Bitmap bitmap;
    private byte[] encodedSignature;
    private Rect bounds;
    private PointF origin;
    private SignatureAcquisitionType acquisitionType;

    public SignatureResult() {

    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getEncodedSignature() {
        return encodedSignature;
    }

    public Rect getBounds() {
        return bounds;
    }

    public PointF getOrigin() {
        // When no origin was set, this stores and returns (0, 0), so the getter never returns
        // null.
        if (origin == null)
            origin = new PointF(0, 0);
        return origin;
    }

    /**
     * Recycling also invalidates any bitmap a caller obtained earlier from getBitmap. The
     * acquisition type falls back to FINGER.
     */
    public void reset() {
        encodedSignature = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        bounds = null;
        origin = null;
        acquisitionType = SignatureAcquisitionType.FINGER;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setEncodedSignature(byte[] encodedSignature) {
        this.encodedSignature = encodedSignature;
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
    }

    public SignatureAcquisitionType getAcquisitionType() {
        return acquisitionType;
    }

    public void setAcquisitionType(SignatureAcquisitionType acquisitionType) {
        this.acquisitionType = acquisitionType;
    }
}
