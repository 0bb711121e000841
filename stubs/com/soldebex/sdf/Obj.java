/*
 * Stand-in for the PDF SDK's Obj: a low-level PDF object (dictionary, stream, string, number...).
 * The document work is done by Apache PDFBox: an Obj wraps the PDFBox COSBase it stands for, so
 * what is put into it goes straight into the document.
 */
package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.nio.charset.StandardCharsets;

public class Obj {
    private final COSBase base;

    public Obj(COSBase base) {
        this.base = base;
    }

    public COSBase getCOSBase() {
        return base;
    }

    private COSDictionary dict() throws PDFNetException {
        if (!(base instanceof COSDictionary)) {
            throw new PDFNetException("The object is not a dictionary");
        }
        return (COSDictionary) base;
    }

    /**
     * Stores a text string (PDFDocEncoding, or UTF-16BE when needed).
     */
    public void putText(String key, String value) throws PDFNetException {
        dict().setItem(COSName.getPDFName(key), new COSString(value));
    }

    /**
     * Stores a byte string, one byte per character.
     */
    public void putString(String key, String value) throws PDFNetException {
        dict().setItem(COSName.getPDFName(key), new COSString(value.getBytes(StandardCharsets.ISO_8859_1)));
    }

    public void putName(String key, String name) throws PDFNetException {
        dict().setName(COSName.getPDFName(key), name);
    }

    public void putNumber(String key, double number) throws PDFNetException {
        if (number == Math.rint(number) && Math.abs(number) < Long.MAX_VALUE) {
            dict().setLong(COSName.getPDFName(key), (long) number);
        } else {
            dict().setFloat(COSName.getPDFName(key), (float) number);
        }
    }

    public void putRect(String key, double x1, double y1, double x2, double y2) throws PDFNetException {
        dict().setItem(COSName.getPDFName(key),
                new PDRectangle((float) x1, (float) y1, (float) (x2 - x1), (float) (y2 - y1)).getCOSArray());
    }

    public void erase(String key) throws PDFNetException {
        dict().removeItem(COSName.getPDFName(key));
    }

    /**
     * The value under key, or null when there is none.
     */
    public Obj findObj(String key) throws PDFNetException {
        COSBase value = dict().getDictionaryObject(COSName.getPDFName(key));
        return value == null ? null : new Obj(value);
    }

    public boolean isNull() throws PDFNetException {
        return base instanceof COSNull;
    }

    public double getNumber() throws PDFNetException {
        if (base instanceof COSInteger) {
            return ((COSInteger) base).longValue();
        }
        if (base instanceof COSNumber) {
            return ((COSNumber) base).floatValue();
        }
        throw new PDFNetException("The object is not a number");
    }

    public String getAsPDFText() throws PDFNetException {
        if (!(base instanceof COSString)) {
            throw new PDFNetException("The object is not a string");
        }
        return ((COSString) base).getString();
    }

    /**
     * Identifies the object; only handed to native methods, which are never called.
     */
    public long __GetHandle() {
        return System.identityHashCode(base);
    }
}
