/*
 * Holds RSASSA-PSS signature parameters in a native object whose handle the AlgorithmParams base
 * owns and releases. Setters pass this handle to native code together with a value or another
 * wrapper's handle. Getters wrap the returned handles in new AlgorithmIdentifier objects. The
 * no-argument constructor creates the parameters from no inputs; the other supplies the digest
 * algorithm and salt length at creation.
 */
package com.soldebex.crypto;

import com.soldebex.common.PDFNetException;

public class RSASSAPSSParams extends AlgorithmParams {

	static native void SetTrailerField(long handle, int trailerField);

	static native long GetDigestAlgorithm(long handle);

	static native long GetMaskGenAlgorithm(long handle);

	static native void SetSaltLength(long handle, int saltLength);

	static native int GetSaltLength(long handle);

	static native void SetDigestAlgorithm(long handle, long digestAlgorithm);

	static native int GetTrailerField(long handle);

	static native void SetMaskGenAlgorithm(long handle, long maskGenAlgorithm);

	static native long Create();

	static native long CreateFromAlgoIdAndSaltLen(long digestAlgorithm, int saltLength);

	public RSASSAPSSParams() throws PDFNetException{
		super(Create());
	}

	public RSASSAPSSParams(AlgorithmIdentifier digestAlgorithm, int saltLength) throws PDFNetException{
		super(CreateFromAlgoIdAndSaltLen(digestAlgorithm.__GetHandle(), saltLength));
	}

	public void setTrailerField(int trailerField) throws PDFNetException{
		SetTrailerField(__GetHandle(), trailerField);
	}

	/**
	 * Each call builds a new AlgorithmIdentifier around the returned handle, and that object
	 * releases the handle on close or finalization, so callers should close it.
	 */
	public AlgorithmIdentifier getDigestAlgorithm() throws PDFNetException{
		return new AlgorithmIdentifier(GetDigestAlgorithm(__GetHandle()));
	}

	public AlgorithmIdentifier getMaskGenAlgorithm() throws PDFNetException{
		return new AlgorithmIdentifier(GetMaskGenAlgorithm(__GetHandle()));
	}

	public void setSaltLength(int saltLength) throws PDFNetException{
		SetSaltLength(__GetHandle(), saltLength);
	}

	public int getSaltLength() throws PDFNetException{
		return GetSaltLength(__GetHandle());
	}

	/**
	 * Only the handle is passed, and the caller keeps the Java wrapper.
	 */
	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) throws PDFNetException{
		SetDigestAlgorithm(__GetHandle(), digestAlgorithm.__GetHandle());
	}

	public int getTrailerField() throws PDFNetException{
		return GetTrailerField(__GetHandle());
	}

	public void setMaskGenAlgorithm(AlgorithmIdentifier maskGenAlgorithm) throws PDFNetException{
		SetMaskGenAlgorithm(__GetHandle(), maskGenAlgorithm.__GetHandle());
	}

}
