package com.ralvavan.dp.reader.layoutelements.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.LayoutActionUtils;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity showing the layout element of a popup over the dimmed page. The document, the element
 * description and the host's action controller come through {@link ActivityExtraReference}, keyed
 * by this class. The intent extras:
 * <ul>
 * <li>EXTRA_FORCE_FULL_SCREEN: the element fills the screen;</li>
 * <li>EXTRA_ADD_LE_AFTER_ANIM: the element is shown once the dimmed background has faded in;</li>
 * <li>EXTRA_PREFER_WRAP_CONTENT: the element keeps its own size (shrunk only to fit the screen);</li>
 * <li>EXTRA_INITIAL_SCALE: the size of the page (a Point); the element is scaled as the page is to
 * fit the screen.</li>
 * </ul>
 * A tap beside the element closes the popup.
 */
public class LEPopupActivity extends AQReportableActivity implements AveActionController.ActionFallbackHandler {

    private AVEDocument document;
    private LayoutElementDescription elementDescription;
    private AveActionController hostController;
    private AveActionController actionController;

    private FrameLayout container;
    private LayoutElement<?> element;

    private boolean forceFullScreen;
    private boolean addAfterAnimation;
    private boolean preferWrapContent;
    private Point pageSize;

    /**
     * Places the element once the container has its size; removes itself on its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            container.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            element.setBounds(computeBounds(container.getWidth(), container.getHeight()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object[] extras = ActivityExtraReference.getInstance().getExtras(LEPopupActivity.class);
        if (extras == null || extras.length < 3) {
            Log.e("LEPopupActivity",
                    "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
            return;
        }
        document = (AVEDocument) extras[0];
        elementDescription = (LayoutElementDescription) extras[1];
        hostController = (AveActionController) extras[2];

        Intent intent = getIntent();
        forceFullScreen = intent.getBooleanExtra("EXTRA_FORCE_FULL_SCREEN", false);
        addAfterAnimation = intent.getBooleanExtra("EXTRA_ADD_LE_AFTER_ANIM", false);
        preferWrapContent = intent.getBooleanExtra("EXTRA_PREFER_WRAP_CONTENT", false);
        pageSize = intent.getParcelableExtra("EXTRA_INITIAL_SCALE");

        actionController = new AveActionController(this, document);
        if (document != null) {
            elementDescription.setPage(document.getCurrentPage());
        }
        element = LayoutElementFactory.createLayoutElement(elementDescription, this);
        List<LayoutElement<?>> pendingElements = new ArrayList<LayoutElement<?>>();
        pendingElements.add(element);
        actionController.addPendingElements(pendingElements);
        LayoutActionUtils.setActionListener(element, actionController);

        container = new FrameLayout(this);
        container.setBackgroundColor(Color.argb(180, 0, 0, 0));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (addAfterAnimation) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showElement();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            container.startAnimation(fadeIn);
        } else {
            showElement();
        }
    }

    private void showElement() {
        if (element.getParent() == null) {
            container.addView(element, new FrameLayout.LayoutParams(0, 0));
            element.show();
        }
    }

    /**
     * @return where the element stands in a container of that size: the whole container when full
     * screen is forced, otherwise its page frame scaled as the page fits the container (or at its
     * own size), shrunk to fit and centred.
     */
    Constants.Rect computeBounds(int width, int height) {
        if (forceFullScreen) {
            return new Constants.Rect(0, 0, width, height);
        }
        double scale = 1;
        if (!preferWrapContent && pageSize != null && pageSize.x > 0 && pageSize.y > 0) {
            scale = Math.min(width / (double) pageSize.x, height / (double) pageSize.y);
        }
        Constants.Rect rect = LayoutElementRects.getFittedRect(elementDescription, new Point(width, height), scale);
        return new Constants.Rect((width - rect.size.width) / 2, (height - rect.size.height) / 2, rect.size.width, rect.size.height);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (element != null) {
            element.onAfterLoad();
            actionController.setFallbackHandler(this);
        }
    }

    @Override
    protected void onPause() {
        if (element != null) {
            element.onBeforeLoad();
            actionController.setFallbackHandler(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (element != null) {
            element.hide();
            element.unload();
        }
    }

    @Override
    public void handleUnsupported(AveActionDescription action) {
        // The caller runs the action: it comes back as the result.
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT_AVEACTION", action);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void handleAction(View source, AveActionDescription action) {
        hostController.onActionTriggered(source, action);
    }
}
