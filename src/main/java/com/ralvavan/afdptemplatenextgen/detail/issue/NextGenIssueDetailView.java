/*
 * Issue detail list that loads an issue by id and its title bundle through an IssueSource from the
 * NextGen kiosk factory. It fills the list with a highlight row, an optional tab row, and then
 * either the info rows (summary and previews) or the issues of the same bundle, depending on the
 * selected tab. Control runs updateModel → loadIssue → onIssue → showSections → loadAssociated →
 * onIssues. onIssue builds the info rows, sets the action bar title and fetches the Title for the
 * cover aspect ratio. items2 holds the head rows, and each render copies it and appends the rows
 * for the current tab. filterSection is one TabHolder kept across loads; its labels grow as info
 * content or associated issues appear, and onTabSelected drives filterBy.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.IssueSource;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.CellAdapter.CellViewHolder;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.data.TabHolder;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.util.colors.PaletteColors;
import com.ralvavan.storekit.view.detailview.DetailTabLayout;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.NoContentModel;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Custom issue detail for Next-Gen template that displays:
 * - a highlight view
 * - a customized tab layout
 * - a list of preview banners
 * - an info/summary section (html if exists)
 * - a list of same bundle issue items
 */
public class NextGenIssueDetailView extends StoreKitIssueDetailView implements TabLayout.OnTabSelectedListener, IssueSource.IssueCallback, ModelObserver
{

    /**
     * Head rows shared by every tab: the highlight at index 0, then the tab row when present;
     * renders work on copies, so rows for a tab never stay here.
     */
    private List<Result> items2;
    /**
     * Last issue delivered to onIssue; buildSections, showSections, loadAssociated and
     * hasInfoContent all read it and need it set.
     */
    private IssueKiosk issue;
    /**
     * Preview list row, type 13, rebuilt for every issue but shown only under the info tab.
     */
    private Result infoItem;
    /**
     * Summary row, type 12, or null when buildSections does not create one.
     */
    private Result summaryItem;

    /**
     * Text of the chosen tab, compared with the info and associated labels; null until a tab is
     * selected.
     */
    private String selectedTab;
    private IssueSource presenter;
    /**
     * One holder kept across loads; labels are appended to it but never removed here.
     */
    private TabHolder filterSection;

    /**
     * Model Observer: called when the id of the issue is set/updated
     */
    @Override
    public void updateModel(Object object)
    {
        // The model must be the issue id as a String.
        loadIssue((String) object);
    }

    public NextGenIssueDetailView(Context context)
    {
        this(context, null);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initialize()
    {
        super.initialize();
        // Created here so it exists before any issue callback adds rows.
        items2 = new ArrayList<>();
    }

    @Override
    protected CellViewHolder createViewHolder(ViewGroup parent, int viewType)
    {
        // The superclass's view types come first; only when it returns null are 1 (tabs), 12
        // (summary) and 13 (previews) mapped here.
        CellViewHolder viewHolder = super.createViewHolder(parent, viewType);
        if (viewHolder == null)
        {
            switch (viewType)
            {
                case 1:
                    viewHolder = new CellViewHolder<>(new DetailTabLayout(getContext()));
                    break;
                case 12:
                    viewHolder = new CellViewHolder<>((IssueDetailSummaryView) LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_summary_view, parent, false));
                    break;
                case 13:
                    viewHolder = new CellViewHolder<>(new IssuePreviewListView(getContext()));
                default:
                    break;
            }
        }

        return viewHolder;
    }

    @Override
    protected StoreKitHighlightIssueView createHighlightView(ViewGroup parent)
    {
        return (NextGenHighlightIssueView) LayoutInflater.from(getContext()).inflate(R.layout.ng_highlight_issue, parent, false);
    }

    @Override
    protected void initController()
    {
        // Every later load, both issue and associated list, goes through this presenter.
        presenter = NextGenApplication.getNextGenInstance().getKioskFactory().createCache();
    }

    @Override
    public void loadIssue(String id)
    {
        // A null or empty id is ignored: no progress bar and no request.
        if (!TextUtils.isEmpty(id))
        {
            StoreKitUtils.toggleProgressBar(this, true);
            listView.hideNoContent();
            presenter.loadIssue(id, this);
        }
    }

    @Override
    public void onIssue(IssueKiosk issue, ConnectionError error)
    {
        // With no issue and an empty list, onIssues(null, error) shows the no-content row only
        // when the associated tab is selected, and otherwise pushes a copy of items2.
        if (issue != null)
        {
            this.issue = issue;

            buildSections();
            setActivityTitle(this.issue.getName());

            // This lookup serves only the cover aspect ratio; the progress bar is hidden when it
            // answers.
            presenter.loadItem(this.issue.getTitleBundleId(), new IssueSource.ItemDetailCallback()
            {
                // A new callback is made per issue, so this starts null on each load and is set
                // only by a successful result.
                private Title title;

                @Override
                public void onItemResult(Title item, int pos, ConnectionError error)
                {
                    StoreKitUtils.toggleProgressBar(NextGenIssueDetailView.this, false);

                    // If an error arrives after this callback already stored a title, neither
                    // branch runs and the sections are not redrawn.
                    if (ConnectionError.isNoError(error) && item != null)
                    {
                        title = item;
                        float coverAspectRatio = StoreKitUtils.getCoverAspectRatio(title.getMetadata());
                        ItemFactory factory = new ItemFactory(getContext(), coverAspectRatio);
                        IssueItem issueItem = factory.createIssueItem(NextGenIssueDetailView.this.issue);
                        showSections(issueItem, error);
                    }
                    else if(title == null)
                    {
                        // Default cover aspect ratio when the title is not found
                        float coverAspectRatio = 0.8f;
                        ItemFactory factory = new ItemFactory(getContext(), coverAspectRatio);
                        IssueItem issueItem = factory.createIssueItem(NextGenIssueDetailView.this.issue);
                        showSections(issueItem, error);
                    }
                }
            });
        }
        else if (listView.isEmpty())
        {
            onIssues(null, error);
        }
        else
        {
            StoreKitUtils.toggleProgressBar(this, false);
        }
    }

    private void buildSections()
    {
        // The preview id list may be null; it is passed on as the row's value unchanged.
        infoItem = new Result<>(null, issue.getPreviewIdList(), 13);

        summaryItem = null;
        // The test uses the plain description, but the row shows the HTML one; for example, an
        // empty description with previews ["p1"] gives no summary row, while an empty description
        // with no previews gives a summary row that IssueDetailSummaryView renders as its no-info
        // message.
        if (!TextUtils.isEmpty(issue.getDescription()) || issue.getPreviewIdList() == null || issue.getPreviewIdList().size() <= 0)
        {
            summaryItem = new Result<>(null, issue.getHtmlDescription(), 12);
        }
    }

    private void showSections(IssueItem highlightIssueItem, ConnectionError error)
    {
        // Rebuilt for each shown issue; the highlight row is keyed by the issue id with type 0.
        items2.clear();
        items2.add(new Result(issue.getId(), highlightIssueItem, 0));

        String infoLabel = getResources().getString(R.string.issue_detail_info_filter_text);
        // A holder left from an earlier load keeps its labels; the contains check adds the info
        // label only once.
        if (filterSection != null)
        {
            if (hasInfoContent())
            {
                if (filterSection.getValues() == null)
                {
                    filterSection.setValues(new String[]{infoLabel});
                }
                else
                {
                    if (!ArrayUtils.contains(filterSection.getValues(), infoLabel))
                    {
                        filterSection.setValues((String[]) ArrayUtils.add(filterSection.getValues(), infoLabel));
                    }
                }
            }
            // The tab row is added whenever a holder exists, even if no label was added this time.
            items2.add(new Result<>(filterSection.getKey(), filterSection, 1));
        }
        else if(hasInfoContent())
        {
            filterSection = new TabHolder(new String[]{ infoLabel });
            // Selected only when AppConfig enables the palette and the context provides
            // PaletteColors.
            filterSection.setSelected(AppConfig.isPaletteEnabled(getContext()) && getContext() instanceof PaletteColors.PaletteColorsProvider);
            filterSection.setListener(this);

            items2.add(new Result<>(filterSection.getKey(), filterSection, 1));
        }

        // With a tab already chosen, filterBy decides what to load; otherwise the head rows are
        // shown and the associated issues are requested.
        if (!TextUtils.isEmpty(selectedTab))
        {
            filterBy(selectedTab);
        }
        else
        {
            listView.updateItems(items2);

            if (!TextUtils.isEmpty(issue.getTitleBundleId()))
            {
                String label = getResources().getString(R.string.issue_detail_associated_filter_text);
                loadAssociated(issue.getTitleBundleId(), label, this);
            }
        }
    }

    private void loadAssociated(@NonNull String titleBundle, @NonNull String typeFilter, IssueSource.IssueCallback issueCallback)
    {
        StoreKitUtils.toggleProgressBar(NextGenIssueDetailView.this, true);
        // The current issue's id goes along with the bundle; the results arrive in onIssues.
        presenter.loadIssueList(titleBundle, issue.getId(), issueCallback, typeFilter);
    }

    private void setActivityTitle(String title)
    {
        // The context must be an AppCompatActivity; without an action bar the title is skipped.
        ActionBar bar = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (bar != null)
        {
            bar.setTitle(title);
        }
    }

    @Override
    public void onIssues(List<Result<IssueItem>> issues, ConnectionError error)
    {
        // Only a non-empty result adds the associated label; a null or empty result leaves the
        // tabs as they are.
        if (CollectionUtils.isNotEmpty(issues))
        {
            String associatedLabel = getResources().getString(R.string.issue_detail_associated_filter_text);

            if(filterSection != null)
            {
                if(filterSection.getValues() == null)
                {
                    filterSection.setValues(new String[]{associatedLabel});
                    items2.add(new Result<>(filterSection.getKey(), filterSection, 1));
                }
                else
                {
                    if (!ArrayUtils.contains(filterSection.getValues(), associatedLabel))
                    {
                        items2.remove(new Result<>(filterSection.getKey(), null, 1));
                        // After the label is added, the tab row goes back at the end of items2.
                        filterSection.setValues((String[]) ArrayUtils.add(filterSection.getValues(), associatedLabel));
                        items2.add(new Result<>(filterSection.getKey(), filterSection, 1));
                    }
                }
            }
            else
            {
                filterSection = new TabHolder(new String[]{ associatedLabel });
                filterSection.setSelected(AppConfig.isPaletteEnabled(getContext()) && getContext() instanceof PaletteColors.PaletteColorsProvider);
                filterSection.setListener(this);

                items2.add(new Result<>(filterSection.getKey(), filterSection, 1));
            }
        }

        // Copied so that issue or info rows added below never end up in items2.
        List<Result> currentItems = new ArrayList<>(items2);
        // Example: with the associated tab selected and three issues, the list shows the head rows
        // followed by the three issues.
        if (isAssociatedSelected())
        {
            if (CollectionUtils.isNotEmpty(issues))
            {
                currentItems.addAll(issues);
                listView.updateItems(currentItems);
            }
            else if (listView.isEmpty())
            {
                NoContentModel model = new NoContentModel(error);
                String message = getResources().getString(R.string.issue_detail_no_content_exist_text);
                model.setMessage(message);
                // Type 4 carries the no-content model, which holds the error and message.
                currentItems.add(new Result<>(null, model, 4));
                listView.updateItems(currentItems);
            }
        }
        else if (isInfoSelected())
        {
            // Under the info tab, the summary and preview rows are shown instead of any issues
            // delivered here.
            renderItems(currentItems);
        }
        else
        {
            // With no tab chosen, only the head rows are shown.
            listView.updateItems(currentItems);
        }

        // The progress bar is hidden on every path through this callback.
        StoreKitUtils.toggleProgressBar(this, false);
    }

    private void renderItems(List<Result> currentItems)
    {
        // Order is summary first, then previews; infoItem is always appended and so must have been
        // built.
        if (summaryItem != null)
        {
            currentItems.add(summaryItem);
        }

        currentItems.add(infoItem);
        listView.updateItems(currentItems);
    }

    private void renderInfoItems()
    {
        // Uses a copy, so items2 keeps only the head rows.
        renderItems(new ArrayList<Result>(items2));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Accepts the first selection, or any tab whose text differs from the stored one;
        // reselecting the same text does nothing.
        if(selectedTab == null || (tab != null && tab.getText() != null && !tab.getText().equals(selectedTab)))
        {
            selectedTab = String.valueOf(tab.getText());
            filterBy(selectedTab);
        }
    }

    private void filterBy(String selectedTab)
    {
        // The checks read the field, and every caller passes that same value, so parameter and
        // field agree.
        if (isAssociatedSelected())
        {
            if (!TextUtils.isEmpty(issue.getTitleBundleId()))
            {
                // The list is redrawn later in onIssues, with the tab label passed as the filter.
                loadAssociated(issue.getTitleBundleId(), String.valueOf(selectedTab), this);
            }
        }
        else if(isInfoSelected())
        {
            renderInfoItems();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {
    }

    private boolean isAssociatedSelected()
    {
        String associatedLabel = getResources().getString(R.string.issue_detail_associated_filter_text);
        // Compared with the string resource, which is the same text showSections and onIssues put
        // into the tabs.
        return !TextUtils.isEmpty(selectedTab) && selectedTab.equals(associatedLabel);
    }

    private boolean isInfoSelected()
    {
        String infoLabel = getResources().getString(R.string.issue_detail_info_filter_text);
        return !TextUtils.isEmpty(selectedTab) && selectedTab.equals(infoLabel);
    }

    private boolean hasInfoContent()
    {
        // Info content means a non-empty HTML description or at least one preview id.
        return !TextUtils.isEmpty(issue.getHtmlDescription()) || (issue.getPreviewIdList() != null && !issue.getPreviewIdList().isEmpty());
    }

}
