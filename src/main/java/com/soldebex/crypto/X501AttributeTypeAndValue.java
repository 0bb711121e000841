/*
 * Wraps a native attribute type-and-value handle, adopted from native code such as
 * X501DistinguishedName.getAllAttributesAndValues. getAttributeTypeOID returns a new
 * ObjectIdentifier that owns the returned handle, and getStringValue reads the value as text. The
 * handle is released once on close, destroy or finalization.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

public class X501AttributeTypeAndValue implements AutoCloseable {

  static native long GetAttributeTypeOID(long handle);

  static native void Destroy(long handle);

  static native String GetStringValue(long handle);

  private long handle;

  public X501AttributeTypeAndValue(long handle) {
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

  public ObjectIdentifier getAttributeTypeOID() throws PDFNetException {
    // The returned ObjectIdentifier releases its handle independently of this object.
    return new ObjectIdentifier(GetAttributeTypeOID(this.handle));
  }

  public String getStringValue() throws PDFNetException {
    return GetStringValue(this.handle);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
