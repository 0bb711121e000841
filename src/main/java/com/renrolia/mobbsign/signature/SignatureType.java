package com.renrolia.mobbsign.signature;

import java.io.Serializable;

/**
 * Type of signature to apply.
 *
 */
public enum SignatureType implements Serializable {

    /**
     * ALL is the default set by SignatureConfiguration.
     */
    HANDWRITTEN,
    BIOMETRIC_WITH_CERTIFICATE,
    ALL
}
