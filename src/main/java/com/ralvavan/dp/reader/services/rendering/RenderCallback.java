package com.ralvavan.dp.reader.services.rendering;

/**
 * Told when a page preview has been rendered.
 */
public interface RenderCallback {

    /**
     * @param outputPath the file of the preview, or null if it could not be rendered
     */
    void onRendered(String outputPath);

    /**
     * The renderer could not be reached (a RemoteException): the caller may ask again.
     */
    void onError(Exception e);
}
