/*
 * Card that shows one issue preview picture whose height follows the card's measured height and
 * whose width follows the image's aspect ratio. bindPreview, called directly or through
 * updateModel, stores the id, sets the transition name and arms a pending measure. The next
 * onMeasure records the height and starts the image load at that height. When the final image
 * arrives, the listener resizes the picture to height times aspect ratio and measures the card
 * again. Clicks pass the card itself to an OnPreviewItemClickListener, which reads the bound id
 * through getPreviewId.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import es.rba.historianationalgeographic.android.R;

public class IssueDetailPreviewView extends CardView implements View.OnClickListener, ModelObserver
{
    /**
     * Bound preview id, used for the image request, the transition name and by click listeners.
     */
    private String previewId;

    private BorderRoundedDraweeView pictureView;
    private ControllerListener<ImageInfo> imageListener;
    /**
     * Height captured in the first onMeasure after a bind; it fixes the picture height and is the
     * base for its width.
     */
    private int measuredHeight;
    /**
     * Set by bindPreview and cleared by the next onMeasure, so the picture loads once per bind
     * rather than on every measure pass.
     */
    private boolean pendingMeasure;
    private OnPreviewItemClickListener clickListener;

    public IssueDetailPreviewView(Context context)
    {
        this(context, null);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnPreviewItemClickListener(OnPreviewItemClickListener listener)
    {
        this.clickListener = listener;
    }

    public String getPreviewId()
    {
        return previewId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(pendingMeasure)
        {
            pendingMeasure = false;
            // Read after super.onMeasure, so it holds this pass's result.
            measuredHeight = getMeasuredHeight();
            loadPictureSize();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_preview_item_view, this, true);

        pictureView = (BorderRoundedDraweeView) findViewById(R.id.picture);
        // Center-cropped placeholder shown until the real picture is set.
        pictureView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.CENTER_CROP));

        // These params are replaced two lines below, so the card ends with wrap width, match
        // height and 5dp side margins.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5), 0);
        setLayoutParams(lp);
        setRadius(DensityUtils.dpToPx(1));
        setUseCompatPadding(true);

        createImageListener();

        setOnClickListener(this);
    }

    /**
     * Binding records the id, arms pendingMeasure and requests a layout. The picture itself is
     * loaded on the next onMeasure.
     */
    public void bindPreview(final String id)
    {
        previewId = id;
        pendingMeasure = true;
        // The listener is attached before requestLayout, so it is in place when the load started
        // from onMeasure finishes.
        pictureView.setControllerListener(imageListener);
        applyTransitionName();
        requestLayout();
    }

    private void loadPictureSize()
    {
        // Only the measured height is supplied; the width is left at -1, and the two strings
        // returned go to loadImage in order.
        final Point pictureSize = new Point(-1, measuredHeight);
        final StringPair pair = IssueKioskUtils.createFillCover(getContext(), previewId, pictureSize);
        pictureView.loadImage(pair.getFirst(), pair.getSecond());
    }

    private void createImageListener()
    {
        imageListener = new BaseControllerListener<ImageInfo>()
        {
            @Override
            public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable anim)
            {
                // Example: a 600×800 image gives a ratio of 0.75; with measuredHeight 400, the
                // width becomes 300.
                float aspectRatio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                int width = (int) (measuredHeight * aspectRatio);

                pictureView.getLayoutParams().width = width;
                pictureView.getLayoutParams().height = measuredHeight;

                int mwspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int mhspec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                // Measures the card at exactly width×measuredHeight, then requestLayout asks the
                // parent to lay it out at that size.
                measure(mwspec, mhspec);

                requestLayout();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo)
            {
                super.onIntermediateImageSet(id, imageInfo);
            }
        };
    }

    private void applyTransitionName()
    {
        // setTransitionName exists from API 21, so below that the picture has no name and the
        // click launch uses no shared element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            pictureView.setTransitionName(previewId);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            // The card itself is passed so the listener can read its id and find its picture view.
            clickListener.onPreviewItemClick(this);
        }

    }


    public interface OnPreviewItemClickListener
    {
        void onPreviewItemClick(IssueDetailPreviewView previewView);
    }


    @Override
    public void updateModel(Object object)
    {
        // The model must be a String id; any other type fails the cast.
        bindPreview((String) object);
    }
}
