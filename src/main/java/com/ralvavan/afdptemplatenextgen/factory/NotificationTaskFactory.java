/*
 * Builds the TaskInfo that drives the notifications of an issue download. It holds a 50 dp cover
 * fetched through Fresco as the large icon, plus the intents and texts for the progress, success,
 * cancel and failure states. The bundled notification icon is applied first, and the fetch
 * callbacks later either replace it with the cover or apply it again, so the task always carries
 * an image. Every state opens the splash screen activity with the same two push extras.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.util.navigation.NotificationTaskInfoFactory;
import com.ralvavan.tasks.TaskInfo;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import es.rba.historianationalgeographic.android.R;

public class NotificationTaskFactory extends NotificationTaskInfoFactory
{
    @Override
    public TaskInfo createTaskInfo(@NonNull final IssueKiosk kiosk, @NonNull final Context context)
    {
        final TaskInfo taskInfo = new TaskInfo();

        int sizeInDp = 50;
        // Converts the 50 dp edge to device pixels, and the same value is used for both sides of
        // the requested cover.
        int sizeInPixels = DensityUtils.dpToPx(sizeInDp);

        ImageUrlCache cacheUrl = ImageUrlCache.getInstance(context);
        // Asks the image URL cache for a cover URL keyed by the issue's cover ids, the square
        // pixel size and the issue version. The result may be null, which the request below allows
        // for.
        final String imageUrl =
            cacheUrl.builder().setKeys(kiosk.getCoverIds()).setSize(new Point(sizeInPixels, sizeInPixels)).setVersion(kiosk.getVersion()).load();

        // Applied before the fetch, so the returned TaskInfo has the bundled icon even if the
        // cover never arrives or arrives after this method returns.
        applyNotificationIcon(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);

        // HIGH priority, and a full fetch is allowed, so a cover that is not cached is still
        // downloaded. An issue without a cover has no URL: its fetch fails and the bundled icon
        // stays (failure path below).
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUrl != null ? Uri.parse(imageUrl) : Uri.EMPTY)
            .setRequestPriority(Priority.HIGH)
            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
            .build();
        final DataSource dataSource =
            Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, without
        // switching to the main thread, so taskInfo is updated from that thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber()
        {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap)
            {
                // Only a finished source counts. An intermediate result, such as a progressive
                // image, falls to the else branch and re-applies the bundled icon.
                if (dataSource.isFinished() && bitmap != null)
                {
                    // The bitmap passed to a BaseBitmapDataSubscriber is valid only inside this
                    // callback, so a Bitmap is created from it before close() releases the source.
                    Bitmap smallBitmap = Bitmap.createBitmap(bitmap);
                    taskInfo.setImages(R.drawable.ic_notification,
                        smallBitmap,
                        null, R.drawable.ic_notification_small);
                    dataSource.close();
                }
                else
                {
                    applyNotificationIcon(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource)
            {
                // Closes the source so the pipeline can release it, then falls back to the bundled
                // icon.
                if (dataSource != null)
                {
                    dataSource.close();
                }
                applyNotificationIcon(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
            }

        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

        Intent intent = createProgressIntent(kiosk, context);
        // The progress intent gets a push flag set to true and the issue id, the same two extras
        // the completion intent gets below.
        intent.putExtra("PUSH_INTENT_KEY", true);
        intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", kiosk.getId());
        taskInfo.setProgressing(context.getString(R.string.notif_persistent_title), kiosk.getName(), intent);

        // One completion intent serves the success, cancel and failure states, which differ only
        // in their texts. The success state also receives the issue name and the app name as extra
        // texts.
        intent = createCompletionIntent(kiosk, context);
        intent.putExtra("PUSH_INTENT_KEY", true);
        intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", kiosk.getId());
        taskInfo.setSuccess(kiosk.getName(), context.getString(R.string.notif_success_txt), intent, null, kiosk.getName(), context.getString(R.string.afsmt_app_name));
        taskInfo.setCancel(kiosk.getName(), context.getString(R.string.notif_cancelled_txt), intent);
        taskInfo.setException(kiosk.getName(), context.getString(R.string.notif_failed_txt), intent);

        return taskInfo;
    }

    private void applyNotificationIcon(@NonNull Context context, int notificationIcon, TaskInfo taskInfo, int smallIcon)
    {
        Bitmap bitmapDrawable = BitmapFactory.decodeResource(context.getResources(), notificationIcon);
        taskInfo.setImages(notificationIcon, bitmapDrawable, null, smallIcon);
    }

    @Override
    public Intent createCompletionIntent(@NonNull IssueKiosk kiosk, @NonNull Context context)
    {
        // Progress and completion both open the splash screen, and neither uses the kiosk
        // argument.
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }

    @Override
    public Intent createProgressIntent(@NonNull IssueKiosk kiosk, @NonNull Context context)
    {
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }
}
