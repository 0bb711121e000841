/*
 * Wraps a native distinguished name handle adopted from native code. Queries take an
 * ObjectIdentifier and pass its handle along, either to test for an attribute or to fetch its
 * string values. getAllAttributesAndValues wraps each returned native handle in its own
 * X501AttributeTypeAndValue. The handle is released once on close, destroy or finalization.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

public class X501DistinguishedName implements AutoCloseable {

  static native long[] GetAllAttributesAndValues(long handle);

  static native void Destroy(long handle);

  static native boolean HasAttribute(long handle, long attributeTypeOid);

  static native String[] GetStringValuesForAttribute(long handle, long attributeTypeOid);

  private long handle;

  public X501DistinguishedName(long handle) {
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

  public X501AttributeTypeAndValue[] getAllAttributesAndValues() throws PDFNetException {
    // The array length matches the native result, so an empty result gives an empty array; each
    // element owns and releases its own handle.
    long[] handlesArr = GetAllAttributesAndValues(this.handle);
    X501AttributeTypeAndValue[] attributes = new X501AttributeTypeAndValue[handlesArr.length];
    for(int i = 0; i < handlesArr.length; i++)
    {
      attributes[i] = new X501AttributeTypeAndValue(handlesArr[i]);
    }
    return attributes;
  }

  public boolean hasAttribute(ObjectIdentifier attributeTypeOid)  throws PDFNetException {
    return HasAttribute(this.handle, attributeTypeOid.__GetHandle());
  }

  /**
   * The identifier's handle is only read here; the caller keeps the ObjectIdentifier and closes
   * it.
   */
  public String[] getStringValuesForAttribute(ObjectIdentifier attributeTypeOid)  throws PDFNetException {
    return GetStringValuesForAttribute(this.handle, attributeTypeOid.__GetHandle());
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
