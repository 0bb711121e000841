package com.renrolia.mobbsign.signature;

import android.graphics.PointF;
import android.graphics.Rect;

import com.renrolia.mobbsign.view.PositionRect;

/**
 * Configuration class to duplicate the signature image in several pages.
 */
public class DuplicateSignatureImage {

    private final int initialPage;
    private final int numPages;
    private final boolean signaturePageExcluded;
    private final PositionRect signaturePositionRect;
    Rect rect;

    /**
     * The four int arguments go straight into Rect's left, top, right and bottom; for example
     * (10, 20, 110, 70) gives a 100 by 50 rect.
     */
    public DuplicateSignatureImage(boolean signaturePageExcluded, PositionRect signaturePositionRect, int initialPage, int numPages, int rectLeft, int rectTop, int rectRight, int rectBottom) {

        this.initialPage = initialPage;
        this.numPages = numPages;
        this.signaturePageExcluded = signaturePageExcluded;
        this.signaturePositionRect = signaturePositionRect;
        // Only this constructor sets rect; instances built through the Builder keep rect null
        // until setRect is called.
        this.rect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
    }

    public int getInitialPage() {
        return initialPage;
    }

    public int getNumPages() {
        return numPages;
    }

    public Rect getRect() {
        return rect;
    }

    public PositionRect getSignaturePositionRect() {
        return signaturePositionRect;
    }

    public boolean isSignaturePageExcluded() {
        return signaturePageExcluded;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    /**
     * Copies the builder's values at build time, so later builder calls do not affect an already
     * built instance.
     */
    public DuplicateSignatureImage(Builder builder) {
        this.initialPage = builder.initialPage;
        this.numPages = builder.numPages;
        this.signaturePageExcluded = builder.signaturePageExcluded;
        this.signaturePositionRect = builder.signaturePositionRect;
    }

    /**
     * Builder class for {@link DuplicateSignatureImage}.
     */
    public static class Builder {

        /**
         * Defaults: duplication starts on page 1, covers zero pages, leaves out the signature page
         * and has no position.
         */
        int initialPage = 1;
        int numPages = 0;
        boolean signaturePageExcluded = true;
        PositionRect signaturePositionRect = null;

        public Builder() {
        }

        /**
         * Shared by both position setters so that only the unit differs between them.
         */
        private PositionRect createPositionRect(PointF origin, float width, float height) {

            final PositionRect positionRect = new PositionRect();
            positionRect.setOrigin(origin);
            positionRect.setWidth(width);
            positionRect.setHeight(height);

            return positionRect;
        }

        /**
         * Method that builds the {@link DuplicateSignatureImage}
         * @return  {@link DuplicateSignatureImage} object with the passed configuration parameters
         */
        public DuplicateSignatureImage build() {
            // Each call returns a new instance, so one builder can produce several configurations.
            return new DuplicateSignatureImage(this);
        }

        /**
         * Page of the document where the duplication of the signature is going to start
         * @param initialPage int with the initial page of the document
         */
        public Builder initialPage(int initialPage) {
            this.initialPage = initialPage;
            return this;
        }

        /**
         * Number of pages of the document covered by the duplication of the signature
         * @param numPages int with the number of pages
         */
        public Builder numPages(int numPages) {
            this.numPages = numPages;
            return this;
        }

        /**
         * Indicates if the signature page has to be excluded of the duplication
         * @param signaturePageExcluded  boolean: true if the signature page has to be excluded,
         *                               otherwise it has to be false. The default value is true.
         */
        public Builder signaturePageExcluded(boolean signaturePageExcluded) {
            this.signaturePageExcluded = signaturePageExcluded;
            return this;
        }

        /**
         * Sets the new PDF rectangle covered by the signature image from pdf-points
         * @param origin    {@link PointF} point with the origin of the region
         * @param width     float with the width of the region
         * @param height    float with the height of the region
         */
        public Builder signaturePositionRect(PointF origin, float width, float height) {

            // Each call replaces any earlier position, so the last setter called decides the unit.
            PositionRect signaturePositionRect = createPositionRect(origin, width, height);
            signaturePositionRect.setUnit(PositionRect.PDF_POINTS_UNIT.PDF_POINTS);

            this.signaturePositionRect = signaturePositionRect;
            return this;
        }

        /**
         * Sets the new PDF rectangle covered by the signature image from centimeters
         * @param origin    {@link PointF} point with the origin of the region in centimeters
         * @param width     float with the width of the region in centimeters
         * @param height    float with the height of the region in centimeters
         */
        public Builder signaturePositionRectInCentimeters(PointF origin, float width, float height) {

            // Values are stored as given; the CENTIMETERS unit marks them for conversion wherever
            // they are used.
            PositionRect signaturePositionRect = createPositionRect(origin, width, height);
            signaturePositionRect.setUnit(PositionRect.PDF_POINTS_UNIT.CENTIMETERS);

            this.signaturePositionRect = signaturePositionRect;
            return this;
        }
    }

}
