package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * Settings for type 4 (a custom security handler). checkEncryptionParams requires a filter name.
 */
public class CustomEncryptionParams extends EncryptionParams {

	protected CustomEncryptionParams(PDFDocument document) {
		super();
		this.document = document;
		this.type = 4;
	}
}
