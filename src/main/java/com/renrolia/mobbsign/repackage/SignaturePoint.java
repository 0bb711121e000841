/*
 * Mutable holder for one captured touch sample: position, pressure and event time, each set
 * individually by the acquisition view.
 */
package com.renrolia.mobbsign.repackage;

public class SignaturePoint {
    /**
     * Event time in milliseconds. x and y are view pixels in raw point lists and offset, y-flipped
     * values in normalized ones.
     */
    private long timestamp;
    private float x;
    private float y;
    private float pressure;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return pressure;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }
}
