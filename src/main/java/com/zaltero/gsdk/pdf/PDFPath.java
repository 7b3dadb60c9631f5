/*
 * Builds and edits a vector path held in native memory. create allocates the handle, the drawing
 * methods append segments and shapes, and the point methods read, overwrite or delete single
 * points by index. Each instance method rejects a zero handle with 9999, checks its arguments with
 * -9, then maps the native status to a result or a PDFException. Status -14 becomes false or null
 * for lookups that can miss and for closeFigure. release zeroes the handle, after which every
 * instance method except getHandle throws.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;

public class PDFPath {
	/**
	 * Native path handle; 0 means none or already released.
	 */
	protected long handle = 0;
    
    protected PDFPath(long h) {
    	handle = h;
    }
    
    public long getHandle() {
    	return handle;
    }
    
	/**
	 * One point plus its segment type. setPoint accepts a type only in the range
	 * TYPE_CLOSEFIGURE..TYPE_MOVETO (1..6).
	 */
	public static class PDFPoint {
		public final static int TYPE_CLOSEFIGURE = 1;
		public final static int TYPE_LINETO = 2;
		public final static int TYPE_BEZIERTO = 4;
		public final static int TYPE_MOVETO = 6;
		
		private PointF value = new PointF();
		/**
		 * -1 marks an unset type, which setPoint rejects with -9.
		 */
		private int type = -1;

		public PointF getValue() {
			return value;
		}

		public int getType() {
			return type;
		}

		/**
		 * Stores the reference as given, so later changes to that PointF show through getValue. A
		 * null value makes setPoint throw -9.
		 */
		public void setValue(PointF value) {
			this.value = value;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

    // Error codes: 9999 = no native handle, -9 = bad parameter, -14 = not found, 0 = success
    protected static native int Na_create(Long handle);
    /**
     * The new handle is read back from h, and a PDFPath is built only when the status is 0.
     */
    public static PDFPath create() throws PDFException {
    	Long h = new Long(0);
    	int errorCode = Na_create(h);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    	
    	return new PDFPath(h);
    }

    protected native int Na_clear(long handle);
    public void clear() throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);

    	int errorCode = Na_clear(handle);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }

    protected native int Na_release(long handle);
    public void release() throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);

    	int errorCode = Na_release(handle);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);

    	// Zeroed only after a successful native release.
    	handle = 0;
    }

    protected native int Na_countPoints(long handle, Integer count);
    public int countPoints() throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);

    	Integer count = new Integer(0);
    	int errorCode = Na_countPoints(handle, count);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    	
    	// The count is read back from the Integer passed to the native call.
    	return count.intValue();
    }
    
    protected native int Na_addPointsCount(long handle, int n_points);
    public void addPointsCount(int n_points) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	// Zero passes this check; only a negative count throws -9.
    	if(n_points < 0)
    		throw new PDFException(-9);

    	int errorCode = Na_addPointsCount(handle, n_points);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }

    protected native int Na_getPoint(long handle, int index, PDFPoint point);
    public PDFPoint getPoint(int index) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	
    	PDFPoint point = null;
    	// A negative index returns null without a native call.
    	if(index < 0)
    		return null;
    	
    	PDFPoint tmp = new PDFPoint();
    	int errorCode = Na_getPoint(handle, index, tmp);
	    if(errorCode != 0 && errorCode != -14)
	    	throw new PDFException(errorCode);
	    
	    // The temporary point is handed out only on status 0; on -14 the method returns null.
	    if(errorCode != -14){
	    	point = tmp;
	    }
	    
	    return point;
    }

    protected native int Na_setPoint(long handle, int index, PDFPoint point);
    public boolean setPoint(int index, PDFPoint point) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	// Arguments are checked before the index, so a null point with index -1 throws -9 instead
    	// of returning false.
    	if(point == null || point.value == null || point.type < PDFPoint.TYPE_CLOSEFIGURE || point.type > PDFPoint.TYPE_MOVETO)
    		throw new PDFException(-9);

    	if(index < 0)
    		return false;
    	
    	int errorCode = Na_setPoint(handle, index, point);
    	if(errorCode != 0 && errorCode != -14)
    		throw new PDFException(errorCode);
    	else
    		return (errorCode != -14);
    	
    }

    protected native int Na_removePoint(long handle, int index);
    public boolean removePoint(int index) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	// A negative index returns false without a native call, and -14 also gives false.
    	if(index < 0)
    		return false;

    	int errorCode = Na_removePoint(handle, index);
    	if(errorCode != 0 && errorCode != -14)
    		throw new PDFException(errorCode);
    	else
    		return errorCode != -14;
    }

    protected native int Na_moveTo(long handle, PointF point);
    /**
     * Any non-zero status throws, including -14.
     */
    public void moveTo(PointF point) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	if(point == null)
    		throw new PDFException(-9);

    	int errorCode = Na_moveTo(handle, point);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }

    protected native int Na_lineTo(long handle, PointF point);
    public void lineTo(PointF point) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	if(point == null)
    		throw new PDFException(-9);

    	int errorCode = Na_lineTo(handle, point);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }

    protected native int Na_cubicBezierTo(long handle, PointF point1, PointF point2, PointF point3);
    public void cubicBezierTo(PointF point1, PointF point2, PointF point3) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	// All three points are required; any null throws -9 before the native call.
    	if(point1 == null || point2 == null || point3 == null)
    		throw new PDFException(-9);

    	int errorCode = Na_cubicBezierTo(handle, point1, point2, point3);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }

    protected native int Na_appendRect(long handle, RectF rect);
    /**
     * The rectangle is passed straight to native code after the null check; appendEllipse below
     * follows the same pattern.
     */
    public void appendRect(RectF rect) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	if(rect == null)
    		throw new PDFException(-9);

    	int errorCode = Na_appendRect(handle, rect);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);    	
    }

    protected native int Na_appendEllipse(long handle, RectF rect);
    public void appendEllipse(RectF rect) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	if(rect == null)
    		throw new PDFException(-9);

    	int errorCode = Na_appendEllipse(handle, rect);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }

    protected native int Na_closeFigure(long handle);
    /**
     * Returns false on -14 instead of throwing; other non-zero codes throw.
     */
    public boolean closeFigure() throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);

    	int errorCode = Na_closeFigure(handle);
    	if(errorCode != 0 && errorCode != -14)
    		throw new PDFException(errorCode);
    	else
    		return errorCode != -14;
    }

    protected native int Na_transform(long handle, Matrix matrix);
    public void transform(Matrix matrix) throws PDFException {
    	if(handle == 0)
    		throw new PDFException(9999);
    	// A null matrix throws -9; otherwise it is passed to native code unchanged.
    	if(matrix == null)
    		throw new PDFException(-9);

    	int errorCode = Na_transform(handle, matrix);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    }
}
