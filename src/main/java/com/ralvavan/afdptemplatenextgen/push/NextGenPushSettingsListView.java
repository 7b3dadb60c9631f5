/*
 * A push settings screen with a general switch above a list that has one switch per title.
 * updateModel starts three loads (favorites, sync state and titles), and each callback sets its
 * own flag and calls refreshItems. refreshItems rebuilds the rows only once all three flags are
 * set, so the rows combine titles, subscribed topics and the general state whatever order the
 * callbacks arrive in. Turning the general switch off disables and unchecks every row, and turning
 * it on enables them. The list is built by StoreKitListBuilder from the ListConfig given in
 * onFinishInflate.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.FavoritesRepository;
import com.ralvavan.afdptemplatenextgen.data.contract.FavoritesSource;
import com.ralvavan.afdptemplatenextgen.data.contract.ItemListSource;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.GenericAdapter;
import com.ralvavan.storekit.model.ListItem;
import com.ralvavan.storekit.view.generic.ListConfig;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NextGenPushSettingsListView extends FrameLayout
        implements CompoundButton.OnCheckedChangeListener, ItemListSource.ItemListCallback, FavoritesRepository.FavoritesCallback, ModelObserver<Object> {

    private NextGenPushSettingsItemView generalItem;
    private boolean generalLoaded;
    private boolean keywordsLoaded;
    private boolean titlesLoaded;
    private boolean generalEnabled;
    private List<Title> titles;
    private Set<String> subscribedTopics;
    private ItemListSource settingsProvider;
    private FavoritesSource pushManager;
    private StoreKitListBuilder<ListItem> listController;
    protected List<ListItem> headerItems;
    protected List<ListItem> items;

    public NextGenPushSettingsListView(Context context) {
        super(context);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // createView inflates the layout into this view, styles the general switch from the kiosk
        // theme and registers this view as its extra listener, so only the general switch reaches
        // onCheckedChanged here.
        listController = StoreKitListBuilder.create(new ListConfig<ListItem>() {
            @Override
            public RecyclerView.Adapter createAdapter(List items) {
                return buildAdapter(items);
            }

            @Override
            public View createView() {
                View contentView;

                contentView = LayoutInflater.from(getContext()).inflate(R.layout.push_settings_list_view, NextGenPushSettingsListView.this, true);
                generalItem = (NextGenPushSettingsItemView) findViewById(R.id.gnl_push_settings_view);
                generalItem.getTitleLabel().setTextColor(NextGenApplication.getNextGenInstance().getKioskTheme().getPrimary());

                int onColor;
                int offColor;

                onColor = NextGenApplication.getNextGenInstance().getKioskTheme().getPrimary();
                // The off color is the primary color with alpha 96 of 255, about 38% opacity.
                offColor = ColorUtils.setAlphaComponent(onColor, 96);
                generalItem.setSwitchColors(onColor, offColor);
                generalItem.getTitleLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                generalItem.setCustomOnCheckedChangeListener(NextGenPushSettingsListView.this);

                return contentView;
            }

            public GenericAdapter buildAdapter(List<ListItem> itemList) {
                return new GenericAdapter(itemList, new GenericAdapter.ViewHolderFactory() {
                    @Override
                    public GenericAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        // Every row, whatever the view type, is a new NextGenPushSettingsItemView.
                        return new GenericAdapter.ItemViewHolder<>(new NextGenPushSettingsItemView(getContext()));
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            }
        });
        // items is the list that the callbacks below fill before they notify the adapter.
        headerItems = listController.getBackupItems();
        items = listController.getItems();
        // Starts empty, so callbacks that arrive in any order find non-null collections.
        subscribedTopics = new HashSet<>();
        titles = new ArrayList<>();
        settingsProvider = NextGenApplication.getNextGenInstance().getKioskFactory().createLayoutProvider();
        pushManager = NextGenApplication.getNextGenInstance().getKioskFactory().createPagerHelper(getContext());
    }

    @Override
    public void updateModel(Object item) {
        // Three independent loads; their callbacks can arrive in any order.
        pushManager.loadFavorites(this);
        pushManager.checkSync(this);
        settingsProvider.loadItems(this);
    }

    @Override
    public void onItems(List<Title> items, int count, ConnectionError error) {
        // On an error, a single no-content row (view type 4) is added only if the list is empty,
        // and the stored titles are left unchanged.
        if (error != null && !ConnectionError.isNoError(error)) {
            if (this.items.size() == 0) {
                this.items.add(new ListItem(null, new NoContentModel(error), 4));
            }
        } else {
            this.items.clear();

            titles = items;
            for (Title title : items) {
                // Title rows use view type 2; each is checked if its id is in the subscribed set,
                // and enabled according to the general switch.
                this.items.add(new ListItem(title.getId(), new NextGenPushSettingsItemView.ItemModel(title.getId(), title.getName(), subscribedTopics.contains(title.getId()), generalEnabled), 2));
            }
        }

        // The flag is set on error too, so a failed load still lets refreshItems run once the
        // other two are done.
        titlesLoaded = true;
        refreshItems();
    }

    @Override
    public void onFavorites(Set<String> favorites) {
        subscribedTopics.clear();
        if (favorites != null) {
            // A null result leaves the set empty; otherwise the source's set replaces it.
            subscribedTopics = favorites;
        }

        keywordsLoaded = true;
        refreshItems();
    }

    @Override
    public void onSyncChecked(boolean checked) {
        generalEnabled = checked;
        // The general item is bound with no title, the general label string, and always enabled.
        generalItem.bind(new NextGenPushSettingsItemView.ItemModel(null, getResources().getString(R.string.push_settings_general_label), checked, true));

        generalLoaded = true;
        refreshItems();
    }

    private void refreshItems() {
        // Example: if favorites arrive last, the first two calls return without changes and the
        // third rebuilds every row at once.
        if (generalLoaded && keywordsLoaded && titlesLoaded) {
            items.clear();

            for (Title title : titles) {
                items.add(new ListItem(title.getId(), new NextGenPushSettingsItemView.ItemModel(title.getId(), title.getName(), subscribedTopics.contains(title.getId()), generalEnabled), 2));
            }

            listController.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored so that rows rebuilt later by refreshItems keep the current general state.
        generalEnabled = isChecked;

        for (ListItem item : items) {
            NextGenPushSettingsItemView.ItemModel model = (NextGenPushSettingsItemView.ItemModel) item.getValue();
            // Changes the row models in place; the adapter redraws them on the notify below.
            model.setEnabled(isChecked);

            if (!isChecked) {
                model.setChecked(false);
            }
        }
        listController.getAdapter().notifyDataSetChanged();
    }
}
