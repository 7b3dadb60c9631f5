package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;

/**
 * Free text annotation wrapper. Every public method first rejects a zero handle with 9999. Getters
 * treat native code -14 as "value absent" rather than as an error, while setters treat any
 * non-zero code as a failure.
 */
public class FreeText extends Markup {
    protected FreeText(long annotHandle) {
        super(annotHandle);
    }

    /**
     *Get the background color of the free text annotation rectangle.
     *
     * @return the color of background
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public long getFillColor() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // Created with new rather than Long.valueOf, so the holder handed to the native call is
        // not a shared cached box. The value returned is whatever the native call left in it.
        Long color = new Long(0);
        int error_code = Na_getColor(mAnnotHandle, true, color);
        // -14 is not an error here, but nothing maps it to a sentinel, so an absent color reads as
        // the holder's initial 0.
        if (error_code != 0 && error_code != -14)
            throw new PDFException(error_code);
        return color;
    }

    /**
     *Get the text alignment of the free text annotation.
     *
     * @return the text alignment of the free text annotation, or -1 if it is absent.
     * <code>0</code>     left  align,<br/>
     * <code>1</code>     center align,<br/>
     * <code>2</code>     right align,
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public int getAlignment() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        Integer in_align = new Integer(0);
        int error_code = Na_getAlignment(mAnnotHandle, in_align);
        if (error_code != 0 && error_code != -14)
            throw new PDFException(error_code);
        // -1 cannot be mistaken for a real alignment, because setAlignment only accepts 0 to 2.
        if (error_code == -14)
            return -1;
        return in_align;
    }


    /**
     *Get the points of the callout line of the free text annotation.
     *
     * @return the points of the callout line
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public PointF[] getCalloutLinePoints() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // The error code comes back through this holder because the native call's return value is
        // the points array.
        Integer error_code = new Integer(0);
        PointF[] pts = Na_getCalloutLinePoints(mAnnotHandle, error_code);
        // On -14 the array is returned exactly as the native call produced it, with no mapping to
        // null.
        if (error_code == 0 || error_code == -14) {
            return pts;
        } else {
            throw new PDFException(error_code);
        }
    }

    /**
     *Get the margin of free text annotation rectangle.
     *
     * @return the margin of free text annotation rectangle, or null if it is absent.
     * <code>margin[0]</code> left,<br/>
     * <code>margin[1]</code> top, <br/>
     * <code>margin[2]</code> right,<br/>
     * <code>margin[3]</code> bottom,
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public float[] getInnerRectMargin() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);

        // The native call fills this in left, top, right, bottom order, which is the same order
        // setInnerRectMargin expects.
        float[] margin = new float[4];
        int error_code = Na_getInnerRectMargin(mAnnotHandle, margin);

        if (error_code != 0 && error_code != -14)
            throw new PDFException(error_code);
        if (error_code == -14)
            return null;
        return margin;
    }

    /**
     *Get the ending styles of start point and end point.
     *
     * @return the ending styles, or null if they are absent
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public String[] getLineEndingStyles() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        Integer error_code = new Integer(0);
        String[] res = Na_getLineEndingStyles(mAnnotHandle, error_code);
        if (error_code != 0 && error_code != -14)
            throw new PDFException(error_code);
        if (error_code == -14)
            return null;
        return res;
    }

    /**
     *Set the ending styles of start point and end point.
     *
     * @param start the starting style
     * @param end   the ending style
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setLineEndingStyle(String start, String end) throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // Whitespace-only styles count as empty and give -9, but the strings are passed on
        // untrimmed.
        if (start == null || start.trim().length() == 0 || end == null || end.trim().length() == 0)
            throw new PDFException(-9);
        int error_code = Na_setLineEndingStyles(mAnnotHandle, start, end);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    /**
     *Get the default appearance of free text annotation.
     *
     * @return the default appearance, or null if it is absent
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public DefaultAppearance getDefaultAppearance() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // The native call fills this in place. It is discarded and replaced by null when the
        // appearance is absent.
        DefaultAppearance da = new DefaultAppearance();
        int error_code = Na_getDefaultAppearance(mAnnotHandle, da);
        if (error_code != 0 && error_code != -14)
            throw new PDFException(error_code);
        if (error_code == -14)
            return null;
        return da;
    }

    /**
     *Set the default appearance of free text annotation.
     *
     * @param da the default appearance
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setDefaultAppearance(DefaultAppearance da) throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        if (da == null)
            throw new PDFException(-9);
        int error_code = Na_setDefaultAppearance(mAnnotHandle, da);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    /**
     *Set the background color of the free text annotation rectangle.
     *
     * @param color the color of background
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setFillColor(long color) throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // Negative colors give -9, and 0 or any positive long passes through.
        if (color < 0)
            throw new PDFException(-9);
        int error_code = Na_setColor(mAnnotHandle, true, color);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    /**
     *Set the text alignment of the free text annotation.
     *
     * @param align - text alignment.  0  left align,1 center align,2 right align,
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setAlignment(int align) throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // Only 0 (left), 1 (center) and 2 (right) are accepted, so getAlignment's -1 for "absent"
        // cannot be written back.
        if (align < 0 || align > 2)
            throw new PDFException(-9);
        int error_code = Na_setAlignment(mAnnotHandle, align);
        if (error_code != 0)
            throw new PDFException(error_code);
    }


    /**
     *Set the points array of FreeTextCallout annotation, 3 points in the line.
     *
     * @param start the start  of the line
     * @param mid   the mid  points of the line
     * @param end   the end  points of the line
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setCalloutLinePoints(PointF start, PointF mid, PointF end) throws PDFException {
        // Null points are checked before the handle, so a null argument gives -9 even on a
        // released annotation.
        if (start == null || mid == null || end == null)
            throw new PDFException(-9);
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        int error_code = Na_setCalloutLinePoints(mAnnotHandle, start, mid, end);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    /**
     *Set the extra margin of free text annotation rectangle.
     *
     * @param margin the extra margin of free text annotation rectangle.
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setInnerRectMargin(float[] margin) throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);
        // Exactly four values are required, in left, top, right, bottom order. Each must be
        // non-negative, and zero is allowed.
        if (margin == null || margin.length != 4)
            throw new PDFException(-9);
        for (int i = 0; i < margin.length; ++i) {
            if (margin[i] < 0)
                throw new PDFException(-9);
        }
        int error_code = Na_setInnerRectMargin(mAnnotHandle, margin);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    /**
     *Reset the annotation's appearance stream.
     *
     * @throws PDFException - if the annotation has been released, or the reset fails.
     */
    public void resetAppearance() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);

        int error_code = Na_resetAppearance(mAnnotHandle);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    protected native PointF[] Na_getCalloutLinePoints(long annotHandle, Integer err);

    protected native int Na_getAlignment(long annotHandle, Integer in_align);

    protected native int Na_getDefaultAppearance(long annotHandle, DefaultAppearance da);

    protected native int Na_setCalloutLinePoints(long annotHandle, PointF pt1, PointF pt2, PointF pt3);

    protected native int Na_setDefaultAppearance(long annotHandle, DefaultAppearance da);

    protected native int Na_setAlignment(long annotHandle, int in_align);

}
