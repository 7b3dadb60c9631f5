/*
 * Shows a before/after image comparison: two full-size images are stacked in one view, and their
 * clip drawables are cut at a shared cursor level. Labels sit on top, and an optional pair of
 * thumbnail galleries lets the user choose which left or right item is compared, with an arrow
 * popup showing the item's index and thumbnail. Bitmap wrappers are preloaded in onStartShow,
 * loaded in onStartHide, unloaded in onStop and destroyed in onUnload. Decode results come back
 * through onValidBitmap or onInvalidBitmap, which pass each one to its image view or gallery
 * adapter by matching the source wrapper. handleEvent and seekByDelta both end in
 * setCursorPosition, which keeps the two drawable levels and _cursorPosition in step, while
 * selector visibility is driven by runnables posted on the shared handler.
 */
package com.ralvavan.dp.reader.layoutelements.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.MediaPairLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.SelectionRange;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for the three fades and for every BitmapWrapper it creates, so all
 * decode results and fade ends arrive at this one object.
 */
public class GalleryLayoutElement extends LayoutElement<MediaPairLayoutElement> implements Animation.AnimationListener, BitmapWrapper.BitmapWrapperListener {

    /**
     * Width-to-height ratio of the decoded before image, set in onValidBitmap; when it differs
     * from _afterAspect the after drawable is held at level 0 instead of following the cursor.
     */
    private float _beforeAspect;
    private float _afterAspect;
    private ImageView _beforeImageView;
    private ImageView _afterImageView;
    private ImageView _popupImageView;
    private ImageView _beforeOverlayView;
    private ImageView _afterOverlayView;
    private TextView _beforeLabel;
    private TextView _afterLabel;
    private TextView _popupText;
    private LinearLayout _labelsContainer;
    private LinearLayout _selectorsContainer;
    /**
     * Both galleries are created inside a handler post in buildLayout, so they stay null until
     * that runnable runs; setFactorScale, resetState and getCompletionListener check for null.
     */
    private GalleryAbsSpinnerNoInteraction _beforeGallery;
    private GalleryAbsSpinnerNoInteraction _afterGallery;
    private ArrowPopup _popup;
    private GalleryImageAdapter _beforeAdapter;
    private GalleryImageAdapter _afterAdapter;
    private GalleryEventListener _eventWell;
    /**
     * Wrappers for the two full-size images; both must be non-null for isBitmapsMissing to be
     * false, and loadBeforeBitmap and loadAfterBitmap replace them with new wrappers.
     */
    private BitmapWrapper _beforeBitmap;
    private BitmapWrapper _afterBitmap;
    /**
     * Built with the thumbnail list and gallery of their side; resetState and
     * setCompletionListener call onItemValidated on them directly after setSelection.
     */
    private AfterGalleryValidator _afterListener;
    private BeforeGalleryValidator _beforeListener;
    /**
     * Thumbnail wrappers, one per pair, filled only when hasMultipleItems is true. The same list
     * objects are handed to the validators in buildLayout, so they are filled in place, and
     * onValidBitmap routes results by membership in them.
     */
    private List<BitmapWrapper> _beforeBitmaps = new ArrayList<BitmapWrapper>();
    private List<BitmapWrapper> _afterBitmaps = new ArrayList<BitmapWrapper>();

    /**
     * Shared drawable level of the cursor, from 0 to 10000; the starting value 5000 puts the split
     * in the middle.
     */
    private int _cursorPosition = 5000;
    /**
     * Set true by onLoad and false by onStop; _hideSelectorsRunnable fades the selectors only
     * while it is true and otherwise reschedules itself.
     */
    private boolean _paused = false;
    /**
     * Cleared by disableEvents and set again 500 ms after enableEventsDelayed; showPopup is its
     * only reader and ignores requests while it is false.
     */
    private boolean _eventsEnabled = true;

    /**
     * Scratch objects reused by each handleEvent call to map a view point into bitmap coordinates.
     */
    private Matrix _inverseMatrix = new Matrix();
    private float[] _touchPoint = new float[2];

    /**
     * Each fade reports its end to onAnimationEnd: the label fade-out then hides the labels, and
     * the selector fade-out detaches the galleries.
     */
    private AlphaAnimation _fadeOutLabels = new AlphaAnimation(1, 0);
    private AlphaAnimation _fadeOutSelectors = new AlphaAnimation(1, 0);
    private AlphaAnimation _fadeInSelectors = new AlphaAnimation(0, 1);

    // Fades the selectors out when the element is active, otherwise schedules another try
    private Runnable _hideSelectorsRunnable = new Runnable() {
        @Override
        public void run() {
            // reset plus a start time of -1 (start on the first drawn frame) lets the same
            // animation object play again from its beginning.
            if (_paused) {
                _selectorsContainer.clearAnimation();
                _fadeOutSelectors.reset();
                _fadeOutSelectors.setStartTime(-1);
                _selectorsContainer.startAnimation(_fadeOutSelectors);
            } else
                scheduleAutoHide();
        }
    };


    public GalleryLayoutElement(Context context) {
        super(context);
        initComparator();
    }

    private void initComparator() {
        // The event listener gets this element before any child view exists; buildLayout then
        // creates all children.
        _eventWell = new GalleryEventListener(this);
        buildLayout();
    }

    private void buildLayout() {

        // 10 dp in pixels, reused for the label, popup and gallery paddings and margins.
        final int padding = DensityUtils.dpToPx(10);

        _beforeImageView = new ImageView(getContext());
        _beforeImageView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        _afterImageView = new ImageView(getContext());
        _afterImageView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        _labelsContainer = new LinearLayout(getContext());
        _labelsContainer.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        _fadeOutLabels.setDuration(250);
        _fadeOutLabels.setInterpolator(new LinearInterpolator());
        _fadeOutLabels.setAnimationListener(this);

        // The overlay icons get a fixed 60 px width and no weight, while both labels get weight 1
        // with a nominal 1 px width, so the labels split whatever width the icons leave;
        // setFactorScale later rescales the icon width.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        imageLayoutParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        labelLayoutParams.gravity = Gravity.CENTER;

        // Order in the row is label, icon, icon, label, so the before icon is padded on its right
        // and the after icon on its left, away from the point where the two icons meet.
        _beforeOverlayView = new ImageView(getContext());
        _beforeOverlayView.setLayoutParams(imageLayoutParams);
        _beforeOverlayView.setImageResource(R.drawable.afdpreaderengine_imagecomparator_before);
        _beforeOverlayView.setPadding(0, 0, padding, 0);
        _afterOverlayView = new ImageView(getContext());
        _afterOverlayView.setLayoutParams(imageLayoutParams);
        _afterOverlayView.setImageResource(R.drawable.afdpreaderengine_imagecomparator_after);
        _afterOverlayView.setPadding(padding, 0, 0, 0);

        _beforeLabel = new TextView(getContext());
        _beforeLabel.setLayoutParams(labelLayoutParams);
        _beforeLabel.setTextSize(30);
        _beforeLabel.setShadowLayer(1, 2, 2, 0x99000000);
        _beforeLabel.setTextColor(Color.WHITE);
        _beforeLabel.setGravity(Gravity.CENTER);
        _beforeLabel.setBackgroundColor(Color.TRANSPARENT);
        _afterLabel = new TextView(getContext());
        _afterLabel.setLayoutParams(labelLayoutParams);
        _afterLabel.setTextSize(30);
        _afterLabel.setShadowLayer(1, 2, 2, 0x99000000);
        _afterLabel.setTextColor(Color.WHITE);
        _afterLabel.setGravity(Gravity.CENTER);
        _afterLabel.setBackgroundColor(Color.TRANSPARENT);

        _labelsContainer.addView(_beforeLabel);
        _labelsContainer.addView(_beforeOverlayView);
        _labelsContainer.addView(_afterOverlayView);
        _labelsContainer.addView(_afterLabel);

        _popup = new ArrowPopup(getContext());
        _popup.setTouchable(false);

        LinearLayout popupLayout = new LinearLayout(getContext());
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        _popupText = new TextView(getContext());
        _popupText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _popupText.setPadding(padding, padding, padding, padding / 2);
        _popupText.setGravity(Gravity.CENTER);
        _popupText.setBackgroundColor(Color.TRANSPARENT);
        _popupImageView = new ImageView(getContext());
        // Popup thumbnails are capped at 128 dp per side, and adjustViewBounds keeps their aspect
        // ratio within that box.
        _popupImageView.setMaxWidth(DensityUtils.dpToPx(128));
        _popupImageView.setMaxHeight(DensityUtils.dpToPx(128));
        _popupImageView.setAdjustViewBounds(true);
        _popupImageView.setPadding(padding, padding / 2, padding, padding);

        popupLayout.addView(_popupText);
        popupLayout.addView(_popupImageView);
        _popup.setContentView(popupLayout);

        _selectorsContainer = new LinearLayout(getContext());
        // The selector strip is 60 dp tall and pinned to the bottom of the element.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(60), 0);
        layoutParams.gravity = Gravity.BOTTOM;

        _selectorsContainer.setLayoutParams(layoutParams);

        _fadeInSelectors.setDuration(250);
        _fadeInSelectors.setInterpolator(new LinearInterpolator());
        _fadeInSelectors.setAnimationListener(this);

        _fadeOutSelectors.setDuration(250);
        _fadeOutSelectors.setInterpolator(new LinearInterpolator());
        _fadeOutSelectors.setAnimationListener(this);
        // Fill-after keeps the container transparent after the fade ends, until onAnimationEnd
        // sets it GONE; showSelectors clears the animation before fading it back in.
        _fadeOutSelectors.setFillAfter(true);
        _fadeOutSelectors.setFillEnabled(true);

        _beforeAdapter = new GalleryImageAdapter(getContext());
        _afterAdapter = new GalleryImageAdapter(getContext());

        // Runs after the constructor returns, so until then both galleries and both validators are
        // null. The galleries are configured alike, each taking half the strip by weight 0.5, with
        // a half-padding margin on the side where they meet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                _beforeGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
                layoutParams.topMargin = padding;
                layoutParams.rightMargin = padding / 2;
                _beforeGallery.setLayoutParams(layoutParams);
                _beforeGallery.setSpacing(0);
                _beforeGallery.setGravity(Gravity.CENTER_VERTICAL);
                _beforeGallery.setCenterItemSelected(true);
                _beforeGallery.setAdapter(_beforeAdapter);
                _beforeGallery.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
                _beforeGallery.setPadding(padding, padding, padding, padding);
                _beforeGallery.setVelocityDecelerationCoeficiant(0.5f);
                _beforeGallery.setFadingEdgeLength(padding * 2);
                _beforeGallery.setHorizontalFadingEdgeEnabled(true);
                _beforeGallery.setWaitForConfirmation(false);
                _beforeGallery.addItemSelectedListener(_beforeListener = new BeforeGalleryValidator(GalleryLayoutElement.this, _beforeBitmaps, _beforeGallery));
                _beforeGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);
                _afterGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
                layoutParams.topMargin = padding;
                layoutParams.leftMargin = padding / 2;
                _afterGallery.setLayoutParams(layoutParams);
                _afterGallery.setSpacing(0);
                _afterGallery.setGravity(Gravity.CENTER_VERTICAL);
                _afterGallery.setCenterItemSelected(true);
                _afterGallery.setAdapter(_afterAdapter);
                _afterGallery.setBackgroundResource(R.drawable.afdpreaderengine_imagecomparator_listbg);
                _afterGallery.setPadding(padding, padding, padding, padding);
                _afterGallery.setVelocityDecelerationCoeficiant(0.5f);
                _afterGallery.setFadingEdgeLength(padding * 2);
                _afterGallery.setHorizontalFadingEdgeEnabled(true);
                _afterGallery.setWaitForConfirmation(false);
                _afterGallery.addItemSelectedListener(_afterListener = new AfterGalleryValidator(GalleryLayoutElement.this, _afterBitmaps, _afterGallery));
                _afterGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

                _selectorsContainer.addView(_beforeGallery);
                _selectorsContainer.addView(_afterGallery);
            }
        });

        // Children are added back to front: the after image, the before image over it, then the
        // selector strip and the labels on top.
        addView(_afterImageView);
        addView(_beforeImageView);
        addView(_selectorsContainer);
        addView(_labelsContainer);
    }

    @Override
    public void onStartShow() {
        // Loading is reported first; onValidBitmap switches to Loaded once every wrapper has
        // decoded. Only the first left and first right pairs feed the main images, using their
        // primary source capped at 512.
        setLoadContentState(Status.LoadState.Loading);
        if (description.getLeftPairs().size() > 0 && description.getLeftPairs().get(0).getPrimarySource() != null) {
            _beforeBitmap = new BitmapWrapper(getContext(), description.getLeftPairs().get(0).getPrimarySource().getAbsolutePath(), this);
            _beforeBitmap.setMaxSize(512);
            _beforeBitmap.preload();
        }
        if (description.getRightPairs().size() > 0 && description.getRightPairs().get(0).getPrimarySource() != null) {
            _afterBitmap = new BitmapWrapper(getContext(), description.getRightPairs().get(0).getPrimarySource().getAbsolutePath(), this);
            _afterBitmap.setMaxSize(512);
            _afterBitmap.preload();
        }

        // With either main image missing the labels are hidden, and because isBitmapsMissing
        // guards setCursorPosition, handleEvent and seekByDelta, the cursor never moves.
        if (isBitmapsMissing()) {
            Log.d("LEImageComparator", "After/before image not available, correct your document, the comparator will not be displayed and won't handle any events.");
            clearAnimationState();
        }

        // Thumbnails exist only when either side has two or more pairs; each prefers the secondary
        // source, falls back to the primary one and is capped at 128. With one pair per side the
        // strip is hidden and its galleries detached.
        if (hasMultipleItems()) {
            for (MediaPairLayoutElement.FileSourcePair pair : description.getLeftPairs()) {
                FileSource source;

                if (pair.getSecondarySource() != null)
                    source = pair.getSecondarySource();
                else
                    source = pair.getPrimarySource();


                BitmapWrapper wrapper = new BitmapWrapper(getContext(), source.getAbsolutePath(), this);
                wrapper.setMaxSize(128);
                _beforeBitmaps.add(wrapper);
                wrapper.preload();
            }
            for (MediaPairLayoutElement.FileSourcePair pair : description.getRightPairs()) {
                FileSource source;

                if (pair.getSecondarySource() != null)
                    source = pair.getSecondarySource();
                else
                    source = pair.getPrimarySource();


                BitmapWrapper wrapper = new BitmapWrapper(getContext(), source.getAbsolutePath(), this);
                wrapper.setMaxSize(128);
                _afterBitmaps.add(wrapper);
                wrapper.preload();
            }
        } else
            hideSelectors();

        // The title and description become the before and after labels; empty values leave the
        // label text as it was.
        if (!TextUtils.isEmpty(description.getTitle()))
            _beforeLabel.setText(description.getTitle());

        if (!TextUtils.isEmpty(description.getDescription()))
            _afterLabel.setText(description.getDescription());

        setBackgroundColor(description.getColor());


        // Starting at factor 1 also sizes the labels, overlays and selectors from the parent's
        // scale when a parent container is attached.
        setFactorScale(1d);
    }

    @Override
    public void onStartHide() {
        // Full loads follow the preloads from onStartShow and use the same guards under which the
        // wrappers were created, so no null main wrapper is touched.
        if (!isBitmapsMissing()) {
            _beforeBitmap.load();
            _afterBitmap.load();
        }
        if (hasMultipleItems()) {
            for (BitmapWrapper wrapper : _beforeBitmaps)
                wrapper.load();
            for (BitmapWrapper wrapper : _afterBitmaps)
                wrapper.load();
        }
    }

    @Override
    public void onLoad() {
        // Marks the element as active, so the auto-hide runnable fades the selectors instead of
        // waiting, then starts the 5 second timer.
        _paused = true;
        scheduleAutoHide();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        // Popup dismissal waits 500 ms, while the bitmaps are unloaded right away.
        dismissPopupDelayed();

        if (!isBitmapsMissing()) {
            _beforeBitmap.unload();
            _afterBitmap.unload();
        }
        if (hasMultipleItems()) {
            for (BitmapWrapper wrapper : _beforeBitmaps)
                wrapper.unload();
            for (BitmapWrapper wrapper : _afterBitmaps)
                wrapper.unload();
        }

        // Sets the factor to the inverse of the parent scale, e.g. a parent scale of 2 gives 0.5;
        // a zero scale is skipped to avoid dividing by zero.
        if (getParentScale() != 0)
            setFactorScale(1 / getParentScale());

        // resetState runs before _paused is cleared, so the auto-hide it schedules finds _paused
        // false and keeps rescheduling until onLoad sets it again.
        resetState();

        _paused = false;
    }

    @Override
    public void onUnload() {
        // Destruction uses the same guards as loading and unloading.
        if (!isBitmapsMissing()) {
            _beforeBitmap.destroy();
            _afterBitmap.destroy();
        }
        if (hasMultipleItems()) {
            for (BitmapWrapper wrapper : _beforeBitmaps)
                wrapper.destroy();
            for (BitmapWrapper wrapper : _afterBitmaps)
                wrapper.destroy();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    @Override
    public void onValidBitmap(BitmapWrapper source, Bitmap bitmap) {
        // Null results are ignored, so the view keeps its current drawable and load state.
        if (bitmap == null)
            return;

        // Main images get clip drawables set straight to the current cursor level, since
        // setCursorPosition would skip an unchanged value; their aspect ratios feed the mismatch
        // test below. Any other source is a thumbnail and goes to the adapter whose list holds it.
        if (source == _beforeBitmap) {
            final LeftClipLineDrawable leftClipDrawable = new LeftClipLineDrawable(getContext().getResources(), bitmap);
            _beforeImageView.setImageDrawable(leftClipDrawable);
            leftClipDrawable.setLevel(_cursorPosition);
            _beforeAspect = bitmap.getWidth() / (float) bitmap.getHeight();
        } else if (source == _afterBitmap) {
            final RightEdgeClipDrawable rightClipDrawable = new RightEdgeClipDrawable(getContext().getResources(), bitmap);
            _afterImageView.setImageDrawable(rightClipDrawable);
            rightClipDrawable.setLevel(_cursorPosition);
            _afterAspect = bitmap.getWidth() / (float) bitmap.getHeight();
        } else if (_beforeBitmaps.contains(source))
            _beforeAdapter.onValidBitmap(source, bitmap);
        else if (_afterBitmaps.contains(source))
            _afterAdapter.onValidBitmap(source, bitmap);


        // Loaded is reported only when both main images and every thumbnail are loaded; an empty
        // thumbnail list counts as loaded.
        if (!isBitmapsMissing() && _beforeBitmap.loaded() && _afterBitmap.loaded() && allBitmapsLoaded(_beforeBitmaps) && allBitmapsLoaded(_afterBitmaps))
            setLoadContentState(Status.LoadState.Loaded);

        // Once both main images are in, the after drawable is leveled again, because the first
        // image to arrive could not yet compare aspects. For example, a 4:3 before and a 16:9
        // after give level 0; equal ratios give the cursor level.
        final Drawable drawable = _afterImageView.getDrawable();
        if (drawable != null && (source == _beforeBitmap || source == _afterBitmap) && _beforeBitmap.loaded() && _afterBitmap.loaded())
            drawable.setLevel(_beforeAspect != _afterAspect ? 0 : _cursorPosition);
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper source, Throwable e) {
        // A failed main image is replaced by a transparent color; a failed thumbnail is passed to
        // its adapter.
        if (source == _beforeBitmap)
            _beforeImageView.setImageResource(android.R.color.transparent);
        else if (source == _afterBitmap)
            _afterImageView.setImageResource(android.R.color.transparent);
        else if (_beforeBitmaps.contains(source))
            _beforeAdapter.onInvalidBitmap(source, e);
        else if (_afterBitmaps.contains(source))
            _afterAdapter.onInvalidBitmap(source, e);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // The label fade-out ends by hiding the labels and the selector fade-out ends by detaching
        // the galleries; the fade-in needs no follow-up.
        if (animation == _fadeOutLabels)
            clearAnimationState();
        else if (animation == _fadeOutSelectors)
            hideSelectors();
    }

    @Override
    public void setFactorScale(double scale) {
        super.setFactorScale(scale);
        // Without a parent container only the base scaling applies, and the child sizes stay as
        // they were.
        if (getLayoutContainerParent() == null)
            return;

        // Label size is 30 scaled by the screen-fit scale and the parent scale, then converted
        // from pixels to dp; e.g. a fit of 1.5 and a parent scale of 2 give 90 before conversion.
        final int textSize = DensityUtils.pxToDp((int) (30 * getLayoutContainerParent().getScreenFitScale() * getParentScale()));
        _beforeLabel.setTextSize(textSize);
        _afterLabel.setTextSize(textSize);

        // Overlay icons become 60 px times the parent scale, and the selector strip 60 dp times
        // it.
        final int w = (int) (60d * getParentScale());
        _afterOverlayView.getLayoutParams().width = w;
        _beforeOverlayView.getLayoutParams().width = w;

        _selectorsContainer.getLayoutParams().height = (int) (DensityUtils.dpToPx(60) * getParentScale());

        // Gallery padding is 10 times the parent scale, passed through pxToDp; the galleries may
        // not exist yet, hence the null checks.
        final int padding = DensityUtils.pxToDp((int) (10d * getParentScale()));
        if (_afterGallery != null)
            _afterGallery.setPadding(padding, padding, padding, padding);
        if (_beforeGallery != null)
            _beforeGallery.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void launchFullscreen() {
        // Opens only when the description asks for fullscreen; the hiding is posted, so it runs
        // after openFullscreen returns.
        if (!isDisplayable())
            return;

        dismissPopupAndHide();
        openFullscreen();
    }

    private void resetState() {
        // Restores the labels and selectors and centers the cursor; setCursorPosition does nothing
        // if the cursor is already at 5000.
        showLabels();
        showSelectors();

        setCursorPosition(5000);

        // Galleries go back to their first item with popups blocked: disableEvents first, then
        // setSelection and a direct onItemValidated call, then events come back after 500 ms.
        // Empty adapters and galleries not yet created are skipped.
        if (hasMultipleItems()) {
            disableEvents();
            if (_beforeGallery != null && !_beforeAdapter.isEmpty()) {
                _beforeGallery.setSelection(0);
                _beforeListener.onItemValidated(0);
            }
            if (_afterGallery != null && !_afterAdapter.isEmpty()) {
                _afterGallery.setSelection(0);
                _afterListener.onItemValidated(0);
            }
            enableEventsDelayed();
        }
    }

    @Override
    public void setCompletionListener(LayoutModel o) {
        // Restores a saved state: the cursor first, then each gallery only when its saved index
        // differs from the current one and lies inside that side's pair count. For example, before
        // = 3 with 3 left pairs is skipped.
        final SelectionRange positions = (SelectionRange) o;
        if (o == null)
            return;

        dismissPopupAndHide();
        setCursorPosition(positions.getCursor());
        disableEvents();
        if (positions.getBefore() != _beforeGallery.getSelectedItemPosition() && positions.getBefore() >= 0 && positions.getBefore() < description.getLeftPairs().size()) {
            _beforeGallery.setSelection(positions.getBefore());
            _beforeListener.onItemValidated(positions.getBefore());
        }
        if (positions.getAfter() != _afterGallery.getSelectedItemPosition() && positions.getAfter() >= 0 && positions.getAfter() < description.getRightPairs().size()) {
            _afterGallery.setSelection(positions.getAfter());
            _afterListener.onItemValidated(positions.getAfter());
        }
        enableEventsDelayed();
    }

    @Override
    public LayoutModel getCompletionListener() {
        // Captures the cursor and both gallery positions, with -1 for a gallery not yet created.
        SelectionRange positions = new SelectionRange();
        positions.setCursor(_cursorPosition);
        positions.setBefore(_beforeGallery != null ? _beforeGallery.getSelectedItemPosition() : -1);
        positions.setAfter(_beforeGallery != null ? _afterGallery.getSelectedItemPosition() : -1);
        return positions;
    }

    boolean isBitmapsMissing() {
        // True when either main wrapper is absent, which happens when a side has no pairs or its
        // first pair has no primary source.
        return _beforeBitmap == null || _afterBitmap == null;
    }

    // Maps the touch point into bitmap coordinates and moves the cursor there
    void handleEvent(Constants.Point2 point) {
        _beforeImageView.getImageMatrix().invert(_inverseMatrix);
        _touchPoint[0] = (float) point.x;
        _touchPoint[1] = (float) point.y;

        _inverseMatrix.mapPoints(_touchPoint);

        // No movement until both main images are loaded, since the scale comes from the before
        // bitmap's width.
        if (isBitmapsMissing() || !_beforeBitmap.loaded() || !_afterBitmap.loaded())
            return;

        // x is clamped and scaled to 0..10000. Example: a 400 px wide bitmap and a point mapping
        // to x = 100 give level 2500; x at or below 0 gives 0, and x at 400 or more gives 10000.
        if (_touchPoint[0] <= 0)
            setCursorPosition(0);
        else if (_touchPoint[0] >= _beforeBitmap.get().getWidth())
            setCursorPosition(10000);
        else
            setCursorPosition((int) ((_touchPoint[0] / (float) _beforeBitmap.get().getWidth()) * 10000f));
    }

    void seekByDelta(float delta) {
        if (isBitmapsMissing() || !_beforeBitmap.loaded() || !_afterBitmap.loaded())
            return;

        // Moves the level by the drag distance as a fraction of the view width, opposite to
        // delta's sign, clamped to 0..10000. Example: level 5000, width 1000 px and delta 250 give
        // 2500; delta -250 gives 7500.
        setCursorPosition(Math.max(0, Math.min(10000, (int) ((float) _beforeImageView.getDrawable().getLevel() + (-delta / (float) _beforeImageView.getWidth()) * 10000f))));
    }

    // The cursor position is a drawable level between 0 and 10000
    void setCursorPosition(int cursorPosition) {
        // Because an equal value returns early, code that installs a new drawable must set its
        // level directly rather than call this method.
        if (isBitmapsMissing() || cursorPosition == _cursorPosition)
            return;

        final Drawable beforeDrawable = _beforeImageView.getDrawable();
        if (beforeDrawable != null) {
            beforeDrawable.setLevel(cursorPosition);
        }

        final Drawable afterDrawable = _afterImageView.getDrawable();
        // The after drawable follows the cursor only when both images share an aspect ratio;
        // otherwise it stays at level 0.
        if (afterDrawable != null)
            afterDrawable.setLevel(_beforeAspect != _afterAspect ? 0 : cursorPosition);

        _cursorPosition = cursorPosition;
    }

    boolean hasMultipleItems() {
        // True when either side has two or more pairs; the thumbnails, selector strip and
        // auto-hide all depend on it.
        return description.getRightPairs().size() > 1 || description.getLeftPairs().size() > 1;
    }

    void showSelectors() {
        if (hasMultipleItems()) {
            // The galleries are re-added only while the container is not visible, since hideSelectors
            // detached them. Adding a view that already has a parent throws IllegalStateException.
            if (_selectorsContainer.getVisibility() != View.VISIBLE) {
                _fadeInSelectors.reset();
                _fadeInSelectors.setStartTime(-1);
                _selectorsContainer.clearAnimation();
                _selectorsContainer.startAnimation(_fadeInSelectors);
                _selectorsContainer.addView(_beforeGallery);
                _selectorsContainer.addView(_afterGallery);
                _selectorsContainer.setVisibility(VISIBLE);
            }
            // The auto-hide timer restarts on every call, even when the strip was already visible.
            scheduleAutoHide();
        }
    }

    void scheduleAutoHide() {
        // Cancelling first keeps at most one pending hide; nothing is scheduled when the strip is
        // not shown, and isShown also requires every ancestor to be visible.
        if (hasMultipleItems() && _selectorsContainer.isShown()) {
            cancelAutoHide();
            handler.postDelayed(_hideSelectorsRunnable, 5000);
        }
    }

    void initialize() {
        // Same preconditions as scheduleAutoHide, but the hide runnable is posted without delay,
        // so the strip fades at once when _paused is true.
        if (hasMultipleItems() && _selectorsContainer.isShown()) {
            cancelAutoHide();
            _selectorsContainer.clearAnimation();
            handler.post(_hideSelectorsRunnable);
        }
    }

    void hideSelectors() {
        // Removing a view that is not a child has no effect, so repeated calls leave the container
        // unchanged.
        _selectorsContainer.setVisibility(GONE);
        _selectorsContainer.removeView(_beforeGallery);
        _selectorsContainer.removeView(_afterGallery);
    }

    void clearAnimationState() {
        // Only hides the labels container; showLabels brings it back.
        _labelsContainer.setVisibility(GONE);
    }

    void showLabels() {
        _labelsContainer.setVisibility(VISIBLE);
    }

    void fadeOutLabels() {
        // Fades the labels only while they are visible; onAnimationEnd then sets them GONE.
        if (_labelsContainer.getVisibility() == VISIBLE)
            _labelsContainer.startAnimation(_fadeOutLabels);
    }

    void dismissPopupAndHide() {
        // Posted to the handler; any running selector fade is cleared before the strip, labels and
        // popup are hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                _selectorsContainer.clearAnimation();
                hideSelectors();
                clearAnimationState();
                _popup.dismiss();
            }
        });
    }

    private void disableEvents() {
        // Popups stay blocked from here until 500 ms after enableEventsDelayed, which covers the
        // programmatic selections in resetState and setCompletionListener.
        _eventsEnabled = false;
    }

    private void enableEventsDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _eventsEnabled = true;
            }
        }, 500);
    }

    void showPopup(final int index, final List<BitmapWrapper> bitmaps, final View anchor) {
        // A popup opens only when events are enabled, the parent's class is exactly
        // LayoutContainer, and 0 <= index < size. For example, index 2 of 7 shows "3 / 7".
        if (_eventsEnabled && getParent().getClass().equals(LayoutContainer.class) && index >= 0 && index < bitmaps.size()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the thumbnail is not loaded yet, the image view keeps whatever it showed
                    // before.
                    _popupText.setText(String.valueOf(index + 1) + " / " + bitmaps.size());
                    if (bitmaps.get(index).loaded())
                        _popupImageView.setImageBitmap(bitmaps.get(index).get());
                    _popup.show(anchor);
                }
            });
        }
    }

    void dismissPopupDelayed() {
        // Waiting 500 ms keeps the popup visible briefly after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _popup.dismiss();
            }
        }, 500);
    }

    private boolean allBitmapsLoaded(List<BitmapWrapper> bitmaps) {
        // Logical AND over all wrappers; an empty list yields true.
        boolean b = true;
        for (BitmapWrapper wrapper : bitmaps)
            b &= wrapper.loaded();
        return b;
    }

    boolean isDisplayable() {
        return description.isFullScreen();
    }

    void cancelAutoHide() {
        // Removes every pending post of the hide runnable, whether it came from scheduleAutoHide
        // or initialize.
        handler.removeCallbacks(_hideSelectorsRunnable);
    }

    void loadBeforeBitmap(int whichItem) {
        // Swaps the before image for the primary source of the chosen left pair: the old wrapper
        // is unloaded if loaded and a new one is loaded at once. Its result reaches onValidBitmap,
        // which matches it because _beforeBitmap now refers to it; out-of-range indexes are
        // ignored.
        if (whichItem >= 0 && whichItem < description.getLeftPairs().size()) {
            if (_beforeBitmap.loaded())
                _beforeBitmap.unload();
            _beforeBitmap = new BitmapWrapper(getContext(), description.getLeftPairs().get(whichItem).getPrimarySource().getAbsolutePath(), this);
            _beforeBitmap.load();
        }
    }

    void loadAfterBitmap(int whichItem) {
        // Same swap as loadBeforeBitmap, for the right pairs and the after image.
        if (whichItem >= 0 && whichItem < description.getRightPairs().size()) {
            if (_afterBitmap.loaded())
                _afterBitmap.unload();
            _afterBitmap = new BitmapWrapper(getContext(), description.getRightPairs().get(whichItem).getPrimarySource().getAbsolutePath(), this);
            _afterBitmap.load();
        }
    }

    View getSelectorsContainer() {
        return _selectorsContainer;
    }

    GalleryAbsSpinnerNoInteraction getBeforeGallery() {
        return _beforeGallery;
    }

    GalleryAbsSpinnerNoInteraction getAfterGallery() {
        return _afterGallery;
    }

    /**
     * Checks only this container's own visibility, unlike the isShown test used by the auto-hide.
     */
    boolean isSelectorsShown() {
        return _selectorsContainer.getVisibility() == VISIBLE;
    }

    @Override
    protected long getLoadTime() {
        // Sums the allocated byte size of each loaded thumbnail and of both loaded main images,
        // plus the base value; unloaded or absent wrappers count as zero.
        long sum = 0;
        for (BitmapWrapper wrapper : _afterBitmaps)
            sum += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
        for (BitmapWrapper wrapper : _beforeBitmaps)
            sum += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
        return sum + (_beforeBitmap != null && _beforeBitmap.loaded() ? BitmapUtils.getAllocationByteCount(_beforeBitmap.get()) : 0) + (_afterBitmap != null && _afterBitmap.loaded() ? BitmapUtils.getAllocationByteCount(_afterBitmap.get()) : 0) + super.getLoadTime();
    }
}
