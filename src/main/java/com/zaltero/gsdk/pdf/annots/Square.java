package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * It is used to get the special properties that only exists in Square annotation.For other properties, please see {@link Markup}
 */
public class Square extends Markup
{
    protected Square(long Handle)
    {
        super(Handle);
    }

    /**
     * Get the fill color of the annotation.
     * 
     * @return Returns a value indicating the fill color's pattern.
     * @throws PDFException if object has been released or other error occurs.
     */
    public long getFillColor() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }
        Long color = new Long(0);
        // The true argument selects the fill color. On -14 the box keeps its initial 0, so a
        // missing fill color returns 0.
        int Err = Na_getColor(mAnnotHandle, true, color);
        if (Err != 0 && Err != -14)
        {
            throw new PDFException(Err);
        }
        return color.longValue();
    }

    /**
     * Get the margin of the annotation.The margin is the distance between the inner rectangle and the bounding
     * rectangle of the annotation. The bounding rectangle is like a bounding box, whereas the inner rectangle is the
     * drawn rectangle.
     * 
     * @return Returns an array of float representing the offset to bounding box of {left, top, right, bottom}. If the
     *         property is not found, null will be returned.
     * @throws PDFException if object has been released or other error occurs.
     */
    public float[] getInnerRectMargin() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // The native call fills this four-element array in place, in left, top, right, bottom
        // order.
        float[] margin = new float[4];

        int Err = Na_getInnerRectMargin(mAnnotHandle, margin);

        if (Err != 0 && Err != -14)
        {
            throw new PDFException(Err);
        }

        // On -14 the array is discarded and null is returned, so callers must check for null
        // before indexing.
        return Err == -14 ? null : margin;
    }

    /**
     * Set the fill color of the annotation.
     * 
     * @param color The the color to be set, a value indicating the fill color's pattern. if you don't need to set or
     *            modify fill color, please set the value as 0xFFFFFFFF, otherwise, please set the value as 0xFFGGBBRR.
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setFillColor(long color) throws PDFException

    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // There is no sign check here, unlike in Polygon and Polyline. Any long value, including
        // -1, reaches the native call.
        int Err = Na_setColor(mAnnotHandle, true, color);

        if (Err != 0)
        {
            throw new PDFException(Err);
        }
    }

    /**
     * Set the margin of the annotation.The margin is the distance between the inner rectangle and the bounding
     * rectangle of the annotation. The bounding rectangle is like a bounding box, whereas the inner rectangle is the
     * drawn rectangle.
     * 
     * @param margin The margin to be set. It must be an array of float representing offsets to the bounding box of left,
     *            top, right and bottom, with all elements are greater than or equal to 0 and the array's length is
     *            equal to four.
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setInnerRectMargin(float[] margin) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // Exactly four values are required, each at least 0, and zero margins are allowed. One
        // negative entry such as -0.5 fails the whole array with -9 before the native call.
        if (margin == null || margin.length != 4)
        {
            throw new PDFException(-9);
        }
        for (int i = 0; i < margin.length; i++)
        {
            if (margin[i] < 0)
            {
                throw new PDFException(-9);
            }
        }

        int errCode = Na_setInnerRectMargin(mAnnotHandle, margin);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Activate appearance stream-updating strategy for the annotation, which will make other appearance-control
     * interfaces for the annotation disabled.
     * 
     * @throws PDFException if object has been released or other error occurs.
     */
    public void resetAppearance() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        int errCode = Na_resetAppearance(mAnnotHandle);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }
    
}
