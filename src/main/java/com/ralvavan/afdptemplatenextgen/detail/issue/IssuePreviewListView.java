/*
 * Horizontal list of preview cards built through StoreKitListBuilder, each card an
 * IssueDetailPreviewView whose clicks come back here. setPreviewIds, or updateModel, collapses the
 * view to zero height when there are no ids. Otherwise it restores the height and refills the
 * builder's backup list with the builder's current items followed by one Result per id. A click
 * opens FullScreenPicturePagerActivity with every id and the clicked one, using a shared-element
 * transition from API 21. blocksTouch always returns true.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.adapter.CellAdapter.CellViewHolder;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class IssuePreviewListView extends FrameLayout implements IssueDetailPreviewView.OnPreviewItemClickListener, ModelObserver, RecyclerViewVertical.TouchBlocker {

    private StoreKitListBuilder<Result> listView;
    /**
     * Ids from the last setPreviewIds call; on click they are sent whole to the pager.
     */
    private List<String> previewIds;
    /**
     * Both lists are taken from listView in initList; items is refilled on each non-empty
     * setPreviewIds and passed to updateItems.
     */
    protected List<Result> items;
    protected List<Result> extraItems;

    public IssuePreviewListView(Context context)
    {
        this(context, null);
    }

    public IssuePreviewListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public IssuePreviewListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initList();
    }

    private void initList()
    {
        listView = StoreKitListBuilder.create(new StoreKitListBuilder.HorizontalListProvider<Result>(this)
        {
            @Override
            public RecyclerView.Adapter createAdapter(List<Result> results)
            {
                return new CellAdapter(results, new CellAdapter.ViewHolderFactory()
                {
                    @Override
                    public CellViewHolder createViewHolder(ViewGroup parent, int viewType)
                    {
                        // Each new card reports its clicks to this view.
                        IssueDetailPreviewView previewView = new IssueDetailPreviewView(IssuePreviewListView.this.getContext());
                        previewView.setOnPreviewItemClickListener(IssuePreviewListView.this);
                        return new CellViewHolder<>(previewView);
                    }
                }) {
                    @Override
                    public void bindItem(CellViewHolder viewHolder, int position)
                    {
                        super.bindItem(viewHolder, position);
                        IssueDetailPreviewView previewView = (IssueDetailPreviewView) viewHolder.getCellView();
                        // The listener is set again on every bind, so recycled holders keep
                        // pointing at this view.
                        previewView.setOnPreviewItemClickListener(IssuePreviewListView.this);
                    }
                };
            }
        });

        items = listView.getBackupItems();
        extraItems = listView.getItems();
        
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        listView.getRecyclerView().setLayoutParams(lp);
        // With clipToPadding off, cards scroll into the 25dp side padding instead of being cut at
        // its edge.
        listView.getRecyclerView().setClipToPadding(false);
        listView.getRecyclerView().setPadding(DensityUtils.dpToPx(25), 0, DensityUtils.dpToPx(25), 0);

        int viewHeight = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        lp2.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_margin_bottom));
        // Same height and bottom margin that setPreviewIds restores for a non-empty list.
        setLayoutParams(lp2);
    }

    public void setPreviewIds(List<String> previewIds)
    {
        this.previewIds = previewIds;
        if(this.previewIds == null || this.previewIds.isEmpty())
        {
            // Null or empty ids give zero height, which hides the list; the adapter items are left
            // as they were.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        else
        {
            int viewHeight = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
            LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            lp2.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_margin_bottom));
            setLayoutParams(lp2);

            // Cleared before refilling, so repeated calls do not pile up rows.
            items.clear();

            if(previewIds != null && !previewIds.isEmpty())
            {
                for (Result item : extraItems)
                {
                    items.add(item);
                }

                for (String id : previewIds)
                {
                    // Each id is both key and value, with view type 14; for example, one extra
                    // item plus ids ["a","b"] gives three Results: the extra item, (a,a,14) and
                    // (b,b,14).
                    items.add(new Result(id, id, 14));
                }
            }

            listView.updateItems(items);
        }
    }

    @Override
    public void updateModel(Object object)
    {
        // Raw List cast; element types are not checked here.
        setPreviewIds((List) object);
    }

    @Override
    public void onPreviewItemClick(IssueDetailPreviewView previewView)
    {
        final Intent intent = new Intent(getContext(), FullScreenPicturePagerActivity.class);
        final String id = previewView.getPreviewId();

        Bundle intentBundle = new Bundle();
        // The cast requires previewIds to be an ArrayList; any other List type throws
        // ClassCastException.
        intentBundle.putStringArrayList("pictureIds", (ArrayList<String>) previewIds);
        intentBundle.putString("currentPictureId", id);
        intent.putExtras(intentBundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The context must be an AppCompatActivity; the shared element is the card's picture
            // view, named by the id, which matches the transition name IssueDetailPreviewView set.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((AppCompatActivity) getContext(),
                    previewView.findViewById(R.id.picture),
                    id);
            getContext().startActivity(intent, options.toBundle());
        }
        else
        {
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean blocksTouch()
    {
        // Always true, for every state of this view.
        return true;
    }
}
