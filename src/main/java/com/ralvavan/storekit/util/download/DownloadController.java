package com.ralvavan.storekit.util.download;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;

import java.util.Map;

/**
 * Controller to download an issue.
 */
public interface DownloadController {
    /**
     * Define callback to look download state of item.
     */
    public interface DownloadCallback {
        /**
         * Called when the download starts.
         *
         * @param downloadType Download type.
         * @see #onDownloadEnd(int)
         */
        void onDownloadStart(int downloadType);

        /**
         * Called when download progress is changed.
         *
         * @param downloadType Download type.
         */
        void onDownloadProgress(int downloadType);

        /**
         * Called when the download is ready to be opened.
         *
         * @param downloadType Download type.
         */
        void onDownloadPrepared(int downloadType);

        /**
         * Called when the download is done.
         *
         * @param downloadType Download type.
         */
        void onDownloadEnd(int downloadType);

        /**
         * Called when the issue is ready to be opened.
         */
        void onDownloaded();

        /**
         * Called when an error occurred during the download.
         *
         * @param connectionError The error description. Nullable.
         */
        void onError(@Nullable ConnectionError connectionError);

        /**
         * Called when the download was cancelled.
         */
        void onCancelled();
    }

    /**
     * Download the issue if purchased or subscription is activated.
     *
     * @param activity     Calling activity.
     * @param itemId       The item Id.
     * @param itemExtras   Extras used when opening the item.
     * @param downloadType Type of download.
     * @param l            Dialog listener.
     * @see com.ralvavan.storekit.util.download.IssueDownloadPresenter#cancel()
     * @see com.ralvavan.storekit.util.download.DownloadController.DownloadCallback
     */
    void download(@NonNull Activity activity, @NonNull String itemId, Map<String, Object> itemExtras, final int downloadType, DialogListener l);

    /**
     * Cancel the current download.
     */
    void cancel();

}
