package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Settings for type 5 (rights management services). checkEncryptionParams requires a publish
 * licence, and the server EUL list, when set, holds pairs.
 */
public class RMSEncryptionParams extends EncryptionParams {
	protected String publishLicense = null;
	protected String[] serverEulList = null;

	protected RMSEncryptionParams(PDFDocument document) {
		super();
		this.document = document;
		this.type = 5;
		this.filter = "MicrosoftIRMServices";
	}
}
