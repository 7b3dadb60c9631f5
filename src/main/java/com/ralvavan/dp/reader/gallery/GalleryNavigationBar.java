package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.gallery.GallerySection;

/**
 * The bar at the top of the gallery screens: the buttons to close the
 * gallery and to go to the other gallery screens. The mode says which screen shows it: 0 the
 * gallery strip, 1 the full screen pictures, 2 the detail of a picture; a screen gets no button
 * to itself.
 */
public class GalleryNavigationBar extends LinearLayout implements View.OnClickListener {

    private final Button closeButton;
    private final Button infoButton;
    private final Button fullscreenButton;
    private final Button detailButton;
    private GalleryNavigationBarListener listener;

    public GalleryNavigationBar(Context context, GallerySection gallery, int mode) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(200, 0, 0, 0));

        closeButton = addButton(context, "\u2715", true);

        addView(new View(context), new LayoutParams(0, 1, 1f));

        infoButton = addButton(context, "i", true);
        fullscreenButton = addButton(context, "\u2922", mode != 1);
        detailButton = addButton(context, "\u2630", mode != 2);
    }

    private Button addButton(Context context, String text, boolean shown) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        button.setVisibility(shown ? VISIBLE : GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Sets who is told of the buttons pressed.
     */
    public void setListener(GalleryNavigationBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == closeButton) {
            listener.onClose();
        } else if (v == infoButton) {
            listener.onInfo();
        } else if (v == fullscreenButton) {
            listener.onFullscreen();
        } else if (v == detailButton) {
            listener.onDetail();
        }
    }
}
