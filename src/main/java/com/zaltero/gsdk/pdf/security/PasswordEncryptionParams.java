/*
 * Password settings of type 1 with the "Standard" filter. The setters copy passwords and validate
 * ciphers when called, so bad input fails early, and checkPassword asks native code how a given
 * password matches the attached document.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class PasswordEncryptionParams extends EncryptionParams {
	protected long userPermissions = 0;
	protected byte[] userPassword = null;
	protected byte[] ownerPassword = null;

	protected PasswordEncryptionParams(PDFDocument document) {
		super();
		this.document = document;
		this.type = 1;
		this.filter = "Standard";
	}

	public PasswordEncryptionParams() {
		this((PDFDocument)null);
	}

	/**
	 * Returns -1 without an attached document, throws -9 for a null or empty password, and
	 * otherwise returns the type the native call reports.
	 */
	public int checkPassword(byte[] password) throws PDFException {
		int pwdType = -1;
		if (document != null && 0 != document.getHandle()) {
			if (password == null || password.length == 0)
				throw new PDFException(-9);

			Integer result = new Integer(0);

			// the native call returns an error code and reports the password type through result
			int errCode = Na_checkPassword(document.getHandle(), password, result);
			
			if (errCode != 0)
				throw new PDFException(errCode);

			pwdType = result;
		}
		return pwdType;
	}

	public void setUserPermissions(long permissions) {
		userPermissions = permissions;
	}

	public void setUserPassword(byte[] password) {
		// A null or empty password is ignored and the earlier value stays; the copy keeps later
		// changes to the caller's array from reaching the stored password.
		if (password != null && password.length > 0) {
			userPassword = new byte[password.length];
			System.arraycopy(password, 0, userPassword, 0, password.length);
		}
	}

	public void setOwnerPassword(byte[] password) {
		if (password != null && password.length > 0) {
			ownerPassword = new byte[password.length];
			System.arraycopy(password, 0, ownerPassword, 0, password.length);
		}
	}

	/**
	 * Validation runs before assignment, so a rejected pair such as AES with 24 throws -16 and
	 * keeps the previous cipher and keyLen; CIPHER_NONE is always rejected here.
	 */
	public void setCipher(int cipher, int keyLen) throws PDFException {
		if (!checkCipher(cipher, keyLen, false))
			throw new PDFException(-16);

		this.cipher = cipher;
		this.keyLen = keyLen;
	}

	private native int Na_checkPassword(long handle, byte[] password, Integer result);
}
