/*
 * A full-screen FrameLayout that stacks overlay views from pluggable factories, each named by
 * class in a string array. Each name is instantiated by reflection through its public no-argument
 * constructor. The view each factory creates is added as a child in array order, so later entries
 * draw on top. The factories that were kept then receive the destroy, insets and theme callbacks
 * that this view fans out.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.StackLayout;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic overlay view.
 */
public class OverlayView extends FrameLayout implements StackLayout.InsetsListener, UserInterfaceService.ThemeListener {

    /**
     * Class names suitable for the constructor's overlays argument; it holds only the
     * action-button factory.
     */
    public static final String[] DEFAULT_OVERLAYS = {
            ActionButtonOverlayViewFactory.class.getName()
    };

    /**
     * Holds only the factories whose view was created and added, in creation order.
     */
    private List<ViewFactory> overlays = new ArrayList<>();

    public OverlayView(AVEReaderContext context, String[] overlays) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        for (String overlayClassName : overlays) {
            ViewFactory viewFactory = null;
            try {
                // A missing class, a missing public no-argument constructor, a class that does not
                // implement ViewFactory, or an exception from createView all land in the catch,
                // and the loop moves on to the next name.
                viewFactory = (ViewFactory) Class.forName(overlayClassName).getConstructor().newInstance();
                this.overlays.add(viewFactory);
                addView(viewFactory.createView(context, this));
            } catch (Exception e) {
                // viewFactory is non-null only if construction succeeded, so this undoes the add
                // when createView or addView fails and keeps that factory out of later callbacks.
                if (viewFactory != null) {
                    this.overlays.remove(viewFactory);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to each factory in creation order; the child views and the factory list are left in
     * place.
     */
    public void destroy() {
        for (ViewFactory viewFactory : overlays) {
            viewFactory.destroy();
        }
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        for (ViewFactory viewFactory : overlays) {
            viewFactory.onInsetsChanged(insets);
        }
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        for (ViewFactory viewFactory : overlays) {
            viewFactory.onThemeChanged(theme);
        }
    }

    /**
     * Contract for one overlay: create its view, receive insets and theme changes, then be
     * destroyed. OverlayView can only load an implementation that has a public no-argument
     * constructor.
     */
    public interface ViewFactory extends StackLayout.InsetsListener, UserInterfaceService.ThemeListener {

        @NonNull
        View createView(AVEReaderContext context, ViewGroup container);

        void destroy();

    }

    // strictly a debug class
    public static class DebugOverlayViewFactory implements ViewFactory {

        private View helloView;

        @Override
        @NonNull
        public View createView(AVEReaderContext context, ViewGroup container) {
            // The double-brace initializer makes an anonymous TextView subclass and sets its text
            // during construction.
            helloView = new TextView(context) {{
                setText("HELLO OVERLAYED WORLD");
            }};
            return helloView;
        }

        @Override
        public void destroy() {

        }

        /**
         * This relies on createView having run and on the view having been added to this
         * FrameLayout, so its layout params are FrameLayout.LayoutParams; the insets become
         * margins on all four sides.
         */
        @Override
        public void onInsetsChanged(Rect insets) {
            ((LayoutParams) helloView.getLayoutParams()).setMargins(insets.left, insets.top, insets.right, insets.bottom);
            helloView.requestLayout();
        }

        @Override
        public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
            theme.applyTo(helloView);
        }
    }

}
