package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Renders the previews of PDF pages through the {@link PdfRendererService}, which runs the PDF
 * renderer in its own process. It binds to the service on first use; the renderings are made on
 * the caller's (background) thread.
 */
public final class PreviewRenderer {

    private static final String TAG = "PreviewRenderer";

    /** How long a rendering waits for the service to be bound, in seconds. */
    private static final int BIND_TIMEOUT = 10;

    private static PreviewRenderer instance;

    private final Context context;
    private final CountDownLatch bound = new CountDownLatch(1);
    private volatile IPdfRenderer renderer;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            renderer = IPdfRenderer.Stub.asInterface(service);
            bound.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            renderer = null;
        }
    };

    private PreviewRenderer(Context context) {
        this.context = context.getApplicationContext();
        this.context.bindService(new Intent(this.context, PdfRendererService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @return the renderer, bound to the service on first call.
     */
    public static synchronized PreviewRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new PreviewRenderer(context);
        }
        return instance;
    }

    /**
     * Unbinds from the service.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.context.unbindService(instance.connection);
            instance = null;
        }
    }

    /**
     * Renders the page of the PDF into the output file at the given size; the callback gets the
     * output path, or null on failure; a renderer that cannot be reached is told through onError.
     */
    public void renderPreview(String pdfPath, String outputPath, int page, int width, int height, RenderCallback callback) {
        String result = null;
        try {
            if (bound.await(BIND_TIMEOUT, TimeUnit.SECONDS) && renderer != null) {
                renderer.renderPage(pdfPath, outputPath, page, width, height);
                result = outputPath;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot render page " + page + " of " + pdfPath, e);
            callback.onError(e);
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callback.onRendered(result);
    }
}
