/*
 * Settings for type 3, whose setters reject null or blank input with -9 before storing it.
 * verifyDRMParams and getDRMParam read their results from the attached document through native
 * code instead of from the stored fields.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

import java.util.HashMap;

/**
 * Settings for type 3. The filter is fixed to "ZalteroDRM", and checkEncryptionParams needs
 * subFilter and cryptionParams set.
 */
public class ZalteroDRMEncryptionParams extends EncryptionParams {
	/**
	 * checkEncryptionParams requires this to be set and runs its cipher and keyLen through
	 * checkCipher with no cipher disallowed.
	 */
	protected ZalteroDRMHandler.CryptionParams cryptionParams = null;
	protected HashMap<String, String> drmParamMap = null;

	protected ZalteroDRMEncryptionParams(PDFDocument document) {
		super();
		this.document = document;
		this.type = 3;
		this.filter = "ZalteroDRM";
	}

	public ZalteroDRMEncryptionParams() {
		this((PDFDocument)null);
	}

	/**
	 * Returns false without an attached document; otherwise any nonzero native error code is
	 * thrown and the reported boolean is returned.
	 */
	public boolean verifyDRMParams() throws PDFException {
		boolean result = false;

		if (document != null && 0 != document.getHandle()) {
			Boolean retBool = new Boolean(false);
			int errCode = Na_verifyZalteroDRMEncryptionParams(document.getHandle(), retBool);
			if (errCode != 0)
				throw new PDFException(errCode);

			result = retBool;
		}
		return result;
	}

	/**
	 * Unlike getParam in the base class, every nonzero code, -14 included, is thrown here.
	 */
	public String getDRMParam(String key) throws PDFException {
		String value = null;
		if (document != null && 0 != document.getHandle()) {
			if (key == null || key.trim().length() == 0) {
				throw new PDFException(-9);
			}
			Integer errCode = new Integer(0);
			
			value = Na_getZalteroDRMEncryptionParamValue(document.getHandle(), key, errCode);
			
			if (errCode != 0) {
				throw new PDFException(errCode);
			}
		}
		return value;
	}

	public void setDRMParam(String key, String value) throws PDFException {
		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
	}

	/**
	 * Rejecting null here means a value stored through this setter is never null.
	 */
	public void setCryptionParams(ZalteroDRMHandler.CryptionParams cryptionParams) throws PDFException {
		if (cryptionParams == null)
			throw new PDFException(-9);

		this.cryptionParams = cryptionParams;
	}

	/**
	 * The value is stored untrimmed, so a subFilter of " x " is kept with its spaces.
	 */
	public void setSubFilter(String subFilter) throws PDFException {
		if (subFilter == null || subFilter.trim().length() == 0) {
			throw new PDFException(-9);
		}

		this.subFilter = subFilter;
	}

	private native int Na_verifyZalteroDRMEncryptionParams(long handle, Boolean result);

	private native String Na_getZalteroDRMEncryptionParamValue(long handle, String key, Integer errCode);
}
