/*
 * Keeps the set of favorite title ids in step between the stored preferences and the push topic
 * subscriptions. Adding or removing an id reloads the stored set and edits a copy. It then
 * subscribes the whole set as topics and saves it only when that call succeeds. A null id instead
 * subscribes or unsubscribes push as a whole. The constructor starts a load so favoriteIds holds
 * the stored set once it arrives, and checkSync asks the push controller off the main thread
 * whether push is subscribed.
 */
package com.ralvavan.afdptemplatenextgen.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.TemplatePreferences;
import com.ralvavan.afdptemplatenextgen.data.contract.FavoritesSource;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushController2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FavoritesRepository implements FavoritesSource
{
    private Context context;

    /**
     * In-memory copy of the favorite ids, replaced by each load or change; it stays empty until a
     * load reports a non-null set.
     */
    private Set<String> favoriteIds;
    private TemplatePreferences favoritesService;

    public interface FavoritesCallback
    {
        void onSyncChecked(boolean synced);
        void onFavorites(Set<String> titles);
    }

    public FavoritesRepository(Context context)
    {
        this.context = context;
        favoritesService = new TemplatePreferences(this.context);
        favoriteIds = new HashSet<>();

        // A null callback means the load only refreshes favoriteIds.
        loadFavorites(null);
    }

    @Override
    public void checkSync(final FavoritesCallback callback)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Runs on the background thread; the boolean goes to onPostExecute, which runs on
                // the main thread and hands it to the callback.
                return PushController.getInstance(context).isSubscribedToPush(context);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);

                callback.onSyncChecked(result);
            }
        }.execute();
    }

    @Override
    public void addFavorite(final String id)
    {
        // A null id stands for push as a whole: it subscribes without touching the stored ids.
        if (id == null)
        {
           PushController.getInstance(context).subscribe();
        }
        else
        {
            change(id, true);
        }
    }

    /**
     * Applies the change to the favorites kept, read again first: each title row has its own
     * repository, so this one's may be behind another's change (which it would then undo).
     */
    private void change(final String id, final boolean add)
    {
        favoritesService.loadSubscribedTitles(new TemplatePreferences.SubscribedTitlesCallback()
        {
            @Override
            public void onTitlesLoaded(Set<String> titles)
            {
                favoriteIds = titles != null ? new HashSet<>(titles) : new HashSet<String>();
                if (add)
                    favoriteIds.add(id);
                else
                    favoriteIds.remove(id);
                syncFavorite(id);
            }
        });
    }

    private void syncFavorite(final String id)
    {
        // The whole set is subscribed, not just id, so favorites {a, b} plus c pass all three ids
        // as topics.
        ArrayList<String> newIssueIds = new ArrayList<>(favoriteIds);
        
        PushController.getInstance(context).subscribeTopics(newIssueIds, new PushController.SubscribeCallback()
        {
            @Override
            public void onSuccess()
            {
                // Background download is allowed only while at least one favorite remains, and the
                // set is saved only after the subscription succeeds.
                PushController2.setBackgroundDownloadAllowed(context, !favoriteIds.isEmpty());
                favoritesService.saveSubscribedTitles(favoriteIds);
            }

            @Override
            public void onError(ConnectionError error)
            {
                // On failure only the in-memory set changes; nothing was written to the
                // preferences.
                favoriteIds.remove(id);
            }
        });
    }

    @Override
    public void removeFavorite(final String id)
    {
        // A null id clears every favorite at once: the set is emptied, push is unsubscribed and
        // the empty set saved, with no reload first.
        if (id == null)
        {
            favoriteIds.clear();
            PushController.getInstance(context).unsubscribe();
            favoritesService.saveSubscribedTitles(favoriteIds);
        }
        else
        {
            change(id, false);
        }
    }

    @Override
    public void loadFavorites(@Nullable final FavoritesCallback callback)
    {
        favoritesService.loadSubscribedTitles(new TemplatePreferences.SubscribedTitlesCallback()
        {
            @Override
            public void onTitlesLoaded(Set<String> titles)
            {
                // A copy: the preferences' own set must not be changed (a change to it is never
                // written, since the set saved then equals it).
                if (titles != null)
                    favoriteIds = new HashSet<>(titles);
                // The callback gets the set as loaded, which may be null, not the copy.
                if (callback != null)
                    callback.onFavorites(titles);
            }
        });
    }
}
