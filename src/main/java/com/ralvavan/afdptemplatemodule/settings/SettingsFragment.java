/*
 * Shows settings rows in a vertical container, built from a list of string keys passed in through
 * the fragment arguments. onCreateView inflates the layout, keeps the container and touch-locker
 * views, and calls populateSettings. That method turns each key into a row, re-reading the app
 * configuration, and puts dividers between the rows. refresh() repeats the same build from the
 * stored keys. While resumed, the fragment is the CacheToggle singleton's listener, and
 * onStateChanged switches the touch locker's visibility. Both container and touchLockerView are
 * set in onCreateView, which the lifecycle runs before onResume and before any refresh through the
 * activity.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.settings.view.LicencesView;
import com.ralvavan.afdptemplatemodule.settings.view.PrivacyPolicyView;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.RestoreView;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.dp.kioskwidgets.cache.CacheToggle;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.fragment.Refreshable;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements CacheToggle.ToggleListener, Refreshable {

    protected LinearLayout container;
    protected View touchLockerView;

    protected List<String> settingsItems;

    /**
     * The bundle key must match the one read in onCreateView. Because the list travels as
     * arguments, it is restored with the fragment.
     */
    public static SettingsFragment newInstance(ArrayList<String> items) {
        SettingsFragment fragment = new SettingsFragment();

        // Supply items list as an argument.
        Bundle args = new Bundle();
        args.putStringArrayList("settingsArgumentName", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.settings_layout, container, false);
        touchLockerView = rootView.findViewById(R.id.touch_locker_view);

        // The field is set explicitly here, because the method parameter named container hides it.
        this.container = (LinearLayout) rootView.findViewById(R.id.settings_container);

        if (getArguments() != null) {
            settingsItems = getArguments().getStringArrayList("settingsArgumentName");

            // A missing or empty list leaves the container with no rows.
            if (settingsItems != null && settingsItems.size() > 0)
                populateSettings(settingsItems);
        }

        return rootView;
    }


    @Override
    public void refresh() {
        if (settingsItems != null && settingsItems.size() > 0)
            populateSettings(settingsItems);
    }

    /**
     * This method populate the setting items according to the install of the app (Analytics, push, in app, etc.)
     *
     * @param settingItems the list of all the settings item to display
     */
    private void populateSettings(List<String> settingItems) {
        // Clearing first lets refresh() rebuild without duplicating rows.
        container.removeAllViews();
        for (String item : settingItems) {

            @Nullable
            View view = null;
            // A switch on a String throws NullPointerException for a null key, so the list must
            // not contain null.
            switch (item) {
                case "analytics":
                    view = new AnalyticsSettingsView(getActivity());
                    break;
                case "privacyPolicy":
                    // The privacy row is shown only when the URL string resource is non-empty.
                    if (!TextUtils.isEmpty(getContext().getResources().getString(R.string.afsmt_privacy_policy_url))) {
                        view = new PrivacyPolicyView(getActivity());
                    }
                    break;
                case "settingsPush":
                    // The configuration is checked again here, so a key present in the list still
                    // gives no row if push has since been turned off. Both branches currently
                    // produce the same view.
                    if (AppConfig.isPushEnabled(getContext())) {
                        if (AppConfig.isPushSettingsByTitleEnabled(getContext()))
                            view = createAutoDownloadPushView();
                        else
                            view = createPushView();
                    }
                    break;
                case "settingsRestore":
                    if (AppConfig.isRestoreEnabled(getContext())) {
                        view = new RestoreView(getActivity());
                    }
                    break;
                case "settingsContactSupport":
                    // The container is passed only to supply layout params. The row is attached
                    // later, after its divider.
                    view = LayoutInflater.from(getContext()).inflate(R.layout.contact_support_view, container, false);
                    break;
                case "settingsAbout":
                    view = LayoutInflater.from(getContext()).inflate(R.layout.about_view, container, false);
                    break;
                case "settingsLicences":
                    view = new LicencesView(getActivity());
                    break;
                case "settingsLegal":
                    if (!TextUtils.isEmpty(getContext().getResources().getString(R.string.afsmt_legals_url))) {
                        view = new LegalView(getActivity());
                    }
                    break;
            }

            // A key that yields no view, because it is unknown or its condition fails, adds
            // neither a row nor a divider. Dividers go only between rows that are added.
            // No divider after the last item: each divider precedes a row other than the first.
            if (view != null && container.getChildCount() > 0)
                container.addView(createDivider());

            if (view != null)
                container.addView(view);

        }
    }

    /**
     * Creates a view to manage push settings.
     */
    protected View createPushView() {
        // Create push setting view
        PushSettingsView pushSettingsView = (PushSettingsView) LayoutInflater.from(getContext()).inflate(R.layout.settings_push_view, container, false);
        pushSettingsView.setIsAutomaticDownloadEnabled(true);
        return pushSettingsView;
    }

    /**
     * Creates a view to manage auto download settings; the same view as {@link #createPushView()}.
     */
    protected View createAutoDownloadPushView() {
        return createPushView();

    }



    /**
     * Creates a divider view (1dp height).
     *
     * @return the divider view
     */
    private View createDivider() {

        View divider = new View(getActivity());

        // Example: at density 2 this is 2px, spanning the full width of the container.
        int dividerHeightPx = DensityUtils.dpToPx(1);
        LinearLayout.MarginLayoutParams dividerLayoutParam = new LinearLayout.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeightPx);
        divider.setLayoutParams(dividerLayoutParam);

        divider.setBackgroundColor(getContext().getResources().getColor(R.color.drawer_menu_divider_color));

        return divider;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered on resume and cleared on pause, so the singleton holds this
        // fragment only while it is resumed.
        CacheToggle.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        CacheToggle.getInstance().setListener(null);
    }


    @Override
    public void onStateChanged(boolean isFinished) {
        // The locker is hidden while isFinished is false and shown once it is true.
        if (!isFinished) {
            touchLockerView.setVisibility(View.GONE);
        } else {
            touchLockerView.setVisibility(View.VISIBLE);
        }
    }
}
