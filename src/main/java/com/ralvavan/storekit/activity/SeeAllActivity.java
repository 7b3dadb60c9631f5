/*
 * Shows every issue of one title or one category in a sectioned grid, sorted and grouped by the
 * order its periodicity metadata selects. onCreate builds the views and then calls
 * checkAppInitialized, which reads the intent extras and starts loadCollection or loadCategory.
 * Their callbacks set sortOrder, ascending, sectionHeight and the title, then pass the issues to
 * showIssues or fall back to showError. showIssues builds the CellAdapter and
 * CollapsableSortingAdapter in the background and attaches them in onPostExecute. The inner sorter
 * chosen by createSorter reads the shared items list and ascending flag to group and order rows.
 */
package com.ralvavan.storekit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.services.category.CategoryService;
import com.ralvavan.framework.utils.adapter.CollapsableSortingAdapter;
import com.ralvavan.framework.utils.widgets.recycler.FadeSlideItemAnimator;
import com.ralvavan.framework.utils.widgets.recycler.SectionableRecyclerView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.adapter.CellAdapter.CellViewHolder;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.util.FeatureFlags;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;

import es.rba.historianationalgeographic.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Activity for see all
 */
public class SeeAllActivity extends StoreKitToolbarActivity {

    /**
     * Maps the "periodicity" metadata entry, matched ignoring case, to a SortOrder: "weekly" gives
     * WEEKLY, "monthly" gives MONTHLY and "Annual" gives YEARLY. A null map, a missing entry or
     * any other value prints a stack trace and returns ALPHABETICALLY. The entry must be a String,
     * or the cast throws ClassCastException.
     */
    public static SortOrder parsePeriodicity(Map<String, Object> metaData) {
        SortOrder order = SortOrder.ALPHABETICALLY;
        if (metaData != null) {
            Object object = metaData.get("periodicity");
            if (object != null) {
                if (((String) object).equalsIgnoreCase("weekly")) {
                    order = SortOrder.WEEKLY;
                } else if (((String) object).equalsIgnoreCase("monthly")) {
                    order = SortOrder.MONTHLY;
                } else if (((String) object).equalsIgnoreCase("Annual")) {
                    order = SortOrder.YEARLY;
                } else {
                    new RuntimeException("Unexpected periodicity type").printStackTrace();
                }
            } else {
                new RuntimeException("Unexpected periodicity value").printStackTrace();
            }

        } else {
            new RuntimeException("No metadata").printStackTrace();
        }
        return order;
    }

    /**
     * Each constant has its own sorter in createSorter, which decides how issues are grouped into
     * sections and ordered.
     */
    public enum SortOrder {
        ALPHABETICALLY,
        WEEKLY,
        MONTHLY,
        YEARLY
    }

    /**
     * Inner adapter holding one cell per issue, wrapped by sectionAdapter; both are replaced on
     * each showIssues call.
     */
    protected CellAdapter contentAdapter;
    /**
     * Adds section headers around contentAdapter; the recycler's section provider reads it, so it
     * stays null until issues are first shown.
     */
    protected CollapsableSortingAdapter<CellViewHolder> sectionAdapter;
    /**
     * Rows currently shown; the sorters index into this list by adapter position, so it must stay
     * the list that contentAdapter was built from.
     */
    protected List<Result> items = new ArrayList<>();
    /**
     * Set from the intent extra or from loaded metadata, and read only when showIssues builds its
     * sorter.
     */
    protected SortOrder sortOrder = SortOrder.ALPHABETICALLY;
    protected boolean ascending = true;
    /**
     * Cover aspect ratio from the loaded metadata, passed to ItemFactory.setScale when the issue
     * items are built.
     */
    protected float sectionHeight = 0;

    protected GridLayoutManager layoutManager;
    protected SectionableRecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected BaseListNoContentItemView noContentView;

    /**
     * Account data used by the share menu item to get the app URL.
     */
    private SocialSharingData shareProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share provider is fetched before the views and the load start, so the share action
        // has it once the menu exists.
        shareProvider = ConnectionHelper.getInstance(this).getAccount();

        // Views must exist before checkAppInitialized, because setLoading changes their
        // visibility.
        registerExpiredSessionReceiver();
        checkAppInitialized();
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper() {
        return new ConnectivityNotifier(this) {
            @Override
            public void onRetryRequested(Context context, Intent intent) {
                // A retry reruns the whole load, which shows the progress bar again and refetches
                // the title or category.
                checkAppInitialized();
            }

            @Override
            public View getAnchorView() {
                return coordinatorLayout;
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The span lookup built in showIssues reads the span count from this manager, so updating
        // it here re-flows headers and cells for the new configuration.
        if (layoutManager != null) {
            int span = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
            if (layoutManager.getSpanCount() != span) {
                layoutManager.setSpanCount(span);
            }
        }
    }

    private void loadCategory(final String id) {
        CategoryService service = StoreKitApplication.getInstance().getKioskPresentationFactory().getCategoryService();
        // One CategoryService call reports through several callbacks; only onCategory and onIssues
        // act here.
        service.loadCategory(id, 259, new CategoryService.CategoryCallback() {
            @Override
            public void onCategory(Category category, int toLoad, ConnectionError error) {
                if (ConnectionError.isNoError(error)) {
                    // Sets ascending to true when the order is alphabetical, otherwise keeps its
                    // current value; this runs before sortOrder is reassigned on the next lines.
                    ascending = (sortOrder == SortOrder.ALPHABETICALLY) || ascending;
                    sectionHeight = StoreKitUtils.getCoverAspectRatio(category.getMetadatas());
                                sortOrder = parsePeriodicity(category.getMetadatas());
                    setTitle(category.getName());
                } else if (category == null && items.isEmpty()) {
                    // The error page appears only when no category arrived and nothing is shown
                    // yet, so a failed refresh keeps the current list.
                    showError(error);
                }
            }

            @Override
            public void onSubCategories(Category category, List<Category> subCategories, int toLoad, ConnectionError error) {
            }

            @Override
            public void onTitles(Category category, List<Title> titles, int toLoad, ConnectionError error) {
            }

            @Override
            public void onIssues(Category category, List<IssueKiosk> issues, int toLoad, ConnectionError error) {
                // Skips the callback when the list is empty and bit 0x10000 of toLoad is set; any
                // non-empty list, or an empty one without that bit, goes on to the checks below.
                if (CollectionUtils.isNotEmpty(issues) || !((toLoad & 0x10000) != 0)) {
                    if (ConnectionError.isNoError(error)) {
                        if (issues != null && !issues.isEmpty()) {
                            showIssues(issues);
                        } else {
                            // A successful load with no issues still shows the no-content view,
                            // built from the error object passed in.
                            showError(error);
                        }
                    } else if (items.isEmpty()) {
                        // On error an existing list stays on screen; the error view replaces the
                        // spinner only when nothing has been shown.
                        showError(error);
                    }
                }
            }
        });
    }

    /**
     * Loads in two steps: first the title, for its metadata and name, then its issue list, which
     * is only requested after the title succeeds.
     */
    private void loadCollection(final String id) {
        final IssueSource source = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
        final IssueService issueService = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        source.loadIssue(id, 259, new ResultCallback<Title>() {
            @Override
            public void onResult(@Nullable Title result, int resultCode, @NonNull ConnectionError connectionError) {
                if (result != null && ConnectionError.isNoError(connectionError)) {
                    sortOrder = parsePeriodicity(result.getMetadata());
                    ascending = (sortOrder == SortOrder.ALPHABETICALLY) || ascending;
                    sectionHeight = StoreKitUtils.getCoverAspectRatio(result.getMetadata());
                    setTitle(result.getName());
                    // The issue list is filtered the same way as onIssues in loadCategory: it is
                    // skipped when empty with bit 0x10000 of resultCode set, and shown, or turned
                    // into an error page, otherwise.
                    issueService.loadIssueList(id, 259, new ResultCallback<List<IssueKiosk>>() {
                        @Override
                        public void onResult(@Nullable List<IssueKiosk> result, int resultCode, @NonNull ConnectionError connectionError) {
                            if (CollectionUtils.isNotEmpty(result) || !((resultCode & 0x10000) != 0)) {
                                if (ConnectionError.isNoError(connectionError)) {
                                    if (result != null && !result.isEmpty()) {
                                        showIssues(result);
                                    } else {
                                        showError(connectionError);
                                    }
                                } else if (items.isEmpty()) {
                                    showError(connectionError);
                                }
                            }
                        }
                    });
                } else if (items.isEmpty()) {
                    // A failed title load, or a null title, shows the error page only if no issues
                    // are on screen yet.
                    showError(connectionError);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.see_all_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (R.id.menu_share == item.getItemId()) {
            // Shares the app URL for the GOOGLE store type; the call to super below runs for every
            // item, including this one.
            StoreKitUtils.shareContent(this, null, 0, shareProvider.getAppUrl(SocialSharingData.StoreType.GOOGLE));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldShowSearchMenu() {
        return FeatureFlags.isSearchActivated(this);
    }

    private void registerExpiredSessionReceiver() {
        // Inflates the screen layout into the toolbar activity's content frame, then looks up the
        // recycler, progress bar and no-content view from it.
        View.inflate(this, R.layout.activity_see_all, getContentFrame());
        recyclerView = (SectionableRecyclerView) findViewById(R.id.recycler);
        recyclerView.setSectionProvider(new SectionableRecyclerView.SectionProvider() {
            @Override
            public String getSectionText(int index) {
                // Section labels come from sectionAdapter, which showIssues creates, so this
                // provider relies on issues having been shown first.
                return sectionAdapter.getTitleForPosition(index);
            }
        });
        // The manager is kept in a field so onConfigurationChanged and the span lookup can change
        // and read its span count later.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this,
                getResources().getInteger(R.integer.storekit_detailview_category_grid_span)));
        recyclerView.setItemAnimator(new FadeSlideItemAnimator() {
            @Override
            protected void clearAnimatedView(View view) {
                view.setTranslationY(0);
                view.setAlpha(1);
            }

            @Override
            protected ViewPropertyAnimatorCompat animateRemoveImpl(View view, ViewPropertyAnimatorCompat animation) {
                // Removed cells slide down by half their height while fading out; added cells
                // start half a height lower and slide up while fading in.
                return animation.translationY(view.getHeight() / 2).alpha(0);
            }

            @Override
            protected void resetRemovedView(View view) {
                view.setTranslationY(0);
                // A removed view is left invisible, while cleared and added views are restored to
                // full opacity and no offset.
                view.setAlpha(0);
            }

            @Override
            protected void prepareAddView(View view) {
                view.setTranslationY(view.getHeight() / 2);
                view.setAlpha(0);
            }

            @Override
            protected ViewPropertyAnimatorCompat animateAddImpl(View view, ViewPropertyAnimatorCompat animation) {
                return animation.translationY(0).alpha(1);
            }

            @Override
            protected void resetAddedView(View view) {
                view.setTranslationY(0);
                view.setAlpha(1);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        noContentView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
        // Placeholder title until a load callback sets the real name.
        setTitle(R.string.loading);
    }

    /**
     * Reads the item to show from the intent extras and starts loading it.
     */
    private void checkAppInitialized() {

        // The intent must carry extras; the item ID and the item class together pick which load
        // runs.
        Bundle params = getIntent().getExtras();
        String itemId = params.getString("EXTRA_ITEM_ID");
        Class itemClass = (Class) getIntent().getSerializableExtra("EXTRA_ITEM_CLASS");
        setLoading(true);

        // An empty ID, a missing class, or a class that is neither Title nor Category throws a
        // RuntimeException and stops the activity.
        if (!TextUtils.isEmpty(itemId) && itemClass != null) {
            if (Title.class.equals(itemClass)) {
                loadCollection(itemId);
            } else if (Category.class.equals(itemClass)) {
                loadCategory(itemId);
            } else {
                throw new RuntimeException("No title nor category ID passed as extra to See All activity");
            }
        } else {
            throw new RuntimeException("Item ID or Class were not provided as extras");
        }


        // An explicit "extraSorter" extra sets sortOrder here, but the load callbacks also assign
        // sortOrder from metadata when they succeed.
        if (params.containsKey("extraSorter")) {
            sortOrder = (SortOrder) getIntent().getExtras().getSerializable("extraSorter");
        }
    }

    /**
     * Switches between the progress state and the list.
     */
    private void setLoading(boolean loading) {
        // Loading shows only the progress bar and loaded shows only the list; the no-content view
        // is hidden in both states.
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        noContentView.setVisibility(View.GONE);
    }

    /**
     * See all datas could not be loaded
     */
    private void showError(ConnectionError connectionError) {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The error page content is built from the connection error passed in.
        NoContentModel model = new NoContentModel(connectionError);
        noContentView.bind(model);
        noContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Groups issues by the first code point of their name, e.g. "Nature" goes to section 78 titled
     * "N"; an empty name goes to section 0.
     */
    class AlphabeticalSorter implements CollapsableSortingAdapter.SectionProvider {
        final String titleAt(int position) {
            return ((IssueItem) items.get(position).getValue()).getIssue().getName();
        }

        @Override
        public int getSectionForPosition(int position) {
            String string = titleAt(position);
            return !TextUtils.isEmpty(string) ? string.codePointAt(0) : 0;
        }

        @Override
        public int compareItems(int a, int b) {
            String string1 = titleAt(a);
            String string2 = titleAt(b);
            // With ascending true names compare in String order; otherwise the order is reversed.
            return ascending ? string1.compareTo(string2) : string2.compareTo(string1);
        }

        @Override
        public int compareSections(int a, int b) {
            return ascending ? a - b : b - a;
        }

        @Nullable
        @Override
        public String getSectionTitle(int section) {
            // Turns the section code point back into a one-character title, e.g. 78 into "N".
            return new String(Character.toChars(section));
        }
    }

    /**
     * Groups issues by publication year, so a 2020 issue is in section 2020; the calendar and
     * formatter are reused for every call.
     */
    class YearlySorter implements CollapsableSortingAdapter.SectionProvider {
        final Calendar calendar = Calendar.getInstance();
        final DateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());

        final Date dateAt(int position) {
            return ((IssueItem) items.get(position).getValue()).getIssue().getPublicationDate();
        }

        @Override
        public int getSectionForPosition(int position) {
            calendar.setTime(dateAt(position));
            return calendar.get(Calendar.YEAR);
        }

        @Override
        public int compareItems(int a, int b) {
            Date date1 = dateAt(a);
            Date date2 = dateAt(b);
            // With ascending true, later dates and later years come first; false gives the oldest
            // first.
            return ascending ? date2.compareTo(date1) : date1.compareTo(date2);
        }

        @Override
        public int compareSections(int a, int b) {
            return ascending ? b - a : a - b;
        }

        @Nullable
        @Override
        public String getSectionTitle(int section) {
            // Only the year is formatted, so the month and day set below do not change the title.
            calendar.clear();
            calendar.set(section, 1, 1);
            return formatter.format(calendar.getTime());
        }
    }

    /**
     * Section number is the 0-based month plus the year times 100, e.g. March 2020 gives 2 +
     * 202000 = 202002.
     */
    class MonthlySorter implements CollapsableSortingAdapter.SectionProvider {
        final Calendar calendar = Calendar.getInstance();
        final DateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        final Date dateAt(int position) {
            return ((IssueItem) items.get(position).getValue()).getIssue().getPublicationDate();
        }

        @Override
        public int getSectionForPosition(int position) {
            calendar.setTime(dateAt(position));
            // Months run 0 to 11, so adding year times 100 keeps each month in its own section and
            // sorts sections by date.
            return calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR) * 100;
        }

        @Override
        public int compareItems(int a, int b) {
            Date date1 = dateAt(a);
            Date date2 = dateAt(b);
            // As in YearlySorter, ascending true puts the newest issues and months first.
            return ascending ? date2.compareTo(date1) : date1.compareTo(date2);
        }

        @Override
        public int compareSections(int a, int b) {
            return ascending ? b - a : a - b;
        }

        @Nullable
        @Override
        public String getSectionTitle(int section) {
            // Splits the code back, e.g. 202002 gives year 2020 and month 2, which formats as
            // March 2020 in an English locale.
            int year = section / 100;
            int part = section - year * 100;
            calendar.clear();
            calendar.set(year, part, 1);
            return formatter.format(calendar.getTime());
        }
    }

    /**
     * Groups issues by week of year, encoded as week plus year times 100, e.g. week 5 of 2020
     * gives 202005.
     */
    class WeeklySorter implements CollapsableSortingAdapter.SectionProvider {
        final Calendar calendar = Calendar.getInstance();
        final DateFormat formatter = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

        final Date dateAt(int position) {
            return ((IssueItem) items.get(position).getValue()).getIssue().getPublicationDate();
        }

        @Override
        public int getSectionForPosition(int position) {
            calendar.setTime(dateAt(position));
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            int year = calendar.get(Calendar.YEAR);
            // A week numbered 1 that falls in December is counted in the next year, and week 52 or
            // later in January in the previous year, so the days of one week share one section.
            if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                year++;
            } else if (week >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                year--;
            }
            return week + year * 100;
        }

        @Override
        public int compareItems(int a, int b) {
            Date date1 = dateAt(a);
            Date date2 = dateAt(b);
            // Unlike the yearly and monthly sorters, ascending true here puts the oldest issues
            // and weeks first.
            return ascending ? date1.compareTo(date2) : date2.compareTo(date1);
        }

        @Override
        public int compareSections(int a, int b) {
            return ascending ? a - b : b - a;
        }

        @Nullable
        @Override
        public String getSectionTitle(int section) {
            // Splits the code into year and week, moves the calendar to the first day of that week
            // in the default locale, then adds six days for the end.
            int year = section / 100;
            int week = section - year * 100;
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.WEEK_OF_YEAR, week);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            int start = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            // Gives the start day number and the formatted end date, e.g. a week from the 6th to
            // 12 January 2020 reads "6-12 January 2020"; a week starting in the previous month
            // still shows only its start day number.
            return start + "-" + formatter.format(calendar.getTime());
        }
    }

    /**
     * Picks the section provider for an order; every constant has a case, and the throw is there
     * because Java needs a return or throw after a switch on an enum.
     */
    private CollapsableSortingAdapter.SectionProvider createSorter(SortOrder order) {
        switch (order) {
            case ALPHABETICALLY:
                return new AlphabeticalSorter();
            case WEEKLY:
                return new WeeklySorter();
            case MONTHLY:
                return new MonthlySorter();
            case YEARLY:
                return new YearlySorter();
        }
        throw new RuntimeException("unreachable");
    }

    /**
     * Builds items and both adapters in doInBackground, then attaches the section adapter and
     * hides the spinner in onPostExecute on the UI thread.
     */
    private void showIssues(final List<? extends Issue> issues) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                List<Result> results = new ArrayList<>();
                ItemFactory factory = new ItemFactory(SeeAllActivity.this);
                // Each item is scaled by the cover aspect ratio taken from the loaded metadata.
                factory.setScale(sectionHeight);
                for (Issue issue : issues) {
                    IssueItem item = factory.createIssueItem(issue);
                    // Each Result pairs the issue ID with its item; the third argument is the same
                    // for every issue.
                    results.add(new Result(item.getIssue().getId(), item, 52));
                }

                // Apply here list issues.
                items = results;

                // The sorters read the items field, so it is replaced before the sorter is built
                // and section rebuilding begins.
                contentAdapter = new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
                    @Override
                    public CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        IssueCellView issueCellView = (IssueCellView) LayoutInflater.from(SeeAllActivity.this).inflate(R.layout.sk_cellview_issue, parent, false);
                        return new CellViewHolder(issueCellView);
                    }
                });

                sectionAdapter = new CollapsableSortingAdapter<CellViewHolder>(contentAdapter) {
                    @Override
                    public int getSpanCount() {
                        // Headers span the grid, so the span count is read from the manager each
                        // time rather than fixed when the adapter is built.
                        return layoutManager.getSpanCount();
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        View view = holder.itemView;
                        // Bound views are reset to full opacity and no offset, because the item
                        // animator may have left a reused view faded or moved.
                        view.setAlpha(1);
                        view.setTranslationY(0);
                    }
                };
                // The sorter is created from sortOrder as it is at this point, and sections are
                // rebuilt from it before the new span lookup is installed.
                sectionAdapter.setSectionProvider(createSorter(sortOrder));
                sectionAdapter.rebuildSections();
                layoutManager.setSpanSizeLookup(sectionAdapter.createSpanSizeLookup());

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The adapter is attached only here, so the list stays hidden behind the spinner
                // until all sections exist.
                recyclerView.setAdapter(sectionAdapter);
                setLoading(false);
            }
        }.execute();
    }
}
