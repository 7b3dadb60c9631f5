package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * Wrapper for polyline annotations. On top of the Markup properties it adds fill color, line
 * ending styles, vertices and an appearance reset. Every method refuses a released object (handle
 * 0) with 9999.
 */
public class Polyline extends Markup
{

    protected Polyline(long handle)
    {
        super(handle);
    }

    /**
     * Get the fill color of the annotation.
     * 
     * @return Returns a value indicating the fill color's pattern.
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public long getFillColor() throws PDFException
    {
        if (0 == mAnnotHandle)
        {
            throw new PDFException(9999);
        }
        Long color = new Long(0);
        // The true argument selects the fill color. On -14 the box keeps its initial 0, so an
        // annotation without a fill color returns 0 instead of throwing.
        int errCode = Na_getColor(mAnnotHandle, true, color);
        if (errCode != 0 && errCode != -14)
        {
            throw new PDFException(errCode);
        }
        return color.longValue();
    }

    /**
     * Get the line endings style of the annotation.
     * 
     * @return Returns an array of strings with two elements, point to the start point and end point of polyline
     *         respectively. Valid values for the line ending style are:
     *         <ul>
     *         <li>{@link #LINEENDINGSTYLE_SQUARE}</li>
     *         <li>{@link #LINEENDINGSTYLE_CIRCLE}</li>
     *         <li>{@link #LINEENDINGSTYLE_DIAMOND}</li>
     *         <li>{@link #LINEENDINGSTYLE_OPENARROW}</li>
     *         <li>{@link #LINEENDINGSTYLE_CLOSEDARROW}</li>
     *         <li>{@link #LINEENDINGSTYLE_NONE}</li>
     *         <li>{@link #LINEENDINGSTYLE_BUTT}</li>
     *         <li>{@link #LINEENDINGSTYLE_REVERSEOPENARROW}</li>
     *         <li>{@link #LINEENDINGSTYLE_REVERSECLOSEDARROW}</li>
     *         <li>{@link #LINEENDINGSTYLE_SLASH}</li>
     *         </ul>
     *         Returns null if the property is not found.
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public String[] getLineEndingStyles() throws PDFException
    {
        if (0 == mAnnotHandle)
        {
            throw new PDFException(9999);
        }

        Integer err = new Integer(0);
        // The array holds two entries: the start style first, then the end style.
        String[] styles = Na_getLineEndingStyles(mAnnotHandle, err);
        if (err.intValue() != 0 && err.intValue() != -14)
        {
            throw new PDFException(err);
        }

        // -14 means no styles are present. The method then returns null even if the native call
        // returned an array, so callers must handle null.
        return err.intValue() == -14 ? null : styles;
    }

    /**
     * Set the line ending style of the annotation.
     * 
     * @param startStyle The line ending style to be set for the start point. Valid values are:
     *            <ul>
     *            <li>{@link #LINEENDINGSTYLE_SQUARE}</li>
     *            <li>{@link #LINEENDINGSTYLE_CIRCLE}</li>
     *            <li>{@link #LINEENDINGSTYLE_DIAMOND}</li>
     *            <li>{@link #LINEENDINGSTYLE_OPENARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_CLOSEDARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_NONE}</li>
     *            <li>{@link #LINEENDINGSTYLE_BUTT}</li>
     *            <li>{@link #LINEENDINGSTYLE_REVERSEOPENARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_REVERSECLOSEDARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_SLASH}</li>
     *            </ul>
     * @param endStyle The line ending style to be set for the end point. Valid values are:
     *            <ul>
     *            <li>{@link #LINEENDINGSTYLE_SQUARE}</li>
     *            <li>{@link #LINEENDINGSTYLE_CIRCLE}</li>
     *            <li>{@link #LINEENDINGSTYLE_DIAMOND}</li>
     *            <li>{@link #LINEENDINGSTYLE_OPENARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_CLOSEDARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_NONE}</li>
     *            <li>{@link #LINEENDINGSTYLE_BUTT}</li>
     *            <li>{@link #LINEENDINGSTYLE_REVERSEOPENARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_REVERSECLOSEDARROW}</li>
     *            <li>{@link #LINEENDINGSTYLE_SLASH}</li>
     *            </ul>
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public void setLineEndingStyle(String startStyle, String endStyle) throws PDFException
    {
        if (0 == mAnnotHandle)
        {
            throw new PDFException(9999);
        }

        // Both styles must be non-null and non-blank, or the call fails with -9. Names are not
        // compared with the LINEENDINGSTYLE_* values here and are passed untrimmed, so any other
        // string is left to the native call.
        if ((startStyle == null || startStyle.trim().length() == 0) || (endStyle == null || endStyle.trim().length() == 0))
        {
            throw new PDFException(-9);
        }
        int errCode = Na_setLineEndingStyles(mAnnotHandle, startStyle, endStyle);
        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Get the list of vertices of the polygon or polyline. The vertices are latest points for drawing polygon or
     * polyline.
     * 
     * @return Returns an array of {@link PointF} indicating the vertices in PDF coordinate system.
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public PointF[] getVertices() throws PDFException
    {
        if (0 == mAnnotHandle)
        {
            throw new PDFException(9999);
        }

        PointF[] destPoints = null;
        Integer err = new Integer(0);

        // The native result is a flat array of alternating x and y values, read in pairs. For
        // example, {0, 0, 5, 8} gives the points (0,0) and (5,8).
        float[] vertices = Na_getVertices(mAnnotHandle, err);

        if (err.intValue() != 0 && err.intValue() != -14)
        {
            throw new PDFException(err);
        }

        destPoints = new PointF[vertices.length / 2];

        for (int i = 0; i < vertices.length; i += 2)
        {
            PointF point = new PointF(vertices[i], vertices[i + 1]);
            destPoints[i / 2] = point;
        }

        return destPoints;
    }

    /**
     * Set a list of vertices of the polygon or polyline. The vertices are latest points for drawing polygon or
     * polyline.
     * 
     * @param destPoints The points to be set.
     * @throws PDFException if Handle has been released, the points are empty or other error occurs.
     */
    public void setVertices(PointF[] destPoints) throws PDFException
    {
        if (0 == mAnnotHandle)
        {
            throw new PDFException(9999);
        }

        if (destPoints == null || destPoints.length <= 0)
        {
            throw new PDFException(-9);
        }

        // Point k goes to indices 2k and 2k+1 as x then y, so four points produce eight floats. A
        // null or empty array was already refused with -9.
        float[] Floatarray = new float[destPoints.length * 2];

        for (int i = 0; i < destPoints.length * 2; i++)
        {
            if (i % 2 == 0)
            {
                Floatarray[i] = destPoints[i / 2].x;
            }
            else
            {
                Floatarray[i] = destPoints[i / 2].y;
            }
        }
        int Err = Na_setVertices(mAnnotHandle, Floatarray);

        if (Err != 0)
        {
            throw new PDFException(Err);
        }
    }

    /**
     * Set the fill color of the annotation.
     * 
     * @param color The the color to be set, a value indicating the fill color's pattern. if you don't need to set or
     *            modify fill color, please set the value as 0xFFFFFFFF, otherwise, please set the value as 0xFFGGBBRR.
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public void setFillColor(long color) throws PDFException
    {

        if (0 == mAnnotHandle)
        {
            throw new PDFException(9999);
        }

        // Only negative values are refused. The int literal 0xFFFFFFFF widens to -1 and fails
        // here, while 0xFFFFFFFFL (4294967295) passes.
        if (0 > color)
        {
            throw new PDFException(-9);
        }

        int errCode = Na_setColor(mAnnotHandle, true, color);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Activate appearance stream-updating strategy for the annotation, which will make other appearance-control
     * interfaces for the annotation disabled.
     * 
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public void resetAppearance() throws PDFException
    {
        if (0 == mAnnotHandle)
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
