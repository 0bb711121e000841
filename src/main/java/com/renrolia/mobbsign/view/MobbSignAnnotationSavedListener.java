package com.renrolia.mobbsign.view;

/**
 * Receives the annotation once it has been saved as PDF bytes.
 */
public interface MobbSignAnnotationSavedListener {
    /**
     * Notifies the current annotation in PDF format to the view implementing the interface.
     * @param annotation - PDF image bytes.
     */
    void onAnnotationSaved(byte[] annotation);
}
