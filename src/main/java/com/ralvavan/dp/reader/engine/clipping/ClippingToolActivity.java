/*
 * Clipping tool laid over a reader page: the user picks a rectangle, and a share button saves that
 * area as a JPEG and reports it to the reader. The static launch methods pass the target
 * ReaderView and its event well to onCreate through ActivityExtraReference, and pass the default
 * rectangle and theme as intent extras. onCreate builds a RectSelectionTool over the reader's
 * on-screen content area, plus a bottom menu bar that fades in after a delay and fades out when
 * hidden. On a share request, onTakePicture captures the selection on the UI thread, writes it
 * under the public Pictures folder, asks the media scanner to index it and posts a ClippingEvent
 * with fractional bounds and the reader location to the reader's event bus.
 */
package com.ralvavan.dp.reader.engine.clipping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationObserver;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.PositionSource;
import com.ralvavan.dp.reader.sdk.ThemeFactory;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.framework.utils.widgets.RectSelectionTool;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

@SuppressLint("NewApi")
public class ClippingToolActivity extends AQReportableActivity implements Animation.AnimationListener, RectSelectionTool.SelectionListener, ClippingMenuBarLayout.OnShareButtonListener {
    /**
     * Static, so a class set by setActivityClass is used by every later launch call in the
     * process; it must be an activity the launch intent can start.
     */
    protected static Class<?> activityClass = ClippingToolActivity.class;

    /**
     * Reader view whose current layout container is measured, selected over and captured; onCreate
     * fills it from ActivityExtraReference, never from the intent.
     */
    protected ReaderView targetView = null;

    protected FrameLayout container;
    protected RectSelectionTool selectionTool;
    protected View menuBar;
    /**
     * Both 250 ms fades report to this activity, which tells them apart by identity to switch the
     * menu bar between VISIBLE and GONE.
     */
    protected AlphaAnimation fadeInAnimation, fadeOutAnimation;

    // compat
    protected Object layoutChangeListener;
    /**
     * Reused on every onDrawSelection call, which sets their style and colour again each time it
     * draws.
     */
    protected Paint selectionPaint = new Paint(), handlePaint = new Paint();

    /**
     * Read from the intent extra, or built as a default in onCreate, so it is non-null once
     * onCreate has run.
     */
    protected com.ralvavan.dp.reader.sdk.UserInterfaceService.Theme theme;
    protected NinePatchDrawable shadowDrawable;
    /**
     * Owned by the reader; onDestroy turns its touches back on but does not release it.
     */
    protected EventWellLayout eventWell;

    /**
     * Posted by showMenu with a delay and removed by hideMenu; clearing any running animation
     * first lets the fade-in start over a fade-out that has not finished.
     */
    protected Runnable showMenuRunnable = new Runnable() {
        @Override
        public void run() {
            menuBar.clearAnimation();
            menuBar.startAnimation(fadeInAnimation);
        }
    };

    /**
     * Uses the context's reader theme only when the context is a ReaderActivity; otherwise it
     * passes null, and onCreate then builds its default theme.
     */
    public static void launch(Context context, ReaderView targetView, Rect defaultSelection) {
        launch(context, targetView, defaultSelection, context instanceof ReaderActivity ? ((ReaderActivity) context).getReaderTheme() : null);
    }

    public static void launch(Context context, ReaderView targetView, Rect defaultSelection, com.ralvavan.dp.reader.sdk.UserInterfaceService.Theme theme) {
        // Fails in the caller, before any activity is started.
        if (targetView == null) {
            throw new IllegalArgumentException("Specified target is null, derp.");
        }
        // A view can't travel in an intent, so the view and the event well go through the shared
        // ActivityExtraReference keyed by class; onCreate reads them back with the same class
        // keys.
        ActivityExtraReference.getInstance().putExtra(ReaderView.class, targetView);
        ActivityExtraReference.getInstance().putExtra(EventWellLayout.class, EventWellLayout.getInstance(context));
        // start a interested activity

        Intent i = new Intent(context, activityClass);
        // These keys must match onCreate: the rectangle is read back with getParcelableExtra and
        // the theme with getSerializableExtra.
        i.putExtra("ExtraRectDefaultSelection", defaultSelection);
        i.putExtra("ExtraReaderTheme", theme);
        context.startActivity(i);
    }

    /**
     * Sets the default 'ClippingToolActivity' class.
     * This activity class is used to launch the tool.
     */
    public static void setActivityClass(Class<?> activityClass) {
        ClippingToolActivity.activityClass = activityClass;
    }

    /**
     * Rebuilds state from the launch extras in a set order: theme first, because createMenuBar and
     * the selection tool's outside colour read it, then the target view, which getScreenSurface
     * needs before the selection tool is built.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // try to get a valid reference to theme
        theme = (UserInterfaceService.Theme) getIntent().getSerializableExtra("ExtraReaderTheme");
        if (theme == null) {
            // Fallback theme for launches that passed none, as the first launch overload does for
            // contexts that are not a ReaderActivity.
            theme = ThemeFactory.createTheme(0x99000000, 0xFFFFFFFF);
        }

        // try to get a valid reference to target
        targetView = (ReaderView) ActivityExtraReference.getInstance().getExtra(ReaderView.class);
        // Without the view there is nothing to select or capture, so creation stops here with an
        // exception.
        if (targetView == null) {
            throw new IllegalArgumentException("ActivityExtraReference, didn't contain a target view (or it was filled with a null value).");
        }

        // simple if we didn't get a event well toss whatever we want
        eventWell = (EventWellLayout) ActivityExtraReference.getInstance().getExtra(EventWellLayout.class);
        if (eventWell == null) {
            throw new IllegalArgumentException("ActivityExtraReference, didn't had an eventhell ref, or it was null).");
        }

        // Built before the animations, whose listener only ever acts on this bar.
        menuBar = createMenuBar();
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setAnimationListener(this);
        fadeInAnimation.setDuration(250);

        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setAnimationListener(this);
        fadeOutAnimation.setDuration(250);

        // The tool's first available area is the reader's content rectangle in screen coordinates;
        // this activity is passed as its listener, so the tool's drawing and menu callbacks land
        // in the methods below.
        selectionTool = new RectSelectionTool(this, getScreenSurface(), (Rect) getIntent().getParcelableExtra("ExtraRectDefaultSelection"), this);
        // The area outside the selection is tinted with the theme background colour at half its
        // alpha.
        selectionTool.setOutPaintingZoneColor(ColorTools.scaleAlpha(theme.getBackgroundColor(), 0.5f));


        // OnLayoutChangeListener exists from API 11 on, which is why the field is typed Object and
        // cast wherever it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds resets the selection; the user's current
                    // selection is lost when it does.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        Rect surface = getSurfaceRect(left, top, right, bottom);
                        selectionTool.setAvailableSurface(surface);
                        // Selects the middle half on each axis. Example: a surface from (0,0) to
                        // (800,1200) gives (200,300) to (600,900).
                        selectionTool.setSelection(surface.left + surface.width() / 4, surface.top + surface.height() / 4, surface.right - surface.width() / 4, surface.bottom - surface.height() / 4);
                    }
                }
            };
            targetView.addOnLayoutChangeListener((View.OnLayoutChangeListener) layoutChangeListener);
        }
        // The menu bar is added after the selection tool, so it is drawn over it.
        container = new FrameLayout(this);
        container.addView(selectionTool);
        container.addView(menuBar);

        // Used by onDrawSelection to frame the selection with a nine-patch shadow.
        shadowDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.afdpreaderengine_cameracapture_shadow);

        setContentView(container);
    }

    /**
     * Removes the layout listener that onCreate put on the reader's view, since that view outlives
     * this activity.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            targetView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) layoutChangeListener);
        }
        // The reader's event well, which the clipping gesture left without touches, takes them
        // again (it stays the reader's: releasing it would drop it from the reader's context).
        eventWell.enableTouch();
    }

    /**
     * Shrinks the given bounds by the current layout container's padding on each side. Example:
     * bounds (0,0) to (1000,1500) with 20 px padding all round give (20,20) to (980,1480).
     */
    protected Rect getSurfaceRect(int left, int top, int right, int bottom) {
        final View currentLayoutContainer = targetView.getCurrentLayoutContainer();
        return new Rect(left + currentLayoutContainer.getPaddingLeft(), top + currentLayoutContainer.getPaddingTop(), right - currentLayoutContainer.getPaddingRight(), bottom - currentLayoutContainer.getPaddingBottom());
    }

    /**
     * Gives the container's content area in screen coordinates, clamped to the display size from
     * DeviceUtils, so a container lying partly off screen yields only its visible part.
     */
    protected Rect getScreenSurface() {
        // get the window position of the target
        int[] position = new int[2];
        View currentLayoutContainer = targetView.getCurrentLayoutContainer();
        // Fills position with the container's top-left corner on screen.
        currentLayoutContainer.getLocationOnScreen(position);

        Rect trimmedSurface = getSurfaceRect(position[0], position[1], position[0] + currentLayoutContainer.getWidth(), position[1] + currentLayoutContainer.getHeight());

        // clip surface...
        if (trimmedSurface.left < 0) {
            trimmedSurface.left = 0;
        }
        if (trimmedSurface.top < 0) {
            trimmedSurface.top = 0;
        }

        // Clamping against the display keeps the available area on screen. Example: a padded
        // rectangle running from x=-50 to x=1130 on a 1080 px wide display becomes 0 to 1080.
        Point displaySize = DeviceUtils.getDisplaySize(this);
        if (trimmedSurface.right > displaySize.x) {
            trimmedSurface.right = displaySize.x;
        }
        if (trimmedSurface.bottom > displaySize.y) {
            trimmedSurface.bottom = displaySize.y;
        }

        return trimmedSurface;
    }

    /**
     * Rounds the float selection to whole pixels and captures that area from the container's
     * parent view; ensureImageFile runs it on the UI thread through SafeHandler.
     */
    public Bitmap captureSelection() {
        Rect roundedSelection = new Rect();
        selectionTool.getSelection().round(roundedSelection);

        View surfaceView = targetView.getCurrentLayoutContainer();
        // The parent, not the container, is captured, so the rounded selection is applied in the
        // parent's coordinate space.
        surfaceView = (View) surfaceView.getParent();

        return ViewUtils.captureView(surfaceView, roundedSelection, null);
    }

    /**
     * Builds the default clipping bar with this activity as its share listener; its buttons are
     * tinted with the theme text colour and its dividers with the disabled colour.
     */
    public View createMenuBar() {
        // todo add close button..
        // todo font..
        ClippingMenuBarLayout menuBar = ClippingMenuBarLayout.createDefaultMenuBar(this, new PorterDuffColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_ATOP), this);
        menuBar.setDividerDrawable(getResources().getDrawable(R.drawable.afau_clipping_button_divider_shape));
        menuBar.getDividerDrawable().setColorFilter(theme.getDisabledColor(), PorterDuff.Mode.SRC_ATOP);
        // Dividers go before the first button, between buttons and after the last one.
        menuBar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        menuBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // 7 dp of padding on every side, converted to pixels for the screen density.
        int pad = DensityUtils.dpToPx(7);
        menuBar.setPadding(pad, pad, pad, pad);

        // Half the alpha of the primary theme colour, so the page shows through the bar.
        menuBar.setBackgroundColor((ColorTools.scaleAlpha(theme.getPrimaryColor(), 0.5f)));
        // Full width and wrapped height, pinned to the bottom of the FrameLayout container.
        menuBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        return menuBar;
    }

    /**
     * Fades the bar out only while it is still shown, and cancels any pending delayed show so an
     * earlier showMenu can't bring it back.
     */
    @Override
    public void hideMenu() {
        if (menuBar.getVisibility() != View.GONE) {
            menuBar.clearAnimation();
            menuBar.startAnimation(fadeOutAnimation);
        }

        menuBar.removeCallbacks(showMenuRunnable);
    }

    /**
     * Delays the fade-in by 750 ms; each call posts the runnable again, and a single hideMenu
     * removes every pending post of it.
     */
    @Override
    public void showMenu() {
        menuBar.postDelayed(showMenuRunnable, 750);
    }


    /**
     * The bar becomes visible as the fade-in starts, since a finished fade-out left it GONE.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == fadeInAnimation) {
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE is set only after the fade-out ends, so the bar stops taking touches and the next
     * hideMenu skips the fade.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeOutAnimation) {
            menuBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // no op
    }


    /**
     * Draws the outline inset by half its 3 dp stroke, so the whole stroke lies inside the
     * selection; if 3 dp are 6 px, each edge moves in 3 px. The shadow and four corner handles
     * follow.
     */
    @Override
    public void onDrawSelection(Canvas canvas, RectF selection) {
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(theme.getTextColor());
        selectionPaint.setStrokeWidth(DensityUtils.dpToPx(3));
        canvas.drawRect(selection.left + selectionPaint.getStrokeWidth() / 2, selection.top + selectionPaint.getStrokeWidth() / 2, selection.right - selectionPaint.getStrokeWidth() / 2, selection.bottom - selectionPaint.getStrokeWidth() / 2, selectionPaint);

        Rect shadowPadding = new Rect();
        shadowDrawable.getPadding(shadowPadding);
        if (shadowDrawable != null) {
            // The bounds grow by the nine-patch padding, so the patch's content area lines up with
            // the selection and the shadow falls outside it.
            shadowDrawable.setBounds(((int) selection.left) - shadowPadding.left, (int) (selection.top - shadowPadding.top), ((int) selection.right) + shadowPadding.right, (int) (selection.bottom + shadowPadding.bottom));
            shadowDrawable.draw(canvas);
        }


        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(theme.getTextColor());
        // Each handle is a square 10 dp wide, centred on a corner of the selection.
        int handleSize = DensityUtils.dpToPx(5);

        canvas.drawRect(selection.left - handleSize, selection.top - handleSize, selection.left + handleSize, selection.top + handleSize, handlePaint);
        canvas.drawRect(selection.right - handleSize, selection.top - handleSize, selection.right + handleSize, selection.top + handleSize, handlePaint);

        canvas.drawRect(selection.left - handleSize, selection.bottom - handleSize, selection.left + handleSize, selection.bottom + handleSize, handlePaint);
        canvas.drawRect(selection.right - handleSize, selection.bottom - handleSize, selection.right + handleSize, selection.bottom + handleSize, handlePaint);
    }

    /**
     * Makes a new timestamped file and captures into it only if that file doesn't exist yet; the
     * File is returned whether or not the write succeeded.
     */
    @Override
    public File onTakePicture(ClippingMenuBarLayout.DefaultButtonType type) {
        return ensureImageFile(createImageFile(this), type);
    }

    /**
     * No body, subject or URL is added to the share; a subclass can override these three methods
     * to supply them.
     */
    @Override
    public String getShareBody(ClippingMenuBarLayout.DefaultButtonType type) {
        return null;
    }

    @Override
    public String getShareSubject(ClippingMenuBarLayout.DefaultButtonType type) {
        return null;
    }

    @Override
    public String getShareURL(ClippingMenuBarLayout.DefaultButtonType type) {
        return null;
    }

    /**
     * The capture runs on the UI thread through postAndWaitInUI, then compression runs on the
     * calling thread; the final list carries the bitmap out, because the anonymous Runnable can't
     * assign a local. An existing file is returned untouched.
     */
    protected File ensureImageFile(File f, final ClippingMenuBarLayout.DefaultButtonType type) {
        if (!f.exists()) {
            final List<Bitmap> captures = new ArrayList<Bitmap>();
            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                @Override
                public void run() {
                    captures.add(captureSelection());
                }
            });
            // If the runnable added no bitmap, nothing is written or published.
            if (!captures.isEmpty()) {
                f = compressToFile(f, captures.get(0), type);
                // Scanning and publishing happen only when the JPEG was actually written; a failed
                // write leaves no file and skips both.
                if (f.exists()) {
                    scanMediaFile(this, f);
                    publishClip(f);
                }
            }
        }

        return f;
    }

    /**
     * Turns the rounded selection into fractions of the selection tool's measured size. Example:
     * (200,300) to (600,900) in an 800x1200 tool gives (0.25,0.25) to (0.75,0.75). The event is
     * sent only when the target view's context is an AVEReaderContext.
     */
    public void publishClip(File clipping) {
        Rect roundedSelection = new Rect();
        selectionTool.getSelection().round(roundedSelection);

        RectF clippingSelection = new RectF(roundedSelection.left / (float) selectionTool.getMeasuredWidth(), roundedSelection.top / (float) selectionTool.getMeasuredHeight(), roundedSelection.right / (float) selectionTool.getMeasuredWidth(), roundedSelection.bottom / (float) selectionTool.getMeasuredHeight());
        if (targetView.getContext() instanceof AVEReaderContext) {
            EventBusServiceImpl eventBusService = (EventBusServiceImpl) ((AVEReaderContext) targetView.getContext()).getService(6);

            PositionSource positionSource = (PositionSource) ((AVEReaderContext) targetView.getContext()).getService(0);
            // The reader's current location travels in the event with the file.
            Location location = positionSource.getLocation();

            //TODO : Add complete values
            ClippingEvent clippingEvent = new ClippingEvent(clipping.getName(), clippingSelection, "", clipping, clipping.getName(), location);

            // The file name serves as both the event's name and its title, and the description is
            // empty; without an event bus the event is built but not sent.
            if (eventBusService != null) {
                eventBusService.onClippingCreated(clippingEvent);
            }
        }
    }

    /**
     * Overload that ignores the button type; a subclass can override it to vary the output per
     * button.
     */
    protected File compressToFile(File f, Bitmap b, ClippingMenuBarLayout.DefaultButtonType type) {
        return compressToFile(f, b);
    }

    /**
     * Writes a JPEG at quality 90 only when the file is absent and a bitmap is given; if the file
     * can't be opened, the error is printed and the same File is returned, so callers test
     * exists() afterwards.
     */
    protected File compressToFile(File f, Bitmap b) {
        if (!f.exists() && b != null) {
            FileOutputStream out;
            try {
                out = new FileOutputStream(f);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                IOUtils.closeQuietly(out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * Returns Pictures/MyClips/ followed by the app label on shared external storage, creating the
     * folders if needed; the label is read from the labelRes resource.
     */
    public static File getClipsDirectory(Context c) {
        String appName = c.getString(c.getApplicationInfo().labelRes);
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyClips/" + appName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                // The path is still returned; writing a clip there then fails without a crash.
            }
        }

        return mediaStorageDir;
    }

    @SuppressLint("SimpleDateFormat")
    public static File createImageFile(Context c) {
        File mediaStorageDir = getClipsDirectory(c);
        // The timestamp has one-second resolution, so two captures within the same second get the
        // same name, and ensureImageFile then returns the first file instead of capturing again.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Broadcasts a media-scanner request for the file so the new clip is indexed in the device's
     * media store.
     */
    public static void scanMediaFile(Context c, File file) {
        // refresh media storage
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        c.sendBroadcast(mediaScanIntent);
    }

    /**
     * An inner, non-static class, so each event holds a reference to the activity that made it;
     * getBounds gives the fractional selection, not pixels.
     */
    public class ClippingEvent implements AnnotationObserver.BoundsProvider {
        File file;
        String fileName;
        String title;
        String description;
        RectF selection;
        Location location;

        /**
         * The savedFileName argument becomes the title, and lastCapture becomes the file.
         */
        public ClippingEvent(String fileName, RectF selection, String description, File lastCapture, String savedFileName, Location location) {
            this.fileName = fileName;
            this.selection = selection;
            this.description = description;
            this.file = lastCapture;
            title = savedFileName;
            this.location = location;
        }

        @Override
        public RectF getBounds() {
            return selection;
        }
    }
}
