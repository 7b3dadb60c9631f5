/*
 * Displays one highlight, underline or cross-out annotation as a list row. The row shows a quoted
 * excerpt styled by annotation type, an optional bold title with the note, a page label, and a
 * page preview loaded from a file path. The adapter passes an AnnotationItem to updateModel, and
 * bindAnnotation maps it onto views that the constructor looks up once. Without note text, the
 * excerpt fills the row height and shows up to five lines; with note text, it wraps its content
 * and is capped at three lines.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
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
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

public class AnnotationItemView extends AFItem {

    protected View rootView;
    protected SimpleDraweeView previewImage;
    protected TextView textView;
    protected TextView noteView;
    protected TextView pageTextView;
    protected View noteLayout;
    protected ImageView noteIcon;
    public AnnotationItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.afdpreader_annotations_item_view, null);
        addView(rootView);
        previewImage = (SimpleDraweeView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        textView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        noteView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_note);
        pageTextView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_page_text);
        noteLayout = rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);
        noteIcon = (ImageView) rootView.findViewById(R.id.imageViewNote);
    }

    /**
     * The main color goes to all three text views and is also set as the note icon's color filter.
     */
    public void setTextAndIconColor(@ColorInt int mainColor, @ColorInt int iconColor){
        textView.setTextColor(mainColor);
        noteView.setTextColor(mainColor);
        pageTextView.setTextColor(mainColor);
        noteIcon.setColorFilter(mainColor);
    }

    public void bindAnnotation(AnnotationItem annotationItem) {
        IAnnotation annotation = annotationItem.getAnnotation();
        if (!TextUtils.isEmpty(annotation.getText())) {
            textView.setVisibility(VISIBLE);
            // Line breaks are removed and double quotes added, so a two-line excerpt becomes one
            // quoted line. Each span below covers the whole string, quotes included.
            final String text = "\"" + annotation.getText().replace("\n", "") + "\"";

            Spannable span = Spannable.Factory.getInstance().newSpannable(text);

            int color = annotation.getColor();

            if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT) {
                // Keeps the RGB and forces full opacity. For example, 0x80FFEB3B becomes
                // 0xFFFFEB3B, so translucent stored colors still read clearly as text.
                int textColor = color & 0x00FFFFFF | 0xFF000000;
                span.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (annotation.getType() == AnnotationTypeEnum.UNDERLINE) {
                // Underline and color spans are inclusive at both ends, while the highlight case
                // uses exclusive bounds. This only matters if the text is later edited at the span
                // edges.
                span.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                int textColor = color & 0x00FFFFFF | 0xFF000000;
                span.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (annotation.getType() == AnnotationTypeEnum.CROSS_OUT) {
                // The color's lightness is scaled by ColorTools with factor 1.5 before opacity is
                // forced, so struck-out text uses an adjusted shade rather than the stored color.
                int textColor = ColorTools.scaleColorLightness(color, 1.5f) & 0x00FFFFFF | 0xFF000000;

                span.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            textView.setText(span);
        } else {
            textView.setVisibility(GONE);
        }

        String noteText = "";
        if (!TextUtils.isEmpty(annotation.getTitle())) {
            // Title and note are HTML-escaped before Html.fromHtml parses the string, so
            // characters like < or & in user text show literally. The title is bold and followed
            // by a colon.
            noteText += "<b>" + TextUtils.htmlEncode(annotation.getTitle()) + ":</b> ";
        }

        noteText += !TextUtils.isEmpty(annotation.getNote()) ? TextUtils.htmlEncode(annotation.getNote()) : "";

        // An empty noteText means both title and note are empty. The note block is then hidden and
        // the excerpt gets the full height.
        if (TextUtils.isEmpty(noteText)) {
            noteLayout.setVisibility(GONE);
            textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setMaxLines(5);
        } else {
            noteLayout.setVisibility(VISIBLE);
            noteView.setText(Html.fromHtml(noteText));
            textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setMaxLines(3);
        }

        String pageText = String.format("%s %s", getResources().getString(R.string.afdpreadermodel_menubar_label_page), annotationItem.getPageLabel());
        pageTextView.setText(pageText);

        // Clearing the bitmap first removes a recycled row's old image before the new URI is set.
        previewImage.setImageBitmap(null);
        // Sets white as the excerpt's base color, replacing any color set earlier through
        // setTextAndIconColor. ForegroundColorSpans from above still win inside their ranges.
        textView.setTextColor(Color.WHITE);

        // getPageNames is used as one file path for the preview.
        previewImage.setImageURI(Uri.fromFile(new File(annotationItem.getPageNames())));
    }

    @Override
    public void updateModel(Object data) {
        // data must be an AnnotationItem, or the cast throws.
        bindAnnotation((AnnotationItem) data);
    }
}
