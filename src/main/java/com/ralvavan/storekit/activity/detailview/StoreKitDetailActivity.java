/*
 * Shows the detail screen for one store item whose identity arrives in the intent extras. The
 * item's fragment comes from the application's fragment factory and sits in the content view under
 * a back-stack tag built from the item id. On a fresh start and on each new intent, the extras are
 * read into ItemArguments and the matching fragment is looked up or created, then committed. A
 * fresh start also sets shared-element enter transitions from Lollipop on. When the palette
 * resource flag is on, the action bar and status bar take their colour from PaletteColors, and
 * back and up navigation walk the back stack to choose between popping to an anchored entry and
 * finishing.
 */
package com.ralvavan.storekit.activity.detailview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.cache.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition.OverlaySharedElementCallback;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitToolbarActivity;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.fragment.Refreshable;
import com.ralvavan.storekit.util.FeatureFlags;
import com.ralvavan.storekit.util.colors.PaletteColors;
import com.ralvavan.storekit.util.colors.PaletteListener;

import es.rba.historianationalgeographic.android.R;

public class StoreKitDetailActivity extends StoreKitToolbarActivity implements PaletteListener, PaletteColors.PaletteColorsProvider {

    /**
     * Created by initPalette only when the palette flag is on, and at most once, so it stays null
     * when palette colouring is off.
     */
    private PaletteColors paletteHelper;

    /**
     * Read again from the app_is_palette_enable resource on every initPalette call.
     */
    private boolean paletteEnabled;

    /**
     * Inflated in setupTransitions only on Lollipop and later, so it stays null on older releases.
     */
    protected Transition coverTransition;


    /**
     * The fragment last chosen by showContent; retry requests from the connectivity helper refresh
     * it when it implements Refreshable.
     */
    protected Fragment currentFragment;

    private class ItemArguments {

        private Object item;

        private String itemId;

        private Class itemClass;

        private String itemLocale;

        /**
         * EXTRA_ITEM is read as any value, while the other three keys go through getSerializable
         * with casts, so a value of another type under those keys throws ClassCastException.
         */
        public ItemArguments(Bundle bundle) {
            item = bundle.get("EXTRA_ITEM");
            itemId = (String) bundle.getSerializable("EXTRA_ITEM_ID");
            itemClass = (Class) bundle.getSerializable("EXTRA_ITEM_CLASS");
            itemLocale = (String) bundle.getSerializable("EXTRA_ITEM_LOCALE");
        }

        public Object getItem() {
            return item;
        }

        public String getItemId() {
            return itemId;
        }

        public Class getItemClass() {
            return itemClass;
        }

        public String getItemLocale() {
            return itemLocale;
        }

        /**
         * The EXTRA_ITEM object alone is not enough: without a non-empty id and a class,
         * showContent does nothing.
         */
        private boolean isMissingItem() {
            return TextUtils.isEmpty(getItemId()) || getItemClass() == null;
        }

        /**
         * Checks the item object when there is one, otherwise the declared class, so subclasses of
         * Category also count; with neither, the result is false.
         */
        private boolean isCategoryItem() {
            return getItem() != null ? getItem() instanceof Category :
                    getItemClass() != null ? Category.class.isAssignableFrom(getItemClass()) : false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPalette();

        // Runs only on a fresh start; after recreation the fragment manager restores the fragment
        // and back stack, and the transitions are not set up again.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                ItemArguments args = new ItemArguments(extras);
                showContent(args);
                setupTransitions(args);
            }
        }
    }

    protected void showContent(ItemArguments args) {
        if (!args.isMissingItem()) {
            // For example, itemId "42" with class Title gives "BACKSTACK_ANCHOR_42", while an
            // unsupported class gives just "42".
            String backstackEntryName = buildBackStackTag(args.getItemId(), args.getItemClass());
            currentFragment = findOrCreateFragment(backstackEntryName, args);
            commitFragment(currentFragment, backstackEntryName);
        }
    }

    /**
     * Reuses a fragment only when its tag is the top back-stack entry, that is when the same item
     * is shown again. Otherwise a new fragment is built, even if an older entry with this tag lies
     * deeper in the stack.
     */
    private Fragment findOrCreateFragment(String backstackEntryName, ItemArguments args) {
        Fragment existingFragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isTopEntry(backstackEntryName)) {
            existingFragment = fragmentManager.findFragmentByTag(backstackEntryName);
        }
        if (existingFragment == null) {
            existingFragment = createFragment(args);
        }
        return existingFragment;
    }

    /**
     * A null fragment is ignored. The back-stack entry is added only when this tag is not already
     * on top, so opening the same item twice does not stack identical entries; the replace still
     * runs either way.
     */
    private void commitFragment(Fragment fragment, String backstackEntryName) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.af_fade_in, R.anim.af_fade_out);
            if (!isTopEntry(backstackEntryName)) {
                ft.addToBackStack(backstackEntryName);
            }
            ft.replace(R.id.storekit_activity_content_view, fragment, backstackEntryName).commit();
        }
    }

    /**
     * Compares against the name of the last back-stack entry; an empty stack gives false.
     */
    private boolean isTopEntry(String backstackEntryName) {
        boolean result = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            result = topEntry.getName().equals(backstackEntryName);
        }
        return result;
    }

    /**
     * Called from onCreate and onNewIntent, and ends by applying the current primary colour
     * through checkAppInitialized.
     */
    private void initPalette() {
        paletteEnabled = getResources().getBoolean(R.bool.app_is_palette_enable);
        if (paletteEnabled && paletteHelper == null) {
            paletteHelper = new PaletteColors(getApplicationContext());
        }
        checkAppInitialized();
    }

    /**
     * Category items get their own enter transition plus an OverlaySharedElementCallback, and
     * every other item gets the cover transition. Both TransitionUtils calls are keyed by the item
     * id.
     */
    private void setupTransitions(ItemArguments args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coverTransition = TransitionInflater.from(this).inflateTransition(R.transition.arc_cover_transition);

            if (args.isCategoryItem()) {
                Transition categoryTransition = TransitionInflater.from(this).inflateTransition(R.transition.category_item_transition);
                getWindow().setSharedElementEnterTransition(categoryTransition);
                setEnterSharedElementCallback(new OverlaySharedElementCallback());
            } else {
                getWindow().setSharedElementEnterTransition(coverTransition);
            }

            TransitionUtils.postponeTransition(this, args.getItemId());
            TransitionUtils.setActionBarTransitionName(this);
        }
    }

    protected Fragment createFragment(ItemArguments args) {

        // The factory builder receives the item id, class and locale as title, extra and subtitle;
        // a null result throws, so commitFragment is never handed a null from here.
        Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().builder()
                .withTitle(args.getItemId())
                .withExtra(args.getItemClass())
                .withSubtitle(args.getItemLocale()).build();

        if (fragment != null) {
            return fragment;
        } else {
            throw new RuntimeException("Cannot start a new StoreKitDetailActivity: item is null and (itemId + itemClass) are null. ");
        }
    }

    /**
     * Needs an exact class match, so subclasses of these three are not supported, unlike
     * isCategoryItem, which accepts Category subclasses.
     */
    public boolean isSupportedItemClass(Class itemClass) {
        return itemClass != null && (itemClass.equals(StoreModel.class) ||
                itemClass.equals(Category.class) ||
                itemClass.equals(Title.class));
    }

    /**
     * Reached when this instance is reused, for example through the CLEAR_TOP and SINGLE_TOP
     * intent built below. The new item goes onto the same back stack and the bar colours are
     * applied again, but unlike onCreate no transitions are set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            showContent(new ItemArguments(extras));
            initPalette();
            configureStatusBar();
        }
    }

    @Override
    protected ConnectivityNotifier createStoreKitHelper() {
        // Retry hooks refresh the current fragment, and snackbars anchor on the coordinatorLayout
        // supplied by the toolbar activity.
        return new ConnectivityNotifier(this) {
            @Override
            public void onRetryRequested(Context context, Intent intent) {
                if(currentFragment instanceof Refreshable) {
                    ((Refreshable)currentFragment).refresh();
                }
            }

            @Override
            public View getAnchorView() {
                return coordinatorLayout;
            }
        };
    }

    /**
     * Does nothing when palette colouring is off; otherwise it colours the bars with the palette
     * primary colour, passing app_solid_primary_color as the argument to getPrimaryColor.
     */
    public void checkAppInitialized() {

        if (paletteEnabled) {
            applyActionBarColor(paletteHelper.getPrimaryColor(getResources().getColor(R.color.app_solid_primary_color)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The palette listener is registered only while the activity is resumed, and onPause
        // removes it again.
        if (paletteHelper != null) {
            paletteHelper.addListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (paletteHelper != null) {
            paletteHelper.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public PaletteColors getPaletteColors() {
        return paletteHelper;
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
        applyActionBarColor(paletteHelper.getPrimaryColor(getResources().getColor(R.color.app_solid_primary_color)));
    }

    /**
     * A colour of -1 (0xFFFFFFFF) is treated as no colour and skipped, so opaque white is never
     * applied here.
     */
    public void applyActionBarColor(int color) {
        if (color == -1) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.invalidateOptionsMenu();
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }

        // Below Lollipop only the action bar changes. With the palette on the value setter is
        // used, otherwise setStatusBarColor; both come from the toolbar activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (paletteEnabled) {
                setStatusBarColorValue(color);
            } else {
                setStatusBarColor(color);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home: {
                result = handleUpNavigation();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Scans from the second-to-top entry downward for the nearest name starting with
     * "BACKSTACK_ANCHOR", so the top entry itself is never the target. Example: for the stack
     * [BACKSTACK_ANCHOR_1, 7, BACKSTACK_ANCHOR_3], index 1 ("7") is skipped and index 0 matches.
     * popBackStackImmediate with flag 0 then removes the entries above it, and if that pop reports
     * failure, one entry is popped instead.
     */
    protected boolean handleUpNavigation() {
        String targetEntryName = null;
        if(getTopBackStackEntry() != null) {
            for (int i = getSupportFragmentManager().getBackStackEntryCount() - 2; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);
                if (entry.getName() != null && entry.getName().startsWith("BACKSTACK_ANCHOR")) {
                    targetEntryName = entry.getName();
                    break;
                }
            }
        }

        boolean result;
        if (!TextUtils.isEmpty(targetEntryName)) {
            if (!getSupportFragmentManager().popBackStackImmediate(targetEntryName, 0)) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            result = true;
        } else {
            // With no anchor below the top, the parent intent is used. A fresh task stack is built
            // only when this is the task root or NavUtils asks for it; otherwise false passes up
            // navigation on to the caller.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (isTaskRoot() || NavUtils.shouldUpRecreateTask(this, upIntent)) {
                // Navigate up through a new task with a synthesized back stack.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                finish();
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // A single entry, or a stack whose entries all share the top's tag, finishes the activity
        // instead of popping back to an empty content view. For example, [A, B] pops B, while [A]
        // finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finishActivity();
        } else if (allEntriesMatchTop()) {
            finishActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false on an empty stack or at the first entry whose name is null or differs from the
     * top's name, and true only when every entry has the top's name.
     */
    protected boolean allEntriesMatchTop() {
        boolean result = false;
        FragmentManager.BackStackEntry topEntry = getTopBackStackEntry();
        if (topEntry != null) {
            boolean allEntriesMatchTop = false;
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);
                if (entry.getName() != null && entry.getName().equals(topEntry.getName())) {
                    allEntriesMatchTop = true;
                    continue;
                } else {
                    return result;
                }
            }
            result = allEntriesMatchTop;
        }
        return result;
    }

    @Nullable
    private FragmentManager.BackStackEntry getTopBackStackEntry() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0 ?
                getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1) : null;
    }

    protected void finishActivity() {
        // On Lollipop and later, finishAfterTransition lets the shared-element return transition
        // play before closing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Both parent-intent hooks return the same intent, which NavUtils reads in handleUpNavigation.
     */
    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        return registerExpiredSessionReceiver();
    }

    @Nullable
    @Override
    public Intent getParentActivityIntent() {
        return registerExpiredSessionReceiver();
    }

    /**
     * Points at this same class; CLEAR_TOP with SINGLE_TOP hands it to an existing instance
     * through onNewIntent. It carries no extras, so onNewIntent shows nothing new for it.
     */
    protected Intent registerExpiredSessionReceiver() {
        Intent result = new Intent(this, StoreKitDetailActivity.class);
        result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * When palette colouring is on, the base toolbar theming is skipped and the colour comes from
     * applyActionBarColor.
     */
    @Override
    protected void applyToolbarTheme(Toolbar toolbar) {
        if (!getResources().getBoolean(R.bool.app_is_palette_enable)) {
            super.applyToolbarTheme(toolbar);
        }
    }

    @Override
    protected boolean shouldShowSearchMenu() {
        return FeatureFlags.isSearchActivated(this);
    }

    private static final String BACK_STACK_ENTRY_PREFIX = "BACKSTACK_ANCHOR_";

    @Nullable
    private String buildBackStackTag(String itemId, Class itemClass) {
        // A prefixed tag marks supported items as anchors that handleUpNavigation can return to,
        // while other items use the raw id.
        return isSupportedItemClass(itemClass) ? BACK_STACK_ENTRY_PREFIX + itemId : itemId;
    }
}
