/*
 * Fragment that requires its host activity to implement the nested listener and notifies it each
 * time the fragment is attached. It drops the reference on detach so the activity is not retained.
 */
package com.ralvavan.afdptemplatemodule.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class ChangeListenerFragment extends Fragment {

    public interface OnFragmentChangedListener {
        abstract void onFragmentChanged();
    };

    private OnFragmentChangedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentChangedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the missing interface is easy to spot.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentChangedListener");
        }

        if (listener != null) {
            listener.onFragmentChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
