/*
 * Shows saved clippings in a switchable grid of directories and clips, backed by a ClippingManager
 * that is obtained in onCreateView, saved in onStop and destroyed in onDestroyView. Tapping a clip
 * opens ClipDetailActivity with request code 2. When that activity returns result code 2 with a
 * clip under "GoToReader", the clip's issue is loaded through the issue service and opened in the
 * reader. An add-folder action bar item shows only while the main directory is displayed, and
 * directory taps refresh the menu so its visibility follows the grid.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatemodule.utils.ReaderLauncher;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.clippings.ClipDetailActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingAdapter;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFileItem;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingGridLayout;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingManager;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingSwitcherLayout;
import com.ralvavan.dp.kioskwidgets.download.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.storekit.StoreKitApplication;

public class ClippingFragment extends Fragment implements ClippingGridLayout.OnClippingGridLayoutListener {

    /**
     * Root view built in onCreateView, with this fragment passed as its listener for directory and
     * clip taps.
     */
    protected ClippingSwitcherLayout clippingGrid;
    /**
     * Null until onCreateView, where it is obtained for the clip image directory.
     */
    protected ClippingManager clippingManager = null;

    /** The app's issue service, which finds the clip's issue and opens it in the reader. */
    private KioskProvider kioskProvider = new KioskProvider() {
        @Override
        public IssueService getDisplayConfig() {
            return StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        }
    };
    /** Set once the clip's issue is opened, so that a later answer for it does not open it again. */
    private boolean opening;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ClippingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Create a new ClippingGrid view
        clippingManager = ClippingManager.getInstance(getActivity(), ClippingToolActivity.createImageFile(getActivity()).getParent());
        clippingGrid = new ClippingSwitcherLayout(getActivity(), clippingManager, this);
        clippingGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Item height is the cover-height dimension divided by 1.7 and truncated, using the
        // vertical-cover dimension when AppConfig.isFeatureUnavailable is true. For example, 340
        // px gives 200 px and 350 px gives 205 px.
        clippingGrid.setGridItemHeight((int) ((getResources().getDimensionPixelSize(AppConfig.isFeatureUnavailable(getActivity()) ? R.dimen.grid_issue_layout_height_vertical_cover : R.dimen.grid_issue_layout_height_default_cover)) / 1.7f));
        clippingGrid.setBestGridItemWidth(getResources().getDimensionPixelSize(R.dimen.grid_issue_layout_width));
        // Each clip file item gets the same text colors, checked drawable and background from the
        // app configuration when it is initialised.
        clippingGrid.setOnInitClippingItemListener(new ClippingAdapter.OnInitClippingItemListener() {

            @Override
            public void initItem(ClippingFileItem clippingItem) {
                clippingItem.setFileNameTextColor(getResources().getColor(R.color.clipping_item_text_color));
                clippingItem.setFileDateTextColor(getResources().getColor(R.color.clipping_item_text_color));
                clippingItem.setCheckedViewDrawable(AppConfig.getClippingCheckedDrawable(getActivity()));
                clippingItem.setBackgroundItemDrawable(AppConfig.getClippingBackgroundDrawable(getActivity()));
            }
        });
        clippingGrid.setHeaderTextColor(getResources().getColor(R.color.clipping_item_text_color));
        clippingGrid.setMainDirectoryTextHelperResource(R.string.afdptek_clipping_had_not_created_clip);
        clippingGrid.setDirectoryTextHelperResource(R.string.afdptek_clipping_had_no_clip);
        clippingGrid.setMainDirectoryTextHelperColor(getResources().getColor(R.color.clipping_main_directory_helper_text_color));
        clippingGrid.setDirectoryTextHelperColor(getResources().getColor(R.color.clipping_main_directory_helper_text_color));
        clippingGrid.setBackgroundResource(R.drawable.afdptek_app_background_repeat);

        return clippingGrid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** If the ClipDetailActivity call return to open an Issue in Reader */
        if (requestCode == 2 && resultCode == 2) {
            ClippingClip clippingClip = (ClippingClip) data.getSerializableExtra("GoToReader");
            openClipInReader(clippingClip);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added only when absent, so repeated creation calls on the same menu never
        // add a second add-folder entry.
        if (menu.findItem(R.id.actionbar_item_clipping_fragment_actionbar_add_folder) == null) {
            Drawable drawableAddFolder = ReaderLauncher.getDrawableOrNull(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);
            MenuItem actionbarAddFolder = menu.add(Menu.NONE, R.id.actionbar_item_clipping_fragment_actionbar_add_folder, Menu.CATEGORY_CONTAINER, R.string.afdpkw_clipping_menu_longclick_create_directory);
            actionbarAddFolder.setIcon(drawableAddFolder).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.actionbar_item_clipping_fragment_actionbar_add_folder);
        // Visibility only narrows here: a hidden item stays hidden, and a visible one stays
        // visible only while the grid is not yet created or shows its main directory.
        item.setVisible(item.isVisible() && (clippingGrid == null || clippingGrid.isMainShowing()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_item_clipping_fragment_actionbar_add_folder) {
            // The add-folder action is consumed here and handed to the grid.
            clippingGrid.releaseGrids();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves moves and folders on stop; the manager itself is released in onDestroyView.
        clippingManager.saveRootDirectory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view, because onCreateView obtains a manager again on each
        // view creation.
        clippingManager.destroy();
    }

    /**
     * Sets the icons of the delete, select-all, move-to-folder and create-folder items for each
     * contextual action mode. Each findItem result is used unchecked, so the mode menu must
     * contain all four ids.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActionModeStarted(ActionMode mode) {
        mode.getMenu().findItem(R.id.clipping_item_delete)
                .setIcon(ReaderLauncher.getDrawableOrNull(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_trash_normal));
        mode.getMenu().findItem(R.id.clipping_item_select)
                .setIcon(ReaderLauncher.getDrawableOrNull(getActivity(),
                        R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal));
        mode.getMenu().findItem(R.id.clipping_item_move_to_folder)
                .setIcon(ReaderLauncher.getDrawableOrNull(getActivity(), R.drawable.afdptek_actionbar_ic_clipping_moveto_normal));
        mode.getMenu().findItem(R.id.clipping_item_create_folder)
                .setIcon(ReaderLauncher.getDrawableOrNull(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal));
    }

    @Override
    public void onDirectoryClicked(ClippingDirectory directory) {
        clippingGrid.selectDirectory(directory);
        // Invalidating the menu reruns onPrepareOptionsMenu, which recomputes the add-folder
        // visibility for the directory now shown.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onClipClicked(ClippingClip clip) {
        Intent data = new Intent(getActivity(), ClipDetailActivity.class);
        data.putExtra("ExClippingClip", clip);
        // Request code 2 routes the detail screen's result back to onActivityResult.
        startActivityForResult(data, 2);
    }

    private void openClipInReader(final ClippingClip clippingClip) {
        if (kioskProvider != null) {
            // Reset for each new open request, so a previous clip's open does not block this one.
            opening = false;
            // Loads the clip's issue with flags 259, the value CategoryLoader also passes. The
            // reader opens only for a non-null issue while the fragment is still attached to an
            // activity.
            kioskProvider.getDisplayConfig().loadIssue(clippingClip.getIssueId(), 259, new ResultCallback<IssueKiosk>() {
                @Override
                public void onResult(@Nullable IssueKiosk issue, int state, @NonNull ConnectionError error) {
                    if (issue != null && !opening && getActivity() != null) {
                        opening = true;
                        // The reader opens on the issue's CONTENT part, and the clip's map is
                        // passed along as extra reader data.
                        String filePath = IssueController.findPartOfType(getActivity(), issue, SourceInfo.SourceType.CONTENT).getId();
                        kioskProvider.getDisplayConfig().openReader(getActivity(), issue, filePath, clippingClip.toMap());
                    }
                }
            });
        }
    }

    /**
     * Provides the issue service used to open clips in the reader.
     */
    public interface KioskProvider {
        IssueService getDisplayConfig();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Every transition fades over 500 ms, from opacity 0 to 1 when entering and from 1 to 0
        // when leaving, whatever transit and nextAnim are.
        AlphaAnimation fade;
        if (enter) {
            fade = new AlphaAnimation(0, 1);
            fade.setDuration(500);

        } else {
            fade = new AlphaAnimation(1, 0);
            fade.setDuration(500);
        }

        return fade;
    }
}
