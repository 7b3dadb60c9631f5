package com.zaltero.gsdk.pdf.security;

/**
 * CertificateHandler - set by the application to give the SDK the certificate key data needed to
 * open certificate-encrypted documents (PDFDocument.setCertificateHandler).
 */
public abstract class CertificateHandler {
}
