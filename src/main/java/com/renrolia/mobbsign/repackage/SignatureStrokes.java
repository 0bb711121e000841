/*
 * Stroke data for one signature: raw points, normalized points, and a two-row table of per-stroke
 * point indices. Row 0 holds starts and row 1 holds ends, both inclusive.
 */
package com.renrolia.mobbsign.repackage;

import java.util.ArrayList;
import java.util.List;

public class SignatureStrokes extends SignatureBase {
    private List<SignaturePoint> points;
    private List<SignaturePoint> normalizedPoints;
    /**
     * Null until setStrokeRanges is called; the constructor creates only the two empty point
     * lists.
     */
    private int[][] strokeRanges;

    public SignatureStrokes(){
        points = new ArrayList<>();
        normalizedPoints = new ArrayList<>();
    }

    public void setNormalizedPoints(List<SignaturePoint> normalizedPoints) {
        this.normalizedPoints = normalizedPoints;
    }

    /**
     * Keeps the given list itself, so later changes to it by the caller show here.
     */
    public void setPoints(List<SignaturePoint> points) {
        this.points = points;
    }

    public List<SignaturePoint> getPoints() {
        return points;
    }

    public int[][] getStrokeRanges() {
        return strokeRanges;
    }

    public void setStrokeRanges(int[][] strokeRanges) {
        this.strokeRanges = strokeRanges;
    }

    public List<SignaturePoint> getNormalizedPoints() {
        return normalizedPoints;
    }
}
