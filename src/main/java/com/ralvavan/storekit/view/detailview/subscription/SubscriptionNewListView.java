/*
 * Loads subscription products and shows them in a RecyclerView as groups, through a chain of
 * asynchronous loader callbacks. The chain starts from setTitleId or setSkuList. By title, it
 * fetches the title's products and then the products that loadByKey returns for the reported id.
 * By sku list, it fetches those products and reorders them against the full catalog. Both paths
 * then collect the title ids the products reference, load those titles, and group products whose
 * title-id lists are equal. Each group becomes a label row, a cover row and one row per product,
 * all after one info row. The progress overlay is shown at the start of every reload and hidden on
 * each error or once rows are shown.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.download.DownloadApi;
import com.ralvavan.dp.kioskwidgets.subscription.SubscriptionApi;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.controller.callback.catalog.FeatureListCallback;
import com.ralvavan.storekit.controller.callback.catalog.ProductListCallback;
import com.ralvavan.storekit.controller.impl.CollectionLoader;
import com.ralvavan.storekit.controller.service.catalog.ItemsLoader;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.details.items.ItemOptions;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionCoverListView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionInfoView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionItemView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionLabelView;
import com.ralvavan.storekit.view.detailview.subscription.util.SortType;
import com.ralvavan.storekit.view.detailview.subscription.util.SubscriptionIntervalComparator;
import com.ralvavan.storekit.view.generic.ListConfig;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubscriptionNewListView extends FrameLayout implements SubscriptionApi.SubscriptionListener, DownloadApi.DownloadListener, ListConfig<Result>
{

    /**
     * These view-type codes are stored in each Result and matched in createViewHolder. Any code
     * other than info, label or title is drawn as a product item row.
     */
    private static final int TYPE_SUBSCRIPTION_LABEL = 0;
    private static final int TYPE_SUBSCRIPTION_TITLE = 1;
    private static final int TYPE_SUBSCRIPTION = 2;
    private static final int TYPE_SUBSCRIPTION_INFO = 5;

    /**
     * Both observers come from the application's presentation factory. They are registered on
     * attach and removed on detach, so their callbacks reach this view only while it is in a
     * window.
     */
    private DownloadApi catalogObserver;
    private SubscriptionApi storeObserver;

    /**
     * The same loader serves every step of both load chains.
     */
    private ItemsLoader subscriptionController;
    private StoreKitListBuilder<Result> dataBinder;

    /**
     * Assigned only in createView. That must have run before any setter or listener callback
     * reaches reloadContent, which uses this view.
     */
    private View progressLayout;
    private boolean foundAnyFlag;
    /**
     * reloadContent uses these two fields to pick a chain. A non-empty titleId wins even when a
     * sku list is also set.
     */
    private String titleId;
    private List<String> skuList;
    /**
     * Copied into every product row's ItemOptions as its key.
     */
    private String fromView = "";

    @Override
    public RecyclerView.Adapter createAdapter(List list)
    {
        // Unchecked cast: the list builder hands back the Result list given to updateItems.
        return buildAdapter((List<Result>) list);
    }

    public SubscriptionNewListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initDependencies();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionNewListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDependencies();
    }

    public String getFromView()
    {
        return fromView;
    }

    public void setFromView(String fromView)
    {
        this.fromView = fromView;
    }

    public SubscriptionNewListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public SubscriptionNewListView(Context context)
    {
        this(context, null);
    }

    // Groups with fewer skus come first
    private Comparator<SubscriptionGroup> subscriptionComparator = new Comparator()
    {
        @Override
        public int compare(@NonNull Object lhs, @NonNull Object rhs)
        {
            return compareGroups((SubscriptionGroup) lhs, (SubscriptionGroup) rhs);
        }

        // Subtracting sizes orders groups by ascending sku count. For example, groups with 1 and 3
        // skus give 1 - 3 = -2, so the 1-sku group sorts first.
        public int compareGroups(@NonNull SubscriptionGroup group1, @NonNull SubscriptionGroup group2)
        {
            return group1.getSkus().size() - group2.getSkus().size();
        }
    };

    private void initDependencies()
    {
        // The list builder is created with this view as its ListConfig, so it calls back into
        // createView, createAdapter and createLayoutManager.
        dataBinder = StoreKitListBuilder.create(this);

        subscriptionController = new CollectionLoader(getContext());
        catalogObserver = StoreKitApplication.getInstance().getKioskPresentationFactory().getSubscriptionService();
        storeObserver = StoreKitApplication.getInstance().getKioskPresentationFactory().getIssueService();
    }

    @Override
    public View createView()
    {
        // Because attachToRoot is true, inflate returns this view itself, so the progress layout
        // is looked up among this view's children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_list_view, this, true);
        progressLayout = rootView.findViewById(R.id.progress_layout);

        return rootView;

    }

    public
    @NonNull
    CellAdapter buildAdapter(List<Result> listResult)
    {
        return new CellAdapter(listResult, new CellAdapter.ViewHolderFactory()
        {
            @Override
            public CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType)
            {
                CellAdapter.CellViewHolder viewHolder;
                // Title rows are built in code; info and label rows are inflated from their own
                // layouts. Every other type, TYPE_SUBSCRIPTION included, uses the item layout.
                if (viewType == TYPE_SUBSCRIPTION_INFO)
                {
                    viewHolder = new CellAdapter.CellViewHolder<>((SubscriptionInfoView) LayoutInflater.from(getContext()).inflate(
                            R.layout.subscription_info_view, parent, false));
                }
                else if (viewType == TYPE_SUBSCRIPTION_LABEL)
                {
                    viewHolder = new CellAdapter.CellViewHolder<>((SubscriptionLabelView) LayoutInflater.from(getContext()).inflate(
                            R.layout.subscription_label_view, parent, false));
                }
                else if (viewType == TYPE_SUBSCRIPTION_TITLE)
                {
                    viewHolder = new CellAdapter.CellViewHolder<>(new SubscriptionCoverListView(getContext()));
                }
                else
                {
                    viewHolder = new CellAdapter.CellViewHolder<>((SubscriptionItemView) LayoutInflater.from(getContext()).inflate(
                            R.layout.subscription_item_view, parent, false));
                }

                return viewHolder;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager()
    {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        catalogObserver.addListener(this);
        storeObserver.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        catalogObserver.removeListener(this);
        storeObserver.removeListener(this);
    }

    @Override
    public void onDownloadResult(@Nullable Product2 product, @Nullable String transactionId, @NonNull PurchaseState purchaseState)
    {
        // A successful download restarts the current load chain so the rows are queried again. Any
        // other state only hides the progress overlay.
        if (PurchaseState.SUCCESS.equals(purchaseState))
        {
            reloadContent();
        }
        else
        {
            progressLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onError(ConnectionError connectionError)
    {
        // A connection error restarts whichever chain the current titleId or skuList selects.
        reloadContent();
    }

    public void setSkuList(List<String> skuList)
    {
        // Reloads at once. If a titleId was set earlier, that title is still loaded instead of
        // this list.
        this.skuList = skuList;
        reloadContent();
    }

    public void setTitleId(String titleId)
    {
        this.titleId = titleId;
        reloadContent();
    }

    private void reloadContent()
    {
        // The progress overlay is shown before a chain is chosen. With neither a title nor a
        // non-empty sku list, it goes straight to the empty state.
        progressLayout.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(titleId))
        {
            loadByTitle();
        }
        else if (skuList != null && !skuList.isEmpty())
        {
            loadSkuList();
        }
        else
        {
            showSubscriptions(new ArrayList<SubscriptionGroup>());
        }
    }

    public void loadByTitle()
    {
        if (!TextUtils.isEmpty(titleId))
        {
            loadTitleSubscriptions();
        }
    }

    private void loadTitleSubscriptions()
    {
        // This is the first step of the title chain. The id reported back in onProducts becomes
        // the key for the second lookup.
        subscriptionController.refresh(titleId, new FeatureListCallback()
        {

            @Override
            public void onError(String s)
            {
                progressLayout.setVisibility(GONE);
            }

            @Override
            public void onProducts(String s, List<Product2> products)
            {
                loadRelatedSkus(s, products);
            }
        });
    }

    private void loadRelatedSkus(String parentId, final List<Product2> subscriptions)
    {
        subscriptionController.loadByKey(parentId, new FeatureListCallback()
        {
            @Override
            public void onError(String s)
            {
                progressLayout.setVisibility(GONE);
            }

            @Override
            public void onProducts(String s, List<Product2> childrenList)
            {
                // Child products come first, then the title's own products. A HashSet removes
                // duplicate title ids, for example [a, b] plus [b, c] gives {a, b, c}, so the
                // order of the ids is not fixed.
                final List<Product2> parent = new ArrayList<>(childrenList);
                parent.addAll(subscriptions);
                final Set<String> collectedSkus = new HashSet<>();
                for (Product2 product : parent)
                {
                    collectedSkus.addAll(product.getTitleIds());
                }
                loadProductDetails(new ArrayList<>(collectedSkus), parent);
            }
        });
    }

    private void loadSkuList()
    {
        // reloadContent only calls this with a non-null, non-empty list.
        if (!skuList.isEmpty())
        {
            loadSkus(skuList);
        }
    }

    private void loadSkus(final List<String> skus)
    {
        // Fetches the products for these keys, then checks them against the full catalog in
        // mergeWithAvailable.
        subscriptionController.loadByKeys(skus, new FeatureListCallback()
        {
            @Override
            public void onProducts(String s, List<Product2> listEntries)
            {
                mergeWithAvailable(listEntries);
            }

            @Override
            public void onError(String s)
            {
                progressLayout.setVisibility(GONE);
            }
        });
    }

    private void mergeWithAvailable(final List<Product2> products)
    {
        subscriptionController.loadAll(new FeatureListCallback()
        {

            @Override
            public void onProducts(String s, List<Product2> entries)
            {
                // The copy keeps the caller's list unchanged; retainAll and removeAll match with
                // Product2.equals. Example: products [P1, P2, P3] and entries containing P3 then
                // P2 give [P1, P3, P2]. The moved products follow the order of the entries.
                final List<Product2> prodToCheck = new ArrayList<>(products);
                if (entries != null && !entries.isEmpty())
                {
                    // products also present in the loaded entries are moved to the end
                    List<Product2> matchingSpecialEntries = new ArrayList<>(entries);
                    matchingSpecialEntries.retainAll(prodToCheck);
                    if (!matchingSpecialEntries.isEmpty())
                    {
                        prodToCheck.removeAll(matchingSpecialEntries);
                        prodToCheck.addAll(matchingSpecialEntries);
                    }
                }
                final Set<String> collectedSkus = new HashSet<>();
                for (Product2 product2 : prodToCheck)
                {
                    collectedSkus.addAll(product2.getTitleIds());
                }
                // With no products, the empty state is shown. If the products reference no title
                // ids, loadProductDetails only hides the progress overlay.
                if (prodToCheck.isEmpty())
                {
                    showSubscriptions(new ArrayList<SubscriptionGroup>());
                }
                else
                {
                    loadProductDetails(new ArrayList<>(collectedSkus), prodToCheck);
                }
            }

            @Override
            public void onError(String s)
            {
                progressLayout.setVisibility(GONE);
            }
        });
    }

    private void loadProductDetails(List<String> collectedSkus, final List<Product2> validProducts)
    {
        // With no title ids to load, only the progress overlay is hidden and the current rows are
        // left as they are.
        if (collectedSkus.isEmpty())
        {
            progressLayout.setVisibility(GONE);
        }
        else
        {
            // Titles reported as missing are ignored; grouping uses only the titles that were
            // returned.
            subscriptionController.loadSorted(new ArrayList<>(collectedSkus), new ProductListCallback()
            {
                @Override
                public void onError(String s)
                {
                    progressLayout.setVisibility(GONE);
                }

                @Override
                public void onEntries(List<Title> entries, List<String> missingEntries)
                {
                    showSubscriptions(groupSubscriptions(validProducts, entries));
                }
            });
        }
    }

    private void showSubscriptions(@NonNull List<SubscriptionGroup> groupList)
    {
        // Example: two groups with 2 and 1 products give 1 info row + (2 + 2) + (2 + 1) = 8 rows.
        if (!groupList.isEmpty())
        {
            List<Result> listResult = new ArrayList<>();

            listResult.add(new Result(null, Boolean.valueOf(false), TYPE_SUBSCRIPTION_INFO));
            for (SubscriptionGroup group : groupList)
            {
                listResult.add(new Result(null, group.getNames(), TYPE_SUBSCRIPTION_LABEL));
                listResult.add(new Result(null, group.getDetails(), TYPE_SUBSCRIPTION_TITLE));
                for (int i = 0; i < group.getSubscriptions().size(); i++)
                {
                    // If a product in the group is subscribed, the group title holds that
                    // product's id: the matching row is selected and every other row is disabled.
                    // Groups with no subscribed product leave both flags untouched.
                    ItemOptions options = new ItemOptions(group.getSubscriptions().get(i));
                    options.setKey(fromView);
                    if (group.getTitle() != null)
                    {
                        if (!group.getSubscriptions().get(i).getId().equals(group.getTitle()))
                        {
                            options.setEnabled(false);
                        }
                        else
                        {
                            options.setSelected(true);
                        }
                    }
                    // Rows at positions 0, 2, 4 and so on are marked hidden, and the last row is
                    // expanded. With 3 products, rows 0 and 2 are hidden, and row 2 is also
                    // expanded.
                    if (i % 2 == 0)
                    {
                        options.setHidden(true);
                    }
                    if (i == group.getSubscriptions().size() - 1)
                    {
                        options.setExpanded(true);
                    }

                    listResult.add(new Result(null, options, TYPE_SUBSCRIPTION));
                }
            }
            dataBinder.updateItems(listResult);
        }

        NoContentModel model = new NoContentModel();
        model.setMessage(getResources().getString(R.string.no_subscription_available));
        dataBinder.showNoContent(model);

        progressLayout.setVisibility(GONE);
    }

    private List<SubscriptionGroup> groupSubscriptions(List<Product2> safeEntries, List<Title> entries)
    {
        List<SubscriptionGroup> groupList = new ArrayList<>();
        if (safeEntries != null && !safeEntries.isEmpty())
        {
            for (final Product2 entry : safeEntries)
            {
                // Products with no sku or an empty product id are skipped and join no group.
                if (entry.getSku() != null && !TextUtils.isEmpty(entry.getSku().getProductId()))
                {
                    foundAnyFlag = !TextUtils.isEmpty(entry.getSku().getPrice()) || foundAnyFlag;
                    // A product joins the first group whose sku list equals its title-id list;
                    // otherwise a new group is made from its ids. After that, only the duplicate
                    // check can reject it. When several products in a group are subscribed, the
                    // last one processed sets the group title.
                    SubscriptionGroup group = findGroup(groupList, entry);
                    if (group == null)
                    {
                        group = SubscriptionGroup.fromProduct(entry);
                        groupList.add(group);
                    }

                    if (group.matchesSkus(entry) && !group.getSubscriptions().contains(entry))
                    {
                        if (entry.isSubscribed())
                        {
                            group.setTitle(entry.getId());
                        }
                        group.getSubscriptions().add(entry);
                    }

                }
            }
        }
        // Groups are finished only once all products are placed. Each gets its names and details
        // from the loaded titles and its products sorted by interval, and then the groups
        // themselves are sorted.
        for (SubscriptionGroup groupItem : groupList)
        {
            groupItem.fillDetails(entries);
            Collections.sort(groupItem.getSubscriptions(), new SubscriptionIntervalComparator(getContext(), SortType.INTERVAL));
        }
        Collections.sort(groupList, subscriptionComparator);
        return groupList;

    }

    private SubscriptionGroup findGroup(List<SubscriptionGroup> groupList, Product2 product)
    {
        SubscriptionGroup foundGroup = null;
        for (SubscriptionGroup group : groupList)
        {
            // List.equals depends on order, so title ids [a, b] and [b, a] form separate groups.
            if (group.matchesSkus(product))
            {
                foundGroup = group;
                break;
            }
        }
        return foundGroup;
    }

    /**
     * Holds the products that share one title-id list. title holds the id of a subscribed product,
     * or null when none is subscribed.
     */
    private static final class SubscriptionGroup
    {

        private String title;
        private List<Product2> subscriptions = new ArrayList<>();
        private List<String> skus;
        private List<String> names;
        private List<String> details;

        public SubscriptionGroup(List<String> skus)
        {
            this.skus = skus;
            names = new ArrayList<>();
            details = new ArrayList<>();
        }

        public static SubscriptionGroup fromProduct(Product2 entry)
        {
            return new SubscriptionGroup(entry.getTitleIds());
        }

        public List<String> getDetails()
        {
            return details;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public List<String> getSkus()
        {
            return skus;
        }

        public List<Product2> getSubscriptions()
        {
            return subscriptions;
        }

        public boolean matchesSkus(Product2 product)
        {
            return skus.equals(product.getTitleIds());
        }

        public List<String> getNames()
        {
            return names;
        }

        public void fillDetails(List<Title> list)
        {
            names.clear();
            details.clear();

            // Both lists are cleared first, so repeated calls do not pile up entries. Each sku
            // adds the name and description of the first title with that id. This keeps names and
            // details parallel and in sku order; skus with no matching title add nothing.
            for (String sku : skus)
            {
                for (Title title : list)
                {
                    if (sku.equals(title.getId()))
                    {
                        names.add(title.getName());
                        details.add(title.getDescription());
                        break;
                    }
                }
            }

        }
    }

}
