/*
 * Shows the children of one ClippingDirectory as an auto-fitting grid in a RelativeLayout, with a
 * centred empty-state text underneath and a semi-transparent header strip drawn over the grid's
 * top edge. The constructor runs a fixed sequence (views and adapter, layout params, grid setup,
 * listeners, then adding views), and each step uses objects made by the earlier ones. Taps are
 * passed to an OnClippingGridLayoutListener as clip or folder clicks. From Honeycomb on, a long
 * press opens a multi-choice action mode whose menu deletes, moves, selects all or creates folders
 * through the shared ClippingManager. updateViews derives the header, empty text and top padding
 * from whether the directory is expanded (ClippingManager sets this on its root) and whether the
 * adapter is empty, and it runs after each change to the items.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.framework.utils.view.DensityUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout to display clipping grid
 */
public class ClippingGridLayout extends RelativeLayout implements OnItemClickListener, OnItemLongClickListener {

    protected GridView gridView;
    protected TextView emptyText;
    protected TextView headerText;

    /**
     * Positions reported by gridView index into this adapter, and onItemClick and
     * containsOnlyClips use the same positions on directory.getChildren(), so the adapter must
     * keep the children in that order.
     */
    protected ClippingAdapter adapter;
    protected RelativeLayout.LayoutParams gridLayoutParams;
    protected RelativeLayout.LayoutParams emptyTextLayoutParams;
    protected RelativeLayout.LayoutParams headerLayoutParams;

    /**
     * Optional; every use checks for null, so clicks and action-mode starts are ignored while none
     * is set.
     */
    protected OnClippingGridLayoutListener listener;

    /**
     * Empty-state texts: the first is used while the directory is expanded and the second
     * otherwise; the two color fields below follow the same split.
     */
    protected int mainDirectoryTextRes = R.string.afdpkw_clipping_had_not_created_clip;
    protected int directoryTextRes = R.string.afdpkw_clipping_had_no_clip;

    protected int mainDirectoryTextColor = Color.BLACK;
    protected int directoryTextColor = Color.BLACK;

    /**
     * directory must be non-null from construction, because setupGrid and updateViews call
     * isExpanded on it before anything else.
     */
    protected ClippingManager manager;
    protected ClippingDirectory directory;

    /**
     * Order matters: setupGrid configures the views and adapter made by initViews and calls
     * updateViews, which writes to headerText and emptyText, and addViews needs the layout params
     * built by initLayoutParams.
     */
    public ClippingGridLayout(Context context, ClippingDirectory directory, ClippingManager manager) {
        super(context);
        this.manager = manager;
        this.directory = directory;
        initViews();
        initLayoutParams();
        setupGrid();
        setupListeners();
        addViews();
    }

    /**
     * Sets the OnInitListener for building clipping item
     */
    public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener onInitClippingItemListener) {
        // Passes the listener straight to the adapter, so the adapter created in initViews must
        // already exist.
        adapter.setOnInitClippingItemListener(onInitClippingItemListener);
    }
    
    public void initViews() {
        gridView = new GridView(getContext());
        emptyText = new TextView(getContext());
        headerText = new TextView(getContext());
        // Items start at wrap-content size; setGridItemWidth, setBestGridItemWidth and
        // setGridItemHeight change this later.
        adapter = new ClippingAdapter(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void initLayoutParams() {
        // The 40dp header height matches the top padding that the grid gets in non-expanded
        // directories, so the first row starts below the header overlay.
        int headerHeight = DensityUtils.dpToPx(40);
        gridLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
    }

    private void setupGrid() {
        int padding = DensityUtils.dpToPx(4);
        int topPadding = 0;
        // Only a non-expanded directory shows the header, so only then is its height reserved as
        // extra top padding.
        if (!directory.isExpanded())
            topPadding = DensityUtils.dpToPx(40);

        this.setBackgroundColor(Color.TRANSPARENT);

        if (directory != null)
            adapter.setItems(directory.getChildren());

        // AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many columns of the set column width as the
        // width allows and spreads the leftover space among them.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A transparent selector hides the default highlight on press.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(adapter);
        gridView.setClipToPadding(true);
        gridView.setPadding(padding, padding + topPadding, padding, 0);
        // Spacing is twice the 4dp edge padding, so cells are 8dp apart.
        gridView.setHorizontalSpacing(padding * 2);
        gridView.setVerticalSpacing(padding * 2);
        gridView.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        gridView.setLongClickable(true);
        // With clipping to padding off, items scroll through the padded top area under the header
        // instead of being cut off at its edge.
        gridView.setClipToPadding(false);
        gridView.setFadingEdgeLength(padding * 2);
        gridView.setVerticalFadingEdgeEnabled(true);

        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(16);
        emptyText.setTypeface(null, Typeface.BOLD);
        // Placeholder only; updateViews below replaces it with the resource that matches the
        // directory's state.
        emptyText.setText(directoryTextRes);

        updateViews();

        headerText.setGravity(Gravity.CENTER);
        headerText.setTextSize(16);
        headerText.setTextColor(this.getResources().getColor(R.color.afdpkw_clipping_grid_header_text_color));

        int color = getResources().getColor(R.color.afdpkw_clipping_grid_header_background_color);
        // Keeps the resource color's RGB but forces alpha to 150 of 255, so the header is about
        // 59% opaque over the grid.
        headerText.setBackgroundColor(Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
        headerText.setTypeface(null, Typeface.BOLD);
    }

    /**
     * The add order sets the stacking order: emptyText at the bottom, the grid above it, and the
     * header on top so it covers the grid's padded top.
     */
    public void addViews() {
        addView(emptyText, emptyTextLayoutParams);
        addView(gridView, gridLayoutParams);
        addView(headerText, headerLayoutParams);
    }

    @SuppressLint("NewApi")
    private void setupListeners() {

        gridView.setOnItemClickListener(this);

        // Older platforms have no multi-choice action mode, so they get only this long-click
        // handler, which returns false. From Honeycomb on, a long press starts the modal
        // multi-choice mode set up below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            gridView.setOnItemLongClickListener(this);

        else {
            AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.afdpkw_clipping_menu_items, menu);
                    mode.setTitle(getContext().getString(R.string.afdpkw_clipping_menu_title));
                    // Create folder is offered only in the expanded directory, which matches the
                    // check in showCreateFolderDialog.
                    menu.findItem(R.id.clipping_item_create_folder).setVisible(directory.isExpanded());
                    setupActionModeIcons(mode);
                    return true;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Here you can do something when items are selected/de-selected,
                    // such as update the title in the CAB

                    int count = gridView.getCheckedItemCount();
                    if (count > 0) {
                        mode.setSubtitle(getContext().getResources().getQuantityString(R.plurals.afdpkw_clipping_menu_selected, count, count));
                    } else {
                        mode.setSubtitle(getContext().getString(R.string.afdpkw_clipping_menu_selected_zero));
                    }
                    // Create folder stays visible only when every checked item is a clip and the
                    // directory is expanded; move-to-folder only needs all clips. Example:
                    // checking one folder hides both entries.
                    SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();
                    mode.getMenu().findItem(R.id.clipping_item_create_folder).setVisible(!containsOnlyClips(checkedItems) ? false : directory.isExpanded());

                    mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setVisible(containsOnlyClips(checkedItems));
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Menu visibility is handled in onCreateActionMode and
                    // onItemCheckedStateChanged, so nothing is prepared here.
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    // The checked-positions array may hold positions whose value is false, so each
                    // loop below keeps only the entries that are true.
                    SparseBooleanArray selected = gridView.getCheckedItemPositions();

                    if (item.getItemId() == R.id.clipping_item_delete) {

                        List<Integer> positions = new ArrayList<Integer>();
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i))
                                positions.add(selected.keyAt(i));
                        }
                        // Deletion runs at once, with no confirmation, and the action mode is then
                        // closed.
                        deleteClippings(positions);
                        mode.finish();

                    } else if (item.getItemId() == R.id.clipping_item_create_folder) {

                        // Only the dialog is shown here; the folder is created later in the
                        // dialog's OK handler, after the mode has closed.
                        showCreateFolderDialog();
                        mode.finish();

                    } else if (item.getItemId() == R.id.clipping_item_select) {

                        // Works as a toggle: when every item is checked, all are unchecked;
                        // otherwise all are checked. Example: with 3 of 5 checked, all 5 become
                        // checked.
                        if (gridView.getCheckedItemCount() == adapter.getCount()) {
                            for (int i = 0; i < adapter.getCount(); i++)
                                gridView.setItemChecked(i, false);
                        } else {
                            for (int i = 0; i < adapter.getCount(); i++)
                                gridView.setItemChecked(i, true);
                        }
                    } else if (item.getItemId() == R.id.clipping_item_move_to_folder) {

                        // names and directories are parallel lists, so the row index tapped in the
                        // dialog picks the directory at the same index.
                        List<String> names = new ArrayList<String>();
                        List<ClippingDirectory> directories = new ArrayList<ClippingDirectory>();
                        for (int i = 0; i < directory.getDirectories().size(); i++) {
                            names.add(directory.getDirectories().get(i).getFileName());
                            directories.add(directory.getDirectories().get(i));
                        }
                        List<Integer> positions = new ArrayList<Integer>();
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i))
                                positions.add(selected.keyAt(i));
                        }

                        // Inside a non-expanded folder, a first entry leading back to the
                        // manager's root is inserted into both lists at index 0, so they stay
                        // aligned.
                        if (!directory.isExpanded()) {
                            names.add(0, "Parent Directory");
                            directories.add(0, manager.getRootDirectory());
                        }

                        // Positions are captured now because the mode finishes next, and the move
                        // itself only runs later when a dialog row is tapped.
                        showMoveToFolderDialog(names, directories, positions);
                        mode.finish();
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            };

            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            gridView.setMultiChoiceModeListener(multiChoiceListener);
        }
    }

    /**
     * Returns false as soon as a checked position refers to a folder, and true otherwise,
     * including when nothing is checked. Positions index directory.getChildren() directly.
     */
    public boolean containsOnlyClips(SparseBooleanArray checkedItems) {
        boolean bool = false;

        List<ClippingItem> items = directory.getChildren();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (!checkedItems.valueAt(i))
                continue;
            if (items.get(checkedItems.keyAt(i)).getFileType().equals(ClippingItem.FileType.FILETYPE_DIRECTORY)) return bool;
        }
        bool = true;
        return bool;
    }

    /**
     * The items are taken from the adapter, then deleteItems removes each one through the manager.
     */
    public void deleteClippings(List<Integer> positions) {
        List<ClippingItem> items = adapter.extractItems(positions, false);
        deleteItems(items);
    }

    public void deleteItems(List<ClippingItem> items) {
        // With update false, the manager skips ClippingDao and only deletes the file or folder on
        // storage and drops the item from this directory.
        for (ClippingItem item : items)
            manager.removeItem(item, directory, false);
        // The grid is refreshed once, after all removals, and updateViews may then show the empty
        // text.
        adapter.notifyDataSetChanged();
        updateViews();
    }

    public void showMoveToFolderDialog(List<String> names, final List<ClippingDirectory> directories, final List<Integer> positions) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Move To Folder");
        
        final AlertDialog dialog;

        ListView list = new ListView(this.getContext());
        ArrayAdapter<String> namesAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(namesAdapter);
        builder.setView(list);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // show() returns the dialog, which the row handler attached after it needs in order to
        // dismiss it.
        dialog = builder.show();

        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected items are taken from the adapter and the views refreshed before the
                // moves. Only clips are passed to moveItem, so a selected folder is not moved.
                List<ClippingItem> selected = adapter.extractItems(positions, false);
                adapter.notifyDataSetChanged();
                updateViews();
                for (ClippingItem item : selected) {
                    if (item.getFileType().equals(ClippingItem.FileType.FILETYPE_CLIP))
                        manager.moveItem(item, directory, directories.get(position));
                }
                dialog.dismiss();
            }
        });
    }

    public void showCreateFolderDialog() {
        // Does nothing unless the directory is expanded, so folders can only be created at that
        // level.
        if (directory.isExpanded()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Create Folder");

            final EditText input = new EditText(getContext());
            // The visible-password variation turns off suggestions and auto-correct while the
            // folder name is typed.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            builder.setView(input);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    String value = input.getText().toString();
                    // createDirectory returns null when a folder of that name exists or mkdirs
                    // fails. On success it has already added the folder to directory, so the
                    // adapter is reloaded from its children.
                    ClippingDirectory dir = manager.createDirectory(directory, value);
                    // The soft keyboard opened for the EditText is hidden explicitly once the name
                    // is read.
                    InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    if (dir != null) {
                        adapter.setItems(directory.getChildren());
                        updateViews();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.an_error_occurred), Toast.LENGTH_LONG).show();
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            builder.show();
        }
    }

    /**
     * Replaces the menu icons with these drawables, then tells the listener that the mode has
     * started.
     */
    @SuppressLint("NewApi")
    protected void setupActionModeIcons(ActionMode mode) {

        mode.getMenu().findItem(R.id.clipping_item_delete).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_trash_normal);

        mode.getMenu().findItem(R.id.clipping_item_create_folder).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);

        mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setIcon(R.drawable.afdptek_actionbar_ic_clipping_moveto_normal);

        mode.getMenu().findItem(R.id.clipping_item_select).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal);

        if (listener != null)
            listener.onActionModeStarted(mode);
    }

    /**
     * The position indexes directory.getChildren(). A clip is cast to ClippingClip and a folder to
     * ClippingDirectory, and any other file type is ignored. Nothing happens while no listener is
     * set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {

            ClippingItem item = directory.getChildren().get(position);

            if (directory.getChildren().get(position).getFileType() == ClippingItem.FileType.FILETYPE_CLIP)
                listener.onClipClicked((ClippingClip) directory.getChildren().get(position));
            else if (directory.getChildren().get(position).getFileType() == ClippingItem.FileType.FILETYPE_DIRECTORY)
                listener.onDirectoryClicked((ClippingDirectory) directory.getChildren().get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Switches the folder shown; the adapter reloads from its children, and the header, empty text
     * and padding are worked out again for it.
     */
    public void setClippingDirectory(ClippingDirectory directory) {
        this.directory = directory;
        this.adapter.setItems(this.directory.getChildren());
        updateViews();
    }

    public void setOnClippingGridLayoutListener(OnClippingGridLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * The same width is applied to the grid's columns and to each item.
     */
    public void setGridItemWidth(int width) {
        gridView.setColumnWidth(width);
        adapter.setItemWidth(width);
    }

    /**
     * The grid takes the width for its columns, but items wrap their content, so the stretched
     * columns decide the spacing while items keep their own size.
     */
    public void setBestGridItemWidth(int width) {
        gridView.setColumnWidth(width);
        adapter.setItemWidth(LayoutParams.WRAP_CONTENT);
    }

    public void setGridItemHeight(int height) {
        adapter.setItemHeight(height);
    }

    /**
     * In the expanded directory the header is hidden and has fixed text; otherwise it shows the
     * directory's name and the grid gets 40dp more top padding, e.g. 4dp + 40dp at the top.
     */
    public void updateViews() {
        int padding = DensityUtils.dpToPx(4);
        int topPadding = 0;
        if (directory.isExpanded()) {
            headerText.setVisibility(View.INVISIBLE);
            headerText.setText("Clipping");
            emptyText.setText(mainDirectoryTextRes);
            emptyText.setTextColor(this.mainDirectoryTextColor);
        }

        else {
            topPadding = DensityUtils.dpToPx(40);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(directory.getFileName());
            emptyText.setText(directoryTextRes);
            emptyText.setTextColor(this.directoryTextColor);
        }

        gridView.setPadding(padding, padding + topPadding, padding, 0);

        // The empty text sits under the grid, so it is shown only when the adapter has zero items.
        if (adapter.getCount() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.INVISIBLE);
    }

    /**
     * Each helper setter calls updateViews, so its change shows at once.
     */
    public void setMainDirectoryTextHelperRessource(int resId) {
        this.mainDirectoryTextRes = resId;
        updateViews();
    }

    public void setDirectoryTextHelperRessource(int resId) {
        this.directoryTextRes = resId;
        updateViews();
    }

    public void setMainDirectoryTextHelperColor(int color) {
        mainDirectoryTextColor = color;
        updateViews();
    }

    public void setDirectoryTextHelperColor(int color) {
        directoryTextColor = color;
        updateViews();
    }

    /**
     * Applies directly to the header; updateViews never resets the color.
     */
    public void setHeaderTextColor(int color) {
        headerText.setTextColor(color);
    }

    /**
     * Implemented by the host to receive the action mode when it starts and the clip or folder
     * that was tapped.
     */
    public interface OnClippingGridLayoutListener {

        public void onActionModeStarted(ActionMode mode);

        public void onDirectoryClicked(ClippingDirectory directory);

        public void onClipClicked(ClippingClip clip);
    }
}
