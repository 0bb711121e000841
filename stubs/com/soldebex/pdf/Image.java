/*
 * Stand-in for the PDF SDK's Image: an image XObject embedded in a PDFDoc. The document work is done
 * by Apache PDFBox: an image file is embedded by its content (PNG, JPEG...), an Android bitmap from
 * its pixels (Flate-compressed RGB with an alpha soft mask).
 */
package com.soldebex.pdf;

import android.graphics.Bitmap;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class Image {
    private final PDImageXObject pdImage;

    private Image(PDImageXObject pdImage) {
        this.pdImage = pdImage;
    }

    public PDImageXObject getPDImage() {
        return pdImage;
    }

    public static Image create(PDFDoc doc, String path) throws PDFNetException {
        try {
            return new Image(PDImageXObject.createFromFileByContent(new File(path), doc.getPDDocument()));
        } catch (IOException | IllegalArgumentException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * Embeds the bitmap. InterruptedException is part of the signature the caller
     * (MobbSignView.addImageToPage) catches; the conversion itself is never interrupted.
     */
    public static Image create(PDFDoc doc, Bitmap bitmap) throws PDFNetException, InterruptedException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream rgb = new ByteArrayOutputStream();
        ByteArrayOutputStream alpha = new ByteArrayOutputStream();
        try (DeflaterOutputStream rgbOut = new DeflaterOutputStream(rgb);
             DeflaterOutputStream alphaOut = new DeflaterOutputStream(alpha)) {
            for (int pixel : pixels) {
                rgbOut.write(pixel >> 16);
                rgbOut.write(pixel >> 8);
                rgbOut.write(pixel);
                alphaOut.write(pixel >>> 24);
            }
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
        try {
            PDImageXObject image = new PDImageXObject(doc.getPDDocument(), new ByteArrayInputStream(rgb.toByteArray()),
                    COSName.FLATE_DECODE, width, height, 8, PDDeviceRGB.INSTANCE);
            if (bitmap.hasAlpha()) {
                PDImageXObject mask = new PDImageXObject(doc.getPDDocument(), new ByteArrayInputStream(alpha.toByteArray()),
                        COSName.FLATE_DECODE, width, height, 8, PDDeviceGray.INSTANCE);
                image.getCOSObject().setItem(COSName.SMASK, mask);
            }
            return new Image(image);
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public int getImageWidth() throws PDFNetException {
        return pdImage.getWidth();
    }

    public int getImageHeight() throws PDFNetException {
        return pdImage.getHeight();
    }
}
