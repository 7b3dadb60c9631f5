/*
 * Wraps a native text-selection handle and reads its geometry and text. The selection is split
 * into pieces, each with a rectangle, a character range and a rotation, and there is also an
 * overall bounding box and the selected characters. It can also list the layers the selection
 * touches under a layer node, and derive another selection limited to what a LayerContext shows.
 * Each public method throws PDFException(9999) once the handle is zero, which release() sets.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.Layer;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PDFTextSelection {
	private long mSelectionHandle = 0;

	protected PDFTextSelection() {
		mSelectionHandle = 0;
	}

	protected PDFTextSelection(long handle) {
		mSelectionHandle = handle;
	}

	protected native int Na_countPieces(long handle, Integer cnt_ref);

	protected native int Na_getPieceRect(long handle, int piece_index,
			RectF piece_rect);

	protected native int Na_release(long handle);

	protected native int Na_getBBox(long handle, RectF bbox);

	protected native String Na_getChars(long handle, Integer ret_ref);

	protected native int Na_getPieceCharRange(long handle, int piece_index,
			Integer piece_char_start_index_ref,
			Integer piece_char_cnt_ref);

	protected native int Na_getPieceRotation(long handle, int piece_index,
			Integer ret);

	protected native long[] Na_getLayerArray(long handle, long page_node_handle,
			Integer errorCode_ref);

	protected native int Na_getVisibleSelection(long handle, long layerContext,
			Long select_ref);

	public int countPieces() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		Integer cnt_ref = new Integer(0);

		int iErr = Na_countPieces(mSelectionHandle, cnt_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return cnt_ref;
	}

	public RectF getPieceRect(int piece_index) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		if (piece_index < 0) {
			return null;
		}
		RectF piece_rect = new RectF();

		int iErr = Na_getPieceRect(mSelectionHandle, piece_index, piece_rect);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}

		// On -14 the result is null rather than the empty rectangle.
		return iErr == -14 ? null : piece_rect;
	}

	public void release() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}

		int iErr = Na_release(mSelectionHandle);

		if (iErr != 0) {
			throw new PDFException(iErr);
		}
		mSelectionHandle = 0;
	}

	public RectF getBBox() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		RectF bbox = new RectF();

		int iErr = Na_getBBox(mSelectionHandle, bbox);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		return bbox;
	}

	public String getChars() throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		Integer ret_ref = new Integer(0);

		String text_reader = Na_getChars(mSelectionHandle, ret_ref);
		// The native call returns the text and puts its error code in ret_ref; any nonzero code
		// throws, -14 included.
		if (ret_ref != 0) {
			throw new PDFException(ret_ref);
		}

		return text_reader;
	}

	/**
	 * Returns the piece's character count; the start index comes back only through
	 * piece_start_index_ref, and when the caller passes null a local Integer receives it and is
	 * discarded.
	 */
	public int getPieceCharRange(int piece_index,
			Integer piece_start_index_ref) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		if (piece_index < 0) {
			return -1;
		}
		Integer piece_cnt_ref = new Integer(-1);
		Integer piece_start_ref = new Integer(-1);

		int iErr = Na_getPieceCharRange(mSelectionHandle, piece_index,
				piece_start_index_ref != null ? piece_start_index_ref : piece_start_ref,
				piece_cnt_ref);
		// On -14 the count returned is whatever piece_cnt_ref holds, which is -1 if the native
		// side left it unchanged.
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}
		return piece_cnt_ref;
	}

	public int getPieceRotation(int piece_index) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		if (piece_index < 0) {
			return -1;
		}
		int ret = -1;

		Integer retRef = new Integer(-1);
		int iErr = Na_getPieceRotation(mSelectionHandle, piece_index, retRef);
		if (iErr != 0
				&& iErr != -14) {
			throw new PDFException(iErr);
		}

		// The same -14 handling as getPieceCharRange applies: the unboxed out value is returned,
		// and it starts at -1.
		ret = retRef;

		return ret;
	}

	public Layer[] getLayerArray(LayerNode layerNode)
			throws PDFException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException
	{
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		if (layerNode == null || layerNode.getHandle() == 0) {
			throw new PDFException(-9);
		}

		Integer errorCode_ref = new Integer(-1);
		// The handles come back as a long array with the error in errorCode_ref; an empty array
		// gives an empty Layer array.
		long[] arrHandle = Na_getLayerArray(mSelectionHandle, layerNode.getHandle(), errorCode_ref);
		if (errorCode_ref != 0) {
			throw new PDFException(errorCode_ref);
		}
		int cnt = arrHandle.length;
		Layer[] arr = new Layer[cnt];
		for (int i = 0; i < cnt; i++) {
			arr[i] = create(arrHandle[i]);

		}
		return arr;
	}

	/**
	 * Layer's long constructor is reached through reflection and made accessible only for this
	 * call, then reset; reflection failures propagate to the caller of getLayerArray.
	 */
	private Layer create(long handle) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Constructor<Layer> method = Layer.class.getDeclaredConstructor(long.class);
		method.setAccessible(true);
		Layer layer = method.newInstance(handle);
		method.setAccessible(false);
		return layer;
	}

	public PDFTextSelection getVisibleSelection(LayerContext parseContext) throws PDFException {
		if (mSelectionHandle == 0) {
			throw new PDFException(9999);
		}
		if (parseContext == null || parseContext.getHandle() == 0) {
			throw new PDFException(-9);
		}
		Long handle_ref = new Long(0);
		int iErr = Na_getVisibleSelection(mSelectionHandle, parseContext.getHandle(), handle_ref);
		if (iErr != 0) {
			throw new PDFException(iErr);
		}

		// The result is a separate PDFTextSelection with its own handle and its own release().
		PDFTextSelection textSelection = new PDFTextSelection(handle_ref);

		return textSelection;
	}
}
