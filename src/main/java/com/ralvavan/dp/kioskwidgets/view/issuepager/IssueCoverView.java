/*
 * Shows one issue's cover image and publication date, and forwards clicks to listeners with the
 * bound issue. setIssue stores the model and loads the cover URL either at once or after the first
 * global layout. The wait is needed because the URL is sized from the image view's width and
 * height. A null issue shows a placeholder URL and hides the date while keeping its space.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.widgets.AsyncAnimImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssueCoverView extends LinearLayout implements View.OnClickListener {

    public IssueKiosk getModel() {
        return model;
    }

    protected IssueKiosk model;

    protected AsyncAnimImageView coverImage;
    protected TextView dateView;
    /**
     * The copy-on-write list lets listeners be added or removed while onClick iterates over it.
     */
    private CopyOnWriteArrayList<IssueClickListener> clickListeners = new CopyOnWriteArrayList<IssueClickListener>();

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no issue is bound.
        if (model != null) {
            for (IssueClickListener listener : clickListeners) {
                listener.onIssueClick(model);
            }
        }
    }

    public void setIssue(final IssueKiosk model) {
        this.model = model;

        // Cover
        // Set the cover url when the getHeight() != 0. In fact, the width and the height are known only after the first "onLayout".
        if (getHeight() == 0) {
            // Each call made before layout registers its own one-shot listener, which captures
            // that call's model.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    setIssueCoverUrl(model);
                    // The listener removes itself after the first layout pass; below API 16 only
                    // the older method name exists.
                    if (Build.VERSION.SDK_INT < 16) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            setIssueCoverUrl(model);
        }

        // Release Date
        if (model != null) {
            Date date = model.getPublicationDate();
            // The month is spelled out in the device's configured locale.
            String dateString = new SimpleDateFormat("dd MMMM yyyy", getResources().getConfiguration().locale).format(date);
            dateView.setText(dateString);
        }

        // INVISIBLE rather than GONE keeps the date's space in the layout.
        dateView.setVisibility(model != null ? VISIBLE : INVISIBLE);
    }

    private void setIssueCoverUrl(IssueKiosk issue) {
        if (issue == null) {
            coverImage.setUrl("-");
        } else {
            String url = ImageUrlCache.getInstance(getContext()).builder()
                    .setKeys(issue.getCoverIds())
                    .setSize(new Point(coverImage.getWidth(), coverImage.getHeight()))
                    .setVersion(issue.getVersion())
                    .load();
            coverImage.setUrl(url);
        }
    }

    protected IssueCoverView() {
        super(null);
    }
}
