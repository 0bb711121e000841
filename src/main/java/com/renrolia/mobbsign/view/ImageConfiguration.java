/*
 * Pairs a bitmap with the page and rectangle where it should be stamped, so both travel together
 * as one object.
 */
package com.renrolia.mobbsign.view;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Only a light way to abstract setting the custom image stamp features.
 */
public class ImageConfiguration {
    private PositionRect imagePositionRect;
    private Bitmap image;

    public ImageConfiguration(Bitmap signatureImage, int numPage, PointF origin, float width, float height) {
        final PositionRect positionRect =  new PositionRect();
        positionRect.setNumPage(numPage);
        positionRect.setOrigin(origin);
        positionRect.setWidth(width);
        positionRect.setHeight(height);
        // The rectangle is always tagged as centimeters, so width 4 and height 2 describe a 4 by 2
        // cm area, not pdf-points.
        positionRect.setUnit(PositionRect.PDF_POINTS_UNIT.CENTIMETERS);
        // Goes through the setters, so later calls to setImagePositionRect or setImage replace
        // these values.
        this.setImagePositionRect(positionRect);
        this.setImage(signatureImage);
    }

    public Bitmap getImage() {
        return image;
    }

    public PositionRect getImagePositionRect() {
        return imagePositionRect;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setImagePositionRect(PositionRect imagePositionRect) {
        this.imagePositionRect = imagePositionRect;
    }
}
