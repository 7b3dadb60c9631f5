/*
 * A store model page shown as one tab of StoreTabsFragment, or on its own through the fragment
 * factory. It keeps a sync source running between resume and pause and redraws its list whenever
 * that source reports data. It takes tab selection and visibility events to show, enable or pause
 * its media banner videos. While the page is visible, it sends an analytics screen view named
 * after the loaded model, and lastTrackedScreen links that model load to the later resends.
 */
package com.ralvavan.afdptemplatenextgen.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.SyncSource;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;

public class StoreModelFragment extends com.ralvavan.storekit.fragment.StoreModelFragment implements SyncSource.SyncCallback, StoreTabsFragment.TabVisibilityListener
{
    /**
     * Sync source taken from the application's kiosk factory in onCreate. It is started in
     * onResume and stopped in onPause, so it runs only while the page is in the foreground.
     */
    private SyncSource dataManager2;
    /**
     * Screen name sent after the last qualifying model load. It stays null until a visible page
     * loads a model with a display name, and until then no view is sent.
     */
    private String lastTrackedScreen;
    
    public static StoreModelFragment newInstance(String tabName, boolean categoryListEnabled)
    {
        StoreModelFragment fragment = new StoreModelFragment();
        fragment.setArguments(createArguments(tabName, categoryListEnabled));
        return  fragment;
    }

    /**
     * Used by NextGenFragmentFactory for a model opened by id. The declared return type is the
     * storekit base class, but the instance is this subclass.
     */
    public static com.ralvavan.storekit.fragment.StoreModelFragment newInstanceForModel(String storeModelId, @Nullable String displayName) {
        StoreModelFragment fragment = new StoreModelFragment();
        fragment.setArguments(createArgumentsWithLanguage(storeModelId, displayName));
        return  fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dataManager2 = NextGenApplication.getNextGenInstance().getKioskFactory().createDataProvider();
        // Registers this fragment for onLoaded, onString and onStringError before onResume first
        // starts the source.
        dataManager2.setListener(this);
    }
    
    @Override
    public void onCategorySelected(String categoryId)
    {
        if (layoutManager != null)
        {
            int firstIndex = layoutManager.findFirstVisibleItemPosition(), lastIndex = layoutManager.findLastVisibleItemPosition();
            // Every listener receives every selection, so only the page whose storeModelKey equals
            // the id shows its videos, and an unknown id hides them on all pages.
            boolean isVisible = categoryId.equals(this.storeModelKey);
            
            // Both positions are -1 (RecyclerView.NO_POSITION) when no row is visible, as on an
            // empty list, and then nothing is changed.
            if (firstIndex > -1 && lastIndex > -1)
            {
                for (int currentIndex = firstIndex; currentIndex <= lastIndex; ++currentIndex)
                {
                    BaseStoreElementView element = (BaseStoreElementView) layoutManager.findViewByPosition(currentIndex);
                    if (element != null)
                    {
                        if (element instanceof MediaBannerView)
                        {
                            ((MediaBannerView) element).setVideoViewVisible(isVisible);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onCategoryVisibilityChanged(@Nullable String categoryId)
    {
        int firstIndex = layoutManager.findFirstVisibleItemPosition(), lastIndex = layoutManager.findLastVisibleItemPosition();
        // A null id, sent while the category list page is selected, disables the video controls on
        // every page.
        boolean isVisible = categoryId != null && categoryId.equals(this.storeModelKey);
        
        if (firstIndex > -1 && lastIndex > -1)
        {
            for (int currentIndex = firstIndex; currentIndex <= lastIndex; ++currentIndex)
            {
                View child = layoutManager.findViewByPosition(currentIndex);
                if (child instanceof MediaBannerView)
                {
                    MediaBannerView element = (MediaBannerView) child;
                    element.setVideoControlsEnabled(isVisible);
                    // Hidden pages also pause their video, while a page that becomes visible only
                    // regains its controls and does not resume playback.
                    if (!isVisible)
                    {
                        element.pauseVideo();
                    }
                }
            }
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        dataManager2.start();
        // Sends the screen view again on every resume of the shown page, once a name has been
        // tracked.
        if (isMenuVisible())
        {
            getLocaleLanguages();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        dataManager2.stop();
    }
    
    @Override
    public void onLoaded(UserData userData)
    {
        showContent();
    }

    private void showContent()
    {
        // Redraws all rows, because the sync callbacks do not say which rows changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onString(String categoryId)
    {
        showContent();
    }

    @Override
    public void onStringError(String categoryId, ConnectionError error)
    {
    }

    @Override
    protected void onStoreModelLoaded(StoreModel storeModel, boolean isOffline, ConnectionError connectionError)
    {
        super.onStoreModelLoaded(storeModel, isOffline, connectionError);

        // For example, display name News and locale es give storemodel_News_es.
        String trackingName = storeModel == null ? null : "storemodel_" + storeModel.getDisplayName() + "_" + storeModel.getLocale();
        // Comparing with lastTrackedScreen stops a reload of the same model from sending a second
        // view; onResume and setMenuVisibility resend the stored name instead.
        if (isMenuVisible() && storeModel != null && !TextUtils.isEmpty(storeModel.getDisplayName()) && (!trackingName.equals(lastTrackedScreen)))
        {
            lastTrackedScreen = trackingName;
            getLocaleLanguages();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);
        // Re-sent whenever the page becomes visible and a screen name is already
        // stored.
        if (visible)
        {
            getLocaleLanguages();
        }
    }

    /**
     * Sends lastTrackedScreen as a screen view through the template analytics, and sends nothing
     * while the name is null or empty.
     */
    private void getLocaleLanguages()
    {
       if (!TextUtils.isEmpty(lastTrackedScreen))
       {
           TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendView(lastTrackedScreen);
       }
    }
}
