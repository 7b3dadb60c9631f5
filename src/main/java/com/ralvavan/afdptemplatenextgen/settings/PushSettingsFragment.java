/*
 * A settings screen whose auto-download push section is a list of per-title push settings, and
 * which sends an analytics view on every resume. The settings to remove are given at creation and
 * reach SettingsFragment through the fragment arguments.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;

public class PushSettingsFragment extends SettingsFragment
{
    public static PushSettingsFragment newInstance(ArrayList<String> toRemoveSettings)
    {
        PushSettingsFragment fragment = new PushSettingsFragment();
        Bundle arguments = new Bundle();
        // Stored under the key settingsArgumentName; a null list is stored as null.
        arguments.putStringArrayList("settingsArgumentName", toRemoveSettings);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View createAutoDownloadPushView()
    {
        // attachToRoot is false: the view is returned unattached and the caller adds it to
        // container. It loads the general state, the subscribed titles and the titles.
        NextGenPushSettingsListView view = (NextGenPushSettingsListView) LayoutInflater.from(getContext()).inflate(R.layout.settings_push_by_title_view, container, false);
        view.updateModel(null);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sent on each resume, so returning from another screen counts as a new view of setting.
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView("setting");
    }
}
