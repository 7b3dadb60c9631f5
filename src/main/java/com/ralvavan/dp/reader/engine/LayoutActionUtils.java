/*
 * Static helpers for the reader engine that locate layout elements and carry out their actions.
 * The finders walk layout element lists depth first, descending into the current container of each
 * SubLayoutElement. Other helpers fix the activity orientation, open links in a full-screen web
 * view or an external browser, and open popups as activities or as in-window views. handleAction
 * scrolls to an action's target elements, and computeScale derives a display scale from the screen
 * and layout sizes. No state is shared between calls.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.ordered.OrderedLayoutElement;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopup;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionText;
import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.styled.ImageElementDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.support.IntentSupport;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods; no instance is needed.
 */
public class LayoutActionUtils {


    /**
     * Travers the layout using a depth first search to find an element with a specific id.
     * When several elements match, the last one found is returned.
     *
     * @param key     The id of the element to find
     * @param layouts The layouts to start searching
     * @return The found element or null if none matches the id
     */
    public static LayoutElement<?> findElementByKey(String key, List<LayoutElement<?>> layouts) {
        // Every matching element overwrites this, so the match found last in traversal order is
        // returned.
        LayoutElement<?> targetLayout = null;
        for (LayoutElement<?> layoutElement : layouts) {
            if (layoutElement != null) {
                // An element whose id matches is not descended into, because the sub-layout branch
                // is an else.
                if (layoutElement.getLayoutElementDescription().getIdentifier() != null && layoutElement.getLayoutElementDescription().getIdentifier().equals(key)) {
                    targetLayout = layoutElement;
                } else if (layoutElement instanceof SubLayoutElement && layoutElement.getVisibility() == View.VISIBLE) {
                    SubLayoutElement subLayoutElement = (SubLayoutElement) layoutElement;
                    LayoutContainer container = subLayoutElement.getCurrentLayoutContainer();
                    if (container != null) {
                        LayoutElement<?> found = findElementByKey(key, container.getLayoutElements());
                        // A null from the nested search keeps any earlier match at this level.
                        if (found != null) {
                            targetLayout = found;
                        }
                    }
                }
            }
        }

        return targetLayout;
    }

    /**
     * Travers the layout using a depth first search to find elements with a specific tag
     *
     * @param tag     The tag to find
     * @param layouts The layouts to start searching at
     * @return A list of elements which has the tag
     */
    public static List<LayoutElement<?>> findElementsByTag(String tag, List<LayoutElement<?>> layouts) {
        List<LayoutElement<?>> out = new ArrayList<>();
        for (LayoutElement<?> le : layouts) {
            for (String leTag : le.getLayoutElementDescription().getTags()) {
                // The contains check stops an element with the same tag listed twice from being
                // added twice.
                if (leTag.equals(tag) && !out.contains(le)) {
                    out.add(le);
                }
            }
            // Unlike findElementByKey, this descends into sub-layouts whatever their visibility.
            if (le instanceof SubLayoutElement) {
                LayoutContainer container = ((SubLayoutElement) le).getCurrentLayoutContainer();
                if (container != null) {
                    out.addAll(findElementsByTag(tag, container.getLayoutElements()));
                }
            }
        }
        return out;
    }

    /**
     * Collects, depth first, each element whose description z-index equals the given value,
     * including those inside the current container of any sub-layout.
     */
    public static List<LayoutElement<?>> findElementsByType(int type, List<LayoutElement<?>> layouts) {
        List<LayoutElement<?>> out = new ArrayList<>();
        for (LayoutElement<?> le : layouts) {
            if (le.getLayoutElementDescription().getZIndex() == type) {
                out.add(le);

            }
            if (le instanceof SubLayoutElement) {
                LayoutContainer container = ((SubLayoutElement) le).getCurrentLayoutContainer();
                if (container != null) {
                    out.addAll(findElementsByType(type, container.getLayoutElements()));
                }
            }
        }
        return out;
    }

    /**
     * Util function to check if the layoutElement is not null and set its action listener
     *
     * @param le       The layout element
     * @param listener The action listener
     */
    public static void setActionListener(LayoutElement<?> le, AveActionListener listener) {
        if (le != null) {
            le.setOnActionListener(listener);
        }
    }

    /**
     * Applies the screen archive orientation to the activity
     */
    public static void applyOrientation(Activity activity, AVEDocument aveDocument) {
        // Both orientations available lets the user rotate freely; a single one locks to that
        // orientation with sensor-based flipping; neither leaves the choice to the system.
        if (aveDocument.hasLandscapeLayout() && aveDocument.hasPortraitLayout()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (aveDocument.hasLandscapeLayout()) {
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
        } else if (aveDocument.hasPortraitLayout()) {
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Opens a link in a WebView. It might display a confirmation dialog before opening the WebView
     *
     * @param action contains the url to open and the dialog messages
     */
    public static void openLink(final Context context, final AveActionGoToWeb action) {
        String url = action.getUrl();
        // A confirmation dialog is shown when the action asks for it, and also for mail and
        // telephone links, which are never opened in the web view.
        if (action.isShowDialog() || MailTo.isMailTo(url) || (url != null && url.startsWith("tel:"))) {
            // The action itself is passed as the dialog's tag object, so the listener gets it back
            // and can open it on confirmation.
            DialogUtils.SimpleQuestionListener listener = new DialogUtils.SimpleQuestionListener() {
                @Override
                public void dialogResponse(boolean b, Object o) {
                    // A tag equal to this marker string finishes the calling activity whether the
                    // user answered yes or no.
                    if (o.equals("ActionDialogError")) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    } else if (o instanceof AveActionGoToWeb) {
                        if (b) {
                            // The link opens only on a positive answer; a negative answer or a
                            // cancel does nothing for a regular action.
                            openInBrowser(context, (AveActionGoToWeb) o);
                        }
                    }
                }

                @Override
                public void dialogCancelled(Object o) {
                    if (o.equals("ActionDialogError")) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }
            };
            DialogUtils.showSimpleQuestionDial(context, R.drawable.afdpreaderengine_ic_fullscreen, action.getDialogTitle(), action.getDialogMessage(), action.getOkLabel(), action.getCancelLabel(), listener, action);
        } else {
            // Without a dialog the URL goes straight to a full-screen web view activity through an
            // intent extra.
            Intent webViewActivity = new Intent(context, LEWebViewFullScreenActivity.class);
            webViewActivity.putExtra(LEWebViewFullScreenActivity.linkExtraKey, url);
            context.startActivity(webViewActivity);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
            }
        }
    }

    /**
     * Tries the generic view intent first, then the same intent aimed at the stock browser
     * activity; if neither resolves, nothing is started, but the fade transition is still
     * requested on an Activity.
     */
    public static void openInBrowser(Context context, final AveActionGoToWeb action) {
        final Intent generalIntent = new Intent(Intent.ACTION_VIEW);
        // Uri.parse throws on a null URL, so the action must carry a URL here.
        generalIntent.setData(Uri.parse(action.getUrl()));
        if (IntentSupport.isIntentAvailable(context, generalIntent)) {
            context.startActivity(generalIntent);
        } else {
            // fall back to the same intent sent to the stock browser
            generalIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            if (IntentSupport.isIntentAvailable(context, generalIntent)) {
                context.startActivity(generalIntent);
            }
        }
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Starts a LEPopupActivity showing the popup's layout element with the given options.
     */
    protected static void startPopupActivity(Context context, AveActionShowPopup actionShowPopup, AVEDocument avDocument, boolean forceFullScreen, boolean addLeAfterAnim, boolean isEmbeddedImage, Point size, AveActionController aveActionController) {
        // Starts the popup activity; simple flags and the initial size travel as intent extras.
        Intent intentPopup = new Intent(context, LEPopupActivity.class);
        intentPopup.putExtra("EXTRA_FORCE_FULL_SCREEN", forceFullScreen);
        intentPopup.putExtra("EXTRA_ADD_LE_AFTER_ANIM", addLeAfterAnim);
        intentPopup.putExtra("EXTRA_PREFER_WRAP_CONTENT", isEmbeddedImage);
        if (size != null) {
            intentPopup.putExtra("EXTRA_INITIAL_SCALE", size);
        }
        // The document, the element description and the controller are not put in the intent; they
        // are stored in ActivityExtraReference under the popup activity class for that activity to
        // pick up.
        ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, avDocument, actionShowPopup.getLayoutElement(), aveActionController);
        // Request code 1 applies only when the context is an Activity; otherwise the popup starts
        // without a result.
        startIntentForResult(context, intentPopup, 1);
    }

    /**
     * Opens the element in the full-screen popup activity, passing its objects through
     * ActivityExtraReference like startPopupActivity does.
     */
    protected static void startFullScreenPopup(Context context, AveActionShowPopup actionShowPopup, AVEDocument avDocument, AveActionController aveActionController) {
        Intent intentPopup = new Intent(context, LEPopupFullScreenActivity.class);
        ActivityExtraReference.getInstance().putExtras(LEPopupFullScreenActivity.class, avDocument, actionShowPopup.getLayoutElement(), aveActionController);
        if (context instanceof AVEReaderContext) {
            // Reader event 1051 is dispatched for the element only when the context is a reader
            // context, before the activity starts.
            ReaderEvents.dispatchForElement((AVEReaderContext) context,
                    1051,
                    actionShowPopup.getLayoutElement());
        }
        startIntentForResult(context, intentPopup, 1);
        // The full-screen popup slides in from the bottom while the current screen keeps its
        // place.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.afdpreader_slide_bottom_to_top, R.anim.afdpreader_none);
        }
    }

    /**
     * Picks how to show a popup from the action's x offset and the element type, and returns the
     * in-window popup, or null when an activity was started instead.
     */
    protected static LEPopup showPopup(Context context, View parent, AveActionShowPopup actionShowPopup, AVEDocument avDocument, AveActionController aveActionController, Constants.Size pageSize) {
        LayoutElementDescription layoutElement = actionShowPopup.getLayoutElement();
        LEPopup popup = null;
        // An x offset of 2 selects the full-screen activity and takes priority over the other
        // checks.
        boolean needFullScreenPopupActivity = actionShowPopup.getOffsetX() == 2;
        // An x offset of 1, or an image layout element, selects the regular popup activity.
        boolean needPopupActivity = actionShowPopup.getOffsetX() == 1 || layoutElement instanceof ImageLayoutElement;
        boolean needCheckIfButtonMustBeVisible = layoutElement instanceof ImageElementDescription;

        // The page size is converted to whole pixels; with no page size the popup gets a null size
        // and the activity gets no initial-scale extra.
        Point size = null;
        if (pageSize != null) {
            size = new Point((int) pageSize.width, (int) pageSize.height);

        }
        if (needFullScreenPopupActivity) {
            startFullScreenPopup(context, actionShowPopup, avDocument, aveActionController);
        } else if (needPopupActivity) {
            // forceFullScreen receives false here, because the offset-2 case was handled by the
            // first branch.
            startPopupActivity(context, actionShowPopup, avDocument, needFullScreenPopupActivity, layoutElement instanceof ImageLayoutElement, needCheckIfButtonMustBeVisible, size, aveActionController);
        } else {
            // The popup is built from the wrapped base context rather than the wrapper.
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }

            popup = new LEPopup(context, actionShowPopup.getLayoutElement(), size, aveActionController);
            popup.show(parent);
        }
        return popup;
    }

    /**
     * Finds the elements targeted by the actionGoToLabel and perform the scrolling action.
     *
     * @return True if the action was executed
     */
    public static boolean handleAction(final AveActionController aveActionController, final View p, final AVEDocument avDocument, final AveActionText aveActionGoToLabel) {
        // Stops at the first element that can perform the action, so later targets are ignored
        // once one succeeds.
        List<LayoutElement<?>> elements = aveActionController.findTargetElements(p, aveActionGoToLabel);
        boolean executed = false;
        int index = 0;
        while (index < elements.size() && !executed) {
            final LayoutElement<?> re = elements.get(index);
            if (re != null) {
                // A sub-layout jumps to the document anchor named by the action's value.
                if (re instanceof SubLayoutElement) {
                    final String value = aveActionGoToLabel.getValue();
                    final Anchor anchor = avDocument.getAnchors().get(value);
                    // The jump and the scroll are posted to SafeHandler, so they run after this
                    // method returns; the result only means an action was scheduled.
                    SafeHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ((SubLayoutElement) re).goToAnchor(anchor);
                        }
                    });
                    executed = true;
                } else if (re instanceof OrderedLayoutElement) {
                    final OrderedLayoutElement le = (OrderedLayoutElement) re;
                    final LayoutContainer lec = re.getLayoutContainerParent();
                    // An ordered element counts as executed only if it has a parent container to
                    // scroll.
                    if (lec != null) {
                        SafeHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (lec != null) {
                                    lec.scrollToElement(le);
                                }
                            }
                        });
                        executed = true;
                    }
                }
            }
            index++;
        }
        return executed;
    }

    /**
     * Only an Activity can receive a result; any other context starts the intent without a request
     * code.
     */
    public static void startIntentForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static float computeScale(@NonNull Context context, @NonNull AVEDocument document) {

        // compute scale
        Point displaySize = DeviceUtils.getDisplaySize(context);
        // The longer screen side is used as width and the shorter as height, so the result does
        // not depend on the current rotation.
        int screenIssueWidth = Math.max(displaySize.x, displaySize.y);
        int screenIssueHeight = Math.min(displaySize.x, displaySize.y);

        float scale = 1.0f;

        LayoutDescription layoutDescription = document.getLayoutDescription(context);
        Point layoutSize = new Point((int) layoutDescription.getSize().width, (int) layoutDescription.getSize().height);
        // The x check keeps the ratio division from dividing by zero; the scale then stays 1.
        if (layoutSize != null && layoutSize.x != 0) {
            // the layout ratio is a float division
            if (screenIssueWidth / (float) screenIssueHeight >= layoutSize.y / (float) layoutSize.x) {
                scale = screenIssueHeight / (float) layoutDescription.getSize().width;

            } else {
                // For a 600 by 1200 layout on the same display, 1.78 is below 2.0, so the scale is
                // 1920 / 1200 = 1.6.
                scale = screenIssueWidth / (float) layoutDescription.getSize().height;
            }
        }
        return scale;
    }
}
