/*
 * Shows styled HTML text as a bitmap. On show, scheduleRender posts work that, for a triggered
 * description, takes its action name as the HTML and maps its info and condition fields into a
 * TextStyle. The element's scaled rect gives the pixel width and height, and WebViewRenderer lays
 * out an offscreen WebView at that size, renders the page and later delivers a bitmap. The
 * listener puts that bitmap into the child ImageView. The element handles no UI events.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.layoutelements.translation.webview.WebViewRenderer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.TriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.TriggerDescription.TriggerCondition;
import com.ralvavan.dp.reader.model.layoutelements.TriggerDescription.TriggerInfo;
import com.ralvavan.utils.SafeHandler;

public class TextLayoutElement
        extends LayoutElement<TriggerDescription> {

    //  //////////////////////////////////////
    // MEMBERS
    // //////


    private ImageView imageView;
    @SuppressWarnings("unused")
    private float textSize;
    /**
     * Renders offscreen; the listener below is the only path by which its bitmap reaches the
     * screen.
     */
    private WebViewRenderer webRenderer;
    private Handler handler = SafeHandler.getInstance().createHandler();


    //  //////////////////////////////////////
    // INITIALISATION
    // //////


    public TextLayoutElement(Context context) {

        super(context);
        initViews(context);
    }


    private void initViews(Context context) {

        webRenderer = new WebViewRenderer(getContext());
        // Uses imageView, which is assigned a few lines below; captures are posted to a handler,
        // so it is set by the time one arrives.
        webRenderer.addListener(new WebViewRenderer.BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {

                imageView.setImageBitmap(bitmap);
            }
        });


        imageView = new ImageView(getContext());

        // Added with default params; renderHtml replaces them with MATCH_PARENT before each load.
        addView(imageView);
    }


    //  //////////////////////////////////////
    // PROPERTIES
    // //////


    public void setModelTextSize(float textSize) {

        this.textSize = textSize;
        updateTextSize();
    }


    private void updateTextSize() {
    }


    //  //////////////////////////////////////
    // ACTION METHODS
    // //////


    @Override
    public void onLoad() {

    }

    @Override
    public void onStartShow() {

        // Rendering is posted to the handler, so it runs after this call returns.
        scheduleRender();
    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
    }

    @Override
    public void setFactorScale(double pScale) {

        super.setFactorScale(pScale);
    }


    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {

        return null;
    }


    private void scheduleRender() {

        handler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    // Any exception here, such as a missing container parent or a WebView not yet
                    // created, is printed and no new bitmap is requested.
                    renderIfNeeded();
                    invalidate();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }


    private boolean renderIfNeeded() {

        TriggerDescription desc = getLayoutElementDescription();

        // A missing or untriggered description skips rendering, which leaves the last bitmap
        // showing.
        if (desc != null && desc.isTriggered()) {

            // The action name is used as the body text of the page.
            renderHtml(desc.getActionName());
        }

        return true;
    }


    private void renderHtml(String html) {

        TextStyle textStyle = new TextStyle();
        TriggerDescription desc = getLayoutElementDescription();
        // getLayoutContainerParent must be non-null here; its current scale sizes the rendered
        // bitmap.
        float scale = (float) getLayoutContainerParent().getCurrentLayoutScale();

        // set style
        if (desc != null && desc.isTriggered()) {

            // Mapping: the info key gives the font name and font path, the index the size, the
            // value the text case, the label the decoration, and the condition expression the
            // color.
            TriggerCondition condition = desc.getCondition();
            TriggerInfo info = desc.getInfo();

            String fontName = info.getKey();
            textStyle.setName(fontName);
            textStyle.setTextSize(info.getIndex());
            textStyle.setTextCase(info.getValue());
            textStyle.setTextDecoration(info.getLabel());
            textStyle.setFont(fontName, "android_asset/fonts/"+info.getKey());
            textStyle.setTextColor(condition.getExpression());
        }

        // scale view
        Constants.Rect rect = LayoutElementRects.getScaledRect(desc, scale);

        // The int casts truncate, so a scaled width of 150.9 gives a 150-pixel WebView and bitmap.
        int w = (int) rect.size.width;
        int h = (int) rect.size.height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        // Loading is asynchronous; the bitmap arrives later through the listener set in initViews.
        webRenderer.loadHtml(w, h, html, textStyle);
    }

}
