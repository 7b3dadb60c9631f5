package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

/**
 * DefaultAppearance - the default appearance of form fields and free-text annotations. The flags
 * tell which members are set: 1 the font and font size, 2 the text colour, 4 the text matrix.
 * The native layer reads and fills the fields of an instance passed to it.
 */
public class DefaultAppearance {
	public int flags = 0;
	public Font font = null;
	public float fontSize = 0;
	public int textColor = 0xFF000000;
	public Matrix textMatrix = null;

	public DefaultAppearance() {
	}
}
