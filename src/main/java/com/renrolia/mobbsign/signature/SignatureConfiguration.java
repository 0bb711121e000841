package com.renrolia.mobbsign.signature;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;

import com.renrolia.mobbsign.view.PositionRect;

import java.util.List;

/**
 * Settings for one signature acquisition; the signature type lives in the extras bundle rather
 * than in a field.
 */
public class SignatureConfiguration {

    public static final String SIGNATURE_TYPE = "signature.type";
    /**
     * Stays null until set, so callers must check before iterating.
     */
    private List duplicateSignatureImageList;
    private Bundle extras;
    /**
     * Defaults to 0 when it is never set.
     */
    private int signatureAcquisitionTimeout;
    private SignaturePositionRect positionRect;
    private Integer strokeColor;
    private Float strokeWidth;
    private String signerName;
    private String signatureDate;
    private boolean addTimestamp;
    private String userId;
    private boolean verification;

    /**
     * Defaults: type ALL, stroke color opaque RGB (30, 30, 153), width 3, timestamp on.
     */
    public SignatureConfiguration() {
        extras = new Bundle();
        extras.putSerializable("signature.type", SignatureType.ALL);
        setStrokeColor(Color.argb(255, 30, 30, 153));
        setStrokeWidth(3f);
        this.addTimestamp = true;
    }

    public List<DuplicateSignatureImage> getDuplicateSignatureImageList() {
        return duplicateSignatureImageList;
    }

    public void setDuplicateSignatureImageList(List<DuplicateSignatureImage> duplicateSignatureImageList) {
        this.duplicateSignatureImageList = duplicateSignatureImageList;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Replacing the bundle also replaces the stored signature type; a bundle without it makes
     * getSignatureType return null.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Get the page where the signature image is going to be placed in
     *
     * @return {@link Integer} with the page where the signature image is going to be placed in,
     *         or -1 if no position has been set
     */
    public Integer getPositionPage() {
        // -1 stands for no position set; pages otherwise come from the position rect.
        if (positionRect != null) {
            return positionRect.getNumPage();
        } else {
            return -1;
        }
    }


    /**
     * Gets the PDF rectangle covered by the signature image.
     *
     * @return PDF rectangle, in pdf-points or centimeters depending on how it was set
     */
    public SignatureConfiguration.SignaturePositionRect getPositionRect() {
        return positionRect;
    }

    /**
     * Gets the timeout of the signature acquisition
     *
     * @return int with the timeout of the signature acquisition
     */
    public int getSignatureAcquisitionTimeout() {
        return signatureAcquisitionTimeout;
    }

    /**
     * Gets the date of the signature
     *
     * @return {@link String} with the signature's date in format yyyy-MM-dd'
     */
    public String getSignatureDate() {
        return this.signatureDate;
    }

    /**
     * Gets the type of the signature.
     *
     * @return  {@link SignatureType} selected by the user
     */
    public SignatureType getSignatureType() {
        // Casts whatever sits under SIGNATURE_TYPE, so a non-SignatureType value there throws
        // ClassCastException.
        return (SignatureType) this.extras.getSerializable(SIGNATURE_TYPE);
    }

    /**
     * Gets the name of the signer
     *
     * @return {@link String} with the signer name
     */
    public String getSignerName() {
        return this.signerName;
    }

    public Integer getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * Gets the stroke width provided
     *
     * @return {@link Float} with the width of the signature stroke
     */
    public Float getStrokeWidth() {
        return this.strokeWidth;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * This method indicates if the timestamp configuration for the specific signature
     *
     * @return boolean used to select if the timestamp has to be applied or not
     */
    public boolean isAddTimestamp() {
        return addTimestamp;
    }

    public boolean isVerification(){
        return verification;
    }

    /**
     * Sets the PDF rectangle covered by the signature image, in pdf-points.
     *
     * @param page  integer specifying the page where the signature image will be placed in
     * @param origin    {@link PointF} specifying the origin of the region where the signature
     *                  image will be placed in
     * @param width float specifying the width in PDF user units of the region where the signature
     *              image will be placed in
     * @param height    float specifying the height in PDF user units of the region where the signature
     *                  image will be placed in
     */
    public void setPositionRect(int page, PointF origin, float width, float height) {

        // A fresh rect is built each time, so the earlier position, its unit included, is dropped
        // completely.
        final SignaturePositionRect positionRect =  new SignaturePositionRect();
        positionRect.setOrigin(origin);
        positionRect.setWidth(width);
        positionRect.setHeight(height);
        positionRect.setUnit(PositionRect.PDF_POINTS_UNIT.PDF_POINTS);
        positionRect.setNumPage(page);
        this.positionRect = positionRect;
        this.positionRect.setNumPage(page);
    }

    /**
     * Sets the PDF rectangle covered by the signature image, in centimeters.
     *
     * @param page  integer specifying the page where the signature image will be placed in
     * @param origin    {@link PointF} specifying the origin of the region where the signature
     *                  image will be placed in
     * @param width float specifying the width in centimeters of the region where the signature
     *              image will be placed in
     * @param height    float specifying the height in centimeters of the region where the signature
     *                  image will be placed in
     */
    public void setPositionRectInCentimeters(int page, PointF origin, float width, float height) {

        // Same as setPositionRect except the unit, which tells consumers how to read the numbers.
        final SignaturePositionRect positionRect =  new SignaturePositionRect();
        positionRect.setOrigin(origin);
        positionRect.setWidth(width);
        positionRect.setHeight(height);
        positionRect.setUnit(PositionRect.PDF_POINTS_UNIT.CENTIMETERS);
        positionRect.setNumPage(page);

        this.positionRect = positionRect;
        this.positionRect.setNumPage(page);
    }


    public void setSignatureAcquisitionTimeout(int signatureAcquisitionTimeout) {
        this.signatureAcquisitionTimeout = signatureAcquisitionTimeout;

    }

    /**
     * Sets the date of the signature
     *
     * @param date {@link String} with the signature's date in format yyyy-MM-dd'
     */
    public void setSignatureDate(String date) {
        this.signatureDate = date;
    }

    /**
     * Sets the type of the signature
     *
     * @param type {@link SignatureType} selected by the user
     */
    public void setSignatureType(SignatureType type) {
        // Stored in extras, so it is carried wherever the bundle is passed.
        this.extras.putSerializable(SignatureConfiguration.SIGNATURE_TYPE, type);
    }

    /**
     * Sets the name of the signer
     *
     * @param name {@link String} with the signer name
     */
    public void setSignerName(String name) {
        this.signerName = name;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Sets the stroke width, 3.0f by default
     *
     * @param strokeWidth {@link Float} with the width of the signature stroke
     */
    public void setStrokeWidth(Float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTimestampToSignature(boolean addTimestamp) {
        this.addTimestamp = addTimestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerification(boolean verification) {
        this.verification = verification;
    }

    public static class SignaturePositionRect extends PositionRect {
    }

}
