/*
 * Stand-in for the PDF SDK's AnnotStyle: the style (colours, thickness, opacity, text, line ends...) that an
 * annotation tool applies to the annotations it creates. It keeps what it is given.
 */
package com.soldebex.pdf.model;

public class AnnotStyle {

    public interface OnAnnotStyleChangeListener {
        void onChangeAnnotThickness(float thickness, boolean done);

        void onChangeAnnotStrokeColor(int color);

        void onChangeAnnotFillColor(int color);

        void onChangeAnnotOpacity(float opacity, boolean done);

        void onChangeAnnotIcon(String icon);

        void onChangeAnnotFont(FontResource font);

        void onChangeAnnotTextSize(float textSize, boolean done);

        void onChangeAnnotTextColor(int textColor);

        void onChangeAnnotLineStartStyle(LineEndingStyle lineStartStyle);

        void onChangeAnnotLineEndStyle(LineEndingStyle lineEndStyle);

        void onChangeAnnotBorderStyle(ShapeBorderStyle borderStyle);

        void onChangeAnnotLineStyle(LineStyle lineStyle);

        void onChangeDateFormat(String dateFormat);

        void onChangeRichContentEnabled(boolean enabled);

        void onChangeOverlayText(String overlayText);

        void onChangeTextAlignment(int horizontalAlignment, int verticalAlignment);

        void onChangeRulerProperty(RulerItem rulerItem);

        void onChangeSnapping(boolean snap);
    }

    private int annotType = -1;
    private int strokeColor;
    private int fillColor;
    private float thickness;
    private float opacity = 1.0f;
    private int textColor;
    private float textSize;
    private String icon;
    private FontResource font;
    private LineEndingStyle lineStartStyle;
    private LineEndingStyle lineEndStyle;
    private ShapeBorderStyle borderStyle;
    private LineStyle lineStyle;
    private String dateFormat;
    private String overlayText;
    private int horizontalAlignment;
    private int verticalAlignment;
    private RulerItem rulerItem;
    private boolean snap;

    public void setStyle(int strokeColor, int fillColor, float thickness, float opacity) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.thickness = thickness;
        this.opacity = opacity;
    }

    public void setAnnotType(int annotType) {
        this.annotType = annotType;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setThickness(float thickness, boolean done) {
        this.thickness = thickness;
    }

    public void setOpacity(float opacity, boolean done) {
        this.opacity = opacity;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextSize(float textSize, boolean done) {
        this.textSize = textSize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setFont(FontResource font) {
        this.font = font;
    }

    public void setLineStartStyle(LineEndingStyle lineStartStyle) {
        this.lineStartStyle = lineStartStyle;
    }

    public void setLineEndStyle(LineEndingStyle lineEndStyle) {
        this.lineEndStyle = lineEndStyle;
    }

    public void setBorderStyle(ShapeBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setOverlayText(String overlayText) {
        this.overlayText = overlayText;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setRulerItem(RulerItem rulerItem) {
        this.rulerItem = rulerItem;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }
}
