/*
 * Shows the subscription list in a bottom-sheet dialog sized to the device. onCreate works out the
 * sheet size and a state callback. onCreateView inflates the list, fixes its height and starts
 * loading from the arguments. onResume then applies the peek height, hideability, window width and
 * callback to the sheet, and expands it. The values computed in onCreate are read in onCreateView
 * and onResume, and onResume relies on the contentView kept by onCreateView, so this lifecycle
 * order is required.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;

/**
 * Bottom-sheet host for SubscriptionNewListView. It reads the same argument keys as
 * NewSubscriptionActivity's extras.
 */
public class SubscriptionSheetFragment extends BottomSheetDialogFragment
{

    /**
     * Kept so that onResume can reach the sheet container that wraps the inflated content.
     */
    private View contentView;

    private BottomSheetBehavior.BottomSheetCallback sheetCallback;
    /**
     * Stays null until showSheet first runs in onResume.
     */
    private BottomSheetBehavior sheetBehavior;

    private boolean hideable;
    private int peekHeight;
    private int sheetHeight;
    /**
     * Stays 0 until computeSize runs. showSheet resizes the window only when this is positive.
     */
    private int sheetWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initSheet();
    }

    private void initSheet()
    {
        // With a peek height of 0, a collapsed sheet is not visible, so collapsing it dismisses
        // the dialog.
        peekHeight = 0;
        hideable = true;

        computeSize();

        sheetCallback = new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {

            }

        };
    }

    /**
     * Sizes come from the default display. A tablet in portrait at 1200x1920 gets 1200x1344. A
     * tablet in landscape at 2560x1600 gets its width capped at 1800 and a height of 1120.
     */
    private void computeSize()
    {
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        boolean isTablet = (getResources().getBoolean(R.bool.app_is_tablet));

        // Обработка размеров
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point displaySize = new Point();
        display.getSize(displaySize);

        if (!isTablet)
            // Phone graphics: fullscreen
        {
            sheetWidth = displaySize.x;
            sheetHeight = displaySize.y;
        }
        else if (isPortrait)
            // Tablet portrait: full width
        {
            sheetWidth = displaySize.x;
            sheetHeight = (int) (displaySize.y * 0.7);
        }
        else
            // Tablet landscape: dialog
        {
            // The 1800 value is only an upper bound. Narrower landscape displays keep their full
            // width.
            if (displaySize.x < 1800)
            {
                sheetWidth = displaySize.x;
            }
            else
            {
                sheetWidth = 1800;
            }

            sheetHeight = (int) (displaySize.y * 0.7);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the dialog places the returned view
        // itself.
        contentView = inflater.inflate(R.layout.subscription_new_view, container, false);
        SubscriptionNewListView listView = (SubscriptionNewListView) contentView.findViewById(R.id.list_view);
        // The list's height is fixed to the computed sheet height.
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                              sheetHeight));
        // Without arguments, neither setter runs, so the list never starts a load.
        if (getArguments() != null)
        {
            String titleId = getArguments().getString("subscription_title_ID_key");
            String fromView = getArguments().getString("subscription_from_view_key");
            ArrayList<String> skuList = getArguments().getStringArrayList("subscription_sku_list_key");

            if (!TextUtils.isEmpty(titleId))
            {
                listView.setTitleId(titleId);
            }
            else
            {
                // A missing sku list reaches the list as null, and the list then shows its empty
                // state at once.
                listView.setSkuList(skuList);
            }

            // If fromView is absent, the list keeps its default of "" as the item key.
            if(!TextUtils.isEmpty(fromView))
            {
                listView.setFromView(fromView);
            }

        }

        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // calculating and setting BottomSheet dimensions
        showSheet(contentView, getDialog());

        // sheetBehavior is assigned in showSheet, so the state can only be set after that call.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * BottomSheetBehavior.from requires the content's parent to carry a bottom-sheet behavior,
     * which the dialog's sheet container supplies. Because this runs on every resume, the settings
     * and the callback are applied again each time.
     */
    private void showSheet(View contentView, Dialog dialog)
    {
        // Обработка состояний
        sheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setHideable(hideable);

        // Обработка размеров диалога
        if (sheetWidth > 0)
        {
            WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
            // Copying the current attributes first means only the height and width below change.
            dialogParams.copyFrom(dialog.getWindow().getAttributes());
            // The window fills the height, while the visible sheet height comes from the list's
            // fixed sheetHeight.
            dialogParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogParams.width = sheetWidth;
            dialog.getWindow().setAttributes(dialogParams);
            dialog.show();
        }

        if (sheetCallback != null)
        {
            // The setter keeps a single callback, so repeated resumes replace it instead of adding
            // another.
            sheetBehavior.setBottomSheetCallback(sheetCallback);
        }
    }

}
