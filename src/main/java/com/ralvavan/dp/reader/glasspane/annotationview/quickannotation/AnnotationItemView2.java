/*
 * Shows one annotation as a row of a swipe-to-undo list: createContentView inflates the row and
 * wires its click to the undo controller, bindData renders title and note as styled HTML, and
 * setReaderTheme tints the icon with the theme's primary color. The icon and text views are
 * assigned only in createContentView, so bindData and setReaderTheme both need it to have run
 * first.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;

import es.rba.historianationalgeographic.android.R;

public class AnnotationItemView2 extends UndoItemView<IAnnotation> {

    private TextView titleView;
    private ImageView iconView;
    private UserInterfaceService.Theme theme;

    public AnnotationItemView2(Context context, SwipeUndoControllerInterface controller, UserInterfaceService.Theme theme) {
        super(context, controller);
        setReaderTheme(theme);
    }


    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's XML layout params are dropped; the next line sets
        // full width and wrapped height explicitly.
        View itemView = inflater.inflate(R.layout.afdpreader_layout_notes_item, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        iconView = (ImageView) itemView.findViewById(R.id.note_image);
        titleView = (TextView) itemView.findViewById(R.id.note_text);

        // The undo controls inherited from the base view get a fixed grey tint that does not
        // follow the reader theme.
        validateIcon.setColorFilter(Color.parseColor("#cccccc"));
        cancelIcon.setColorFilter(Color.parseColor("#cccccc"));

        // A tap reaches the controller only when one is attached; without one the tap does
        // nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasController()) {
                    controller.onUndoDisplayed(AnnotationItemView2.this);
                }
            }
        });

        return itemView;
    }

    @Override
    public void bindData(IAnnotation annotation) {
        super.bindData(annotation);
        // The title is bold, enlarged twice and dark, followed by " :" and the plain note. Both
        // are HTML-escaped, so a note like "a<b" shows literally as a<b. A null title or note
        // becomes empty, so a null note gives just "Title :".
        String builICAnnotation = "<big><big><b><font color='#1C1C1C'>"
                + (annotation.getTitle() == null ? "" : TextUtils.htmlEncode(annotation.getTitle())) + " :</font></b></big></big> "
                + (annotation.getNote() == null ? "" : TextUtils.htmlEncode(annotation.getNote()));
        titleView.setText(Html.fromHtml(builICAnnotation));
    }

    public void setReaderTheme(UserInterfaceService.Theme theme) {
        this.theme = theme;
        iconView.setColorFilter(this.theme.getPrimaryColor());
    }

}
