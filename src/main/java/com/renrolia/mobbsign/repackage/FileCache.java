/*
 * Keeps one process-wide helper that copies, reads, writes and deletes files by path, with copies
 * placed in the app's cache directory. The first context passed to getInstance is kept until
 * release clears it, so copyToCache depends on that context. copyFile checks the copy by comparing
 * the two file lengths, and deleteDocumentFiles removes the files named by a document's signature
 * operations.
 */
package com.renrolia.mobbsign.repackage;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileCache {
    private static FileCache instance;
    private Context             context;

    private FileCache(Context context) {
        this.context = context;
    }

    /**
     * A context passed after the instance exists is ignored; only the first one is stored.
     */
    public static FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context);
        }

        return instance;
    }

    /**
     * The result is cache directory plus separator plus fileName, so a fileName containing
     * separators points into a subfolder.
     */
    public String copyToCache(String srcFile, String fileName) throws IOException {
        final String dstFile = context.getCacheDir() + File.separator + fileName;
        copyFile(srcFile, dstFile);
        return dstFile;
    }

    public byte[] readBytes(String filePath) throws IOException {
        File             f      = new File(filePath);
        // The array is sized from the file length at call time, cast to int.
        int              size   = (int) f.length();
        byte[]           bytes  = new byte[size];
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
        try {
            buf.read(bytes, 0, bytes.length);
        } finally {
            buf.close();
        }
        return bytes;
    }

    public void copyFile(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop stops there and writes only the
                // len bytes actually read each pass.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }

        File srcFile = new File(src);
        File dstFile = new File(dst);
        long expectedLength = srcFile.length();
        long actualLength = dstFile.length();

        // The copy counts as failed when the destination length differs from the source length,
        // for example 2048 expected against 1024 written.
        if (expectedLength != actualLength) {
            throw new IOException("Failed to copy full contents from '" +
                        srcFile + "' to '" + dstFile + "' Expected length: " + expectedLength + " Actual: " + actualLength);
        }

        // Call to setLastModified for preserving the date of original file.
        dstFile.setLastModified(srcFile.lastModified());
    }

    public void writeBytes(String filePath, byte[] bytes) throws IOException {
        // Removing any old file first means the new bytes replace it instead of being merged with
        // leftover content.
        deleteFile(filePath);
        File f = new File(filePath);
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
    }

    public void deleteFile(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public void deleteDocumentFiles(Document document) {
        // Token and hash values are used directly as file paths. An image path is deleted only for
        // the operation whose page index equals the number of operations, so with 3 operations
        // only the one with page index 3 loses its image.
        int numSignatures = document.getSignatureOperations().size();
        for (SignatureOperationInfo signOpInfo : (List<SignatureOperationInfo>) document.getSignatureOperations()) {
            deleteFile(signOpInfo.getToken());
            deleteFile(signOpInfo.getHash());
            if ((signOpInfo.getPageIndex() == numSignatures)
                    && (!StringUtils.isBlank(signOpInfo.getImageUrl()))) {
                deleteFile(signOpInfo.getImageUrl());
            }
        }
    }

    /**
     * Clearing the static too makes the next getInstance build a fresh helper with a new context.
     */
    public void release() {
        context = null;
        instance = null;
    }

}
