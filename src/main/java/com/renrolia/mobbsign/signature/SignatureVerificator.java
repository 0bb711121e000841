package com.renrolia.mobbsign.signature;

/**
 * Interface that defines the operations needed to verify a signature hand-written.
 */
public interface SignatureVerificator {


    /**
     * Verify a hand-written signature against the template registered for a user
     *
     * @param userId                        {@link String} identifier of the user who perform the signature
     * @param agreementId                   {@link String} identifier of the agreement to be signed
     * @param verificationListener          {@link SignatureVerificationListener} from which get the call back
     */
    void verifySignature(String userId, String agreementId, SignatureVerificationListener verificationListener);

    /**
     * Listener with callback methods to obtain the result of the verification
     */
    interface SignatureVerificationListener {

        /**
         * Method to know the result of the verification
         *
         * @param verificationResult    {@link SignatureVerificationResult} with the result of the verification
         */
        void signatureVerificationFinished(SignatureVerificationResult verificationResult);
    }

    /**
     * Supported types of hand-written signature verification results.
     */
    enum SignatureVerificationResult {
        /**
         * The verification result is sent through the listener, not returned by verifySignature.
         */
        USER_VERIFIED,
        USER_NOT_VERIFIED,
        ERROR_DURING_VERIFICATION
    }
}
