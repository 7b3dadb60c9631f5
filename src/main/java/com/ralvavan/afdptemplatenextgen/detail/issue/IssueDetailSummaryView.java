/*
 * Frame layout that shows an issue summary as HTML, or a no-content message when the summary is
 * empty. The child views are looked up in onFinishInflate. It must therefore be inflated from a
 * layout holding issue_description and no_content_view before setSummary or updateModel is called.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.NoContentModel;

import es.rba.historianationalgeographic.android.R;

public class IssueDetailSummaryView extends FrameLayout implements ModelObserver
{
    protected String summary;

    protected TextView descriptionView;

    protected BaseListNoContentItemView noContentView;

    public IssueDetailSummaryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        descriptionView = (TextView) findViewById(R.id.issue_description);
        noContentView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
    }

    @Override
    public void updateModel(Object object)
    {
        // The model must be a String; null is allowed and shows the no-content message.
        setSummary((String) object);
    }

    public void setSummary(String summary)
    {
        this.summary = summary;

        // Null and "" both land here; descriptionView keeps whatever text it showed before and is
        // not hidden.
        if (TextUtils.isEmpty(summary))
        {
            NoContentModel model = new NoContentModel();
            model.setMessage(getResources().getString(R.string.issue_detail_view_no_info_label));
            noContentView.bind(model);

            noContentView.setVisibility(VISIBLE);
        }
        else
        {
            noContentView.setVisibility(GONE);

            // Html.fromHtml treats raw newlines as spaces, so they become <br /> first; for
            // example, "a\nb" shows on two lines.
            String processedInfo = this.summary.replace("\n", "<br />");
            descriptionView.setText(Html.fromHtml(processedInfo));
        }
    }
}
