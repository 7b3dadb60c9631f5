package com.ralvavan.dp.reader.gui.navigationbar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.gui.navigation.ExtendedNavigationBar;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import es.rba.historianationalgeographic.android.R;

/**
 * The navigation bar shown at the top of the reader in menu state: the extended navigation bar
 * (previous, next, zoom) with a search button. The overlay's top controller enables its items by
 * the navigation controller's ids.
 */
public class TopNavigationBar extends ExtendedNavigationBar {

    /** Opens or closes the search panel. */
    private ImageView searchButton;

    public TopNavigationBar(Context context) {
        super(context);
        searchButton = new ImageView(context);
        searchButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        searchButton.setImageResource(R.drawable.ic_search_white_24dp);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event 4 toggles the search panel of the overlay.
                EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
                    @Override
                    public void handle(ReaderEventListener listener) {
                        listener.onItemEvent(4, null);
                    }
                });
            }
        });
        addView(searchButton);
    }

    public void setPreviousEnabled(boolean enabled) {
        setPreviousButtonState(enabled);
    }

    public void setNextEnabled(boolean enabled) {
        setNextButtonState(enabled);
    }

    public void setSearchEnabled(boolean enabled) {
        searchButton.setEnabled(enabled);
    }

    public void setZoomEnabled(boolean enabled) {
        setZoomInEnabled(enabled);
        setZoomOutEnabled(enabled);
    }
}
