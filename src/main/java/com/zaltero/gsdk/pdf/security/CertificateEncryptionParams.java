package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Settings for type 2 (certificate encryption). checkEncryptionParams requires a certificate file.
 */
public class CertificateEncryptionParams extends EncryptionParams {
	protected String certFilePath = null;

	protected CertificateEncryptionParams(PDFDocument document) {
		super();
		this.document = document;
		this.type = 2;
		this.filter = "Adobe.PubSec";
	}
}
