/*
 * Renders one annotation row inside the swipe-undo item view. createContentView inflates the
 * layout, keeps its child views and forwards taps on the content area to the controller's
 * onUndoDisplayed. bindData quotes the annotation's text and styles it by annotation type, builds
 * an HTML note from the title and note, writes the page label and loads the preview from a file
 * path. applyTheme recolors the texts and the note icon, and equals compares bound data.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;
import com.ralvavan.framework.utils.color.ColorHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

/**
 * This view displays an annotation with a SimpleDraweeView and TextViews for the extracted text, the note and the page.
 *
 */
public class AnnotationItemView2 extends UndoItemView<AnnotationItem> {

    /**
     * The preview image.
     */
    protected SimpleDraweeView preview;

    /**
     * The extracted text.
     */
    protected TextView text;

    /**
     * The note.
     */
    protected TextView note;

    /**
     * The page reference.
     */
    protected TextView pageText;

    /**
     * Container of the note, hidden when the annotation has neither a title nor a note.
     */
    protected View noteLayout;

    /**
     * Tinted with the theme's text color in applyTheme.
     */
    protected ImageView noteIcon;


    /**
     * The controller receives tap notifications from the content area.
     */
    public AnnotationItemView2(Context context, SwipeUndoControllerInterface controller) {
        super(context, controller);
    }


    /**
     * Creates the custom content view of the AnnotationItemView
     *
     * @return View
     */
    @Override
    protected View createContentView() {
        // Inflated with no parent, so the root's layout_ attributes are not turned into layout
        // params here.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_annotations_item_view, null);
        preview = (SimpleDraweeView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        text = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        note = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_note);
        pageText = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_page_text);
        noteLayout = rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);
        noteIcon = (ImageView) rootView.findViewById(R.id.imageViewNote);
        // contentLayout is provided by UndoItemView; a tap is dropped when no controller is set.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasController()) {
                    controller.onUndoDisplayed(AnnotationItemView2.this);
                }
            }
        });
        return rootView;
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
        // bindData later sets the quoted text to white, and its color spans override the view
        // color for highlight, underline and cross-out annotations, so this color holds on the
        // text only until the next bind.
        final int textColor = theme.getTextColor();
        text.setTextColor(textColor);
        note.setTextColor(textColor);
        pageText.setTextColor(textColor);
        noteIcon.setColorFilter(textColor);
    }

    /**
     * Binds the data to the view.
     *
     * @param annotationItem The data.
     */
    @Override
    public void bindData(AnnotationItem annotationItem) {
        super.bindData(annotationItem);

        final IAnnotation annotation = annotationItem.getAnnotation();

        if (!TextUtils.isEmpty(annotation.getText())) {
            text.setVisibility(VISIBLE);
            // Line breaks are removed and the text is wrapped in double quotes, e.g. first\nline
            // becomes "firstline"; the spans below cover the quotes too.
            String textContent = "\"" + annotation.getText().replace("\n", "") + "\"";
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(textContent);
            int annotationColor = annotation.getColor();
            if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT) {
                // Setting the top byte to 0xff makes the color fully opaque, e.g. 0x40ffeb3b
                // becomes 0xffffeb3b, so a translucent highlight color still reads as text color.
                annotationColor |= 0xff000000;
                spannableText.setSpan(new ForegroundColorSpan(annotationColor), 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (annotation.getType() == AnnotationTypeEnum.UNDERLINE){
                // Underline and cross-out spans use SPAN_EXCLUSIVE_INCLUSIVE while highlight uses
                // SPAN_EXCLUSIVE_EXCLUSIVE; this only matters if text is later inserted at the
                // span end.
                spannableText.setSpan(new UnderlineSpan(), 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                annotationColor |= 0xff000000;
                spannableText.setSpan(new ForegroundColorSpan(annotationColor), 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (annotation.getType() == AnnotationTypeEnum.CROSS_OUT){
                // Cross-out colors pass through ColorHelper.scaleColor with factor 1.5 before
                // being made opaque; other types get no span and keep the view's color.
                annotationColor = ColorHelper.scaleColor(annotationColor, 1.5f);
                annotationColor |= 0xff000000;
                spannableText.setSpan(new StrikethroughSpan(), 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableText.setSpan(new ForegroundColorSpan(annotationColor), 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            text.setText(spannableText);
        } else {
            text.setVisibility(GONE);
        }

        // Title and note are HTML-encoded before being placed in markup, so characters such as <
        // or & show literally after Html.fromHtml; e.g. title A&B and note x give <b>A&amp;B:</b>
        // x.
        String noteContent = "";

        // If the title is not empty, we add it to the note.
        if (!TextUtils.isEmpty(annotation.getTitle())) {
            noteContent += "<b>" + TextUtils.htmlEncode(annotation.getTitle()) + ":</b> ";
        }

        // If the note is not empty, we add it to the note.
        if (!TextUtils.isEmpty(annotation.getNote())) {
            noteContent += TextUtils.htmlEncode(annotation.getNote());
        }

        // Without a note the quoted text takes the full height and up to 5 lines; with a note it
        // wraps its content and stops at 3 lines.
        if (TextUtils.isEmpty(noteContent)) {
            noteLayout.setVisibility(GONE);
            text.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            text.setMaxLines(5);
        } else {
            noteLayout.setVisibility(VISIBLE);
            note.setText(Html.fromHtml(noteContent));
            text.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            text.setMaxLines(3);
        }

        // The label is the localized page word, a space, then the item's page label.
        String pageLabel = String.format("%s %s", getResources().getString(R.string.afdpreadermodel_menubar_label_page), annotationItem.getPageLabel());
        pageText.setText(pageLabel);

        preview.setImageBitmap(null);
        // Overrides any color applyTheme gave the quoted text.
        text.setTextColor(Color.WHITE);

        // getPageNames is used as a file path, which is turned into a file URI for the drawee.
        Uri uri = Uri.fromFile(new File(annotationItem.getPageNames()));
        preview.setImageURI(uri);

    }

    @Override
    public boolean equals(Object obj) {
        // Two views are equal when both are AnnotationItemView2 instances holding equal data,
        // regardless of view instance.
        return obj != null && obj instanceof AnnotationItemView2 && getData().equals(((AnnotationItemView2) obj).getData());
    }
}
