package com.zaltero.gsdk;

/**
 * PDFLibrary - the single entry of the PDF SDK: initialised once with its memory size, then
 * unlocked with the licence serial number and key.
 */
public class PDFLibrary {
	private static PDFLibrary sInstance;

	private boolean mInitialized = false;
	private boolean mUnlocked = false;

	private PDFLibrary() {
	}

	/**
	 * Get the shared library object.
	 *
	 * @return The PDFLibrary instance.
	 */
	public static synchronized PDFLibrary getInstance() {
		if (sInstance == null) {
			sInstance = new PDFLibrary();
		}
		return sInstance;
	}

	/**
	 * Initialise the library.
	 *
	 * @param memorySize [in] The memory size in bytes the SDK may use; must be positive.
	 * @param scalable   [in] Whether the memory may grow beyond that size.
	 * @throws PDFException -9 if memorySize is not positive.
	 */
	public void initialize(int memorySize, boolean scalable) throws PDFException {
		if (memorySize <= 0) {
			throw new PDFException(-9);
		}
		mInitialized = true;
	}

	/**
	 * Unlock the library with a licence.
	 *
	 * @param sn  [in] The licence serial number.
	 * @param key [in] The licence key.
	 * @throws PDFException 9999 before initialize(), -9 for an empty serial number or key.
	 */
	public void unlock(String sn, String key) throws PDFException {
		if (!mInitialized) {
			throw new PDFException(9999);
		}
		if (sn == null || sn.length() == 0 || key == null || key.length() == 0) {
			throw new PDFException(-9);
		}
		mUnlocked = true;
	}
}
