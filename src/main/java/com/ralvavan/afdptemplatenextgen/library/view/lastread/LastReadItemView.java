/*
 * Shows one last-read issue as a list cell: a cover picture and a relative "read ago" label. The
 * adapter calls updateModel, which binds a LastReadEntry, sets the cover's aspect ratio from title
 * metadata and fills the time label. The cover image is loaded only once onMeasure sees a positive
 * picture width, because the requested cover depends on the measured size. A tap sends an
 * analytics event and asks the store adapter to open the issue by the entry key, with this view
 * answering any yes/no dialog that opening raises.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.tracking.StoreKitAnalyticsEvents;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.kioskwidgets.cache.DateParser;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.utils.DialogUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import es.rba.historianationalgeographic.android.R;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastReadItemView extends RelativeLayout implements View.OnClickListener, DialogListener, ModelObserver {

    private CacheSimpleDraweeView pictureView;
    private TextView titleView;
    private boolean measured;
    private LastReadEntry entry;

    @Override
    public void updateModel(Object model) {
        // LastReadListView builds view type 2 cells with a LastReadEntry as their model, and this
        // cast relies on that.
        bindModel((LastReadEntry)model);
    }

    public LastReadItemView(Context context) {
        super(context);
    }

    public LastReadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In edit mode the child views are not looked up and stay null.
        if (!isInEditMode()) {
            pictureView = (CacheSimpleDraweeView) findViewById(R.id.picture);
            // Until the sized cover arrives, the shared wait-cover drawable fills the picture,
            // cropped to its bounds.
            pictureView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.CENTER_CROP));

            setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.last_reading_title);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Loads the cover once the picture has a real width; before the first layout pass the
        // width is 0 and no size-specific cover can be requested.
        if (!isInEditMode() && !measured && pictureView.getMeasuredWidth() > 0 && !isInEditMode()) {
            updateImageSize(pictureView.getMeasuredWidth(), pictureView.getMeasuredHeight());
        }
    }

    /**
     * Asks IssueKioskUtils for the cover URL pair matching the given pixel size and loads both
     * strings into the picture; does nothing until bindModel has set an entry.
     */
    private void updateImageSize(int width, int height) {
        if (entry != null) {
            Point point = new Point(width, height);
            StringPair imageSize = IssueKioskUtils.createIssueCover(getContext(), entry.getIssue(), point);
            pictureView.loadImage(imageSize.getFirst(), imageSize.getSecond());
        }
    }

    public void bindModel(LastReadEntry model) {
        entry = model;
        // Resetting measured leaves the next onMeasure free to request a cover for the new entry
        // at the current size.
        measured = false;

        // Falls back to an empty map when the issue or its title is missing, so
        // getCoverAspectRatio gets an empty map instead of absent metadata.
        HashMap<String, Object> metadata = new HashMap<String, Object>();
        if (entry.getIssue() != null && entry.getIssue().getTitle() != null) {
            metadata = entry.getIssue().getTitle().getMetadata();
        }
        pictureView.setAspectRatio(StoreKitUtils.getCoverAspectRatio(metadata));

        updateTimeLabel();
    }

    private void updateTimeLabel() {
        // Both dates start as now; if the label fails to parse, issueDate stays now and the label
        // reads as the just-now string.
        Date issueDate = new Date();
        Date currentDate = new Date();
        try {
            issueDate = DateParser.parseDate(entry.getLabel());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long duration = currentDate.getTime() - issueDate.getTime();
        CharSequence relativeDate;
        // Durations from 0 to 59,999 ms show the just-now string. For example, a label 30 s old
        // gives 30000 and that string, while one 90 s old, or a future date with a negative
        // duration, goes to DateUtils, which reports whole minutes.
        if(duration < 60*1000 && duration >=0){//Less than a minute
            relativeDate = getResources().getString(R.string.last_read_now);
        }else{
            relativeDate = DateUtils.getRelativeTimeSpanString(issueDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS);
        }
        titleView.setText(relativeDate);
    }

    @Override
    public void onClick(View v) {
        // The analytics event is sent before the open request, and the context must be a
        // NextGenKioskMainActivity or the cast throws.
        sendLastReadEvent(entry.getIssue());
        NextGenKioskMainActivity activity = (NextGenKioskMainActivity) getContext();
        // Passes this view as the DialogListener, so questions raised while opening come back to
        // onQuestion.
        NextGenApplication.getNextGenInstance().getKioskFactory().createStoreAdapter(getContext()).openIssue(activity, entry.getKey(), this);
    }

    @Override
    public void onQuestion(int dialogId, String title, String body, final DialogUtils.SimpleQuestionListener listener) {
        // Shows a yes/no dialog with the given title and body; the listener receives the user's
        // answer.
        DialogUtils.showSimpleQuestionDial(getContext(), com.ralvavan.dp.annotations.dynamodb.R.style.ThemeLightAlertDialog, 0, title, body, getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no),listener, null);

    }

    /**
     * The category joins "ti_", the title name and the issue name with underscores. For example,
     * title X and issue Y give ti_X_Y. The title name comes from the attached title object when
     * present, otherwise from the issue's own title name field.
     */
    public void sendLastReadEvent(IssueKiosk issue) {
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendEvent(new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, StoreKitAnalyticsEvents.StoreEventType.vl_last_read_click.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ti_" + (issue.getTitle() != null ? issue.getTitle().getName() : issue.getTitleName()) + "_" + issue.getName())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, issue.getTitle() != null ? issue.getTitle().getName() : issue.getTitleName())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, issue.getName()));
    }

}
