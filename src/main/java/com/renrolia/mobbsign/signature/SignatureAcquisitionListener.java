package com.renrolia.mobbsign.signature;

import com.renrolia.mobbsign.repackage.SignatureResult;

/**
 * Listener for the signature acquisition.
 */
public interface SignatureAcquisitionListener {

    /**
     * Called when the signature acquisition starts.
     */
    void onSignatureAcquisitionStarted();

    /**
     * Called when the signature acquisition ends.
     *
     * @param signatureResult   {@link SignatureResult} containing the information of the signature
     */
    void onSignatureAcquisitionFinished(SignatureResult signatureResult);

    /**
     * Called when the signature acquisition is cancelled.
     */
    void onAcquisitionCancel();
}
