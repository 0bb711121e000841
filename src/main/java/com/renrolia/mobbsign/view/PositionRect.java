/*
 * Mutable holder for a rectangle on one page: origin, width, height, page number and unit, PDF
 * points or centimeters. Package-private fields let same-package code bypass the setters.
 */
package com.renrolia.mobbsign.view;

import android.graphics.PointF;

public class PositionRect {
	PointF origin;
	float width;
	float height;
	int numPage;
	PDF_POINTS_UNIT unit;

	public float getHeight() {
		return height;
	}
	public int getNumPage() {
		return numPage;
	}
	public PointF getOrigin() {
		return origin;
	}
	public PDF_POINTS_UNIT getUnit() {
		return unit;
	}
	public float getWidth() {
		return width;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}
	public void setOrigin(PointF origin) {
		this.origin = origin;
	}
	public void setUnit(PDF_POINTS_UNIT unit) {
		this.unit = unit;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public enum PDF_POINTS_UNIT
	{
		PDF_POINTS,
		CENTIMETERS
	}

}
