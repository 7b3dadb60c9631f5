/*
 * Displays one bookmark as a list row with a page preview, a page label and a delete button.
 * Pressing delete opens a confirmation dialog. On yes, it first calls the listener given to
 * setOnDeleteButtonClickListener, then dispatches the bound annotation on the global EventBus to
 * handlers of OnAnnotationDataListener. The dialog callback reads the stored AnnotationItem at the
 * moment the answer arrives.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

import java.io.File;

public class BookmarkItemView extends AFItem {

    private View rootView;
    private SimpleDraweeView previewImage;
    private TextView textView;
    private ImageView deleteButton;
    /**
     * Set by bindAnnotation and read by both delete notifications.
     */
    private AnnotationItem annotation = null;
    private OnDeleteAnnotationItem deleteListener = null;

    public BookmarkItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as parent but not attached, so the XML root's layout params are kept;
        // it is then added by the explicit addView.
        rootView = layoutInflater.inflate(R.layout.afdpreader_bookmarks_item_view, this, false);
        addView(rootView);
        previewImage = (SimpleDraweeView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_preview_left);
        textView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        deleteButton = (ImageView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only opens the question dialog; nothing is removed unless it is answered
                // yes.
                DialogUtils.showSimpleQuestionDial(getContext(), -1, getResources().getString(R.string.dialog_confirm_removal),
                                                   getResources().getString(R.string.dialog_confirm_removal_description_bookmark),
                                                   getResources().getString(R.string.dialog_confirm_removal_confirmation),
                                                   getResources().getString(R.string.dialog_confirm_removal_cancel),
                                                   new DialogUtils.SimpleQuestionListener() {

                                                       @Override
                                                       public void dialogResponse(boolean answerYes, Object data) {
                                                           if (answerYes) {
                                                               // The direct listener runs before the bus event. A
                                                               // dismissed or cancelled dialog triggers neither.
                                                               notifyDelete();

                                                               EventBus.getInstance().dispatch(new EventHandler1<OnAnnotationDataListener>(OnAnnotationDataListener.class) {
                                                                   @Override
                                                                   public void handle(OnAnnotationDataListener event) {
                                                                       // Each registered handler receives the IAnnotation
                                                                       // inside the bound item, not the item itself.
                                                                       event.onAnnotationData(annotation.getAnnotation());
                                                                   }
                                                               });
                                                           }
                                                       }

                                                       @Override
                                                       public void dialogCancelled(Object data) {

                                                       }
                                                   }, null);
            }
        });
    }

    /**
     * The main color tints both the label and the delete icon.
     */
    public void setTextAndIconColor(@ColorInt int mainColor, @ColorInt int iconColor){
        textView.setTextColor(mainColor);
        deleteButton.setColorFilter(mainColor);
    }

    private void notifyDelete(){
        if (deleteListener != null){
            deleteListener.onDelete(annotation);
        }
    }

    public void setOnDeleteButtonClickListener(OnDeleteAnnotationItem deleteListener){
        this.deleteListener = deleteListener;
    }

    public void bindAnnotation(AnnotationItem annotation) {
        this.annotation = annotation;
        // getPageNames is treated as one file path for the preview image.
        Uri uri = Uri.fromFile(new File(this.annotation.getPageNames()));
        previewImage.setImageURI(uri);

        textView.setText(getResources().getString(R.string.afdpreadermodel_menubar_label_page) + " " + annotation.getPageLabel());
    }

    /**
     * Handler type for the EventBus event sent after a confirmed delete.
     */
    public interface OnAnnotationDataListener
    {
        public void onAnnotationData(IAnnotation annotation);
    }

    @Override
    public void updateModel(Object object) {
        // object must be an AnnotationItem, or the cast throws.
        AnnotationItem item = (AnnotationItem)object;
        bindAnnotation(item);
    }

    /**
     * Callback for a confirmed delete; unlike the bus event, it gets the whole AnnotationItem.
     */
    public interface OnDeleteAnnotationItem{
        void onDelete(AnnotationItem annotationItem);
    }
}
