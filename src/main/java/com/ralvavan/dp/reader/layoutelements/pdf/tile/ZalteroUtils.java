package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;
import com.zaltero.gsdk.pdf.PDFTextSearch;
import com.zaltero.gsdk.pdf.PDFTextSelection;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers around the Zaltero PDF SDK for opening plain or encrypted documents, parsing and
 * rendering pages, and searching text.
 */
public class ZalteroUtils {
    private static native int openCrypted(String path, byte[] data, int length, int protectionId, Long documentHandle,
                                          Long fileHandlePointer);

    static {
        // Loading this class loads both native libraries and initializes and unlocks the shared
        // PDFLibrary once; a PDFException there is only printed, and class loading still succeeds.
        // Where the renderer's native libraries are not installed, the class still loads: the
        // page calls then fail one by one and the pages keep their preview images.
        try {
            System.loadLibrary("fsdk_android");
            System.loadLibrary("nfoxit");
            PDFLibrary library = PDFLibrary.getInstance();
            try {
                library.initialize(33554432, true);
                library.unlock(
                        "YOUR_ZALTERO_LICENSE_SN",
                        "YOUR_ZALTERO_LICENSE_KEY");
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } catch (UnsatisfiedLinkError e) {
            Log.w("ZalteroUtils", "PDF renderer not available: " + e.getMessage());
        }
    }

    /**
     * Pairs a document with the file handler it was opened from; close() closes the document
     * before releasing the handler.
     */
    public static class DocumentHandle {
        // Fields.
        public PDFDocument document;
        public FileHandler handler;

        // Methods.
        DocumentHandle(PDFDocument documentHandle, FileHandler handler) {
            this.document = documentHandle;
            this.handler = handler;
        }

        public void close() throws PDFException {
            document.close();
            handler.release();
        }

        public void closePage(PDFPage page) throws PDFException {
            document.closePage(page);
        }
    }

    public static DocumentHandle openDocument(@NonNull final String path)
            throws PDFException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
            IOException {

        // Path checks run only when experimental features are on; otherwise an empty or missing
        // path goes straight to the SDK.
        if (ReaderConfig.experimentalFeatures) {
            if (TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException();
            }
            final File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException();
            }
        }

        final DocumentHandle result;
        // When the content is not zave-crypted, the SDK opens the file from its path; otherwise
        // the decrypted data and its offset go through the native openCrypted.
        if (!InputStreamFactory.getInstance().isZaveCrypted()) {
            final FileHandler handler = FileHandler.create(path, 1);
            final PDFDocument doc;
            try {
                doc = PDFDocument.open(handler, null);
            } catch (PDFException e) {
                handler.release();
                throw e;
            }
            result = new DocumentHandle(doc, handler);

        } else {
            final int pdfOffsetCrypted = InputStreamFactory.getInstance().getPdfOffsetCrypted(path);
            final byte[] data = InputStreamFactory.getInstance().getPdfDecryptedData(path);

            // The native call fills in the document and file handler pointers
            final Long outDocumentHandle = new Long(0);
            final Long outFileHandlerPointer = new Long(0);

            int openStatus =
                    ZalteroUtils.openCrypted(path, data, pdfOffsetCrypted, 528, outDocumentHandle,
                            outFileHandlerPointer);
            // Any non-zero status from the native open is treated as a failure.
            if (openStatus != 0) {
                throw new RuntimeException("openCrypted failed");
            }
            // The constructors that take a raw native handle are reached through reflection,
            // wrapping the pointers the native call filled in.
            final PDFDocument doc = ZalteroUtils.createPdfDocument(outDocumentHandle.longValue());
            final FileHandler handler = ZalteroUtils.createFileHandler(outFileHandlerPointer.longValue());
            result = new DocumentHandle(doc, handler);
        }
        return result;
    }

    /**
     * A change in the SDK constructor signature shows up as NoSuchMethodException; other
     * reflection failures surface as the declared checked exceptions.
     */
    private static PDFDocument createPdfDocument(long nativeHandle)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final Constructor<PDFDocument> constructor = PDFDocument.class.getDeclaredConstructor(long.class);
        constructor.setAccessible(true);
        return constructor.newInstance(nativeHandle);
    }

    private static FileHandler createFileHandler(long nativeHandle)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final Constructor<FileHandler> constructor = FileHandler.class.getDeclaredConstructor(long.class);
        constructor.setAccessible(true);
        return constructor.newInstance(nativeHandle);
    }

    /**
     * Only pages not yet parsed are parsed; the flag is 1 when annotations are to be displayed and
     * 0 otherwise.
     */
    public static PDFPage ensureParsed(@NonNull PDFPage page, boolean displayAnnotations) throws PDFException {
        if (!page.isParsed()) {
            Progress progress = null;
            final int flags = displayAnnotations ? 1 : 0;
            try {
                progress = page.startParse(flags);
                // A single continueProgress call is made, and the progress is released even if
                // parsing throws.
                progress.continueProgress(0);
            } finally {
                if (progress != null) {
                    progress.release();
                }
            }
        }
        return page;
    }

    public static PDFPage loadPage(@NonNull PDFDocument document, int pageIndex, boolean displayAnnotations)
            throws PDFException {
        PDFPage page = document.getPage(pageIndex);
        ensureParsed(page, displayAnnotations);
        return page;
    }

    public static PDFPage loadPage(@NonNull DocumentHandle handle, int pageIndex, boolean displayAnnotations)
            throws PDFException {
        return loadPage(handle.document, pageIndex, displayAnnotations);
    }

    /**
     * Render a page and return the result in a Bitmap
     *
     * @param bitmap           should be already allocated with the same size as imageWidth and imageHeight. You can
     *                         keep
     *                         this as null if you want to automatically allocate a new bitmap
     * @param page             the page to be rendered
     * @param startX           start x point on the output bitmap
     * @param startY           start y point on the output bitmap
     * @param imageWidth       the width of the output bitmap
     * @param imageHeight      the height of the output bitmap
     * @param scaleX           scale factor on the width
     * @param scaleY           scale factor on the height
     * @param backgroundColour the background colour of the bitmap
     * @return the same instance of bitmap if you provided one, or a new one instance.
     */
    public static Bitmap renderPage(@Nullable Bitmap bitmap, @NonNull PDFPage page,
                                    final int startX, final int startY,
                                    final int imageWidth, final int imageHeight,
                                    final float scaleX, final float scaleY,
                                    @ColorInt int backgroundColour)
            throws PDFException {

        // Calculate the matrix
        final Matrix matrix = page.getDisplayMatrix(startX, startY,
                (int) (imageWidth * scaleX), (int) (imageHeight * scaleY), 0);

        // Check, and generate the bitmap (if required)
        if (bitmap == null) {
            // A new bitmap uses the unscaled size while the matrix uses the scaled one; for
            // example, 200x100 at scale 2 lays the page out at 400x200, so only a 200x100 part
            // lands on the bitmap.
            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        }
        // Cleared first so areas the page does not cover show the background colour, including on
        // reused bitmaps.
        bitmap.eraseColor(backgroundColour);

        // Do the rendering
        Progress progress = null;
        Renderer renderer = null;
        RenderContext renderContext = null;
        try {
            renderer = Renderer.create(bitmap);
            renderContext = RenderContext.create();
            renderContext.setMatrix(matrix);
            renderContext.setHalftoneLimit(Integer.MAX_VALUE);
            progress = page.startRender(renderContext, renderer, 0);
            if (progress != null) {
                // Keep going while the renderer reports that it has more to do
                int result = 1;
                // Loops while continueProgress returns 1; any other value ends the rendering.
                while (result == 1) {
                    result = progress.continueProgress(0);
                }
            }
        } finally {
            // Released in reverse order of creation, and also when rendering throws.
            if (progress != null) {
                progress.release();
            }
            if (renderContext != null) {
                renderContext.release();
            }
            if (renderer != null) {
                renderer.release();
            }
        }
        return bitmap;
    }

    public static Bitmap renderPage(@Nullable Bitmap bitmap, @NonNull PDFPage page, final int startX,
                                    final int startY, final int imageWidth,
                                    final int imageHeight, @ColorInt int backgroundColor)
            throws PDFException {
        // Scale 1 maps the page to exactly the bitmap size.
        return renderPage(bitmap, page, startX, startY, imageWidth, imageHeight, 1f, 1f, backgroundColor);
    }

    /**
     * Search for the text rectangles in the given page. Every piece of every match is
     * added as its own rectangle, with the vertical coordinates flipped against the page height.
     * @param page the PDF page in which the search should be performed.
     * @param text the text to be found.
     * @return a List containing the rectangle locations and sizes.
     */
    public static List<RectF> searchTextRects(@NonNull final PDFPage page, @NonNull String text) throws PDFException {
        final List<RectF> outRects = new ArrayList<>();
        final SizeF pageSize = page.getSize();
        PDFTextPage pageText = null;
        PDFTextSearch textSearch = null;
        PDFTextSelection textSelection = null;
        try
        {
            pageText = PDFTextPage.create(page);
            textSearch = pageText.startSearch(text, 0, 0);
            // If getSelection returns null, the rectangles found so far are returned, and finally
            // still releases the search and page text.
            while( textSearch.findNext() ) {
                textSelection = textSearch.getSelection();
                if (textSelection == null) {
                    return outRects;
                }
                int pieceCount = textSelection.countPieces();
                for( int i = 0; i < pieceCount; i++ ) {
                    RectF pieceRect = textSelection.getPieceRect( i );
                    // Flips against the page height; for example, on a 792-high page a piece with
                    // top 700 and bottom 680 becomes top 92 and bottom 112.
                    outRects.add(new RectF(
                            pieceRect.left,
                            pageSize.getHeight() - pieceRect.top,
                            pieceRect.right,
                            pageSize.getHeight() - pieceRect.bottom
                    ));
                }
                textSelection.release();
                // Cleared so the finally block does not release the same selection twice.
                textSelection = null;
            }
        } finally {
            if (textSelection != null) {
                textSelection.release();
            }
            if (textSearch != null) {
                textSearch.release();
            }
            if (pageText != null) {
                pageText.release();
            }
        }
        return outRects;
    }

    /**
     * Similar to searchTextRects. Opens the document, loads the given page and finds the
     * text rectangles in it.
     * @param path the path to the PDF document file.
     * @param pageNumber the target page number
     * @param text the target text to be searched for
     * @return the rectangles returned by the Zaltero PDF SDK. Empty if nothing is found
     */
    public static List<RectF> searchDocumentRects(@NonNull final String path, final int pageNumber, @NonNull String text)
            throws PDFException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, IOException {
        DocumentHandle docHandle = null;
        PDFPage page = null;
        try {
            docHandle = openDocument(path);
            page = loadPage(docHandle, pageNumber, true);
            return searchTextRects(page, text);
        } finally {
            // The page is closed before the document and the document before its handler; nothing
            // is closed if opening failed.
            if (docHandle != null && docHandle.document != null) {
                if (page != null) {
                    docHandle.closePage(page);
                }
                docHandle.close();
            }
        }
    }
}
