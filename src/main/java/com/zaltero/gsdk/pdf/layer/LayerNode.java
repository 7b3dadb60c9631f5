/*
 * Wraps a native layer-tree node handle and reads its name, layer and children through native
 * calls that fill boxed out-parameters. A handle of 0 marks an unset or cleared node, and every
 * public method except getHandle throws 9999 for it. Children are built here with isRoot false,
 * and clear must come last because it zeroes the handle.
 */
package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LayerNode {
	private long       handle = 0;

	/**
	 * Passed to the native clear so a root node can be treated differently from child nodes.
	 */
	private boolean    isRoot = false;

	private LayerNode(long handle, boolean isRoot) {
		this.handle = handle;
		this.isRoot = isRoot;
	}

	public long getHandle() {
		return handle;
	}

	public String getName() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		return Na_getName(handle);
	}

	public Layer getLayer() throws PDFException {
		if (handle == 0)
			throw new PDFException(9999);

		Layer layer = null;
		// Out-parameter filled by the native call; if it is still 0 afterwards, the node has no
		// layer and null is returned.
		Long layerHandle = new Long(0);
		Na_getLayer(handle, layerHandle);

		if (layerHandle == 0)
			return null;

		// Layer has a private constructor taking the native handle.
		Class[] paramTypes = new Class[1];
		paramTypes[0] = long.class;
		// Reflection failures are only printed, which leaves layer null, so callers see the same
		// result as for a node without a layer.
		try {
			Constructor<Layer> constructor = Layer.class
					.getDeclaredConstructor(paramTypes);
			constructor.setAccessible(true);

			try {
				Object[] value = new Object[1];
				value[0] = layerHandle;
				layer = constructor.newInstance(value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			constructor.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return layer;
	}

	public int countChildren() throws PDFException{
		if (handle == 0)
			throw new PDFException(9999);

		Integer count = new Integer(0);
		Na_countChildren(handle, count);
		return count.intValue();
	}

	public LayerNode getChildren(int index) throws PDFException{
		if (handle == 0)
			throw new PDFException(9999);

		// A negative index gives -9. A native result of -14 means there is no child at that index
		// and yields null.
		if (index < 0)
			throw new PDFException(-9);

		Long layerNodeHandle = new Long(0);
		int result = Na_getChildren(handle, index, layerNodeHandle);
		if (-14 == result)
			return null;

		if (result != 0 && -14 != result)
			throw new PDFException(result);

		LayerNode layerNodo = new LayerNode(layerNodeHandle, false);

		return layerNodo;
	}

	public void clear() throws PDFException{
		if (handle == 0)
			throw new PDFException(9999);

		// The handle is zeroed only on success, so the node stays usable after a failed clear.
		int result = Na_clear(handle, isRoot);
		if (result != 0)
			throw new PDFException(result);
		handle = 0;
	}

	private native void Na_countChildren(long handle, Integer count);

	private native String Na_getName(long handle);

	private native void Na_getLayer(long handle, Long layerHandle);

	private native int Na_getChildren(long handle, int index, Long layerNodeHandle);

	private native int Na_clear(long handle, boolean isRoot);
}
