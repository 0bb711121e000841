/*
 * Stand-in for the PDF SDK's OptionsBase: options kept as entries of a dictionary, the base of
 * PrintToPdfOptions. The document work of this stand-in is done by Apache PDFBox; here the
 * dictionary is a PDFBox COSDictionary.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSDictionary;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public abstract class OptionsBase {
    protected Obj dict = new Obj(new COSDictionary());

    public OptionsBase() throws PDFNetException {
    }

    /**
     * Options from a JSON object: numbers are stored as numbers, everything else as text.
     */
    public OptionsBase(String json) throws PDFNetException {
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof Number) {
                    putNumber(key, ((Number) value).doubleValue());
                } else {
                    putText(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            throw new PDFNetException(e);
        }
    }

    void putNumber(String key, double value) throws PDFNetException {
        dict.putNumber(key, value);
    }

    void putText(String key, String value) throws PDFNetException {
        dict.putText(key, value);
    }

    /**
     * Handle of the options for the native methods, which are never called.
     */
    long getHandle() {
        return dict.__GetHandle();
    }
}
