/*
 * Renders one cell of the page grid: a thumbnail with a shadow, a page label, and bookmark and
 * note markers for up to two page locations. bind() shows a placeholder with the page's aspect
 * ratio at once and schedules the real thumbnail 500 ms later on the handler. The thumbnail is
 * rendered on an AsyncTask, and once it is ready the loading overlay is sized onto it. Annotation
 * styles, the selected article id and the shadow radius are static and shared by every cell, and
 * the column width is read from the activity's static field when the views are built.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.navigation.overlay.PageLoadingView;
import com.ralvavan.dp.reader.model.Alignment;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageBitmapUtils;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class MatricePageGridItem extends FrameLayout implements AFIGenItem {

    protected AQImageView thumbnail;
    protected TextView pageCountView;
    protected View notesLeftIcon;
    protected View bookmarkLeftIcon;
    protected TextView notesCounterLeft;
    protected View notesRightIcon;
    protected View bookmarkRightIcon;
    protected TextView notesCounterRight;
    protected LinearLayout container;
    private int paddingH;
    private int paddingV;
    /**
     * Used only to delay thumbnail loading; bind removes the pending runnable before posting
     * again, so a cell rebound quickly while scrolling loads only its latest page.
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            loadThumbnail();
        }
    };

    /**
     * Renders a thumbnail in the background from the string paths passed to execute, and hands it
     * to the cell on the main thread.
     */
    public class ThumbnailTask extends AsyncTask<Object, Object, Object>{

        protected Object doInBackground(Object... objects) {
            return renderThumbnail(objects);
        }
        protected void onPostExecute(Object bitmap) {
            onThumbnailReady((Bitmap) bitmap);
        }

        /**
         * Set by cancel(). It does not stop the background work; it only makes onThumbnailReady
         * recycle the bitmap instead of showing it.
         */
        private boolean cancelled = false;

        protected Bitmap renderThumbnail(Object... params) {

            List<String> paths = new ArrayList<String>();
            for(int i=0; i<params.length; i++)
                paths.add((String)params[i]);

            // The split page images are joined into one bitmap with a 160 dp alignment setting; a
            // null result means there is nothing to show and skips the shadow step.
            Bitmap bitmap = PageBitmapUtils.concatBitmaps(paths, new Alignment(Alignment.alignStart, DensityUtils.dpToPx(160), true));

            Bitmap bitmapWithShadow = null;
            if(bitmap != null){
                // The shadow uses the 12 px static radius and black at alpha 192 of 255; the
                // unshadowed bitmap is recycled because only the shadowed result is returned.
                bitmapWithShadow = BitmapUtils.addShadow(bitmap, shadowRadius, Color.argb(192, 0, 0, 0));
                bitmap.recycle();
            }

            return bitmapWithShadow;
        }

        public void cancel(){
            cancelled = true;
        }

        protected void onThumbnailReady(Bitmap pBitmap) {

            if(pBitmap != null){
                if(!cancelled){
                    thumbnail.setImageBitmap(pBitmap);
                    // Runs only after the bitmap is in the view, so the overlay is fitted to the
                    // real bitmap size.
                    layoutOverlay(pBitmap.getWidth(), pBitmap.getHeight());
                }else {
                    pBitmap.recycle();
                    pBitmap = null;
                }
            }
        }
    }

    private ThumbnailTask loadTask;
    private MatriceViewActivity.PageItem item;
    private PageLoadingView pageOverlay;
    /**
     * Created once by the first cell's constructor and then shared by all cells.
     */
    private static AnnotationIconStyle leftStyle = null;
    private static AnnotationIconStyle rightStyle = null;
    private static AnnotationIconStyle doubleStyle = null;
    /**
     * Set by MatriceViewActivity.selectArticle; bind compares each page id with it to pick the
     * highlighted background.
     */
    public static String currentArticleId = "";
    /**
     * Shadow radius in pixels; layoutOverlay subtracts the same 12 when it removes the shadow from
     * the overlay size.
     */
    private static int shadowRadius = 12;

    public MatricePageGridItem(Context context) {
        super(context);
        initStyles();
        initViews();
    }

    private void initStyles() {

        if(leftStyle == null)
            leftStyle = new AnnotationIconStyle(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, true, false);

        if(rightStyle == null)
            rightStyle = new AnnotationIconStyle(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, false, true);

        if(doubleStyle == null)
            doubleStyle = new AnnotationIconStyle(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, true, true);
    }

    protected void initViews() {

        container = new LinearLayout(getContext());
        // The cell is as tall as the activity's static column width, so that field must be set
        // before any cell is created.
        container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, MatriceViewActivity.columnWidth));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);
        paddingH = DensityUtils.dpToPx(12);
        paddingV = DensityUtils.dpToPx(6);
        container.setPadding(paddingH, paddingV, paddingH, paddingV);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        thumbnail = new AQImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The thumbnail is 40 dp shorter than the cell, which leaves room for the label and
        // annotation row below it.
        LinearLayout.LayoutParams thumnailLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MatriceViewActivity.columnWidth - DensityUtils.dpToPx(40));
        thumnailLp.gravity = Gravity.CENTER_HORIZONTAL;
        thumbnail.setLayoutParams(thumnailLp);

        RelativeLayout bottomContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_matrice_grid_item, null);
        pageCountView = (TextView) bottomContainer.findViewById(R.id.textview_nb_pages);
        // Default label colours; bind replaces them with the colours of the item's style.
        ColorStateList colors = new ColorStateList(new int[][]{ new int[]{android.R.attr.state_pressed}, new int[]{},},
                new int[] {Color.LTGRAY, Color.WHITE});
        pageCountView.setTextColor(colors);
        pageCountView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams notesLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(28));

        notesLeftIcon = bottomContainer.findViewById(R.id.icon_nb_notes_left);
        bookmarkLeftIcon = bottomContainer.findViewById(R.id.icon_bookmarked_left);
        notesCounterLeft = (TextView) bottomContainer.findViewById(R.id.notes_counter_left);

        notesRightIcon = bottomContainer.findViewById(R.id.icon_nb_notes_right);
        bookmarkRightIcon = bottomContainer.findViewById(R.id.icon_bookmarked_right);
        notesCounterRight = (TextView) bottomContainer.findViewById(R.id.notes_counter_right);

        container.addView(thumbnail);
        container.addView(bottomContainer);

        pageOverlay = new PageLoadingView(getContext(), false);
        pageOverlay.setVisibility(View.INVISIBLE);
        pageOverlay.clearIndeterminate();
        pageOverlay.resetProgress();
        LayoutParams overlayLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // Margins equal to the container padding put the overlay at the thumbnail's top-left
        // corner until layoutOverlay moves it.
        overlayLayoutParams.setMargins(paddingH, paddingV, 0, 0);
        pageOverlay.setLayoutParams(overlayLayoutParams);

        addView(container);
        addView(pageOverlay);
    }

    @Override
    public void updateModel(Object obj) {
        bind((MatriceViewActivity.PageItem)obj);
    }

    public void bind(MatriceViewActivity.PageItem pageItem){
        this.item = pageItem;
        Page page = item.page;

        List<String> splitIds = PageBitmapUtils.splitList(page.getThumbnail());

        // Rotating the cell by 180 degrees around Y undoes the mirroring the activity applies to
        // the whole grid for right-to-left reading.
        if(item.rightToLeft){
            setRotationY(180);
        }

        // A task still running for the previous page is marked cancelled, so its result cannot
        // overwrite this page's placeholder.
        if(loadTask != null)
            loadTask.cancel();

        pageOverlay.setVisibility(View.INVISIBLE);

        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500);
        pageOverlay.setModel(page);
        pageOverlay.setVisibility(View.GONE);


        int[] size = PageBitmapUtils.getBitmapsSize(splitIds);
        // The placeholder has the page images' aspect ratio, so the cell lays out at its final
        // shape before the thumbnail is rendered.
        thumbnail.setImageBitmap(createPlaceholder(getContext(), size));

        requestLayout();

        updateAnnotationIcons();

        List<String> pageLabels = PageBitmapUtils.getPageLabels(page);
        String pageLabel = "";
        // Two labels become, for example, "12 | 13"; one label is used as is; any other count
        // leaves the label empty.
        if(pageLabels.size() == 2)
            pageLabel = String.format("%s | %s", pageLabels.toArray());
        else
        if(pageLabels.size() == 1)
            pageLabel = pageLabels.get(0);

        pageCountView.setText(pageLabel);

        ColorStateList colors = new ColorStateList(new int[][]{ new int[]{android.R.attr.state_pressed}, new int[]{},},
                new int[] {item.background.getPressedColor(), item.background.getDefaultColor()});
        pageCountView.setTextColor(colors);

        // -1 means no active color is defined
        int selectedColor = item.background.getActiveColor();
        // The current article's cell gets a solid active colour. Other cells show it only while
        // pressed or selected, and a style without an active colour falls back to the default
        // selector resource.
        if( currentArticleId.equals(page.getId()) && selectedColor != -1){
            container.setBackgroundColor(selectedColor);
        }
        else{
            if(item.background.getActiveColor() != -1){
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable(selectedColor));
                background.addState(new int[]{ android.R.attr.state_selected }, new ColorDrawable(selectedColor));
                background.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));

                ViewUtils.setBackgroundCompat(container, background);
            }
            else{
                container.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);
            }
        }
    }

    // Fits the loading overlay on the visible thumbnail area, without its shadow
    private void layoutOverlay(float pageWidth, float pageHeight) {

        // Example: a 200 x 120 view and a 100 x 100 bitmap give thumbnailHR 120 and thumbnailWR
        // 200. Since 200 > 120, the image is height-bound and 120 px wide, shadowWidth is 120 /
        // 100 * 12 = 14.4, and the overlay is 106 x 106 with a left margin of 40 + paddingH +
        // 15.4.
        float thumbnailWidth = thumbnail.getMeasuredWidth();
        float thumbnailHeight = thumbnail.getMeasuredHeight();
        float thumbnailNaturalRatio = pageWidth / pageHeight;
        float thumbnailHR = thumbnailHeight * thumbnailNaturalRatio;
        float thumbnailWR = thumbnailWidth * (pageHeight / pageWidth);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) pageOverlay.getLayoutParams();
        // thumbnailWR is the height the bitmap would take at full view width; when it exceeds the
        // view height, the height limits the image, otherwise the width does.
        if(thumbnailWR > thumbnailHeight){
            // Converts 12 bitmap pixels of shadow to view pixels; each + 1 offsets the int
            // truncation by one pixel.
            float shadowWidth = thumbnailHR / pageWidth * 12f;
            layoutParams.width = (int)(thumbnailHR - shadowWidth + 1);
            layoutParams.height = (int)(thumbnailHeight - thumbnailHeight / pageHeight * 12f + 1);
            layoutParams.topMargin = paddingV;
            layoutParams.leftMargin = (int)((thumbnailWidth - thumbnailHR) / 2 + paddingH + shadowWidth + 1);
        }
        else{
            float shadowWidth = thumbnailWidth / pageWidth * 12f;
            layoutParams.width = (int)(thumbnailWidth - shadowWidth + 1);
            layoutParams.height = (int)(thumbnailWR - thumbnailWR / pageHeight * 12f + 1);
            // Width-bound case: the image fills the view width and is centred vertically, so the
            // top margin takes half the spare height.
            layoutParams.topMargin = (int)(paddingV + (thumbnailHeight - thumbnailWR) / 2 + 1);
            layoutParams.leftMargin = (int)(paddingH + shadowWidth + 1);
        }

        pageOverlay.setLayoutParams(layoutParams);
        pageOverlay.requestLayout();
        pageOverlay.setVisibility(View.VISIBLE);
    }

    private void updateAnnotationIcons() {

        List<IAnnotation> leftNotesAnnot = null;
        List<IAnnotation> rightNotesAnnot = null;

        // The first location is the left page and must exist; a second one, when present, drives
        // the right-hand icons.
        Location2 locations[] = item.page.getLocationArray();

        // Bookmark icons become invisible rather than gone, so they keep their space in the row;
        // note icons and counters are removed entirely when there are no notes.
        if(item.document.getAnnotationManager().getBookmark(locations[0]) != null)
            bookmarkLeftIcon.setVisibility(View.VISIBLE);
        else
            bookmarkLeftIcon.setVisibility(View.INVISIBLE);

        if(locations.length > 1 ? item.document.getAnnotationManager().getBookmark(locations[1]) != null : false)
            bookmarkRightIcon.setVisibility(View.VISIBLE);
        else
            bookmarkRightIcon.setVisibility(View.INVISIBLE);

        leftNotesAnnot = item.document.getAnnotationManager().getNotes(locations[0]);

        if(leftNotesAnnot != null && leftNotesAnnot.size() > 0){
            notesLeftIcon.setVisibility(View.VISIBLE);
            notesCounterLeft.setVisibility(View.VISIBLE);
            notesCounterLeft.setText(Integer.toString(leftNotesAnnot.size()));
        }
        else{
            notesLeftIcon.setVisibility(View.GONE);
            notesCounterLeft.setVisibility(View.GONE);
        }

        if(locations.length > 1)
            rightNotesAnnot = item.document.getAnnotationManager().getNotes(locations[1]);

        if(rightNotesAnnot != null && rightNotesAnnot.size() > 0){
            notesRightIcon.setVisibility(View.VISIBLE);
            notesCounterRight.setVisibility(View.VISIBLE);
            notesCounterRight.setText(Integer.toString(rightNotesAnnot.size()));
        }
        else{
            notesCounterRight.setVisibility(View.GONE);
            notesRightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the item set by bind, since it reads the bound page.
     */
    public void loadThumbnail() {

        List<String> splitIds = PageBitmapUtils.splitList(item.page.getThumbnail());

        loadTask = new ThumbnailTask();
        loadTask.execute(splitIds.toArray());
    }

    public static Bitmap createPlaceholder(Context pContext, int[] size){

        Bitmap bitmap = null;
        // Returns null when either dimension is zero or less.
        if(size[0] > 0 && size[1] > 0)
        {
            float ratio = (float)size[0] / (float)size[1];

            int minInSight = 100;

            int w = minInSight;
            // The width is fixed at 100 px and the height follows the ratio: a 200 x 300 size
            // gives a ratio of 0.667 and a 100 x 150 placeholder.
            float inPixel = (float)minInSight / ratio;
            int h = (int)inPixel;

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            int transValue = 65;
            int backColor = Color.rgb(16, 27, 35);
            // Filled with a dark colour at alpha 65 of 255, so the placeholder is a faint tinted
            // box.
            canvas.drawColor(Color.argb(transValue, Color.red(backColor), Color.green(backColor), Color.blue(backColor)));
        }

        return bitmap;
    }
}
