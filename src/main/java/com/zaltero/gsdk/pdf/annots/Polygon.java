package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/**
 * It is used to get the special properties that only exists in Polygon annotation.For other properties, please see {@link Markup
 * }
 */
public class Polygon extends Markup
{

    protected Polygon(long handle)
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
        // The true argument selects the fill color. On -14 the box keeps its initial 0, so a
        // missing fill color reads as 0.
        int errCode = Na_getColor(mAnnotHandle, true, color);

        if (errCode != 0 && errCode != -14)
        {
            throw new PDFException(errCode);
        }

        return color.longValue();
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

        // Only negative values are refused. The long literal 0xFFFFFFFFL is 4294967295 and passes.
        // The int literal 0xFFFFFFFF widens to -1 and gets -9.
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

        // Vertices arrive as a flat array of alternating x and y and are expected in pairs. For
        // example, {10, 20, 30, 40} becomes the points (10,20) and (30,40).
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
     * @throws PDFException if Handle has been released or other error occurs.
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

        // Point k is flattened to indices 2k (x) and 2k+1 (y), so three points give six floats. A
        // null or empty array has already been refused with -9 above.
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
        int errorCode = Na_setVertices(mAnnotHandle, Floatarray);

        if (errorCode != 0)
        {
            throw new PDFException(errorCode);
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
