/*
 * Stand-in for the PDF SDK's SignatureHandler: the base of custom signature handlers. The document
 * work is done by Apache PDFBox: when a PDFDoc with a field that uses the handler is saved, the
 * handler is given the signed byte ranges through appendData and what createSignature returns is
 * written into the reserved /Contents of the signature dictionary.
 */
package com.soldebex.sdf;

public abstract class SignatureHandler {

    /**
     * Receives (part of) the bytes to sign.
     */
    public abstract void appendData(byte[] data);

    /**
     * The bytes to write into /Contents for the data received since the last reset.
     */
    public abstract byte[] createSignature();

    /**
     * The handler's name, also written as the signature dictionary's /Filter.
     */
    public abstract String getName();

    /**
     * Drops the data received so far.
     */
    public abstract boolean reset();
}
