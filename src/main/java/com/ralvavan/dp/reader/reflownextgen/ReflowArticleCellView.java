/*
 * Displays one article in a list cell. setArticle copies the DTO's image file, name, author line
 * and theme colour into child views that onFinishInflate looks up, so it needs inflation to have
 * finished. A touch listener records where each press starts, and the click listener turns that
 * point into screen coordinates before passing the article and the point to the DTO's click
 * listener.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

public class ReflowArticleCellView extends RelativeLayout {

    private ReflowArticleDTO articleDto;
    private TextView articleName;
    private SimpleDraweeView articleImage;
    private TextView authorName;
    private int touchX;
    /**
     * Position of the last ACTION_DOWN, relative to this view; the click listener reads it.
     */
    private int touchY;

    public ReflowArticleCellView(Context context) {
        super(context);
    }

    public ReflowArticleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReflowArticleCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setArticle(final ReflowArticleDTO articleDto) {
        this.articleDto = articleDto;
        // A null article only clears the stored DTO; the child views keep what they last showed.
        if (articleDto != null) {
            // The image, name and author line are cleared when missing, so a reused cell does not
            // keep its earlier values.
            if (articleDto.getDescription().getFile() != null && articleDto.getDescription().getFile().exists()) {
                articleImage.setImageURI(Uri.fromFile(articleDto.getDescription().getFile()));
            } else {
                articleImage.setImageURI((Uri) null);
            }
            if (articleDto.getDescription().getName() != null) {
                articleName.setText(articleDto.getDescription().getName());
            } else {
                articleName.setText("");
            }
            if (!TextUtils.isEmpty(articleDto.getDescription().getDescription())) {
                // The description is formatted into the author string resource and shown as the
                // author line.
                authorName.setText(getResources().getString(R.string.afdpreaderengine_article_author,articleDto.getDescription().getDescription()));
            } else {
                authorName.setText("");
            }
            // Without a theme the name keeps its earlier text colour, which in a reused cell may
            // come from another article.
            if (this.articleDto.getTheme() != null) {
                articleName.setTextColor(this.articleDto.getTheme().getTextColor());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In design mode, don't reference view inside
        if (isInEditMode()) {
            // In the layout editor no children are looked up and no listeners are set.
            return;
        }

        articleImage = (SimpleDraweeView) findViewById(R.id.article_img);
        articleName = (TextView) findViewById(R.id.article_name);
        authorName = (TextView) findViewById(R.id.author_name);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setArticle having been called with a non-null article before the first
                // click.
                if (articleDto.getClickListener() != null) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Example: a cell at screen (100, 400) pressed at (20, 30) gives (120, 430).
                    Point touchPointOverlay = new Point(location[0] + touchX,location[1] + touchY);
                    articleDto.getClickListener().onClick(articleDto,touchPointOverlay);
                }
            }
        });
    }
}
