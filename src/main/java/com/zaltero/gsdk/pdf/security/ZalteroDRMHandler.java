package com.zaltero.gsdk.pdf.security;

/**
 * ZalteroDRMHandler - set by the application (PDFDocument.setZalteroDRMHandler) to give the SDK
 * the cipher settings of DRM-encrypted documents.
 */
public abstract class ZalteroDRMHandler {

	/**
	 * The cipher of a DRM-encrypted document and its key length.
	 */
	public static class CryptionParams {
		public int cipher = EncryptionParams.CIPHER_NONE;
		public int keyLen = -1;
	}
}
