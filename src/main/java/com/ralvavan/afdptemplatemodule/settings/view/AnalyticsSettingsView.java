/*
 * Settings row with an analytics opt-in checkbox and an HTML description containing a tappable
 * URL; it keeps the stored preference and two global tracking flags in step with the checkbox. The
 * constructor sets the layout, inflates the views, then tints the checkbox. refreshCheckBox loads
 * the stored value without firing the listener. onCheckedChanged saves the user's changes, and
 * onDetachedFromWindow saves the final state again. linkify and ClickableLinkSpan make the first
 * occurrence of the URL in the description clickable, opening it through ReaderLauncher.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.TemplatePreferences;
import com.ralvavan.afdptemplatemodule.utils.ReaderLauncher;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.storekit.StoreKitApplication;

import es.rba.historianationalgeographic.android.R;

public class AnalyticsSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Preferences store from the application factory; assigned in initViews before refreshCheckBox
     * reads it.
     */
    protected TemplatePreferences settings;
    protected AppCompatCheckBox analyticsCheckBox;
    protected TextView descriptionView;
    protected TextView checkBoxText;

    public AnalyticsSettingsView(Context context) {
        this(context, null);
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
        initViews();
        // Must run after initViews, because the tint is applied to analyticsCheckBox, which is
        // only found there.
        initCheckBoxTint();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int padding = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        // Bottom padding is half of the other three sides.
        this.setPadding(padding, padding, padding, padding / 2);
        // Animates layout changes when children are added, removed or change visibility.
        LayoutTransition layoutTransition = new LayoutTransition();
        this.setLayoutTransition(layoutTransition);
        this.setLayoutParams(params);
    }

    private void initCheckBoxTint() {
        int primaryColor = StoreKitApplication.getInstance().getKioskTheme().getPrimary();
        int secondaryColor = StoreKitApplication.getInstance().getKioskTheme().getAccent();
        ViewUtils.setCheckBoxColors(analyticsCheckBox, primaryColor, secondaryColor);
    }

    private void initViews() {
        final String url = getResources().getString(R.string.analytics_description_url);
        String urlText = "";
        // With a non-empty URL, the formatted string receives the url twice;
        // fromHtml(...).toString() then drops the markup and keeps only its visible text. That
        // text is merged into the description, and linkify adds the click back.
        if (TextUtils.isEmpty(url) == false) {
            urlText = getResources().getString(R.string.analytics_description_formated_url, url, url);
            urlText = Html.fromHtml(urlText).toString();
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout directly to this view, so findViewById below searches it.
        inflater.inflate(R.layout.settings_analytics_view, this, true);
        settings = TemplateApplication.getTemplateInstance().getFactory().getSettings();

        analyticsCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxAnalytics);
        checkBoxText = (TextView) findViewById(R.id.checkBoxTextAnalytics);

        // Tapping the label toggles the checkbox, which reaches onCheckedChanged just like a
        // direct tap.
        checkBoxText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsCheckBox.toggle();
            }
        });

        descriptionView = (TextView) findViewById(R.id.analyticsDescription);
        descriptionView.setText(
                Html.fromHtml(getResources().getString(R.string.analytics_description_text, urlText)));
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // linkify searches the description's current text for the url; if that text does not
        // appear, nothing is linked. An empty url matches at index 0 with a zero-length span.
        linkify(descriptionView, url, new LinkClickListener() {

            @Override
            public void onLinkClicked() {
                ReaderLauncher.openUri(AnalyticsSettingsView.this.getContext(), Uri.parse(url));
            }
        });

        // Runs last, once settings and analyticsCheckBox are both assigned.
        refreshCheckBox();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == analyticsCheckBox) {
            // Saves and changes the flags only when the new state differs from the stored one.
            if (isChecked != settings.isAnalyticsEnabled()) {
                settings.setAnalyticsEnabled(isChecked);
                setTrackingEnabled(isChecked);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // On detach the checkbox state is saved and applied to the flags regardless of whether it
        // changed.
        settings.setAnalyticsEnabled(analyticsCheckBox.isChecked());
        setTrackingEnabled(analyticsCheckBox.isChecked());
        super.onDetachedFromWindow();
    }

    public void refreshCheckBox() {
        boolean isAnalyticsEnabled = settings.isAnalyticsEnabled();
        // Removing the listener first keeps the programmatic setChecked from calling
        // onCheckedChanged; the listener is reattached afterwards.
        analyticsCheckBox.setOnCheckedChangeListener(null);
        analyticsCheckBox.setChecked(isAnalyticsEnabled);
        analyticsCheckBox.setOnCheckedChangeListener(this);

    }

    /**
     * Sets static, process-wide switches in the dispatcher and StatsController; it does not touch
     * the stored preference.
     */
    public static void setTrackingEnabled(boolean trackingEnabled) {
        AnalyticsDispatcherImpl.sAppTrackingEnable = trackingEnabled;
        StatsController.enabled = trackingEnabled;
    }

    public interface LinkClickListener {
        void onLinkClicked();
    }

    public static void linkify(TextView view, String link, LinkClickListener linkClickListener) {
        CharSequence text = view.getText();
        String fulltext = view.getText().toString();
        ClickableSpan clickable = new ClickableLinkSpan(linkClickListener);
        // Only the first occurrence is spanned; for example, text "See abc here" with link "abc"
        // gives start 4 and end 7.
        int start = fulltext.indexOf(link);
        int end = start + link.length();
        if (start == -1) {
            return;
        } else {
            // Spannable text gets the span in place; otherwise a SpannableString copy is spanned
            // and set back on the view.
            if (text instanceof Spannable) {
                ((Spannable) text).setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                SpannableString s = SpannableString.valueOf(text);
                s.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(s);
            }
            MovementMethod m = view.getMovementMethod();
            // ClickableSpan receives taps only under LinkMovementMethod, so a missing or different
            // method is replaced.
            if (m == null || !(m instanceof LinkMovementMethod)) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static class ClickableLinkSpan extends ClickableSpan {

        private LinkClickListener listener;

        public ClickableLinkSpan(LinkClickListener l) {
            listener = l;
        }

        @Override
        public void onClick(View widget) {
            // A span built with a null listener ignores clicks.
            if (listener != null) {
                listener.onLinkClicked();
            }
        }
    }
}
