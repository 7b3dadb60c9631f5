/*
 * Hosts a swipeable pager of full screen pictures, with one FullScreenPictureFragment per id from
 * the launching intent's "pictureIds" list, opened at the position of "currentPictureId". On
 * LOLLIPOP and later it inflates a shared element enter transition and postpones it for the
 * current id. A back press keeps the normal return only while the pager still shows the starting
 * picture.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;

import com.ralvavan.dp.kioskwidgets.cache.TransitionUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPicturePagerActivity extends AppCompatActivity {

    private List<String> _pictureIds;
    private ViewPager _pager;
    private String _currentPictureId;
    private PagerAdapter _adapter;
    /**
     * The starting page, which stays 0 when no ids or no current id were given. onBackPressed
     * compares the shown page against it.
     */
    private int _currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_picture_pager);

        // An empty default keeps the adapter's count and the isEmpty check working when the intent
        // carries no "pictureIds".
        _pictureIds = new ArrayList<>();

        _pager = (ViewPager) findViewById(R.id.pager);

        if (getIntent() != null) {
            if (getIntent().hasExtra("pictureIds")) {
                _pictureIds = getIntent().getStringArrayListExtra("pictureIds");
            }

            if (getIntent().hasExtra("currentPictureId")) {
                _currentPictureId = getIntent().getStringExtra("currentPictureId");
            }
        }

        _adapter = new PictureAdapter(getSupportFragmentManager());
        _pager.setAdapter(_adapter);

        // indexOf gives the first match, or -1 if the id is absent. For example, ids [a, b, c]
        // with current b give position 1.
        if (!_pictureIds.isEmpty() && !TextUtils.isEmpty(_currentPictureId)) {
            _currentPosition = _pictureIds.indexOf(_currentPictureId);
            _pager.setCurrentItem(_currentPosition);
        }

        setupSharedElement();
    }


    /**
     * On LOLLIPOP and later, sets the shared element enter transition and postpones it for the current picture
     *
     */
    private void setupSharedElement() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.line_cover_transition);
            getWindow().setSharedElementEnterTransition(transition);

            // Keyed by the current id, which the matching picture fragment uses as its transition
            // name.
            TransitionUtils.postponeTransition(this, _currentPictureId);
        }
    }

    @Override
    public void onBackPressed() {
        if (_pager.getCurrentItem() != _currentPosition) {
            // Another picture is shown: finish without the shared element return transition
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Each page is built on demand from _pictureIds at call time. The list must therefore stay
     * unchanged while the adapter is in use unless the adapter is notified.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
        public PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position maps to the id at that index, and a fragment given an empty id shows
            // no picture.
            return FullScreenPictureFragment.newInstance(_pictureIds.get(position));
        }

        @Override
        public int getCount() {
            return _pictureIds.size();
        }
    }
}
