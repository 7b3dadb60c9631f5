package com.ralvavan.playeranime.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The column of an article's pictures beside its text: one thumbnail per picture file, decoded at
 * a reduced size.
 */
public class ThumbnailsView extends LinearLayout {

    private final boolean openOnCreation;
    private final String articleSceneID;

    public ThumbnailsView(Context context, boolean openOnCreation, String articleSceneID) {
        super(context);
        this.openOnCreation = openOnCreation;
        this.articleSceneID = articleSceneID;
    }

    public boolean isOpenOnCreation() {
        return openOnCreation;
    }

    public String getArticleSceneID() {
        return articleSceneID;
    }

    /**
     * Shows a thumbnail for each picture path; a file that can't be read is skipped.
     */
    public void setPictures(List<String> pictures) {
        clear();
        if (pictures == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        for (String picture : pictures) {
            Bitmap bitmap = BitmapFactory.decodeFile(picture, options);
            if (bitmap != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * The size of the column in its parent.
     */
    public void setGlobalLayoutParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }

    /**
     * Removes the thumbnails and frees their bitmaps.
     */
    public void clear() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setImageBitmap(null);
            }
        }
        removeAllViews();
    }
}
