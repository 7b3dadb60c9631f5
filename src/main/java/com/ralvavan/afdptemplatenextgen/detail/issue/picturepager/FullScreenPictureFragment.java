/*
 * Displays one picture full screen as a pager page, sized to the container's measured size. With a
 * picture id and a connection, it attaches a load listener, loads the image and sets up the shared
 * element. Offline, it shows a no-connection panel and a snackbar, and registers a connectivity
 * receiver that runs the same load once connected. The imageLoaded flag is set when the final
 * image arrives; it stops further retries and unregisters the receiver, while onPause unregisters
 * and onResume re-registers only while the picture is still missing.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskwidgets.cache.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.view.SnackbarHelper;
import com.ralvavan.utils.Internet;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import es.rba.historianationalgeographic.android.R;

public class FullScreenPictureFragment extends Fragment {

    private CacheSimpleDraweeView picture;
    private String pictureId;
    private int width;
    private int height;
    private View loadingIndicator;
    private View noContentView;
    private Snackbar snackbar;
    private ConnectivityNotifier connectivityReceiver;
    /**
     * Set only by the image listener. It guards both the connectivity retry and re-registration in
     * onResume.
     */
    private boolean imageLoaded;
    private ControllerListener<ImageInfo> imageListener;

    /**
     * An empty or null id leaves the fragment without arguments, so pictureId stays null and
     * onActivityCreated only hides the loading indicator.
     */
    public static FullScreenPictureFragment newInstance(String pictureId) {
        FullScreenPictureFragment fragment = new FullScreenPictureFragment();
        if (!TextUtils.isEmpty(pictureId)) {
            Bundle args = new Bundle();
            args.putString("currentPictureId", pictureId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("currentPictureId")) {
            pictureId = arguments.getString("currentPictureId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's measured size at inflation becomes the bounds for the cover request in
        // loadPicture. Before the container has been measured, both values are 0.
        width = container.getMeasuredWidth();
        height = container.getMeasuredHeight();

        View root = inflater.inflate(R.layout.fragment_full_screen_picture_item, container, false);
        picture = (CacheSimpleDraweeView) root.findViewById(R.id.picture);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
        noContentView = root.findViewById(R.id.no_content_view);
        noContentView.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(pictureId)) {
            // Offline path: the spinner is swapped for the no-connection panel and snackbar, and
            // loading waits for the receiver below.
            if (!Internet.checkInternetConnection(getContext())) {
                loadingIndicator.setVisibility(View.GONE);
                ImageView imageNoContent = (ImageView) getView().findViewById(R.id.no_content_icon);
                TextView textNoContent = (TextView) getView().findViewById(R.id.no_content_text);
                imageNoContent.setImageResource(R.drawable.no_connexion);
                textNoContent.setText(R.string.afsmt_empty_content_caused_by_connection);
                noContentView.setVisibility(View.VISIBLE);

                snackbar = SnackbarHelper.createNoInternetSnackbar(getView(), null);
                snackbar.show();

                connectivityReceiver = new ConnectivityNotifier(getContext()) {
                    @Override
                    public View getAnchorView() {
                        return null;
                    }

                    @Override
                    public void onConnectivityChanged(Context context, boolean isConnected) {
                        // Only a change to connected while the image is still missing starts a
                        // load. The steps mirror the online branch, with showLoading first to
                        // replace the no-content panel with the spinner.
                        if (!imageLoaded && isConnected) {
                            showLoading();
                            createImageListener();
                            loadPicture();
                            enableSharedElement();
                        }
                    }
                };

                connectivityReceiver.register();
            } else {
                createImageListener();
                loadPicture();
                enableSharedElement();
            }

        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Unregisters the connectivity receiver when the fragment pauses. onResume registers it
        // again while the picture is not loaded.
        stopConnectivityListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers only when the offline path created a receiver and the image is still
        // missing. stopConnectivityListener runs first so a still-registered receiver is dropped
        // before register is called again.
        if (connectivityReceiver != null && !imageLoaded) {
            stopConnectivityListener();
            connectivityReceiver.register();
        }
    }

    private void createImageListener() {
        // Only onFinalImageSet is handled. It hides the spinner, marks the picture loaded and
        // drops the receiver, so later connectivity changes do nothing.
        imageListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                loadingIndicator.setVisibility(View.GONE);
                imageLoaded = true;
                stopConnectivityListener();
            }
        };

    }

    private void loadPicture() {
        // The snackbar exists only if the fragment started offline, and it is dismissed once a
        // load begins.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        Point bounds = new Point(width, height);
        // The id and bounds go into createCover, and the two parts of the returned StringPair are
        // passed in order to loadImage.
        StringPair prm = IssueKioskUtils
                .createCover(getActivity(), pictureId, bounds, ImageOptions.ScaleType.FIT);
        // Set before loadImage so that onFinalImageSet for this request reaches this fragment.
        picture.setControllerListener(imageListener);
        picture.loadImage(prm.getFirst(), prm.getSecond());

    }

    /**
     * On LOLLIPOP and later, sets the transition name for the image and waits for the draw
     *
     */
    private void enableSharedElement() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The picture id is the transition name, matching the id the pager activity passes to
            // postponeTransition.
            picture.setTransitionName(pictureId);
            TransitionUtils.waitForDraw(picture);
        }
    }


    private void showLoading() {
        noContentView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }
    private void stopConnectivityListener() {
        // This runs from onPause, onResume and the image listener, so it can be called for a
        // receiver that is already unregistered. An IllegalArgumentException from unregister is
        // ignored.
        try {
            if (connectivityReceiver!=null) {
                connectivityReceiver.unregister();
            }
        } catch (IllegalArgumentException ignored) {
        }
    }
}
