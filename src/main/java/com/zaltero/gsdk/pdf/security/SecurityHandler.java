package com.zaltero.gsdk.pdf.security;

/**
 * SecurityHandler - a custom security handler registered under a filter name
 * (PDFDocument.registerSecurityHandler) to decrypt documents of that filter.
 */
public abstract class SecurityHandler {
}
