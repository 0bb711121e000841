/*
 * Lists the ways a signature can be captured, each with a display label.
 */
package com.renrolia.mobbsign.signature;

/**
 * Supported types of signature acquisition.
 */
public enum SignatureAcquisitionType {

    FINGER("Finger / Capacitive pen"),
    FINGERPRINT("Fingerprint"),
    ACTIVE_PEN("Active-Pen");

    private final String label;

    SignatureAcquisitionType(String label) {
        this.label = label;
    }

    /**
     * Returns the label, such as "Active-Pen", rather than the constant name ACTIVE_PEN.
     */
    @Override
    public String toString() {
        return label;
    }
}
