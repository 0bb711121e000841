/*
 * Abstract base that owns a native parameter handle for subclasses such as RSASSAPSSParams, which
 * pass a freshly created handle to the constructor; destroy releases it once and zeroes it, and
 * both close and finalize go through destroy.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

public abstract class AlgorithmParams implements AutoCloseable {

  static native void Destroy(long handle);

  private long handle;

  public AlgorithmParams(long handle) {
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
    if (this.handle != 0) {
      Destroy(this.handle);
      this.handle = 0;
    }
  }

  @Override
  protected void finalize() {
    try {
      destroy();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
