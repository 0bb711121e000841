/*
 * Holds a fixed table of English UI labels keyed by string ids and hands them out through one
 * lazily created shared instance; there is no locale switching, so every lookup returns the same
 * text.
 */
package com.renrolia.mobbsign.repackage;

import java.util.HashMap;

public class LocalizedStrings {

    private HashMap strings = new HashMap();

    /**
     * The first call creates the instance and fills all the labels; every later call returns that
     * same object.
     */
    public static LocalizedStrings getInstance() {
        if (instance == null) {
            instance = new LocalizedStrings();
            instance.strings.put("mobbsign_sign", "Sign");
            instance.strings.put("mobbsign_back", "Back");
            instance.strings.put("mobbsign_save", "Save");
            instance.strings.put("mobbsign_confirm", "Confirm");
            instance.strings.put("mobbsign_delete", "Delete");
            instance.strings.put("mobbsign_send", "Send");
            instance.strings.put("mobbsign_finalize", "Finish");
            instance.strings.put("mobbsign_zoom_in", "Zoom In");
            instance.strings.put("mobbsign_zoom_out", "Zoom Out");
            instance.strings.put("mobbsign_previous", "Previous");
            instance.strings.put("mobbsign_next", "Next");
            instance.strings.put("annots", "Annots");
            instance.strings.put("hand.annot", "Hand");
            instance.strings.put("text.annot", "Text");
        }
        return instance;
    }

    private static LocalizedStrings instance;

    /**
     * Uses HashMap.get, so an id missing from the table returns null rather than throwing.
     */
    public String getString(String key) {
        return (String) strings.get(key);
    }

}
