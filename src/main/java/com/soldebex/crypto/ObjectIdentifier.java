/*
 * Wraps a native object identifier handle, built from a Predefined constant, a digest algorithm or
 * a raw int array, or adopted from a handle returned by native code. getRawValue reads the
 * identifier's components back as an int array. The handle is freed on close, destroy or
 * finalization by the same release-once pattern as the other wrappers.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

public class ObjectIdentifier implements AutoCloseable {

  static native void Destroy(long handle);

  static native int[] GetRawValue(long handle);

  static native long CreateFromPredefined(int predefinedOID);

  static native long CreateFromDigestAlgorithm(int digestAlg);

  static native long CreateFromIntArr(int[] rawValue);

  private long handle;

  public ObjectIdentifier(final Predefined predefinedOID) throws PDFNetException {
    this.handle = CreateFromPredefined(predefinedOID.getValue());
  }

  public ObjectIdentifier(final DigestAlgorithm digestAlg) throws PDFNetException {
    this.handle = CreateFromDigestAlgorithm(digestAlg.value);
  }

  public ObjectIdentifier(final int[] rawValue) throws PDFNetException {
    this.handle = CreateFromIntArr(rawValue);
  }

  /**
   * Package-private, so only this package can adopt handles, as X501AttributeTypeAndValue does.
   */
  ObjectIdentifier(long handle) {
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

  public int[] getRawValue() throws PDFNetException {
    return GetRawValue(this.handle);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * getValue, not the ordinal, is what reaches native code, so changing a number changes which
   * identifier is built, while reordering the constants does not.
   */
  public enum Predefined {

    common_name(0),
    surname(1),
    country_name(2),
    locality_name(3),
    state_or_province_name(4),
    street_address(5),
    organization_name(6),
    organizational_unit_name(7),
    SHA1(8),
    SHA256(9),
    SHA384(10),
    SHA512(11),
    RIPEMD160(12),
    RSA_encryption_PKCS1(13),
    RSASSA_PSS(14),
    MGF1(15);

    private final int value;

    Predefined(final int value) {
      this.value = value;
    }

    public final int getValue() { return this.value; }
  }
}
