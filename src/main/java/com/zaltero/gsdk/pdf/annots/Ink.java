package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Ink annotation wrapper whose ink list is exchanged with native code as a PDFPath handle.
 */
public class Ink extends Markup {
    protected Ink(long annotHandle) {
        super(annotHandle);
    }

    // PDFPath's handle constructor is not public, so it is reached through reflection.
    private PDFPath createPath(long handle) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Constructor<PDFPath> constructor = PDFPath.class.getDeclaredConstructor(long.class);
        constructor.setAccessible(true);
        PDFPath path = constructor.newInstance(handle);

        constructor.setAccessible(false);
        return path;
    }

    /**
     * Get ink pen's path.
     *
     * @return the path of ink pen, or null if it is absent or cannot be created.
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public PDFPath getInkList() throws PDFException {
        PDFPath path = null;
        if (mAnnotHandle == 0) {
            throw new PDFException(9999);
        }
        // The native call fills in the path handle. The holder is created with new so it is a
        // distinct box rather than a cached shared one.
        Long pathHandle = new Long(0);
        int error_code = Na_getInkList(mAnnotHandle, pathHandle);
        if (error_code != 0
                && error_code != -14) {
            throw new PDFException(error_code);
        }
        // -14 means there is no ink list and leaves path null. Reflection failures are only
        // printed, so null is also returned when the path cannot be built.
        if (error_code != -14) {
            try {
                path = createPath(pathHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Sets the path to ink annotation object.
     *
     * @param path - the path to ink annotation object
     * @throws PDFException - if params are invalid, or the annotation has been released.
     */
    public void setInkList(PDFPath path) throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);

        if (path == null)
            throw new PDFException(-9);

        // Only the path's handle is passed on, and this class keeps no reference to the PDFPath
        // object.
        int error_code = Na_setInkList(mAnnotHandle, path.getHandle());
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    /**
     * Reset the annotation's appearance stream.
     */
    public void resetAppearance() throws PDFException {
        if (mAnnotHandle == 0)
            throw new PDFException(9999);

        int error_code = Na_resetAppearance(mAnnotHandle);
        if (error_code != 0)
            throw new PDFException(error_code);
    }

    protected native int Na_getInkList(long annotHandle, Long pathHandle);

    protected native int Na_setInkList(long annotHandle, long pathHandle);
}
