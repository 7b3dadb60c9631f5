/*
 * Holds encryption settings for a PDF document and maps numeric type codes 1 to 5 to subclasses
 * through create. checkEncryptionParams casts the instance to the subclass its type code names and
 * returns 0 when valid, -9 when required settings are missing and -16 when a cipher is rejected.
 * The getters ignore the stored fields and query native code through the document handle, treating
 * code -14 as an absent entry.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class EncryptionParams {
	/**
	 * checkCipher accepts RC4 with keyLen 5 to 16, AES with keyLen 16 or 32, and CIPHER_NONE only
	 * when the caller allows it.
	 */
	public static final int CIPHER_NONE = 0;
	public static final int CIPHER_RC4 = 1;
	public static final int CIPHER_AES = 2;

	/**
	 * When this is null or its handle is 0, the getters skip the native call and return null.
	 */
	protected PDFDocument document = null;

	protected int type = 0;
	protected String filter = null;
	protected String subFilter = null;

	protected int cipher = CIPHER_NONE;
	/**
	 * Starts at -1, which checkCipher rejects for both RC4 and AES until a cipher is set.
	 */
	protected int keyLen = -1;
	protected boolean encryptMetadata = false;

	/**
	 * Returns null for a null document, a zero handle, type 0 or an unlisted code such as 6.
	 */
	protected static EncryptionParams create(PDFDocument document, int type) {
		EncryptionParams encryptionParams = null;
		if (document != null && 0 != document.getHandle() && 0 != type) {
			switch (type) {
			case 1:
				encryptionParams = new PasswordEncryptionParams(document);
				break;
			case 2:
				encryptionParams = new CertificateEncryptionParams(document);
				break;
			case 3:
				encryptionParams = new ZalteroDRMEncryptionParams(document);
				break;
			case 5:
				encryptionParams = new RMSEncryptionParams(document);
				break;
			case 4:
				encryptionParams = new CustomEncryptionParams(document);
				break;
			}
		}
		return encryptionParams;
	}

	/**
	 * For example, (CIPHER_AES, 24) gives false, (CIPHER_RC4, 5) gives true, and any cipher value
	 * other than 0, 1 or 2 gives false.
	 */
	protected boolean checkCipher(int cipher, int keyLen, boolean noCipherIsAcceptable) {
		boolean correct = false;
		if (CIPHER_RC4 == cipher) {
			if (keyLen >= 5 && keyLen <= 16)
				correct = true;
		} else if (CIPHER_AES == cipher) {
			if (keyLen == 16 || keyLen == 32)
				correct = true;
		} else if (CIPHER_NONE == cipher) {
			correct = noCipherIsAcceptable;
		}
		return correct;
	}

	/**
	 * Each cast relies on the subclass constructor having set the matching type code; an unknown
	 * type gives -9.
	 */
	protected int checkEncryptionParams() {
		int errCode = -9;
		if(this != null) {
			switch (this.getType()) {
			case 1:
				PasswordEncryptionParams pwdParams = (PasswordEncryptionParams)this;
				if (!checkCipher(pwdParams.cipher, pwdParams.keyLen, false))
					errCode = -16;
				else
					errCode = 0;
				break ;
				
			case 2:
				CertificateEncryptionParams cerParams = (CertificateEncryptionParams)this;
				if(cerParams.certFilePath != null && !cerParams.certFilePath.trim().isEmpty()) {
					errCode = 0;
				}
				else {
					errCode = -9;
				}
				break;
				
			case 3:
				ZalteroDRMEncryptionParams drmParams = (ZalteroDRMEncryptionParams)this;
				// Presence is checked first, then the cipher check below can override it, so a bad
				// cipher yields -16 even when subFilter is missing.
				if(drmParams.subFilter == null || drmParams.subFilter.trim().isEmpty() || drmParams.cryptionParams == null) {
					errCode = -9;
				}
				else {
					errCode = 0;	
				}
				if (drmParams.cryptionParams != null && !checkCipher(drmParams.cryptionParams.cipher, drmParams.cryptionParams.keyLen, false))
					errCode = -16;
				break;
				
			case 4:
				CustomEncryptionParams customParams = (CustomEncryptionParams)this;
				if(customParams.filter == null || customParams.filter.trim().isEmpty()) {
					errCode = -9;
				}
				else {
					errCode = 0;
				}
				break;
				
			case 5:
				RMSEncryptionParams rmsParams = (RMSEncryptionParams)this;
				if (rmsParams.publishLicense == null) {
					errCode = -9;
				} else {
					// The list is accepted when null or of even length at least 2, so length 4
					// passes while 0 or 3 give -9.
					if (rmsParams.serverEulList == null || (rmsParams.serverEulList.length >= 2 && 0 == rmsParams.serverEulList.length % 2))
						errCode = 0;
					else
						errCode = -9;
				}
				break;
				
			default:
				errCode = -9;
				break;
			}
		}

		return errCode;
	}

	public int getType() {
		return type;
	}

	/**
	 * The value comes from the document through native code on each call.
	 */
	public String getFilter() throws PDFException {
		String value = null;
		if (document != null && 0 != document.getHandle()) {
			Integer errCode = new Integer(0);
			
			value = Na_getEncryptionFilter(document.getHandle(), errCode);
			
			// -14 means the entry is absent, which is not an error here
			if (errCode != 0 && errCode != -14)
				throw new PDFException(errCode);
		}

		return value;
	}

	public String getSubFilter() throws PDFException {
		String value = null;
		if (document != null && 0 != document.getHandle()) {
			Integer errCode = new Integer(0);
			
			value = Na_getEncryptionSubFilter(document.getHandle(), errCode);
			
			if (errCode != 0 && errCode != -14)
				throw new PDFException(errCode);
		}
		return value;
	}

	public String getParam(String key) throws PDFException {
		String value = null;
		if (document != null && 0 != document.getHandle()) {
			// A blank key throws -9 only when a document is attached; without one the method
			// returns null.
			if (key == null || key.trim().length() < 1)
				throw new PDFException(-9);

			Integer errCode = new Integer(0);
			
			value = Na_getEncryptionParam(document.getHandle(), key, errCode);
			
			if (errCode != 0 && errCode != -14)
				throw new PDFException(errCode);
		}
		return value;
	}

	/**
	 * Only stores the flag.
	 */
	public void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}

	protected native String Na_getEncryptionFilter(long handle, Integer errCode);

	protected native String Na_getEncryptionSubFilter(long handle,Integer errCode);

	protected native String Na_getEncryptionParam(long handle, String key, Integer errCode);
}
