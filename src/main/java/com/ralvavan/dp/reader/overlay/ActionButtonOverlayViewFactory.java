/*
 * Builds the reader's annotation overlay, with one of two layouts depending on whether the open
 * document has a placement holder. With one, a full-screen RelativeLayout holds a single
 * quick-action toggle button managed by a BookmarkController. Without one, a layout resource is
 * inflated as a QuickActionView, driven by an AnnotationActionController that is handed to the
 * activity and registered on the SingletonHolder. The fields keep the root view and whichever
 * controller was created, so destroy can release them and onThemeChanged can restyle the view;
 * createView must run before destroy.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.AnnotationActionController;
import com.ralvavan.dp.reader.gui.quickaction.BookmarkController;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonFactory;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionToggleButton;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.singleton.SingletonHolder;

import es.rba.historianationalgeographic.android.R;

public class ActionButtonOverlayViewFactory implements OverlayView.ViewFactory {

    View overlayRoot;
    AnnotationActionController actionButtons;
    BookmarkController quickActionMenu;

    @Override
    @NonNull
    public View createView(AVEReaderContext context, ViewGroup container) {
        // The cast requires the context to be a ReaderActivity; any other context throws
        // ClassCastException, which OverlayView catches and logs.
        ReaderView readerView = ((ReaderActivity) context).getReaderView();
        AVEDocument aveDocument = readerView.getAveDocument();
        // The placement holder decides the layout: the single toggle button when it is present,
        // the inflated action-button view when it is absent.
        if (aveDocument.getPlacementHolder() != null) {
            RelativeLayout editToolbar = new RelativeLayout(context);

            final QuickActionToggleButton editButton = QuickActionButtonFactory.create(context, aveDocument.getPlacementHolder().getPlacement());
            editToolbar.addView(editButton);

            quickActionMenu = new BookmarkController(context, aveDocument.getAnnotationManager(), readerView, editButton);

            // Match-parent params make the toolbar cover the whole container, so its touch
            // listener sees touches anywhere over the reader.
            editToolbar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            overlayRoot = editToolbar;

            editToolbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the button only flashes and
                    // the touch is not claimed here.
                    editButton.flash();
                    return false;
                }
            });
        } else {
            // Inflated with attachToRoot false, so OverlayView adds the returned view to the
            // container itself.
            overlayRoot = LayoutInflater.from(context).inflate(R.layout.afdpreader_layout_action_buttons, container, false);
            actionButtons = new AnnotationActionController(context, aveDocument.getAnnotationManager(), readerView, (QuickActionView) overlayRoot);
            ((ReaderActivity) context).setAnnotationController(actionButtons);
            // Only this branch registers on the SingletonHolder; destroy() removes it again.
            SingletonHolder.getInstance().register(actionButtons);
        }
        return overlayRoot;
    }

    @Override
    public void destroy() {
        // Only actionButtons was added to the SingletonHolder; each controller undoes its own
        // registrations.
        if (actionButtons != null) {
            SingletonHolder.getInstance().unregister(actionButtons);
            actionButtons.dispose();
        }
        if (quickActionMenu != null) {
            quickActionMenu.release();
        }
        // Clearing the fields makes a second destroy call do nothing.
        actionButtons = null;
        quickActionMenu = null;
        overlayRoot = null;
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        // nothing to do
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        // Only the inflated branch produces a QuickActionView, so the toggle-button toolbar and a
        // destroyed (null) root are skipped.
        if (overlayRoot instanceof QuickActionView) {
            ((QuickActionView) overlayRoot).applyTheme(theme);
        }
    }
}
