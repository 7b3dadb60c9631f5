/*
 * Shows a bottom-sheet dialog that lists reflow articles under a title bar with the article count.
 * Sizes are worked out from the display when the fragment is created, and the content view is
 * inflated at that fixed height with a RecyclerView backed by ReflowArticleAdapter, tinted by the
 * current UI theme when there is one. On resume the sheet behaviour is taken from the view's
 * parent, the dialog window is resized and the sheet is expanded. Dragging the sheet to hidden or
 * collapsed dismisses it. On stop, fullscreen is applied again when the UI service is not visible.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class ReflowArticlesSheet extends BottomSheetDialogFragment {

    public static String fragmentTag = "reflow_nextgen_articles_list_fragment";

    private UserInterfaceService.Theme theme;
    private View rootView;

    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView titleImage;

    private BottomSheetBehavior sheetBehavior;
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;
    private UserInterfaceService uiService;

    private int sheetHeight;
    private int sheetWidth;

    private List<ReflowArticleDTO> articles = null;
    private int currentIndex = -1;

    private ReflowArticleAdapter articleAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupSheet runs first because computeSizes needs the context, which an attached fragment
        // already has in onCreate.
        setupSheet();

        // The host context must implement AVEReaderContext, or the cast throws ClassCastException.
        uiService = (UserInterfaceService) ((AVEReaderContext) getContext()).
                getService(9);
        // The theme is read here, before onCreateView, so createContentView can apply it; a null
        // theme keeps the layout's own colours.
        theme = uiService.getCurrentTheme();
    }

    private void setupSheet() {
        computeSizes();

        sheetCallback  = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed is handled the same as hidden, so the sheet never stays partly shown:
                // any drag below expanded closes the dialog.
                if (newState == BottomSheetBehavior.STATE_HIDDEN
                        || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(getContext(), container);
        return rootView;
    }

    private View createContentView(Context context, ViewGroup container) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.afdpreader_reflow_nextgen_bar,
                container, false);

        titleLayout = (LinearLayout) rootView.findViewById(R.id.articlesTitleLayout);
        titleImage = (ImageView) rootView.findViewById(R.id.articlesTitleImg);
        titleText = (TextView) rootView.findViewById(R.id.articlesTitle);

        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.article_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        articleAdapter = new ReflowArticleAdapter(context);
        list.setAdapter(articleAdapter);

        // Only the height is fixed here; the width fills the parent, and the window width is set
        // later in attachToDialog.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight));

        if (null != theme) {
            theme.applyTo(rootView);

            titleImage.setColorFilter(theme.getTextColor());
            titleLayout.setBackgroundColor(theme.getSecondaryColor());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // BottomSheetBehavior.from needs the view's parent to be the dialog's bottom-sheet
        // container, which exists only once the dialog has installed the content, so this happens
        // here and not in onCreateView.
        attachToDialog(rootView, getDialog());
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setArticles(List<ReflowArticleDTO> articles) {
        this.articles = articles;
        // Both the title and the adapter are updated only when the view already exists and the
        // list is non-null; otherwise the list is only stored.
        if (null != articleAdapter && null!= articles) {
            // The count is passed as text, so 12 articles fills the format argument with "12".
            titleText.setText(getResources().getString(R.string.afdpreader_reflow_nextgen_articles_list_bottom_sheet_title, "" + articles.size()));
            articleAdapter.setArticles(articles);
        }
    }

    private void attachToDialog(View view, Dialog dialog) {
        sheetBehavior = BottomSheetBehavior.from((View) view.getParent());

        // The window keeps full height but takes the computed width; show is called again so the
        // new window attributes take effect.
        if (sheetWidth > 0) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = sheetWidth;
            dialog.getWindow().setAttributes(params);
            dialog.show();
        }

        if (sheetCallback != null) {
            sheetBehavior.setBottomSheetCallback(sheetCallback);
        }
    }

    /**
     * Phone: the whole display. Tablet portrait at 1200x1920: width 1200 and a square height of
     * 1200, kept because 1200 ≤ 1920; if the width exceeded the height, the height would drop to
     * 70% of the display height. Tablet landscape at 1920x1200: width 1920 − 384 = 1536, height
     * 840.
     */
    private void computeSizes() {
        Point size = DeviceUtils.getDisplaySize(getContext());
        if (DeviceUtils.isPhone(getContext())) {
            sheetWidth = size.x;
            sheetHeight = size.y;
        } else if (DeviceUtils.isInPortrait(getContext())) {
            sheetWidth = size.x;
            sheetHeight = (int) (1.0 * size.x);

            if (sheetHeight > size.y) {
                sheetHeight = (int)(0.7 * size.y);
            }
        } else {
            sheetWidth = size.x - (int)(0.2 * size.x);
            sheetHeight = (int) (0.7 * size.y);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Below API 16 the window fullscreen flag is used, otherwise the decor view's system UI
        // visibility flag.
        if (!uiService.isVisible()) {
            if (Build.VERSION.SDK_INT < 16) {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }
}
