/*
 * Wraps a native algorithm identifier behind a long handle. Each constructor passes an enum's int
 * value or another wrapper's handle to a native factory and keeps the returned handle. The
 * long-handle constructor adopts a handle made elsewhere, as the RSASSAPSSParams getters do.
 * close, destroy and finalize all lead to one release that zeroes the handle.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

public class AlgorithmIdentifier implements AutoCloseable {

  static native void Destroy(long handle);

  static native long CreateFromPredefined(int predefinedOID);

  static native long CreateFromDigestAlgorithm(int digestAlg);

  static native long CreateFromObjectIdentifier(long objectIdentifier);

  static native long CreateFromPredefinedAndParams(int predefinedOID, long algorithmParams);

  static native long CreateFromDigestAlgorithmAndParams(int digestAlg, long algorithmParams);

  static native long CreateFromObjectIdentifierAndParams(long objectIdentifier, long algorithmParams);

  /**
   * Zero once released; destroy relies on this to release the handle at most once.
   */
  private long handle;

  public AlgorithmIdentifier(final ObjectIdentifier.Predefined predefinedOID) throws PDFNetException {
    this.handle = CreateFromPredefined(predefinedOID.getValue());
  }

  public AlgorithmIdentifier(final DigestAlgorithm digestAlg) throws PDFNetException {
    this.handle = CreateFromDigestAlgorithm(digestAlg.value);
  }

  public AlgorithmIdentifier(final ObjectIdentifier objectIdentifier) throws PDFNetException {
    this.handle = CreateFromObjectIdentifier(objectIdentifier.__GetHandle());
  }

  public AlgorithmIdentifier(final ObjectIdentifier.Predefined predefinedOID, final AlgorithmParams algorithmParams) throws PDFNetException {
    this.handle = CreateFromPredefinedAndParams(predefinedOID.getValue(), algorithmParams.__GetHandle());
  }

  public AlgorithmIdentifier(final DigestAlgorithm digestAlg, final AlgorithmParams algorithmParams) throws PDFNetException {
    this.handle = CreateFromDigestAlgorithmAndParams(digestAlg.value, algorithmParams.__GetHandle());
  }

  public AlgorithmIdentifier(final ObjectIdentifier objectIdentifier, final AlgorithmParams algorithmParams) throws PDFNetException {
    this.handle = CreateFromObjectIdentifierAndParams(objectIdentifier.__GetHandle(), algorithmParams.__GetHandle());
  }

  /**
   * Adopts an existing handle, which this object then releases on close or finalization.
   */
  public AlgorithmIdentifier(long handle) {
    this.handle = handle;
  }

  public long __GetHandle() {
    return this.handle;
  }

  @Override
  public void close() throws PDFNetException {
    this.destroy();
  }

  public void destroy() throws PDFNetException {
    // Zeroing after the release makes repeated close or destroy calls, and the later finalizer
    // run, do nothing.
    if (this.handle != 0) {
      Destroy(this.handle);
      this.handle = 0;
    }
  }

  @Override
  protected void finalize() {
    try {
      // The JVM ignores exceptions thrown from finalize, so rethrowing here only ends finalization
      // of this object.
      destroy();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased at runtime, so the original exception, including a checked
    // PDFNetException, leaves finalize without being wrapped or declared.
    throw (T) thrown;
  }
}
