/*
 * Coordinates loading of store models by key, and optionally by locale, from three sources: an
 * in-memory id cache with a model map, a local database, and network fetches through
 * ConnectionHelper. deliverLocalized and deliver fetch one localized model, or every localization
 * of a key, from the network. They convert the results on a background task, store them in memory
 * and the database, and post them to listeners through the UI handler. deliverForced and
 * releaseWithFlag answer from memory first and fall back to the database. Each path groups
 * listeners under a cache key and starts work only when nothing for that key is in flight, so
 * callers arriving meanwhile share one result. isAvailable and isPresent report freshness from
 * timers that only the two network paths update.
 */
package com.ralvavan.storekit.coordinator;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.listener.store.MapCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storeelement.StoreElementInfo;
import com.ralvavan.dp.connection.model.storeelement.StoreModelInfo;
import com.ralvavan.storekit.callback.DownloadCallback;
import com.ralvavan.storekit.database.StoreDaoManager;
import com.ralvavan.storekit.repository.KeyedRepository;
import com.ralvavan.storekit.repository.ProductRepository;
import com.ralvavan.storekit.entity.AbstractContainerElement;
import com.ralvavan.storekit.entity.BannerElement;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.comparator.StoreElementComparator;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.listeners.EntityLoadListener;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Store Model coordinator, this class offers multiple method to retrieve the storeModel from the Store
 */
public class StoreModelCoordinator implements DownloadCallback {

    protected static final Pattern youtubeWatchPattern = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtube\\.com\\/watch\\?v=([0-9a-zA-Z-_]*)");
    protected static final Pattern youtuBePattern = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtu\\.be\\/([0-9a-zA-Z-_]*)");

    /**
     * Supplies the localisation DAO used for store model rows, the per-type element DAOs, and the
     * repository list returned by getAllDaos.
     */
    private StoreDaoManager _database;
    private ConnectionHelper _connectionHelper;
    /**
     * Converts each network element info into a StoreElement that is linked to its parent model;
     * used only by convertEntities.
     */
    private EntityConverter _entityBuilder;
    /**
     * Maps a cache key built by buildCacheKey to the ids of the models that answered it. The ids
     * are turned back into models by resolveStoreModels, which skips any id that has no model in
     * _modelsById.
     */
    private CacheService<String, List<String>> _idsCache;
    /**
     * In-memory models by id. All four request paths write to it, and updateSiblingModels scans
     * it.
     */
    private Map<String, StoreModel> _modelsById;

    /**
     * Store-model cache keys that have a deliverForced task running. A key is added just before
     * execute and removed in deliverResult; while it is present, later calls only register their
     * listener.
     */
    private List<String> _loadingStoreKeys;
    /**
     * Same rule as _loadingStoreKeys, applied to the LOCALIZED_CACHE_KEY keys used by
     * releaseWithFlag.
     */
    private List<String> _loadingLocalizedKeys;
    /**
     * Keys with a network fetch in flight; they are removed when their pending listeners are
     * notified, or at once when no fetch could start.
     */
    private List<String> _queuedStoreKeys;
    /**
     * Same rule as _queuedStoreKeys, applied to the LOCALIZED_CACHE_KEY keys used by deliver.
     */
    private List<String> _queuedLocalizedKeys;

    /**
     * Receives a key after each successful deliverLocalized; isAvailable reads it.
     */
    private CacheRequestTimer<String> _storeModelTimer;
    /**
     * Receives a key after each successful deliver; isPresent reads it.
     */
    private CacheRequestTimer<String> _localizedTimer;

    /**
     * Listeners waiting on a deliverForced task, by cache key. deliverResult calls them and then
     * removes the list.
     */
    private HashMap<String, CopyOnWriteArrayList<EntityLoadListener>> _storeModelListeners;
    /**
     * Listeners waiting on a releaseWithFlag task, by cache key, cleared the same way.
     */
    private HashMap<String, CopyOnWriteArrayList<EntityLoadListener>> _localizedListeners;

    /**
     * Listeners waiting on a deliverLocalized network fetch. notifyStoreModelListeners calls them
     * and then drops the list for the key; copy-on-write lists let that loop run over a snapshot.
     */
    private HashMap<String, CopyOnWriteArrayList<EntityLoadListener>> _pendingStoreModelListeners;
    /**
     * Listeners waiting on a deliver network fetch, handled the same way by
     * notifyStoreModelsListeners.
     */
    private HashMap<String, CopyOnWriteArrayList<EntityLoadListener>> _pendingLocalizedListeners;

    public StoreModelCoordinator(Context context) {
        _database = new StoreDaoManager(context);
        // The shared ConnectionHelper gets the application context, while the database manager
        // gets the context exactly as passed.
        _connectionHelper = ConnectionHelper.getInstance(context.getApplicationContext());
        _entityBuilder = new EntityConverter();
        _idsCache = new CacheService<>(100);
        _modelsById = new HashMap<>();
        _loadingStoreKeys = new ArrayList<>();
        _loadingLocalizedKeys = new ArrayList<>();
        _queuedStoreKeys = new ArrayList<>();
        _queuedLocalizedKeys = new ArrayList<>();
        _storeModelTimer = new CacheRequestTimer<>();
        _localizedTimer = new CacheRequestTimer<>();
        _storeModelListeners = new HashMap<>();
        _localizedListeners = new HashMap<>();

        _pendingStoreModelListeners = new HashMap<>();
        _pendingLocalizedListeners = new HashMap<>();
    }

    /**
     * Fetches the store model for a key and locale from the network and reports it through
     * onEntityLoaded. A listener is added once per cache key, and only a call made while no fetch
     * is queued starts one; later calls just join the pending list. When ConnectionHelper is not
     * initialised, the key is dequeued but the listener stays pending until a later successful
     * fetch for the same key notifies it.
     */
    @Override
    public void deliverLocalized(final String storeKey, @Nullable final Locale locale, EntityLoadListener listener) {
        final String cacheKey = buildCacheKey("STORE_MODEL_CACHE_KEY", storeKey, locale);
        CopyOnWriteArrayList<EntityLoadListener> pending = _pendingStoreModelListeners.get(cacheKey);
        if (pending == null) {
            pending = new CopyOnWriteArrayList<>();
            _pendingStoreModelListeners.put(cacheKey, pending);
        }
        if (!pending.contains(listener)) {
            pending.add(listener);
        }

        // Read before the request is built; below, it decides whether this call starts a fetch or
        // only waits on the one in flight.
        final boolean isQueued = _queuedStoreKeys.contains(cacheKey);

        Runnable request = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.fetchLocalizedItem(storeKey, locale, new MapCallback() {
                    @Override
                    public void onMapItem(final StoreModelInfo result, HashMap<String, Object> extraData, final ConnectionError error) {
                        // On success, conversion and storage run on a BaseAsyncTask, and the
                        // listeners are notified through the UI handler.
                        if (ConnectionError.isNoError(error)) {
                            new BaseAsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    final StoreModel storeModel = convertStoreModel(result);
                                    // Replaces any earlier ids under this key with this model's id
                                    // alone, so deliverForced later resolves it straight from
                                    // memory.
                                    _idsCache.put(cacheKey, Collections.singletonList(storeModel.getStoreModelId()));
                                    _modelsById.put(storeModel.getStoreModelId(), storeModel);
                                    // From here on, isAvailable can report this key and locale as
                                    // up to date.
                                    _storeModelTimer.add(cacheKey);
                                    // Posted before persisting, so listeners can receive the model
                                    // before its elements are written and before sibling models
                                    // are updated.
                                    SafeHandler.getInstance().createUIHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyStoreModelListeners(cacheKey, storeModel, error);
                                        }
                                    });
                                    // Clears the model's old element data and its localisation
                                    // row, then saves the new elements; updateSiblingModels then
                                    // upserts the row for the key and locale.
                                    persistStoreModel(storeModel);
                                    updateSiblingModels(storeModel);
                                    return null;
                                }
                            }.submit();
                        } else {
                            // On error, listeners get a null model. This call runs on whatever
                            // thread delivers the callback, not through the UI handler.
                            notifyStoreModelListeners(cacheKey, (StoreModel) null, error);
                        }
                    }

                    // This item fetch reports only through onMapItem; anything arriving here is
                    // ignored.
                    @Override
                    public void onMapList(List<StoreModelInfo> results, HashMap<String, Object> extraData, ConnectionError error) {
                    }
                });
            }
        };

        // The key is queued before the request runs, because runWhenConnected runs it on this
        // thread and a notification arriving during that run must find an entry to remove.
        if (!isQueued) {
            _queuedStoreKeys.add(cacheKey);
            if (!runWhenConnected(request)) {
                _queuedStoreKeys.remove(cacheKey);
            }
        }
    }

    /**
     * Fetches every localization of a store key from the network and reports the list through
     * onEntitiesLoaded. Listener grouping and queuing follow deliverLocalized, but under the
     * LOCALIZED_CACHE_KEY key with its own maps and queue.
     */
    @Override
    public void deliver(final String storeKey, EntityLoadListener listener) {
        final String cacheKey = buildCacheKey("LOCALIZED_CACHE_KEY", storeKey);
        CopyOnWriteArrayList<EntityLoadListener> pending = _pendingLocalizedListeners.get(cacheKey);
        if (pending == null) {
            pending = new CopyOnWriteArrayList<>();
            _pendingLocalizedListeners.put(cacheKey, pending);
        }
        if (!pending.contains(listener)) {
            pending.add(listener);
        }
        final boolean isQueued = _queuedLocalizedKeys.contains(cacheKey);

        Runnable request = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.fetchLocalizedList(storeKey, new MapCallback() {
                    @Override
                    public void onMapItem(StoreModelInfo result, HashMap<String, Object> extraData, ConnectionError error) {
                    }

                    @Override
                    public void onMapList(final List<StoreModelInfo> results, HashMap<String, Object> extraData, final ConnectionError error) {
                        if (ConnectionError.isNoError(error)) {
                            new BaseAsyncTask<Void, Void, Void>() {
                                private List<StoreModel> storeModels;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Each converted model is saved to the database but enters
                                    // memory only if its id is not held yet, so an existing
                                    // in-memory instance with the same id is kept.
                                    storeModels = new ArrayList<>();
                                    List<String> localizations = new ArrayList<>();
                                    List<String> ids = new ArrayList<>();
                                    for (StoreModelInfo info : results) {
                                        StoreModel model = convertStoreModel(info);
                                        storeModels.add(model);
                                        ids.add(model.getStoreModelId());
                                        cacheStoreModel(cacheKey, model);
                                        localizations.add(model.getLocale());
                                    }
                                    // The id list keeps the order of the network results, and
                                    // resolveStoreModels returns that same order to
                                    // releaseWithFlag.
                                    _idsCache.put(cacheKey, ids);
                                    // Passes the key and the locales just received to assignTags
                                    // on the summary DAO.
                                    _database.getLocalisationDao().summary().assignTags(storeKey, localizations);
                                    // For each model that findAll returns, removeFromStores calls
                                    // count with its id on every repository.
                                    for (StoreModel obsolete : _database.getLocalisationDao().summary().findAll()) {
                                        removeFromStores(obsolete.getStoreModelId());
                                    }
                                    _database.getLocalisationDao().summary().count();
                                    // From here on, isPresent can report this key as up to date.
                                    _localizedTimer.add(cacheKey);
                                    // Listeners receive the freshly converted models, even where
                                    // cacheStoreModel kept an older instance in _modelsById.
                                    SafeHandler.getInstance().createUIHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyStoreModelsListeners(cacheKey, storeModels, error);
                                        }
                                    });
                                    return null;
                                }
                            }.submit();
                        } else {
                            // On error, listeners get a null list on the callback's own thread.
                            notifyStoreModelsListeners(cacheKey, (List<StoreModel>) null, error);
                        }
                    }
                });
            }
        };

        if (!isQueued) {
            _queuedLocalizedKeys.add(cacheKey);
            if (!runWhenConnected(request)) {
                _queuedLocalizedKeys.remove(cacheKey);
            }
        }
    }

    /**
     * Calls each pending listener once with the model and error, then drops the list. The key is
     * dequeued even when no listener was pending, so the next deliverLocalized call for it starts
     * a new fetch.
     */
    private void notifyStoreModelListeners(String cacheKey, StoreModel model, ConnectionError error) {
        List<EntityLoadListener> listeners = _pendingStoreModelListeners.get(cacheKey);
        if (listeners != null) {
            for (EntityLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onEntityLoaded(model, error);
                }
            }
            _pendingStoreModelListeners.remove(cacheKey);
        }
        _queuedStoreKeys.remove(cacheKey);
    }

    /**
     * List counterpart of notifyStoreModelListeners: calls the pending deliver listeners, drops
     * their list, and always dequeues the key.
     */
    private void notifyStoreModelsListeners(String cacheKey, List<StoreModel> storeModels, ConnectionError error) {
        List<EntityLoadListener> listeners = _pendingLocalizedListeners.get(cacheKey);
        if (listeners != null) {
            for (EntityLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onEntitiesLoaded(storeModels, error);
                }
            }
            _pendingLocalizedListeners.remove(cacheKey);
        }
        _queuedLocalizedKeys.remove(cacheKey);
    }

    /**
     * Loads the model for the key with no locale and with deep set to true, so its elements are
     * built from the database.
     */
    @Override
    public void release(@NonNull String key, EntityLoadListener listener) {
        requestStoreModelForKey(key, true, listener);
    }

    /**
     * forceDownload is passed on as deep, which controls whether elements are built from the
     * database; this path makes no network request.
     */
    public void requestStoreModelForKey(@NonNull String key, boolean forceDownload, EntityLoadListener listener) {
        deliverForced(key, null, forceDownload, listener);
    }

    /**
     * Answers from memory or the database, never from the network, and reports noError to every
     * waiting listener even when no model was found and the model is null. Only one task per cache
     * key runs at a time; calls made during that task only add their listener.
     */
    @Override
    public void deliverForced(@NonNull final String key, @Nullable final Locale locale, final boolean deep, EntityLoadListener listener) {
        final String CACHE_KEY = buildCacheKey("STORE_MODEL_CACHE_KEY", key, locale);

        CopyOnWriteArrayList<EntityLoadListener> listeners = _storeModelListeners.get(CACHE_KEY);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            _storeModelListeners.put(CACHE_KEY, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        final boolean loadingNow = _loadingStoreKeys.contains(CACHE_KEY);

        android.os.AsyncTask<Void, Void, StoreModel> task = new AsyncTask<Void, Void, StoreModel>() {
            @Override
            protected StoreModel doInBackground(Void... params) {
                StoreModel matchingModel = null;
                // The first cached model for the key wins. Ids whose models are no longer in
                // _modelsById are skipped, and a missing entry yields an empty list.
                List<String> modelIds = _idsCache.get(CACHE_KEY);
                List<StoreModel> modelsFromCache = resolveStoreModels(modelIds);
                if (modelsFromCache != null && !modelsFromCache.isEmpty()) {
                    matchingModel = modelsFromCache.get(0);
                }

                // On a cache miss the database is queried and a model is chosen by locale. A
                // cached model without elements gets them built only when deep is true; a cached
                // model that has elements is returned as it is.
                if (matchingModel == null) {
                    matchingModel = findStoreModel(key, locale, deep);
                } else if (matchingModel.getElements() == null || matchingModel.getElements().isEmpty()) {
                    attachEntities(matchingModel, deep);
                }

                // Narrows the key's cache entry to this single model.
                if (matchingModel != null) {
                    _idsCache.put(CACHE_KEY, Collections.singletonList(matchingModel.getStoreModelId()));
                    _modelsById.put(matchingModel.getStoreModelId(), matchingModel);
                }
                return matchingModel;
            }

            @Override
            protected void onPostExecute(StoreModel model) {
                // Runs on the main thread, after doInBackground.
                deliverResult(model);
            }

            protected void deliverResult(StoreModel model) {
                // The list is read at delivery time, so listeners that registered while the task
                // ran are notified as well.
                List<EntityLoadListener> listeners = _storeModelListeners.get(CACHE_KEY);
                if (listeners != null) {
                    for (EntityLoadListener listener : listeners) {
                        if (listener != null) {
                            listener.onEntityLoaded(model, ConnectionError.noError);
                        }
                    }
                    _storeModelListeners.remove(CACHE_KEY);
                }
                // Cleared after the notifications, so a call made from inside a listener callback
                // still sees the key as loading and does not start a task.
                _loadingStoreKeys.remove(CACHE_KEY);
            }
        };

        if (!loadingNow) {
            _loadingStoreKeys.add(CACHE_KEY);
            task.execute();
        }
    }

    /**
     * Returns every localization of a key from memory, or from the database when none are cached,
     * with elements built when deep is true. Delivery and the one-task-per-key rule follow
     * deliverForced under the LOCALIZED_CACHE_KEY key.
     */
    @Override
    public void releaseWithFlag(@NonNull final String key, final boolean deep, EntityLoadListener listener) {
        final String CACHE_KEY = buildCacheKey("LOCALIZED_CACHE_KEY", key);

        CopyOnWriteArrayList<EntityLoadListener> listeners = _localizedListeners.get(CACHE_KEY);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            _localizedListeners.put(CACHE_KEY, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        final boolean isLoading = _loadingLocalizedKeys.contains(CACHE_KEY);

        android.os.AsyncTask<Void, Void, List<StoreModel>> task = new AsyncTask<Void, Void, List<StoreModel>>() {
            @Override
            protected List<StoreModel> doInBackground(Void... params) {
                List<String> matchingIds = _idsCache.get(CACHE_KEY);
                List<StoreModel> matches = resolveStoreModels(matchingIds);

                // cache didn't contain our data
                if (matches == null || matches.isEmpty()) {
                    matches = refreshStoreModels(key, deep);
                }

                // update cache entries
                List<String> ids = new ArrayList<>();
                // Null models are skipped. The rebuilt id list replaces the cache entry, and an
                // empty list is stored when nothing matched.
                for (StoreModel storeModel : matches) {
                    if (storeModel != null) {
                        _modelsById.put(storeModel.getStoreModelId(), storeModel);
                        ids.add(storeModel.getStoreModelId());
                    }
                }

                _idsCache.put(CACHE_KEY, ids);
                return matches;
            }

            @Override
            protected void onPostExecute(List<StoreModel> storeModels) {
                deliverResult(storeModels);
            }

            protected void deliverResult(List<StoreModel> storeModels) {
                List<EntityLoadListener> listeners = _localizedListeners.get(CACHE_KEY);
                if (listeners != null) {
                    for (EntityLoadListener listener: listeners) {
                        if (listener != null) {
                            listener.onEntitiesLoaded(storeModels, ConnectionError.noError);
                        }
                    }
                    _localizedListeners.remove(CACHE_KEY);
                }
                _loadingLocalizedKeys.remove(CACHE_KEY);
            }
        };

        if (!isLoading) {
            _loadingLocalizedKeys.add(CACHE_KEY);
            task.execute();
        }
    }

    /**
     * Finds the StoreModel that matches the specified parameters
     *
     * @param deep will fill the StoreModel elements if true
     */
    private StoreModel findStoreModel(@NonNull String key, Locale locale, boolean deep) {
        // A null locale falls back to the device default. Only its language code is compared,
        // case-insensitively, so fr_FR matches a model whose locale is "fr" or "FR".
        if (locale == null) {
            locale = Locale.getDefault();
        }
        StoreModel defaultModel = null;
        // Returns null when the query yields no rows.
        List<StoreModel> candidates = _database.getLocalisationDao().query("key", key);
        if (candidates != null && !candidates.isEmpty()) {
            // The first language match is returned at once; otherwise the last default model seen
            // is kept. For example, with locale "de" and candidates en (default) and fr, the
            // result is en. Elements are attached to each default model passed on the way, even
            // when a later match is returned instead.
            for (StoreModel model : candidates) {
                if (locale.getLanguage().equalsIgnoreCase(model.getLocale())) {
                    attachEntities(model, deep);
                    return model;
                } else {
                    if (model.isDefault()) {
                        defaultModel = model;
                        attachEntities(model, deep);
                    }
                }
            }
            // With no match and no default, the first candidate is used, so any non-empty query
            // yields a model.
            if (defaultModel == null && candidates.size() > 0) {
                defaultModel = candidates.get(0);
                attachEntities(defaultModel, deep);
            } else if (defaultModel == null && candidates.size() > 1) {
                Log.e("SMCoodinatorImpl", "Can't select a suitable StoreModel for locale " + locale);
            }
        }
        return defaultModel;
    }

    /**
     * Fetch StoreModels for the specified key from the database
     *
     * @param deep will fill the StoreModels elements if true
     */
    private List<StoreModel> refreshStoreModels(String key, boolean deep) {
        // Returns the query result as it is, null or empty included, after attaching elements to
        // each row when deep is true.
        List<StoreModel> matchingStoreModels = _database.getLocalisationDao().query("key", key);
        if (matchingStoreModels != null && !matchingStoreModels.isEmpty()) {
            for (StoreModel model : matchingStoreModels) {
                attachEntities(model, deep);
            }
        }
        return matchingStoreModels;
    }

    /**
     * Initialize the StoreElements container for the specified StoreModel
     */
    private List<StoreElement> buildEntities(@NonNull StoreModel model) {
        List<StoreElement> allEntities = new ArrayList<>();
        List<AbstractContainerElement> containerEntities = new ArrayList<>();
        // Containers come from ProductRepository instances, and elements from later repositories
        // whose identifier appears in a container's id list are moved into that container. Only
        // containers from repositories earlier in the getAllDaos order can take children. An
        // element listed by two containers goes to the first one, because it is removed from the
        // results before the next container looks.
        List<KeyedRepository> repositories = _database.getAllDaos();
        for (KeyedRepository dao : repositories) {
            List<StoreElement> results = dao.findAll(model.getStoreModelId());
            if (dao instanceof ProductRepository) {
                for (StoreElement entity : results) {
                    // Every result of a ProductRepository is cast to AbstractContainerElement; its
                    // JSON id array becomes the id list matched below.
                    AbstractContainerElement container = (AbstractContainerElement) entity;
                    List<String> elementsList = JSONUtils.createListFromJsonArray(container.getElementIds());
                    container.setElementIdList(elementsList);
                    containerEntities.add(container);
                }
            } else {
                if (!containerEntities.isEmpty()) {
                    for (AbstractContainerElement container : containerEntities) {
                        List<StoreElement> related = new ArrayList<>();
                        for (StoreElement element : results) {
                            if (container.getElementIdList().contains(element.getIdentifier())) {
                                related.add(element);
                            }
                        }
                        // Children are initialised here with the model, because they do not go
                        // through the top-level pass at the end.
                        initializeEntities(related, model);
                        container.getElements().addAll(related);
                        results.removeAll(related);
                    }
                }
                allEntities.addAll(results);
            }
        }
        // Containers are appended after the loose elements. The whole top-level list is then
        // sorted with StoreElementComparator and each element is initialised.
        allEntities.addAll(containerEntities);
        Collections.sort(allEntities, new StoreElementComparator());
        initializeEntities(allEntities, model);

        return allEntities;
    }

    /**
     * Initialize the StoreElements container for the specified StoreModel if deep is true
     */
    private void attachEntities(@NonNull StoreModel model, boolean deep) {
        // With deep false, the model's current elements are left untouched.
        if (deep) {
            model.setElements(buildEntities(model));
        }
    }

    private void initializeEntities(List<StoreElement> entities, StoreModel model) {
        for (StoreElement entity : entities) {
            initializeEntity(entity, model);
        }
    }

    /**
     * Links the element to its model, then runs each decoder; each decoder skips a field that is
     * already filled, so a repeated call does not re-parse.
     */
    private void initializeEntity(StoreElement entity, StoreModel model) {
        entity.setStoreModel(model);
        decodeList(entity);
        decodeBannerList(entity);
        decodeDictionary(entity);
        decodeMetaData(entity);
        decodeTags(entity);
    }

    private void decodeMetaData(StoreElement element) {
        // Fills tags from the references string, and only when tags are null; an empty or "null"
        // string yields an empty list.
        if (element.getTags() == null) {
            if (!isEmptyValue(element.getReferencesString())) {
                element.setTags(JSONUtils.createListFromJsonArray(element.getReferencesString()));
            } else {
                element.setTags(new ArrayList<String>());
            }
        }
    }

    private void decodeDictionary(StoreElement element) {
        // Fills metadata from the extra-fields JSON string, and only when metadata is null; an
        // empty or "null" string yields an empty map.
        if (element.getMetadata() == null) {
            if (!isEmptyValue(element.getExtraFieldsString())) {
                element.setMetadata(JSONUtils.dictionaryWithJSONString(element.getExtraFieldsString()));
            } else {
                element.setMetadata(new HashMap<String, Object>());
            }
        }
    }

    private void decodeList(StoreElement element) {
        // Guarded by getMediaUrls being null; fills the content id list from the image ids JSON
        // array.
        if (element.getMediaUrls() == null) {
            if (!isEmptyValue(element.getImageIdsString())) {
                element.setContentIds(JSONUtils.createListFromJsonArray(element.getImageIdsString()));
            } else {
                element.setContentIds(new ArrayList<String>());
            }
        }
    }

    private void decodeBannerList(StoreElement element) {
        // Only Banner layouts are handled here, and the cast requires such elements to be
        // BannerElement instances.
        if (LayoutType.Banner.equals(element.getLayout())) {
            BannerElement e = (BannerElement) element;
            if (e.getLabels() == null) {
                if (!isEmptyValue(e.getParallaxElementIdsString())) {
                    e.setItems(JSONUtils.createListFromJsonArray(e.getParallaxElementIdsString()));
                } else {
                    e.setItems(new ArrayList<String>());
                }
            }
        }
    }

    private void decodeTags(StoreElement element) {
        if (element instanceof AbstractContainerElement) {
            final AbstractContainerElement e = (AbstractContainerElement) element;
            // Runs only for an id list that is non-null and empty; a null list is left as it is.
            if (e.getElementIdList() != null && e.getElementIdList().isEmpty()) {
                if (!isEmptyValue(e.getElementIds())) {
                    e.setElementIdList(JSONUtils.createListFromJsonArray(e.getElementIds()));
                } else {
                    e.setElementIdList(new ArrayList<String>());
                }
            }
        }
    }

    public boolean isEmptyValue(String value) {
        // Treats the literal text "null" in any case as empty, so both "" and "NULL" return true.
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
    }


    private void updateSiblingModels(StoreModel source) {
        // Sends the source's key, locale, default flag, display name and switch flag to upsert,
        // and logs the count it returns.
        if (source != null && !TextUtils.isEmpty(source.getKey())) {
            boolean isDefault = source.isDefault();
            Log.d("SMCoodinatorImpl", "Modified: " + _database.getLocalisationDao().upsert(source.getKey(), source.getLocale(),
                    source.isDefault(), source.getDisplayName(), source.isHasLocalisationsSwitch()) + " StoreModels");
            // Cached models with a different locale and the same key get the new display name and
            // switch flag; when the source is default they lose their default flag.
            for (StoreModel candidate : _modelsById.values()) {
                // The source model itself, held in memory under its own locale, is excluded by the
                // locale test.
                if (!source.getLocale().equals(candidate.getLocale())
                        && source.getKey().equals(candidate.getKey())) {
                    candidate.setDisplayName(source.getDisplayName());
                    candidate.setHasLocalisationsSwitch(source.isHasLocalisationsSwitch());
                    if (isDefault) {
                        candidate.setDefault(false);
                    }
                }
            }
        }
    }

    private void cacheStoreModel(String key, StoreModel model) {
        // Saves the model to the database before any null check. Memory is filled only for a
        // non-empty id that is not held yet.
        _database.getLocalisationDao().save(model);
        if (model != null && (!TextUtils.isEmpty(model.getStoreModelId()) && !_modelsById.containsKey(model.getStoreModelId()))) {
            _modelsById.put(model.getStoreModelId(), model);
        }
    }

    private void persistStoreModel(StoreModel model) {
        // Clears the element data for the id across all repositories and removes the localisation
        // row before saving. Each StoreItemSorter group then goes to the DAO paired with it below.
        // A model without elements goes through only the two clearing steps.
        removeFromStores(model.getStoreModelId());
        _database.getLocalisationDao().remove(model);
        if (model.getElements() != null) {
            StoreItemSorter sorter = new StoreItemSorter(model.getElements()).sort();
            _database.getStoreDao().saveAll(sorter.getBanners());
            _database.getIssueDao().saveAll(sorter.getLists());
            _database.getTagDao().saveAll(sorter.getPagers());
            _database.getPageDao().saveAll(sorter.getNatives());
            _database.getPublicationDao().saveAll(sorter.getVideoBanners());
            _database.getArticleDao().saveAll(sorter.getHtmlBanners());
            _database.getEditionDao().saveAll(sorter.getGrids());
            _database.getCategoryDao().saveAll(sorter.getCards());
            _database.getSubscriptionDao().saveAll(sorter.getSubscriptions());
        }
    }

    private List<StoreModel> resolveStoreModels(@Nullable List<String> ids) {
        // Never returns null: null ids yield an empty list, ids with no model in memory are
        // skipped, and the order of ids is kept.
        List<StoreModel> models = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                StoreModel sm = _modelsById.get(id);
                if (sm != null) {
                    models.add(sm);
                }
            }
        }
        return models;
    }

    private void removeFromStores(String storeModelId) {
        // A null or empty id is skipped; otherwise count is called with the id on every
        // repository.
        if (!TextUtils.isEmpty(storeModelId)) {
            List<KeyedRepository> repositories = _database.getAllDaos();
            for (KeyedRepository repository : repositories) {
                repository.count(storeModelId);
            }
        }
    }


    private StoreModel convertStoreModel(StoreModelInfo res) {
        // Copies the network fields and converts the elements with the new model as their parent.
        // It touches neither memory nor the database.
        StoreModel storeModel = new StoreModel();
        storeModel.setStoreModelId(res.getId());
        storeModel.setDisplayName(res.getDisplayName());
        storeModel.setDefault(res.isDefault());
        storeModel.setLocale(res.getLocale());
        storeModel.setHasLocalisationsSwitch(res.isLocalizationsSwitch());
        storeModel.setKey(res.getKey());
        List<StoreElement> elements = convertEntities(storeModel, res.getElements());
        storeModel.setElements(elements);
        return storeModel;
    }

    private List<StoreElement> convertEntities(StoreModel storeModelParent, List<StoreElementInfo> elements) {
        List<StoreElement> out = new ArrayList<>();
        if (elements != null) {
            for (StoreElementInfo elementInfo : elements) {
                // Keeps only non-null infos that have a non-empty reference or a non-empty
                // references list; an info with reference "" and references [] is dropped.
                if (elementInfo != null
                        && (!TextUtils.isEmpty(elementInfo.getReference()) || (elementInfo.getReferences() != null && !elementInfo.getReferences().isEmpty()))) {
                    StoreElement converted = _entityBuilder.convert(storeModelParent, elementInfo);
                    out.add(converted);
                }
            }
        }
        return out;
    }


    /**
     * Runs the request immediately on the calling thread. When ConnectionHelper is not
     * initialised, the request is not run and only a stack trace is printed.
     *
     * @return whether the request ran
     */
    private boolean runWhenConnected(Runnable request) {
        if (_connectionHelper.isInitialized()) {
            request.run();
            return true;
        } else {
            new RuntimeException("ConnectionHelper not initialized :'( It should be initialized by the application").printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isAvailable(@NonNull String key, @Nullable Locale locale) {
        // True only while the timer counts this key up to date. Only a successful deliverLocalized
        // for the same key and locale adds it; deliverForced never does.
        final String CACHE_KEY = buildCacheKey("STORE_MODEL_CACHE_KEY", key, locale);
        return _storeModelTimer.isUpToDate(CACHE_KEY);
    }

    @Override
    public boolean isPresent(@NonNull String id) {
        // True only while the timer counts this key up to date. Only a successful deliver for the
        // same key adds it; releaseWithFlag never does.
        final String CACHE_KEY = buildCacheKey("LOCALIZED_CACHE_KEY", id);
        return _localizedTimer.isUpToDate(CACHE_KEY);
    }

    private String buildCacheKey(Object ... elems) {
        // Callers pass a prefix string first, so store-model and localized keys for the same store
        // key differ. Equal arguments give equal keys, which lets the network paths, the cache
        // paths and the freshness checks share entries.
        return StringUtils.join(elems, " ");
    }

}
