/*
 * A plain mutable record of a signature's layout and timing: dpi, size, offset, rotation, start
 * and end times, and a modified date. Numbers default to 0 and the date to null. No setter checks
 * a range, the sign of a value, or that the end time follows the start time.
 */
package com.renrolia.mobbsign.repackage;

import java.util.Date;

public class SignatureMetadata {
    private int dpi;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int rotation;
    /**
     * This class fixes no unit for startTime and endTime; both are stored exactly as the caller
     * passes them.
     */
    private long startTime;
    private long endTime;
    /**
     * The Date reference is stored and returned as given, so later changes made through that same
     * object show up here.
     */
    private Date modifiedDate;

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
