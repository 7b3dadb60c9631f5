/*
 * Shows a store model's elements in a vertical RecyclerView with sticky headers, and switches
 * between the list, a progress bar and a no-content or error view. onResume registers with the
 * subscription and download services and then calls refresh. refresh loads the model through a
 * LocaleLoader for the current locale and passes it to onStoreModelLoaded. When resources enable
 * language selection, refresh also loads the available locales, which drive the action bar
 * language item and its popup. Subscription and download callbacks rebind the visible item views.
 * Key, locale, title flag, language-switch flag, name and locale list go into instance state and
 * are restored in both onCreateView and onViewStateRestored.
 */
package com.ralvavan.storekit.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionApi;
import com.ralvavan.framework.utils.graphics.drawable.DrawableTinter;
import com.ralvavan.framework.utils.singleton.SingletonHolder;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.dropdown.LanguageAdapter;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.controller.service.LocaleLoader;
import com.ralvavan.storekit.controller.service.progress.ProgressListener;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.StoreElementAdapter;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StoreModelFragment extends Fragment implements SubscriptionApi.SubscriptionCallback, SubscriptionApi.SubscriptionListener,
        DownloadApi.DownloadCompletion, DownloadApi.DownloadListener, Refreshable {

    /**
     * Builds a fragment whose arguments carry the key, the language and title changes enabled;
     * onCreate reads them back.
     */
    public static StoreModelFragment newInstance(String storeModelKey, String language) {
        StoreModelFragment instance = new StoreModelFragment();
        instance.setArguments(StoreModelFragment.createArgumentsWithLanguage(storeModelKey, language));
        return instance;
    }

    /**
     * Created only when null in onCreateView, so it outlives view recreation; its scroll state is
     * saved under ARG_LAYOUT_MANAGER unless the instance is retained.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Created only when null, so elements set by an earlier load survive a view rebuild and let
     * onCreateView skip the progress bar.
     */
    protected StoreElementAdapter adapter;

    protected String storeModelKey;
    protected String storeModelLanguage;
    protected String storeModelName;

    protected LocaleLoader controller;
    protected SubscriptionApi stateManager;
    protected DownloadApi dataManager;
    /**
     * The last non-null model given to onStoreModelLoaded; updateStoreModelRoute builds its style
     * from this value.
     */
    protected StoreModel storeModel;

    protected RecyclerViewVertical recyclerView;
    protected BaseListNoContentItemView noContentView;
    protected ViewGroup rootView;

    /**
     * Optional; after each successful load it receives the key and display name, and after a
     * failed load with nothing on screen it receives the error and a null name.
     */
    private StoreModelListener listener;
    /**
     * Taken from the inflated root view and cast to AppCompatActivity for action bar access, so
     * the host must be an AppCompatActivity.
     */
    private Context context;
    /**
     * Kept so that a rebuilt view can unregister the old observer, which is bound to the old
     * decoration, before it registers a new one.
     */
    private RecyclerView.AdapterDataObserver headerObserver;

    /**
     * Sorted by display language; menu visibility needs more than one entry, and the popup's click
     * positions index into this list.
     */
    protected List<Locale> availableLocales = new ArrayList<Locale>();
    /**
     * Replaced by the language argument in refresh and by the loaded model's locale in
     * onStoreModelLoaded; only its language code goes into saved state.
     */
    protected Locale currentLocale = Locale.getDefault();

    protected boolean changeTitleAutomatically = true;
    /**
     * Set from the loaded model; the language menu item is added and checked only while this flag
     * is true.
     */
    protected boolean hasLanguageSwitch;

    /**
     * Locale string of the last model loaded through the language popup; the route is updated only
     * when this value changes.
     */
    private String currentStoreModelId;

    public void setListener(StoreModelListener listener) {
        this.listener = listener;
    }

    // /////////////////////////////////
    // ///////// ARGUMENTS /////////////
    // /////////////////////////////////

    protected static final String ARG_STOREMODEL_KEY = "ARG_STOREMODEL_KEY";
    private static final String ARG_STOREMODEL_CHANGE_TITLE = "ARG_STOREMODEL_CHANGE_TITLE";
    /**
     * Key for the language argument; onCreate is the only place that reads it, and it is not
     * written to saved instance state.
     */
    private static final String argStoreModelLang = "argStoreModelLang";
    /**
     * This key and the next three are used only by onSaveInstanceState and restoreState, never as
     * fragment arguments.
     */
    private static final String ARG_STOREMODEL_LOCALE = "ARG_STOREMODEL_LOCALE";
    private static final String ARG_STOREMODEL_NAME = "ARG_STOREMODEL_NAME";
    private static final String ARG_STOREMODEL_HAS_LANGUAGE_SWITCH = "ARG_STOREMODEL_HAS_LANGUAGE_SWITCH";
    private static final String ARG_STOREMODEL_AVAILABLE_LOCALE_LIST = "ARG_STOREMODEL_AVAILABLE_LOCALE_LIST";


    /**
     * Instance-state key for the layout manager's parcelable; onCreateView reads it only when it
     * builds a new manager.
     */
    protected static final String ARG_LAYOUT_MANAGER = "ARG_LAYOUT_MANAGER";

    /**
     * Base argument bundle; onCreate reads the flag back with getBoolean, which gives false when
     * the key is absent.
     */
    protected static Bundle createArguments(String storeModelKey, boolean changeTitleAutomatically) {
        Bundle b = new Bundle();
        b.putString(ARG_STOREMODEL_KEY, storeModelKey);
        b.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, changeTitleAutomatically);
        return b;
    }

    /**
     * Adds the language to the base bundle with title changes forced on; a null or empty language
     * leaves refresh on the current locale.
     */
    protected static Bundle createArgumentsWithLanguage(String storeModelKey, String language) {
        Bundle b = createArguments(storeModelKey, true);
        b.putString(argStoreModelLang, language);
        return b;
    }

    // /////////////////////////////////
    // ////////// LIFECYCLE ///////////
    // /////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both services come from the application's presentation factory, and onResume uses them
        // to add listeners and request results.
        dataManager = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
        this.stateManager = StoreKitApplication.getInstance().getKioskPresentationFactory().getIssueService();

        // Without arguments, as when the fragment is declared in XML, the key comes from onInflate
        // and the title flag keeps whatever onInflate or the field default gave it.
        if (getArguments() != null) {
            storeModelKey = getArguments().getString(ARG_STOREMODEL_KEY);
            changeTitleAutomatically = getArguments().getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            storeModelLanguage = getArguments().getString(argStoreModelLang);
        }

    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.StoreModelFragment);
            CharSequence keyAttr = a.getText(R.styleable.StoreModelFragment_storeModelKey);
            if (TextUtils.isEmpty(keyAttr)) {
                throw new IllegalArgumentException("missing storeModelKey attribute");
            }

            this.storeModelKey = keyAttr.toString();
            this.changeTitleAutomatically = a.getBoolean(R.styleable.StoreModelFragment_enableChangeTitleAutomaticaly, true);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The TypedArray is recycled even when the key check throws.
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new locale loader is created for each view; refresh and the language popup both load
        // through it.
        controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().createLocaleLoader();
        rootView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_storemodel, container, false);

        // Lets the fragment add the language switch item to the host's options menu.
        this.setHasOptionsMenu(true);
        this.context = rootView.getContext();

        noContentView = (BaseListNoContentItemView) rootView.findViewById(R.id.store_element_no_content_view);

        // A surviving manager keeps its live scroll position; the saved position is applied only
        // when a new manager is built here.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            // Makes the manager recycle its child views when the RecyclerView is detached from the
            // window.
            layoutManager.setRecycleChildrenOnDetach(true);

            if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LAYOUT_MANAGER)) {
                layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(ARG_LAYOUT_MANAGER));
            }
        }

        if (adapter == null) {
            adapter = new StoreElementAdapter(getActivity());
        }

        final RecyclerViewVertical recyclerView = (RecyclerViewVertical) rootView
                .findViewById(R.id.store_element_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        this.recyclerView = recyclerView;


        // The decoration builds headers from the adapter and shows them in the sticky container;
        // index 0 places it before any other decoration.
        final StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        decor.setCallback((StickyHeaderContainer) rootView.findViewById(R.id.store_element_header_sticky));

        recyclerView.addItemDecoration(decor, 0);

        if (headerObserver != null) {
            adapter.unregisterAdapterDataObserver(headerObserver);
        }
        // Any full data change clears the cached headers so they are rebuilt from the new
        // elements.
        headerObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decor.clearHeaders();
            }
        };
        adapter.registerAdapterDataObserver(headerObserver);

        // Restoring before the title and progress steps below lets a recreated view show the saved
        // name at once.
        restoreState(savedInstanceState);

        if (changeTitleAutomatically) {
            if (storeModelName != null && ((AppCompatActivity) context).getSupportActionBar() != null) {
                ((AppCompatActivity) context).getSupportActionBar().setTitle(storeModelName);
            }
        }

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
            }
        });

        // An empty adapter means nothing has loaded yet, so the spinner stays until refresh
        // delivers a model.
        if (adapter.getItemCount() == 0) {
            StoreKitUtils.toggleProgressBar(rootView, true);

        } else {
            StoreKitUtils.toggleProgressBar(rootView, false);
        }

        // Each scroll re-evaluates the sticky header and forwards the scroll delta to visible
        // items.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                decor.updateHeaders(rv, null);
                notifyVisibleItemsScrolled(rv, dx, dy);
            }
        });

        return rootView;
    }

    /**
     * Only views implementing ProgressListener are told; each gets the list height and this
     * scroll's deltas, e.g. dy 30 on a 1200-pixel-high list gives onProgress(1200, 0, 30).
     */
    private void notifyVisibleItemsScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstItemViewPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemViewPosition = layoutManager.findLastVisibleItemPosition();

        for (int i = firstItemViewPosition; i <= lastItemViewPosition; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView != null && itemView instanceof ProgressListener) {
                ((ProgressListener) itemView).onProgress(recyclerView.getHeight(), dx, dy);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.stateManager.addListener(this);
        this.dataManager.addListener(this);
        this.stateManager.subscribe(this);
        this.dataManager.requestDownload(this);

        refresh();
        // Paired with the unregister call in onPause.
        SingletonHolder.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.stateManager.removeListener(this);
        this.dataManager.removeListener(this);

        SingletonHolder.getInstance().unregister(this);
    }

    @Override
    public void refresh() {
        // The argument language overrides any locale set earlier by a load or the popup, so an
        // argument of "es" reloads Spanish on every resume.
        if (!TextUtils.isEmpty(storeModelLanguage)) {
            currentLocale = new Locale(storeModelLanguage);
        }
        // With no items, the content area is made visible under the spinner; with items, the
        // current list stays on screen while the reload runs.
        if (adapter.getItemCount() == 0) {
            showContent();
            StoreKitUtils.toggleProgressBar(rootView, true);
        } else {
            StoreKitUtils.toggleProgressBar(rootView, false);
        }
        controller.setLocale(storeModelKey, currentLocale, new LocaleLoader.LocaleSettingCallback() {
            @Override
            public void onLocaleSet(StoreModel storeModel, boolean success, ConnectionError error) {
                onStoreModelLoaded(storeModel, success, error);

                // Locales are fetched only when a model arrived and the resource flag enables
                // language selection.
                if (storeModel != null && context.getResources()
                        .getBoolean(R.bool.afsmt_storemodel_language_selection_enable)) {
                    controller.loadLocales(storeModel.getKey(), new LocaleLoader.LocaleCallback() {
                        @Override
                        public void onLocalesLoaded(List<Locale> locales, ConnectionError error) {
                            // The loaded list replaces the field and is sorted in place by display
                            // name in the default locale: with an English default, de, en, fr sort
                            // as English, French, German.
                            availableLocales = locales;
                            Collections.sort(availableLocales, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareLocales((Locale) lhs, (Locale) rhs);
                                }

                                public int compareLocales(Locale loc1, Locale loc2) {
                                    return loc1.getDisplayLanguage().compareTo(loc2.getDisplayLanguage());
                                }
                            });
                            // Invalidating the menu re-runs onPrepareOptionsMenu, so the item's
                            // visibility follows the new list size.
                            refreshActionBar();
                        }

                        @Override
                        public void onFailure(ConnectionError error) {

                        }
                    });
                }
            }

            @Override
            public void onSetFailure(ConnectionError error) {
                // handleLoadError acts only when no elements are shown, so a failed reload keeps
                // existing content on screen.
                handleLoadError(error);
            }
        });
        // Rebinds on-screen items right away with their current models, without waiting for the
        // load above.
        refreshVisibleItems();
    }

    @Override
    public void onDownloadResult(@Nullable Product2 product2, @Nullable String productIdentifier,
            @NonNull PurchaseState purchaseState) {
        // The adapter exists only after the first onCreateView, so callbacks arriving before that
        // are dropped.
        if (adapter != null) {

            if (PurchaseState.SUCCESS.equals(purchaseState)) {
                refreshVisibleItems();
            }
        }
    }

    @Override
    public void onDownloadFinished() {
        if (adapter != null) {
            refreshVisibleItems();
        }
    }

    @Override
    public void onSubscribed() {
        if (adapter != null) {
            refreshVisibleItems();
        }
    }

    @Override
    public void onError(ConnectionError connectionError) {
        if (adapter != null) {
            refreshVisibleItems();
        }
    }

    @Override
    public String getKey() {
        return this.getClass().getSimpleName().concat(storeModelKey);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!context.getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable)) {
            return;
        }

        if (hasLanguageSwitch) {


            final MenuItem item = menu.findItem(R.id.actionbar_language_menu_item_id);
            if (item != null) {
                return;
            }

            Drawable icon = null;
            // The theme-aware getDrawable overload exists from Lollipop on; older releases use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = context.getResources().getDrawable(R.drawable.ic_language_white_24dp,
                        context.getTheme());
            } else {
                icon = context.getResources().getDrawable(R.drawable.ic_language_white_24dp);
            }
            if (icon == null) return;


            final boolean isPaletteEnable = context.getResources().getBoolean(R.bool.app_is_palette_enable);
            Drawable iconTinted;
            if (isPaletteEnable) {
                iconTinted = icon;
            } else {

                iconTinted =
                        DrawableTinter.tint(icon, StoreKitApplication.getInstance().getKioskTheme().getPrimaryColor());
            }

            menu.add(Menu.NONE, R.id.actionbar_language_menu_item_id, Menu.CATEGORY_CONTAINER,
                    R.string.afdpkw_clipping_menu_longclick_create_directory)
                    .setIcon(iconTinted).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!context.getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable)) {
            return;
        }
        if (hasLanguageSwitch) {
            MenuItem languageItem = menu.findItem(R.id.actionbar_language_menu_item_id);
            languageItem.setVisible(availableLocales != null && availableLocales.size() > 1);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.actionbar_language_menu_item_id) {

            if (availableLocales != null && !availableLocales.isEmpty()) {
                View menuItemView = ((AppCompatActivity)context).findViewById(R.id.actionbar_language_menu_item_id);
                showLanguageMenu(menuItemView);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With a model, stores it, notifies the listener, shows content or the empty view, sets the
     * elements, name, locale and title. With no model and an empty adapter, the error view is
     * shown only for three error codes. The spinner is always hidden and the menu invalidated.
     */
    protected void onStoreModelLoaded(StoreModel storeModel, boolean success, ConnectionError error) {

        if (storeModel != null) {
            this.storeModel = storeModel;

            if (listener != null) {
                listener.onStoreModelChanged(storeModelKey, storeModel.getDisplayName(), error);
            }

            hasLanguageSwitch = storeModel.isHasLocalisationsSwitch();

            // A null or empty element list shows the no-content view, yet the list is still passed
            // to setElements.
            List<StoreElementInterface> elements = storeModel.getElementInterfaces();
            if (elements != null && !elements.isEmpty()) {
                showContent();
            } else {
                showErrorView(error);
            }

            adapter.setElements(elements);
            storeModelName = storeModel.getDisplayName();
            // The model's locale string becomes currentLocale with an empty country, e.g. "fr"
            // gives Locale("fr", ""), matching entries built by parseLocaleList.
            currentLocale = new Locale(storeModel.getLocale(), "");
            final ActionBar ab = ((AppCompatActivity) context).getSupportActionBar();

            if (changeTitleAutomatically && ab != null) {
                ab.setTitle(storeModelName);
            }
        } else if (adapter.getElements().size() == 0) {
            // A null error or any other code leaves the view as it was, apart from hiding the
            // spinner.
            if (error != null && (error.getErrorCode() == ConnectionError.ErrorCode.NoConnectionError
                    || error.getErrorCode() == ConnectionError.ErrorCode.NoSessionError
                    || error.getErrorCode() == ConnectionError.ErrorCode.BadParameterError)) {
                showErrorView(error);
            }
        }

        StoreKitUtils.toggleProgressBar(rootView, false);
        refreshActionBar();
    }

    /**
     * Acts only when the adapter has no elements: it clears the language switch and locale list so
     * the menu item hides, shows the error, and tells the listener with a null name.
     */
    private void handleLoadError(ConnectionError error) {

        if (adapter.getElements().size() == 0) {
            if (listener != null) {
                listener.onStoreModelChanged(storeModelKey, null, error);
            }

            hasLanguageSwitch = false;
            availableLocales.clear();

            showErrorView(error);
            refreshActionBar();
            StoreKitUtils.toggleProgressBar(rootView, false);
        }
    }

    /**
     * Skipped once the fragment is detached or being removed. Replaces the list with the
     * no-content view, chooses the message by error code, and sets the error title when title
     * changes are enabled.
     */
    private void showErrorView(ConnectionError error) {

        if (isDetached() || isRemoving()) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        noContentView.setVisibility(View.VISIBLE);
        NoContentModel model = new NoContentModel();


        // A null error or no-error code gives the empty-store message. NoSessionError and
        // BadParameterError get their own messages, and any other code attaches only the error,
        // keeping the model's default message.
        if (error == null || ConnectionError.isNoError(error)) {
            model.setMessage(context.getResources().getString(R.string.afsmt_empty_store_content));
        } else {
            if (ConnectionError.ErrorCode.NoSessionError == error.getErrorCode()) {
                model.setMessage(context.getResources().getString(R.string.no_network__please_try_again));
                model.setConnectionError(error);
            } else if (ConnectionError.ErrorCode.BadParameterError == error.getErrorCode()) {

                model.setConnectionError(error);
                model.setMessage(context.getResources()
                        .getString(R.string.afsmt_wrong_store_model_id_from_deeplink));
            } else {
                model.setConnectionError(error);
            }
        }

        noContentView.bind(model);

        if (changeTitleAutomatically && ((AppCompatActivity) context).getSupportActionBar() != null) {
            ((AppCompatActivity) context).getSupportActionBar()
                    .setTitle(context.getString(R.string.detail_activity_error_title));
        }
    }

    /**
     * Checks only isDetached before switching the list back to visible and hiding the no-content
     * view.
     */
    private void showContent() {
        if (isDetached()) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        noContentView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_STOREMODEL_KEY, storeModelKey);
        outState.putString(ARG_STOREMODEL_LOCALE, currentLocale.getLanguage());
        outState.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, changeTitleAutomatically);
        outState.putBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH, hasLanguageSwitch);
        outState.putStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST, getLocaleLanguages());
        outState.putString(ARG_STOREMODEL_NAME, storeModelName);
        if (!getRetainInstance()) {
            outState.putParcelable(ARG_LAYOUT_MANAGER, layoutManager.onSaveInstanceState());
        }
    }

    /**
     * The key is taken from the bundle only when neither the arguments nor XML set it. The
     * language switch and name are overwritten, defaulting to false and null when absent. The
     * locale changes only for a non-empty saved string.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_STOREMODEL_KEY) && TextUtils.isEmpty(storeModelKey)) {
                this.storeModelKey = savedInstanceState.getString(ARG_STOREMODEL_KEY);
            }
            hasLanguageSwitch = savedInstanceState.getBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH);
            storeModelName = savedInstanceState.getString(ARG_STOREMODEL_NAME, null);
            String locale = savedInstanceState.getString(ARG_STOREMODEL_LOCALE, null);
            if (!TextUtils.isEmpty(locale)) {
                currentLocale = new Locale(locale, "");
            }
            // parseLocaleList reads the list's size and iterates it; onSaveInstanceState always
            // writes this entry, possibly as an empty list.
            ArrayList<String> localeLanguages = savedInstanceState.getStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST);
            parseLocaleList(localeLanguages);
            if (savedInstanceState.containsKey(ARG_STOREMODEL_CHANGE_TITLE)) {
                changeTitleAutomatically = savedInstanceState.getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            }
        }
    }

    /**
     * Maps each available locale to its language code, keeping list order.
     */
    private ArrayList<String> getLocaleLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        for (Locale locale : availableLocales) {
            languages.add(locale.getLanguage());
        }
        return languages;
    }

    /**
     * Rebuilds availableLocales from codes and sorts it with the same display-language order that
     * refresh uses, so popup positions match after a restore.
     */
    private void parseLocaleList(ArrayList<String> localeLanguages) {
        Log.v("parseLocaleList", "parseLocaleList" + localeLanguages.size() + "   /   " + this);
        availableLocales.clear();
        for (String language : localeLanguages) {
            availableLocales.add(new Locale(language, ""));
        }

        Collections.sort(availableLocales, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLocales((Locale) lhs, (Locale) rhs);
            }

            public int compareLocales(Locale loc1, Locale loc2) {
                return loc1.getDisplayLanguage().compareTo(loc2.getDisplayLanguage());
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {

            final int firstItemViewPosition = layoutManager.findFirstVisibleItemPosition();
            final int lastItemViewPosition = layoutManager.findLastVisibleItemPosition();

            for (int i = firstItemViewPosition; i <= lastItemViewPosition; i++) {

                final BaseStoreElementView vi = (BaseStoreElementView) layoutManager.findViewByPosition(i);

            }


            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    /**
     * Lists availableLocales in a popup. Choosing position n shows the spinner, reloads the model
     * for locale n and dismisses at once, without waiting for the load. The route is updated only
     * when the loaded model's locale differs from the last popup result, so choosing "de" twice
     * updates it once.
     */
    public void showLanguageMenu(View sourceButton) {
        LanguageAdapter adapter = new LanguageAdapter(context);
        adapter.setLocales(availableLocales);
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showContent();
                StoreKitUtils.toggleProgressBar(rootView, true);
                controller.setLocale(storeModelKey, availableLocales.get(position), new LocaleLoader.LocaleSettingCallback() {
                    @Override
                    public void onLocaleSet(StoreModel storeModel, boolean success, ConnectionError error) {
                        onStoreModelLoaded(storeModel, success, error);

                        if (storeModel == null) {
                            return;
                        }

                        final String storeModelId = storeModel.getLocale();

                        if(!storeModelId.equals(currentStoreModelId))
                        {
                            currentStoreModelId = storeModelId;
                            updateStoreModelRoute();
                        }
                    }

                    @Override
                    public void onSetFailure(ConnectionError error) {
                        handleLoadError(error);
                    }
                });
                popup.dismiss();
            }
        });

        // Modal popup 150 dp wide, height wrapping its content, anchored to the menu item's view.
        popup.setModal(true);
        popup.setAdapter(adapter);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnchorView(sourceButton);
        popup.setWidth(DensityUtils.dpToPx(150));
        popup.show();
        //Selecting the currently selected language item
        popup.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popup.setSelection(getCurrentLanguageIndex());
    }

    public int getCurrentLanguageIndex() {
        // Locale.equals compares country as well, so a default locale such as en_US matches no
        // country-less entry and gives -1.
        return availableLocales.indexOf(currentLocale);
    }

    public String getStoreModelName() {
        return storeModelName;
    }

    public void refreshActionBar() {
        // invalidateOptionsMenu makes the host prepare the menu again, which re-checks the
        // language item's visibility.
        final ActionBar ab = ((AppCompatActivity) context).getSupportActionBar();
        if (ab != null) {

            //Force refreshing menu items
            ab.invalidateOptionsMenu();
        }
    }

    public void updateStoreModelRoute() {
        // Applies a style built from the current storeModel field, which onStoreModelLoaded has
        // just set, through the application's shared StoreElementBuilder.
        final StoreElementBuilder storeElementBuilder =
                StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementBuilder();

        storeElementBuilder.apply(storeElementBuilder.style().withStyle(storeModel).withStatusCode(9));
    }

    /**
     * Re-sets each attached child's model to itself so its view rebinds from current state; the
     * cast expects every child holder to be an ElementViewHolder.
     */
    private void refreshVisibleItems() {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            StoreElementAdapter.ElementViewHolder itemView =
                    (StoreElementAdapter.ElementViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            itemView.getElementView().setModel(itemView.getElementView().getModel());
        }
    }

    /**
     * Callback that onStoreModelLoaded and handleLoadError use to report the key with the display
     * name or the error.
     */
    public interface StoreModelListener {
        void onStoreModelChanged(@NonNull String storeModelKey, @Nullable String displayName, @Nullable ConnectionError error);
    }
}
