/*
 * Stand-in for the PDF SDK's X509Certificate: a signer certificate given in DER. The document work
 * is done by Apache PDFBox; the certificate is parsed by BouncyCastle.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

import org.bouncycastle.cert.X509CertificateHolder;

import java.io.IOException;

public class X509Certificate {
    private final X509CertificateHolder holder;

    public X509Certificate(byte[] der) throws PDFNetException {
        try {
            holder = new X509CertificateHolder(der);
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public X509CertificateHolder getCertificateHolder() {
        return holder;
    }

    /**
     * Nothing to free: the certificate lives on the Java heap.
     */
    public void destroy() throws PDFNetException {
    }
}
