/*
 * Stand-in for the PDF SDK's DigestAlgorithm: the digest algorithms the signing code asks for. The
 * document work is done by Apache PDFBox; digests are computed by the Java security providers.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum DigestAlgorithm {
    e_sha256(0, "SHA-256");

    // Number handed to the native methods of the in-tree crypto classes, which are never called.
    final int value;
    private final String javaName;

    DigestAlgorithm(int value, String javaName) {
        this.value = value;
        this.javaName = javaName;
    }

    public static byte[] calculateDigest(DigestAlgorithm algorithm, byte[] data) throws PDFNetException {
        try {
            return MessageDigest.getInstance(algorithm.javaName).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new PDFNetException(e);
        }
    }
}
