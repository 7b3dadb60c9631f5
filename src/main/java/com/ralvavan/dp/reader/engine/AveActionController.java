/*
 * Routes reader action descriptions to their effects. onActionTriggered sends each action whose
 * type has a registered ActionHandler to processAction. processAction finds the target layout
 * elements and runs the handler's prepareAction, then dispatchAction per element, then
 * finishAction. Other types go through a switch to navigation on the attached ReaderView, activity
 * intents, broadcasts or EventBus events. While awaitingNavigation is set, incoming actions wait
 * in pendingActions, keyed by article and page, until flushPendingActions replays them. Target
 * lookups combine elements added with addPendingElements and those of a LayoutContainer, and
 * navigation without a ReaderView goes to the ActionFallbackHandler.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderCallback;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryController;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraActionListener;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.map.MapElement;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.CheckboxesQuizElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionCameraCapture;
import com.ralvavan.dp.reader.model.actions.AveActionCounter;
import com.ralvavan.dp.reader.model.actions.AveActionCustom;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMail;
import com.ralvavan.dp.reader.model.actions.AveActionMediaOptions;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModal;
import com.ralvavan.dp.reader.model.actions.AveActionSendNotification;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStringValue;
import com.ralvavan.dp.reader.model.actions.AveActionText;
import com.ralvavan.dp.reader.model.actions.AveActionTransform;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.ActionMarker;
import com.ralvavan.dp.reader.model.actions.ShowGalleryDescription;
import com.ralvavan.dp.reader.model.actions.StartGameDescription;
import com.ralvavan.dp.reader.model.actions.draw.MultiFileSourceDescription;
import com.ralvavan.dp.reader.model.events.viewevents.ActionDescriptionEvent;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;
import com.ralvavan.framework.utils.singleton.SingletonHolder;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import es.rba.historianationalgeographic.android.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class handles all processing of {@link AveActionDescription}s.
 * Upon receiving an action description, it finds the {@link LayoutElement}
 * targets for the action. If there are no targets, the {@link ActionFallbackHandler}
 * is called so that the host app may handle the action.
 */
public class AveActionController implements StateStore.LoadCallback<Intent>, PageSelectionListener, AveActionListener {

    public static final String TAG = AveActionController.class.getSimpleName();

    /**
     * Lets the host app act on actions the controller can't complete. processAction calls
     * handleAction when an action finds no target elements. delegateToFallback and goToArticlePage
     * call handleUnsupported when no reader can perform the navigation.
     */
    public interface ActionFallbackHandler {
        void handleAction(View source, AveActionDescription actionDescription);
        void handleUnsupported (AveActionDescription actionDescription);
    }

    /**
     * A queued action: the view that triggered it and its description, kept so that
     * flushPendingActions can replay both through onActionTriggered.
     */
    class PendingAction {
        View view;
        AveActionDescription description;

        public PendingAction(View view, AveActionDescription description) {
            this.view = view;
            this.description = description;
        }
    }

    /**
     * Set only by the constructors that receive a document. findElementById builds missing
     * elements from it, and openNestedReader needs it to resolve the nested document's path.
     */
    private AVEDocument document;
    /**
     * Anchors of the document by name, used by setContentProcess; left null when the controller is
     * built without a document.
     */
    private Map<String, Anchor> contentsByName;
    private Context context;
    /**
     * Attached reader. Only the ReaderView constructor sets it, and most navigation actions go to
     * the fallback handler or LayoutActionUtils when it is null.
     */
    private ReaderView readerHost;
    /**
     * True from the moment goToArticle or goToArticlePage starts a page change until
     * onPageSelected runs. While it is set, onActionTriggered queues incoming actions instead of
     * running them.
     */
    private AtomicBoolean awaitingNavigation;
    /**
     * Destination article of the navigation in progress, or -1 when none; actions arriving during
     * the wait are queued under this index and pendingPageIndex.
     */
    private int pendingArticleIndex;
    private int pendingPageIndex;
    /**
     * Actions waiting for a page, keyed by Point(articleIndex, pageIndex), kept in arrival order
     * within each list.
     */
    private HashMap<Point, List<PendingAction>> pendingActions;
    /**
     * Reusable lookup key whose coordinates are overwritten before each map lookup; it is never
     * itself stored in pendingActions.
     */
    private Point pendingKey;

    // Handlers of the action types that work on their target elements, by action type
    private SparseArray<ActionHandler> processesByType;

    /**
     * Handles content index changes. NONE jumps to the index carried by the action. PREVIOUS and
     * NEXT compute the neighbour of the element's current index, but call onEnter or onExit on the
     * element rather than changeContentIndex.
     */
    private ActionHandler contentIndexProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            int targetIndex = ((AveActionChangeContentIndex) actionDescription).getIndex();
            AveActionChangeContentIndex.ContentIndexDirection direction = ((AveActionChangeContentIndex) actionDescription).getDirection();
            if (direction == AveActionChangeContentIndex.ContentIndexDirection.NONE) {
                layoutElement.changeContentIndex(targetIndex);
            } else if (direction == AveActionChangeContentIndex.ContentIndexDirection.PREVIOUS) {
                targetIndex = layoutElement.getContentIndex() - 1;
                layoutElement.onEnter();
            } else if (direction == AveActionChangeContentIndex.ContentIndexDirection.NEXT) {
                targetIndex = layoutElement.getContentIndex() + 1;
                layoutElement.onExit();
            }
            // Only grouped actions record the computed index in the group store. For example, a
            // current index of 3 with NEXT stores 4 under change_content_index for the group id.
            if (actionDescription.getSubContentId() != null) {
                LayoutElementIdStore.getInstance().putGroupValue(actionDescription.getSubContentId(), "change_content_index", targetIndex);
            }
        }
    };

    /**
     * Shows, hides or toggles target elements: getHidden gives 0 to reveal, 1 to hide, any other
     * value to toggle. revealByDefault belongs to this single handler instance, so prepareAction
     * has to run before the per-element calls and finishAction after them, which is the order
     * processAction keeps.
     */
    private ActionHandler hideElementProcess = new ActionHandler() {

        // Shared reveal decision for a grouped action, computed once per action so every member of
        // the group takes the same visibility.
        boolean revealByDefault = true;

        @Override
        public void prepareAction(Context context, AveActionDescription actionDescription) {
            // Only actions with a group id compute a shared value. For ungrouped actions the
            // previous value stays in place, and neither execute nor finishAction reads it.
            if (actionDescription.getSubContentId() != null) {
                revealByDefault = true;
                switch (((AveActionHideElement) actionDescription).getHidden()) {
                    case 0:
                        revealByDefault = true;
                        break;
                    case 1:
                        revealByDefault = false;
                        break;
                    default:
                        // For a grouped toggle the stored group flag hidden decides. A group with
                        // no stored flag (read as true) or one stored as hidden is revealed; one
                        // stored as shown is hidden.
                        revealByDefault = LayoutElementIdStore.getInstance().getGroupBoolean(Arrays.asList(actionDescription.getSubContentId()), "hidden", true);
                }
            }
        }

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            boolean reveal;
            switch (((AveActionHideElement) actionDescription).getHidden()) {
                case 0:
                    reveal = true;
                    break;
                case 1:
                    reveal = false;
                    break;
                default:
                    // Ungrouped toggles flip each element on its own isShown state, so elements
                    // that start in different states end up swapped rather than aligned.
                    reveal = !layoutElement.isShown();
                    // Grouped toggles whose action is visible use the shared decision instead, so
                    // the whole group ends in the same state even if its members differ now.
                    if (actionDescription.getSubContentId() != null && ((AveActionHideElement) actionDescription).isVisible()) {
                        reveal = revealByDefault;
                    }
                    break;
            }

            if (ReaderConfig.verboseLogging) {
                Log.d(TAG, new StringBuilder("processActionHideElement ").append(reveal ? "reveal" : "hide").append(" ").append(layoutElement).toString());
            }

            if (ReaderConfig.verboseLogging) {
                Log.d(TAG, new StringBuilder("processActionHideElement ").append(reveal ? "reveal" : "hide").append(" ").append(layoutElement).toString());
            }

            if (context instanceof AVEReaderContext) {
                // Since == binds tighter than ^, this compares (currently VISIBLE) with reveal.
                // The event goes out only when they differ, meaning the element really changes:
                // visible and being hidden, or not visible and being revealed.
                if (layoutElement.getVisibility() == View.VISIBLE ^ reveal) {
                    ReaderEvents.dispatchForElement((AVEReaderContext)context, 1054, layoutElement.getLayoutElementDescription(), reveal);
                }
            }

            // A positive delay animates after that delay, passed as a long; zero or less starts
            // the animated change at once. Hiding uses INVISIBLE, so the element keeps its place
            // in the layout.
            if (((AveActionHideElement) actionDescription).getDelay() > 0) {
                layoutElement.animateVisibility(!reveal ? View.INVISIBLE : View.VISIBLE, (long) ((AveActionHideElement) actionDescription).getDelay());
            } else {
                layoutElement.setVisibilityWithAnimation(!reveal ? View.INVISIBLE : View.VISIBLE);
            }

        }

        @Override
        public void finishAction(Context context, AveActionDescription actionDescription) {
            super.finishAction(context, actionDescription);
            // Saves the inverse of the shared decision as the group's hidden flag so the next
            // toggle flips it. Trace: no stored flag reads as true, so the group is revealed and
            // false is saved; the next toggle reads false, hides the group and saves true.
            if (actionDescription.getSubContentId() != null && ((AveActionHideElement) actionDescription).isVisible()) {
                LayoutElementIdStore.getInstance().putGroupValue(actionDescription.getSubContentId(), "hidden", !revealByDefault);
            }
        }
    };

    private ActionHandler refreshElementProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            layoutElement.startDelayedAnimation();
        }
    };

    /**
     * Targets are cast to MapElement without a check. A non-map target throws ClassCastException,
     * which processAction catches and logs for that element only.
     */
    private ActionHandler mapProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            AveActionTransform actionTransform = (AveActionTransform) actionDescription;
            ((MapElement) layoutElement).updateCameraAndType(actionTransform.getOffsetY(), actionTransform.getOffsetX(), actionTransform.getScale(), actionTransform.getBounds());
        }
    };

    private ActionHandler elementResetProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            layoutElement.resetAnimation();
        }
    };

    /**
     * Applies the counter settings carried by the action, read through an AveActionCounter cast,
     * to media elements; other elements are skipped.
     */
    private ActionHandler elementUpdateProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof AbstractMediaLayoutElement) {
                ((AbstractMediaLayoutElement) layoutElement).applyConfiguration((AveActionCounter) actionDescription);
            }
        }
    };

    /**
     * Pauses media elements; non-media targets are skipped without any message.
     */
    private ActionHandler elementPauseProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof AbstractMediaLayoutElement) {
                ((AbstractMediaLayoutElement) layoutElement).pause();
            }
        }
    };

    private ActionHandler elementResumeProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof AbstractMediaLayoutElement) {
                ((AbstractMediaLayoutElement) layoutElement).resume();
            }
        }
    };

    /**
     * Navigates a sublayout to the anchor named by the action's text value. The name is looked up
     * in contentsByName, which yields null for an unknown name.
     */
    private ActionHandler setContentProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof SubLayoutElement) {
                AveActionText actionText = (AveActionText) actionDescription;
                String targetContentName = actionText.getValue();
                Anchor targetAnchor = contentsByName.get(targetContentName);
                ((SubLayoutElement) layoutElement).goToAnchor(targetAnchor);
            }
        }
    };

    /**
     * Media elements are started. Other targets react only to ActionMarker actions and only if
     * they are web views; these receive the action XML read through a StartGameDescription cast.
     */
    private ActionHandler webViewProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof AbstractMediaLayoutElement) {
                ((AbstractMediaLayoutElement) layoutElement).start();
            } else {
                if (actionDescription instanceof ActionMarker) {
                    if (layoutElement instanceof WebViewLayoutElement) {
                        ((WebViewLayoutElement) layoutElement).launchAveGenActionInJavascript(((StartGameDescription) actionDescription).getActionXml());
                    }
                }
            }
        }
    };

    private ActionHandler elementStopProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof AbstractMediaLayoutElement) {
                ((AbstractMediaLayoutElement) layoutElement).stop();
            }
        }
    };

    /**
     * Opens the target in full screen, whatever its element type.
     */
    private ActionHandler elementFinishProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            layoutElement.launchFullscreen();
        }
    };

    /**
     * Recording commands reach only sound elements; every other target is ignored.
     */
    private ActionHandler mediaStartProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof SoundLayoutElement) {
                ((SoundLayoutElement) layoutElement).startRecording();
            }
        }
    };

    private ActionHandler mediaStopProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof SoundLayoutElement) {
                ((SoundLayoutElement) layoutElement).stopRecording();
            }
        }
    };

    private ActionHandler mediaResetProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof SoundLayoutElement) {
                ((SoundLayoutElement) layoutElement).discardRecording();
            }
        }
    };

    /**
     * Prepares and forwards camera capture actions. execute and processAction's dispatchAction
     * both end in the same override, and the latter also passes the source view.
     */
    private ActionHandler cameraCaptureProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            dispatchAction(context, null, layoutElement, actionDescription);
        }

        @Override
        public void dispatchAction(Context context, View source, LayoutElement<?> layoutElement, AveActionDescription description) {
            // Needs a camera listener target, a camera capture description and API level 14 or
            // later. Otherwise a short compatibility toast appears, shown with the controller's
            // own context rather than the one passed in.
            if (layoutElement instanceof CameraActionListener && description instanceof AveActionCameraCapture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                AveActionCameraCapture cameraCaptureAction = (AveActionCameraCapture) description;
                // Aspect ratios of the element in the portrait and landscape variants of its page;
                // getPageScale returns 0 when the variant page or the element can't be found.
                float portraitScale = getPageScale(layoutElement, LayoutDescription.portrait);
                float landscapeScale = getPageScale(layoutElement, LayoutDescription.landscape);
                // A missing ratio copies the other one. For portrait 0 and landscape 1.5, both
                // become 1.5; if both are 0, both stay 0.
                if (portraitScale == 0) {
                    portraitScale = landscapeScale;
                }
                if (landscapeScale == 0) {
                    landscapeScale = portraitScale;
                }
                // Slots 1 and 2 carry the portrait and landscape ratios to the listener. The
                // action object itself is changed, so later runs of the same action see these
                // values too.
                cameraCaptureAction.putValue(1, portraitScale);
                cameraCaptureAction.putValue(2, landscapeScale);

                ((CameraActionListener) layoutElement).onAction(cameraCaptureAction);
            } else {
                Toast.makeText(AveActionController.this.context, R.string.afau_device_compatibility_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Passes generic actions to elements that load action lists. execute calls with a null source,
     * while processAction passes the real source view.
     */
    private ActionHandler viewActionProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            dispatchAction(context, null, layoutElement, actionDescription);
        }

        @Override
        public void dispatchAction(Context context, View source, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof ActionListLoadListener) {
                if (description instanceof AveGenAction) {
                    ((ActionListLoadListener) layoutElement).onViewAction(source, (AveGenAction) description);
                }
            }
        }
    };

    /**
     * Replaces the element's tap actions with this description.
     */
    private ActionHandler tapActionsProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            layoutElement.setTapActions(actionDescription);
        }
    };

    /**
     * Sets an image element's bitmap from the file source in the action; other elements or
     * description types are skipped.
     */
    private ActionHandler bitmapProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof LEImage) {
                if (actionDescription instanceof AveActionSetImageFileSource) {
                    AveActionSetImageFileSource setSource = (AveActionSetImageFileSource) actionDescription;
                    ((LEImage) layoutElement).setBitmapFromFileSource(setSource.getSource());
                }
            }
        }
    };

    /**
     * Binds the sublayout whose id is the custom action's value to the source sublayout target.
     * The lookup runs in the target's container and may build the element from the document. A
     * missing or non-sublayout result throws, which processAction logs.
     */
    private ActionHandler elementLinkProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (layoutElement instanceof SubLayoutElement) {
                if (actionDescription instanceof AveActionCustom) {
                    SubLayoutElement subLayout = (SubLayoutElement) layoutElement;
                    AveActionCustom customAction = (AveActionCustom) actionDescription;
                    LayoutElement<?> targetElement = findElementById(findContainer(layoutElement), customAction.getValue());
                    ((SubLayoutElement) targetElement).bindSubLayout(subLayout);
                }
            }
        }
    };

    /**
     * Toggles an image answer of a checkbox quiz between its full image and its thumbnail, keeping
     * state in flags of the AveActionMediaOptions. The title holds the quiz element's id and the
     * content id names the answer. Only non-dismissible options are handled.
     */
    private ActionHandler quizAnswerProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (actionDescription instanceof AveActionMediaOptions) {
                if (layoutElement instanceof LEImage) {
                    AveActionMediaOptions mediaOptions = (AveActionMediaOptions) actionDescription;
                    if (!mediaOptions.isDismissible()) {
                        LayoutElement leChild = findElementById(findContainer(layoutElement), mediaOptions.getTitle());
                        if (leChild instanceof QuizElement) {
                            CheckboxesQuizElement checkboxesQuizElement = (CheckboxesQuizElement) ((QuizElement) leChild).getLEElementQuiz();
                            // accessible records which picture is shown: true after the full
                            // image, false after the thumbnail. A highlighted option or one
                            // showing the thumbnail switches to the image. One showing the image
                            // switches to the thumbnail only if the answer is selectable or the
                            // action is enabled.
                            if (mediaOptions.isHighlighted() || !mediaOptions.isAccessible()) {
                                ((LEImage) layoutElement).setImageBitmap(mediaOptions.getImage());
                                mediaOptions.setAccessible(true);
                            } else if (checkboxesQuizElement.isSelectable(mediaOptions.getContentId()) || actionDescription.isEnabled()) {
                                ((LEImage) layoutElement).setImageBitmap(mediaOptions.getThumbnail());
                                mediaOptions.setAccessible(false);
                            }

                            // visible and highlighted act as one-shot flags. While either is set,
                            // the quiz selection is left alone and both are cleared. Later runs
                            // set the answer's selection to match the picture: selected with the
                            // image, unselected with the thumbnail.
                            if (!mediaOptions.isVisible() && !mediaOptions.isHighlighted()) {
                                checkboxesQuizElement.setSelected(mediaOptions.getContentId(), mediaOptions.isAccessible());
                            } else {
                                mediaOptions.setVisible(false);
                                mediaOptions.setHighlighted(false);
                            }

                            // The first run appends this same options object to the element's own
                            // actions and marks it animated, so it is added only once.
                            if (!mediaOptions.isAnimated()) {
                                layoutElement.getLayoutElementDescription().addAction(mediaOptions);
                                mediaOptions.setAnimated(true);
                            }

                        }
                    }
                }
            }
        }
    };

    /**
     * Gives a quiz the element whose id is the action's value, paired with that element's actions,
     * as its reset button. A null lookup result throws inside processAction's per-element try.
     */
    private ActionHandler quizResetProcess = new ActionHandler() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
            if (actionDescription instanceof AveActionStringValue) {
                if (layoutElement instanceof QuizzLayoutElement) {
                    AveActionStringValue action = (AveActionStringValue) actionDescription;
                    QuizzLayoutElement quizzElement = (QuizzLayoutElement) layoutElement;
                    LayoutElement resetElement = findElementById(findContainer(layoutElement), action.getValue());
                    quizzElement.setResetButtonID(new Pair(resetElement, resetElement.getLayoutElementDescription().getActions()));
                }
            }
        }
    };

    /**
     * Extra elements that every lookup searches before the container's elements; filled by
     * addPendingElements and emptied by removePendingElements.
     */
    private List<LayoutElement<?>> pendingElements = new ArrayList<>();

    /**
     * Optional deep link handling for web actions. openLink uses the handler only when it is set,
     * and opens a link the handler accepts only if a callback is also set.
     */
    private DeepLinkHandler deepLinkHandler;
    private DeepLinkCallback deepLinkCallback;

    // ----------------------------------------------------------------------------
    // [region] Constructor and initialization
    // ----------------------------------------------------------------------------

    /**
     * Instantiates a new AveActionController for {@link ReaderView}.
     *
     * @param readerView the reader where the document content will be rendered.
     */
    public AveActionController(ReaderView readerView) {
        // The chained constructors set context, document and anchors first. readerHost is assigned
        // afterwards and is the only difference from the document constructor.
        this(readerView.getContext(), readerView.getAveDocument());
        readerHost = readerView;
    }

    /**
     * Instantiates a new AveActionController to work linked to the given context and document.
     *
     * For example, if an action implies opening a modal reader, the context will be used
     * to show the corresponding activities.
     *
     * @param context the context with which the controller will work.
     * @param aveDocument the document for which the controller will work.
     */
    public AveActionController(Context context, AVEDocument aveDocument) {
        // Anchors are read only when a document is given; with null, contentsByName stays null.
        this(context);
        this.document = aveDocument;
        if (document != null) {
            this.contentsByName = document.getAnchors();
        }
    }

    /**
     * Constructs a new AveActionController linked to the given context.
     *
     * @param context the context with which this controller will work.
     */
    public AveActionController(Context context) {
        this.context = context;

        // Starts with no navigation pending; -1 marks the pending indices and key as unset.
        this.awaitingNavigation = new AtomicBoolean(false);

        pendingActions = new HashMap<>();
        pendingKey = new Point(-1, -1);
        pendingArticleIndex = -1;
        pendingPageIndex = -1;

        // Handlers must be in place before any action arrives, since onActionTriggered picks
        // between processAction and its switch by looking up this table.
        this.registerProcesses();
    }

    /**
     * Maps action type codes to the handlers that act on target elements. Adding a type here makes
     * onActionTriggered route it to processAction instead of its switch. Unlisted types go through
     * the switch.
     */
    private void registerProcesses() {
        processesByType = new SparseArray<>();
        processesByType.put(802, contentIndexProcess);
        processesByType.put(-21, setContentProcess);
        processesByType.put(804, hideElementProcess);
        processesByType.put(803, elementFinishProcess);
        processesByType.put(812, webViewProcess);
        processesByType.put(813, elementResumeProcess);
        processesByType.put(814, elementStopProcess);
        processesByType.put(815, elementPauseProcess);
        processesByType.put(818, refreshElementProcess);
        processesByType.put(819, elementResetProcess);
        processesByType.put(-20, elementUpdateProcess);
        processesByType.put(822, mediaStartProcess);
        processesByType.put(823, mediaStopProcess);
        processesByType.put(824, mediaResetProcess);
        processesByType.put(832, cameraCaptureProcess);
        processesByType.put(-22, mapProcess);
        processesByType.put(-27, bitmapProcess);
        processesByType.put(-26, tapActionsProcess);
        processesByType.put(-28, elementLinkProcess);
        processesByType.put(-29, quizAnswerProcess);
        processesByType.put(-30, quizResetProcess);
        processesByType.put(-1, viewActionProcess);
    }

    // ----------------------------------------------------------------------------
    // [region] AveActionListener implementation
    // ----------------------------------------------------------------------------

    @Override
    public void onActionTriggered(final View source, final AveActionDescription description) {

        // Null descriptions are dropped without any event.
        if (description != null) {
            // While a navigation is pending, the action is queued for the destination page and
            // none of the events below are posted. They are posted once flushPendingActions
            // replays it.
            if (!awaitingNavigation.get()) {
                if (ReaderConfig.verboseLogging) {
                    Log.d(TAG, "Dispatching action: " + description.toString() + " from " + source);
                }
                if (hasProcess(description)) {
                    processAction(source, description);
                } else {
                    // Actions without a handler are reported as element event 1055 with their
                    // description, before the switch runs them. This happens only when the source
                    // is a layout element and the context is the SDK reader context.
                    if (context instanceof AVEReaderContext && source instanceof LayoutElement) {
                        ReaderEvents.dispatchForElement((AVEReaderContext) context, 1055, ((LayoutElement<?>) source).getLayoutElementDescription(), description);
                    }
                    switch (description.getType()) {
                        // The four reader navigation codes share one branch; dispatchReaderAction
                        // picks the direction.
                        case -853:
                        case -852:
                        case -851:
                        case -850:
                            dispatchReaderAction(description);
                            break;
                        case -25:
                            resumeDocument();
                            break;
                        case -24:
                            goToStartPage();
                            break;
                        case -23:
                            ignoreAction(description);
                            break;
                        case -22:
                            goToLocation(description);
                            break;
                        case 800:
                            openLink(source, description);
                            break;
                        case 801:
                            goToArticle(description);
                            break;
                        case 805:
                            handleLayoutAction(source, description);
                            break;
                        case 806:
                        case 807:
                            Toast.makeText(context, "Action " + description.toString() + " not implemented yet", Toast.LENGTH_LONG).show();
                            break;
                        case 809:
                            openDrawActivity(description);
                            break;
                        case 810:
                            openNestedReader(description);
                            break;
                        case 816:
                            toggleReaderUi(description);
                            break;
                        case 817:
                            sendEmail(description);
                            break;
                        case 820:
                            goToArticlePage(source, description);
                            break;
                        case 821:
                            sendNotification(description);
                            break;
                        case 825:
                            openGallery(source, description);
                            break;
                        case 831:
                            closeReader(description);
                            break;
                        case 833:
                            openContents();
                            break;
                        case 834:
                            goToLocation(description);
                            break;
                        case 836:
                            openBookmarks();
                            break;
                        case 837:
                            openSearch();
                            break;
                        default:
                            // Any unlisted type only shows its numeric code in a long toast.
                            Toast.makeText(context, "Unknown action : " + description.getType(), Toast.LENGTH_LONG).show();
                            break;
                    }
                }

                // Posted after the action has run on either path, handler or switch, so observers
                // hear of it once its effect has been started.
                SingletonHolder.getInstance().post(new ActionDescriptionEvent(description));

                // Each AveActionListener on the EventBus receives the same source and description.
                EventBus.getInstance().dispatch(new EventHandler1<AveActionListener>(AveActionListener.class) {
                    @Override
                    public void handle(AveActionListener aveActionListener) {
                        aveActionListener.onActionTriggered(source, description);
                    }
                });

            } else {
                // Queued under the pending destination so it replays when that page's actions are
                // flushed. A pending page index of -1 is stored as page 0 by queueAction.
                queueAction(source, pendingArticleIndex, pendingPageIndex, description);
            }
        }
    }

    /**
     * Runs the list in order through onActionTriggered, so each action is checked for a pending
     * navigation on its own.
     */
    @Override
    public void onActionsTriggered(View source, List<AveActionDescription> description) {
        if (description != null) {
            for (AveActionDescription actions : description) {
                onActionTriggered(source, actions);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // [region] Internal controller actions
    // ----------------------------------------------------------------------------

    private void dispatchReaderAction(@NonNull AveActionDescription description) {
        // Without an attached reader these four actions do nothing and no fallback is called.
        if (readerHost != null) {
            switch (description.getType()) {
                case -853:
                    readerHost.goToNextArticle();
                    break;
                case -852:
                    readerHost.goToPreviousArticle();
                    break;
                case -851:
                    readerHost.goToNextPage();
                    break;
                case -850:
                    readerHost.goToPreviousPage();
                    break;
            }
        }
    }

    /**
     * Broadcasts a reader notification whose intent action is the app's package name followed by
     * .intent.action.notification. The action's title and message become the name and parameter
     * extras; other description types are ignored.
     */
    private void sendNotification(AveActionDescription actionDescription) {
        if (actionDescription != null) {
            if (actionDescription instanceof AveActionSendNotification) {
                AveActionSendNotification action = ((AveActionSendNotification) actionDescription);
                Intent i = new Intent(context.getPackageName() + ".intent.action.notification");
                i.putExtra("notificationType", "readerActionNotification");
                i.putExtra("notificationName", action.getTitle());
                i.putExtra("notificationParameter", action.getMessage());
                context.sendBroadcast(i);
            }
        }
    }

    /**
     * Sends item code 6, with both flags true and no payload, to the ReaderEventListener handlers
     * on the EventBus.
     */
    private void openBookmarks() {
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener aveActionListener) {
                aveActionListener.onItemEventFlags(6, true, true, null);
            }
        });
    }

    private void openContents() {
        // Without a table of contents, listeners get ReaderCallback.onComplete instead of the
        // contents event. The contents tool (20) is the table of contents feature, which the bars
        // show as group 3 (FeatureCodes.toolCode(20) and internalFeatureCode(3) give TOC_FEATURE).
        if (document.getTableOfContents() != null) {
            // ReaderEventListener handlers receive item code 3 with no payload. Reading the table
            // of contents needs a controller built with a document.
            EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
                @Override
                public void handle(ReaderEventListener aveActionListener) {
                    aveActionListener.onItemEvent(3, null);
                }
            });
        } else {
            EventBus.getInstance().dispatch(new EventHandler1<ReaderCallback>(ReaderCallback.class) {
                @Override
                public void handle(ReaderCallback aveActionListener) {
                    aveActionListener.onComplete();
                }
            });
        }
    }

    /**
     * Sends item code 4, with both flags true and no payload, to the ReaderEventListener handlers
     * on the EventBus.
     */
    private void openSearch() {
        EventBus.getInstance().dispatch(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
            @Override
            public void handle(ReaderEventListener aveActionListener) {
                aveActionListener.onItemEventFlags(4, true, true, null);
            }
        });
    }

    /**
     * Sends onResume2 to the ViewStateListener handlers on the EventBus.
     */
    private void resumeDocument() {
        EventBus.getInstance().dispatch(new EventHandler1<ViewStateListener>(ViewStateListener.class) {
            @Override
            public void handle(ViewStateListener stateListener) {
                stateListener.onResume2();
            }
        });
    }

    /**
     * Action type -23 ends here with no effect; the events after the switch are still posted.
     */
    private void ignoreAction(AveActionDescription description) {
    }

    /**
     * Action 831 opens the attached reader's clipping tool; without a reader it does nothing.
     */
    private void closeReader(AveActionDescription description) {
        if (readerHost != null) {
            readerHost.openClippingTool();
        }
    }

    // ----------------------------------------------------------------------------
    // [region] Forwarded to ActionListener
    // ----------------------------------------------------------------------------

    private boolean hasProcess(AveActionDescription description) {
        // True when the action's type has an entry in processesByType.
        return processesByType.get(description.getType()) != null;
    }

    /**
     * Runs a registered handler over the action's targets. An empty target list notifies the
     * fallback handler, but prepareAction and finishAction still run with no element calls between
     * them. A failure in dispatchAction on one element is logged and the loop continues. The
     * method is public, so it checks for a missing handler itself.
     */
    public void processAction(View source, AveActionDescription description) {
        List<LayoutElement<?>> elements = findTargetElements(source, description);
        if (elements.isEmpty() && fallbackHandler != null) {
            fallbackHandler.handleAction(source, description);
        }
        ActionHandler process = processesByType.get(description.getType());
        if (process == null) {
            Log.w(TAG, "Cannot define AveActionProcess for AveAction type : " + description.getType());
        } else {
            process.prepareAction(context, description);
            for (LayoutElement<?> element : elements) {
                try {
                    process.dispatchAction(context, source, element, description);
                } catch (Exception e) {
                    Log.w(TAG, "AveAction throw exception with LayoutElement with id : " + element.getLayoutElementDescription().getIdentifier());
                    e.printStackTrace();
                }
            }
            process.finishAction(context, description);
        }
    }

    // ----------------------------------------------------------------------------
    // [region] Send Mail handler
    // ----------------------------------------------------------------------------

    private void sendEmail(AveActionDescription actionDescription) {
        if (actionDescription != null) {
            if (actionDescription instanceof AveActionMail) {
                AveActionMail sendMailAction = ((AveActionMail) actionDescription);

                // Subject and body may contain HTML entities, for example "&amp;" becomes "&".
                String subject = StringEscapeUtils.unescapeHtml(sendMailAction.getSubject());
                String body = StringEscapeUtils.unescapeHtml(sendMailAction.getBody());

                // Recipient lists become arrays, the form the EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC
                // extras take; an empty list gives an empty array.
                String[] to = sendMailAction.getTo().toArray(new String[0]);
                String[] cc = sendMailAction.getCc().toArray(new String[0]);
                String[] bcc = sendMailAction.getBcc().toArray(new String[0]);

                Intent send = new Intent(android.content.Intent.ACTION_SEND);

                // String including the text of the email
                send.putExtra(android.content.Intent.EXTRA_TEXT, body);
                // String including the subject of the email
                send.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                // String array holding the email addresses to which
                // the email is sent
                send.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                // String array holding the email addresses that should be
                // CC'ed
                send.putExtra(android.content.Intent.EXTRA_CC, cc);
                // String array holding the email addresses that should be
                // BCC'ed
                send.putExtra(android.content.Intent.EXTRA_BCC, bcc);

                // MIME type of an email message
                send.setType("message/rfc822");

                // The chooser opens only if some app can handle the intent. Otherwise an error
                // dialog with a close button is shown and nothing is sent.
                if (IntentSupport.isIntentAvailable(context, send)) {
                    context.startActivity(Intent.createChooser(send, context.getString(R.string.afdpreaderengine_send_email)));
                } else {
                    String title = context.getString(R.string.afdpreaderengine_dialog_title_error);
                    String msg = context.getString(R.string.afdpreaderengine_error_mailapp_notfound);
                    String btn = context.getString(R.string.afdpreaderengine_dialog_btn_close);
                    DialogUtils.showSimpleQuestionDial(context, android.R.drawable.ic_dialog_alert, title, msg, btn, null, null);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------
    // [region] Go to article handler
    // ----------------------------------------------------------------------------

    /**
     * Handles article navigation through the attached reader. A single page id is
     * resolved through the document's anchors or pages; otherwise the article id and
     * page index are used, or, without an article id, the page index is resolved to
     * an article and a sublayout index.
     * <br><br>
     * The actual navigation will be handled by the {@link ReaderView#goToArticlePage(int, int, boolean)}
     * or {@link ReaderView#goToPageInSpreadInArticle(int, int, int, AnimationListener, boolean)}, whichever is
     * appropriate to the specified indices.
     *
     * @param actionDescription the {@link AveActionGoToArticle} holding the article or page id.
     */
    private void goToArticle(AveActionDescription actionDescription) {
        // Only an attached reader can navigate; without one the action goes to the fallback
        // handler, if set.
        if (readerHost != null) {
            AVEDocument aveDocument = readerHost.getAveDocument();
            int targetArticleIndex = -1;
            int targetPageIndex = -1;
            int targetSublayoutIndex = -1;
            String singlePageId = ((AveActionGoToArticle) actionDescription).getSinglePageId();
            // A single page id takes precedence over the article id. Its anchor gives article and
            // page directly; otherwise the page found by that id supplies its sort order as the
            // article index and its order index as the page.
            if (singlePageId != null) {
                Anchor pageAnchor = aveDocument.getAnchor(singlePageId);
                if (pageAnchor != null) {
                    targetArticleIndex = pageAnchor.getArtIndex();
                    targetPageIndex = pageAnchor.getPageIndex();
                } else {
                    Page page = aveDocument.findPageById(context, singlePageId);
                    if (page != null) {
                        targetArticleIndex = page.getSortOrder();
                        targetPageIndex = page.getOrderIndex();
                    }
                }
            } else {
                String articleId = ((AveActionGoToArticle) actionDescription).getArticleId();
                if (articleId != null) {
                    targetArticleIndex = aveDocument.getArticleIndex(articleId);
                    targetPageIndex = ((AveActionGoToArticle) actionDescription).getPageIndex();
                } else {
                    // With neither id, the action's page index counts across the document.
                    // getPointForPageIndex returns the article in x and the sublayout in y, and
                    // the page becomes 0. For example, a point (4, 2) navigates to article 4, page
                    // 0, sublayout 2.
                    Point locationPoint = aveDocument.getPointForPageIndex(((AveActionGoToArticle) actionDescription).getPageIndex());
                    targetArticleIndex = locationPoint.x;
                    targetSublayoutIndex = locationPoint.y;
                    targetPageIndex = 0;
                }
            }

            // -1 means nothing was resolved. The log shows the article id even when a page id was
            // what failed.
            if (targetArticleIndex != -1) {
                // Navigating to the page already shown sets no pending state, so later actions run
                // at once. Otherwise actions queue until onPageSelected clears the flag.
                if (targetArticleIndex != readerHost.getCurrentArticleIndex() || targetPageIndex != readerHost.getCurrentPageIndex()) {
                    awaitingNavigation.set(true);
                    pendingArticleIndex = targetArticleIndex;
                    pendingPageIndex = targetPageIndex;

                    // Register self as a page selection listener so that we can
                    // intercept the page selection event
                    readerHost.addPageSelectionListener(this);
                }
                // Only the document-wide page index path sets a sublayout index, and that path
                // needs the spread navigation call.
                if (targetSublayoutIndex == -1) {
                    readerHost.goToArticlePage(targetArticleIndex, targetPageIndex, true);
                } else {
                    readerHost.goToPageInSpreadInArticle(targetArticleIndex, targetPageIndex, targetSublayoutIndex, null, true);
                }
            } else {
                Log.d(TAG, "performGoToArticle failed because article \"" + ((AveActionGoToArticle) actionDescription).getArticleId() + "\" wasn't found.");
            }

        } else if (fallbackHandler != null) {
            delegateToFallback(actionDescription);
        }
    }

    /**
     * Handles the navigation through article page anchors. This will be handled by the
     * {@link ReaderView#goToArticlePage(int, int, boolean)} if an attached
     * reader exists, or by {@link LayoutActionUtils} for sublayout anchors of the document otherwise.
     *
     * @param source the element that triggered the action.
     * @param actionDescription the {@link AveActionGoToAnchor} describing the anchor navigation.
     */
    private void goToArticlePage(View source, AveActionDescription actionDescription) {
        // Resolves a named anchor. An ImgCollectionContentIndex anchor becomes two steps: navigate
        // first, then change the image collection's content index once the page is reached.
        AveActionDescription stepTwoAction;
        int articleIndex;
        int pageIndex;
        if (readerHost != null) {
            AVEDocument aveDocument = readerHost.getAveDocument();
            Anchor pageAnchor = aveDocument.getAnchor(((AveActionGoToAnchor) actionDescription).getAnchor());
            if (pageAnchor != null) {
                articleIndex = pageAnchor.getArtIndex();
                pageIndex = pageAnchor.getPageIndex();
                stepTwoAction = null;
                // Sublayout marker anchors are resolved by the reader itself; the page navigation
                // below still runs if the anchor's page isn't current.
                if (pageAnchor.getType() == Anchor.AnchorType.SublayoutMarker) {
                    readerHost.goToReferenceTarget(((AveActionGoToAnchor) actionDescription).getAnchor(), true);
                } else if (pageAnchor.getType() == Anchor.AnchorType.ImgCollectionContentIndex) {
                    // The follow-up targets the anchor's layout entry and sets its content index
                    // to the anchor's sublayout index.
                    stepTwoAction = new AveActionChangeContentIndex();
                    stepTwoAction.setEventType(AveActionDescription.EventType.FinishedGoToArticlePage);
                    stepTwoAction.setContentId(pageAnchor.getLayoutEntry());
                    ((AveActionChangeContentIndex) stepTwoAction).setIndex(pageAnchor.getSublayoutIndex());
                }
                if (stepTwoAction != null) {
                    // Queued directly under the anchor's article and page, so it runs when that
                    // page's actions are flushed.
                    queueAction(source, articleIndex, pageIndex, stepTwoAction);
                }
                // When the anchor's page is already current, the queued follow-up is flushed right
                // away instead of waiting for a page change.
                if (articleIndex != readerHost.getCurrentArticleIndex() || pageIndex != readerHost.getCurrentPageIndex()) {
                    pendingArticleIndex = articleIndex;
                    pendingPageIndex = pageIndex;
                    awaitingNavigation.set(true);
                    readerHost.addPageSelectionListener(this);
                    readerHost.goToArticlePage(articleIndex, pageIndex, true);
                } else {
                    flushPendingActions(articleIndex, pageIndex);
                }
            }
        } else if (document != null) {
            // Without a reader, only sublayout marker anchors are handled, by handing
            // LayoutActionUtils an AveActionText that carries the anchor id. Other anchor types
            // are dropped.
            Anchor pageAnchor = document.getAnchor(((AveActionGoToAnchor) actionDescription).getAnchor());
            if (pageAnchor != null) {
                if (pageAnchor.getType() == Anchor.AnchorType.SublayoutMarker) {
                    articleIndex = pageAnchor.getArtIndex();
                    pageIndex = pageAnchor.getPageIndex();

                    AveActionText action = new AveActionText();
                    action.setEventType(AveActionDescription.EventType.FinishedGoToArticlePage);
                    action.setContentId(pageAnchor.getLayoutEntry());
                    action.setValue(pageAnchor.getAnchorId());

                    // A false result means LayoutActionUtils couldn't act, and the fallback
                    // handler gets the original anchor action.
                    if (!LayoutActionUtils.handleAction(this, source, document, action)) {
                        if (fallbackHandler != null) {
                            //If there's not even a readerHost to defer to in the fallback,
                            //then yes, this action will fall through.
                            fallbackHandler.handleUnsupported(actionDescription);
                        }
                    }
                }
            }
        } else if (fallbackHandler != null) {
            delegateToFallback(actionDescription);
        }
    }

    /**
     * Handles web URLs from the actionDescription, either delegating
     * to the deep link handler or passing the URL to the attached reader
     * or to {@link LayoutActionUtils}.
     *
     * @param source the element involved in the action.
     * @param actionDescription the action description holding the URL and
     * element information.
     */
    private void openLink(View source, AveActionDescription actionDescription) {
        // The description must be an AveActionGoToWeb; the cast throws otherwise.
        AveActionGoToWeb actionGoToWeb = (AveActionGoToWeb) actionDescription;
        if (deepLinkHandler != null) {
            actionGoToWeb.getUrl();
            Uri uri = Uri.parse(actionGoToWeb.getUrl());
            // Links the deep link handler accepts are never opened as plain URLs. They are handled
            // only when a callback is set, and the context must then be an Activity.
            if (deepLinkHandler.canOpen(context, uri)) {
                if (deepLinkCallback != null) {
                    deepLinkHandler.handleUri((Activity) context, uri, deepLinkCallback, DeepLinkHandler.DeepLinkSource.deepLinkFromReader);
                }
            } else {
                openUri(source, actionGoToWeb);
            }
        } else {
            openUri(source, actionGoToWeb);
        }
    }

    /**
     * Opens the URL through the attached reader when there is one; otherwise LayoutActionUtils
     * opens it with the controller's context.
     */
    private void openUri(View source, AveActionGoToWeb actionGoToWeb) {
        if (this.readerHost != null) {
            readerHost.handleAction(source, actionGoToWeb);
        } else {
            LayoutActionUtils.openLink(context, actionGoToWeb);
        }
    }

    /**
     * This navigation action is handled by the {@link ReaderView#goToArticle(int, int)} method.
     */
    private void goToStartPage() {
        // ViewStateListener handlers get onDestroy2 before the reader jumps to page 0 of the first
        // article.
        if (readerHost != null) {
            EventBus.getInstance().dispatch(new EventHandler1<ViewStateListener>(ViewStateListener.class) {
                @Override
                public void handle(ViewStateListener stateListener) {
                    stateListener.onDestroy2();
                }
            });
            readerHost.goToArticle(readerHost.getAveDocument().getFirstArticleIndex(), 0);
        } else if (fallbackHandler != null) {
            // Without a reader, a new go-to-article action carrying the first article's id goes to
            // the fallback handler; this path reads the document.
            AveActionGoToArticle action = new AveActionGoToArticle();
            action.setArticleId(document.getArticle(document.getFirstArticleIndex()).getId());
            delegateToFallback(action);
        }
    }

    /**
     * This navigation action is handled by the GalleryController.
     */
    private void openGallery(View source, AveActionDescription actionDescription) {

        // No intent is created, and nothing starts, unless GalleryController has a data source.
        Intent intentToStartGallery = null;
        if (actionDescription != null && GalleryController.getInstance().getDataSource() != null) {

            // The gallery controller's dragging, frozen state and content are reset before the new
            // screen opens.
            GalleryController.getInstance().stopDragging();
            GalleryController.getInstance().unfreeze();
            GalleryController.getInstance().refresh();

            ShowGalleryDescription galleryAction = (ShowGalleryDescription) actionDescription;
            // Gallery index 1 opens the full screen image list and 2 the detail view, both given
            // the gallery id as diaporama index. Any other value opens GalleryActivity with the id
            // as current image. The data source key differs between these two kinds of screen.
            if (galleryAction.getGalleryIndex() == 1) {
                intentToStartGallery = new Intent(context, LEImageListFullScreenActivity.class);
                intentToStartGallery.putExtra("ExtraDiaporamaIndex", galleryAction.getGalleryId());
                intentToStartGallery.putExtra("ExtraGalleryDescription", GalleryController.getInstance().getDataSource());
            } else if (galleryAction.getGalleryIndex() == 2) {
                intentToStartGallery = new Intent(context, GalleryDetailActivity.class);
                intentToStartGallery.putExtra("ExtraDiaporamaIndex", galleryAction.getGalleryId());
                intentToStartGallery.putExtra("ExtraGalleryDescription", GalleryController.getInstance().getDataSource());
            } else {
                intentToStartGallery = new Intent(context, GalleryActivity.class);
                intentToStartGallery.putExtra("ExtraCurrentImage", galleryAction.getGalleryId());
                intentToStartGallery.putExtra("ExtraGallery", GalleryController.getInstance().getDataSource());
            }


        } else if (GalleryController.getInstance().getDataSource() != null) {

            // With a data source but no description, the gallery opens with fixed name and mode
            // extras.
            intentToStartGallery = new Intent(context, GalleryActivity.class);
            intentToStartGallery.putExtra("name", "first Image");
            intentToStartGallery.putExtra("mode", 0);

        }

        if (intentToStartGallery != null) {
            context.startActivity(intentToStartGallery);
        }

    }

    /**
     * Action popups use the attached reader when present. Otherwise LayoutActionUtils shows them
     * with this controller, the document and the page model size of the source's container.
     */
    private void handleLayoutAction(View source, AveActionDescription description) {
        if (readerHost != null) {
            readerHost.showActionPopup(source, (AveActionShowPopup) description);
        } else {
            // The size is null unless the source is a layout element that has a container parent.
            Constants.Size parentSize = (source instanceof LayoutElement)
                    ? ((LayoutElement<?>) source).getLayoutContainerParent() != null
                    ? ((LayoutElement<?>) source).getLayoutContainerParent().getPageModelSize()
                    : null : null;
            LayoutActionUtils.showPopup(context, source, (AveActionShowPopup) description, document, this, parentSize);
        }
    }

    /**
     * Dispatches a resume event when the {@link AveActionQuit} asks to save, a pause event otherwise.
     */
    private void toggleReaderUi(final AveActionDescription description) {
        EventBus.getInstance().dispatch(new EventHandler1<ViewStateListener>(ViewStateListener.class) {
            @Override
            public void handle(ViewStateListener stateListener) {
                if (description instanceof AveActionQuit) {
                    if (((AveActionQuit) description).isSave()) {
                        stateListener.onResume2();
                    } else {
                        stateListener.onPause2();
                    }
                } else {
                    stateListener.onPause2();
                }
            }
        });
    }

    /**
     * Builds a location from the action's location name, then sets its text from the location id.
     * The reader resolves it to indices; without a reader the action goes to the fallback handler.
     */
    private void goToLocation(AveActionDescription actionDescription) {
        Location2 loc = Location2.parse(((AveActionGoToLocation) actionDescription).getLocationName());
        loc.setLocationText(((AveActionGoToLocation) actionDescription).getLocationId());
        if (readerHost != null) {
            readerHost.resolveLocationIndices(loc);
        } else {
            delegateToFallback(actionDescription);
        }
    }

    /**
     * Opens the drawing screen with the description as its leDescription extra. The cast requires
     * a MultiFileSourceDescription, and the context must be an Activity for the fade-in
     * transition.
     */
    private void openDrawActivity(AveActionDescription actionDescription) {
        Intent intent = new Intent(context, SimpleDrawActivity.class);
        intent.putExtra("leDescription", (MultiFileSourceDescription) actionDescription);
        context.startActivity(intent);
        ((Activity)this.context).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Opens the document referenced by an {@link AveActionReadModal} in a modal reader.
     * The {@link StateStore} is created by the ReaderFactory and receives the state of
     * the current layout elements before the reader is opened.
     *
     * @param description the {@link AveActionReadModal} holding the document file id for which
     * the reader should open.
     */
    private void openNestedReader(AveActionDescription description) {

        // The ReaderFactory class is loaded by reflection
        if (document != null) {
            // Any exception in these steps is printed and swallowed: no reader opens and onError
            // is not called.
            try {
                FileSource source = ((AveActionReadModal) description).getSource();

                // ReaderFactory must have a public (Context, String) constructor and implement
                // StateStore. It receives the path of the nested document's file source.
                Class<?> stateStoreClass = Class.forName("com.ralvavan.dp.reader.ReaderFactory");
                Constructor<?> constructor = stateStoreClass.getConstructor(Context.class, String.class);
                StateStore stateStore = (StateStore) constructor.newInstance(context, document.getPathForFileSource(source));

                ReaderState state = new ReaderState();
                state.setName(document.getName());
                // Saves the completion model of each element in the reader's current container
                // under the element's identifier, skipping elements without a model; this step
                // needs an attached reader.
                for (LayoutElement<?> le : readerHost.getCurrentLayoutContainer().getLayoutElements()) {
                    LayoutModel model = le.getCompletionListener();
                    if (model != null) {
                        state.putElement(le.getLayoutElementDescription().getIdentifier(), model);
                    }
                }

                // The context must be a ReaderActivity. Its glasspane bars and session start
                // timestamp go both into the state and into the store's extras.
                ReaderActivity readerActivity = ((ReaderActivity) context);
                String[] glasspaneBars = readerActivity.getGlasspaneBars();
                long timeSpent = readerActivity.getSessionStartTimestamp();

                state.setPageIds(glasspaneBars);
                state.setTimestamp(timeSpent);

                AveActionReadModal readerAction = (AveActionReadModal) description;
                // A start location is saved only when both the media name and the alias are
                // non-empty.
                if (!TextUtils.isEmpty(readerAction.getMediaName()) && !TextUtils.isEmpty(readerAction.getAlias())) {
                    Location2 location = Location2.parse(readerAction.getMediaName());
                    location.setLocationText(readerAction.getAlias());
                    stateStore.saveLocation(location);
                }

                stateStore.putSerializable("ExtraGlasspaneBars", glasspaneBars);
                stateStore.putLong("ExtraOptionSessionStartTimestamp", timeSpent);

                // State is saved before openReader, which reports back to this controller through
                // onSuccess or onError.
                stateStore.saveState(state);
                stateStore.openReader(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the nested reader from the intent the state store produced. An intent whose short
     * class name equals the ReaderActivity name is redirected to ReaderPrivateActivity, and only
     * then is the current reader closed first. Closing and starting both run on the UI thread.
     */
    @Override
    public void onSuccess(Intent intent) {
        boolean toClosePrivateReader = false;
        final Intent finalIntent = intent;
        if (finalIntent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
            toClosePrivateReader = true;
            finalIntent.setClassName(context, "com.ralvavan.dp.reader.ReaderPrivateActivity");
        }
        final boolean finalToClosePrivateReader = toClosePrivateReader;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalToClosePrivateReader) {
                    ((ReaderActivity) context).closeReader();
                }
                context.startActivity(finalIntent);
            }
        });
    }

    /**
     * Shows an error dialog with an empty title on the UI thread. The exception's message, or a
     * no-document text when there is none, is formatted into the cannot-find-reader template.
     */
    @Override
    public void onError(final Exception exception) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    exception.printStackTrace();
                }
                String title = "";
                String error;

                error = exception != null && !TextUtils.isEmpty(exception.getMessage())
                        ? exception.getMessage()
                        : context.getString(R.string.afdpreaderengine_fatal_error_no_document);

                error = String.format(context.getString(R.string.afdpreaderengine_fatal_error_cant_find_reader), error);

                DialogUtils.showSimpleDialog(context, android.R.drawable.ic_dialog_alert, title, error, null);
            }
        });
    }

    // ----------------------------------------------------------------------------
    // [region] LayoutElement location utilities
    // ----------------------------------------------------------------------------

    /**
     * Finds an ancestor {@link LayoutContainer} for the {@link LayoutElement}.
     * If no {@link LayoutContainer} is found, the readerHosts's {@link
     * ReaderView#getCurrentLayoutContainer()} will be returned if a {@link ReaderView}
     * is attached to this controller.
     *
     * @param layoutElement the layout element for which a container is to be found.
     * @return the layout container for the LE or the currently open layout container.
     */
    private LayoutContainer findContainer(LayoutElement<?> layoutElement) {
        LayoutContainer container = null;
        if (layoutElement != null) {
            ViewParent tempContainer = findAncestor(layoutElement, LayoutContainer.class);
            if (tempContainer != null && tempContainer instanceof LayoutContainer) {
                container = (LayoutContainer) tempContainer;
            }
            // Uses the reader's current container when the element isn't inside a LayoutContainer;
            // a null element gives null.
            if (container == null && readerHost != null) {
                container = readerHost.getCurrentLayoutContainer();
            }
        }
        return container;
    }

    /**
     * Returns the view itself or its nearest ancestor whose class equals targetClass exactly, so
     * subclasses don't match. It climbs while the parent is a View and returns null at the top of
     * the tree.
     */
    public ViewParent findAncestor(View view, Class<?> targetClass) {
        ViewParent item;
        if (view.getClass().equals(targetClass)) {
            item = (ViewParent) view;
        } else {
            //Otherwise, crawl up the view tree
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                item = findAncestor((View) parent, targetClass);
            } else {
                item = null;
            }
        }
        return item;
    }

    /**
     * Finds the target elements discovered for a given action description.
     * If any LayoutElements are added via {@link #addPendingElements(List)},
     * they will be considered.
     * <br><br>
     * If an ancestor {@link LayoutContainer} is found for the view that triggered
     * the action, its elements will be searched. If the view isn't a layout element,
     * but a {@link ReaderView} is attached to this controller, the live container
     * for the current article page will be searched.
     *
     * @param source       the view that triggered the action.
     * @param description the description of the action under processing.
     * @return a non-null list of targeted layout elements.
     */
    public List<LayoutElement<?>> findTargetElements(View source, AveActionDescription description) {
        // Search scope is the source's container, else the reader's current container, else none;
        // with no container, only pending elements are searched.
        LayoutContainer sourceContainer;
        if (source != null && source instanceof LayoutElement) {
            sourceContainer = findContainer((LayoutElement<?>) source);
        } else if (readerHost != null) {
            sourceContainer = readerHost.getCurrentLayoutContainer();
        } else {
            sourceContainer = null;
        }

        List<LayoutElement<?>> targetElements;
        // Targets are chosen in this order. A content id picks one element, a group id picks every
        // element with that tag, a position other than -1 picks elements by number, and otherwise
        // the list is empty.
        if (!TextUtils.isEmpty(description.getContentId())) {
            targetElements = new ArrayList<>();
            // The content id self targets the source element itself. A source that isn't a layout
            // element makes the lookup search for an element whose id is self.
            if (description.getContentId().equals("self") && source != null && source instanceof LayoutElement) {
                targetElements.add((LayoutElement<?>) source);
            } else {
                LayoutElement<?> targetElement = findElementById(sourceContainer, description.getContentId());
                if (targetElement != null) {
                    targetElements.add(targetElement);
                }
            }
        } else {
            if (!TextUtils.isEmpty(description.getSubContentId())) {
                targetElements = findElementsById(sourceContainer, description.getSubContentId());
            } else {
                if (description.getPosition() != -1) {
                    targetElements = findElementsByNumber(sourceContainer, description.getPosition());
                } else {
                    targetElements = new ArrayList<>();
                }
            }
        }

        return targetElements;
    }

    /**
     * Adds a list of {@link LayoutElement}s to the elements that are searched
     * by the controller in addition to those of a container.
     * <br><br>
     * Use {@link #removePendingElements(List)} to remove them.
     *
     * @param layoutElements a list of {@link LayoutElement}s that should be
     *                       taken into consideration for search.
     */
    public void addPendingElements(List<LayoutElement<?>> layoutElements) {
        // Duplicates are kept; removePendingElements removes every equal entry.
        pendingElements.addAll(layoutElements);
    }

    /**
     * Removes a list of {@link LayoutElement}s from the elements added via
     * {@link #addPendingElements(List)}.
     *
     * @param layoutElements a list of {@link LayoutElement}s that should no
     *                       longer be taken into consideration for search.
     */
    public void removePendingElements(List<LayoutElement<?>> layoutElements) {
        pendingElements.removeAll(layoutElements);
    }

    /**
     * Compiles a list of elements to be taken into consideration while
     * searching for elements. It will always contain the {@link LayoutElement}s
     * included via {@link #addPendingElements(List)}.
     *
     * @param container an optional container (may be {@code null}) whose
     *                  elements will be added to a list of searchable elements.
     * @return a non-null list of {@link LayoutElement}s that are targetable
     * by the controller.
     */
    public List<LayoutElement<?>> collectElements(LayoutContainer container) {
        // Pending elements come first, then the container's; an element present in both appears
        // twice.
        List<LayoutElement<?>> layoutElements = new ArrayList<>();
        layoutElements.addAll(pendingElements);
        if (container != null) {
            layoutElements.addAll(container.getLayoutElements());
        }
        return layoutElements;
    }

    /**
     * Finds a list of {@link LayoutElement}s matching the provided group identifier.
     * <br><br>
     * It will search in a list of elements compiled from the container and the
     * {@link #addPendingElements(java.util.List) pending elements}.
     *
     * @param container an optional container (may be {@code null}) whose
     *                  elements will be searched.
     * @param elementId the group identifier of the targeted {@link LayoutElement}s.
     * @return a non-null list of matching {@link LayoutElement}s. An empty list
     * is returned if no elements can be found.
     */
    public List<LayoutElement<?>> findElementsById(LayoutContainer container, String elementId) {
        List<LayoutElement<?>> groupElements = new ArrayList<>();
        // Matching by group tag is done by LayoutActionUtils.findElementsByTag, and its result is
        // copied into a new list.
        groupElements.addAll(LayoutActionUtils.findElementsByTag(elementId, collectElements(container)));
        return groupElements;
    }

    /**
     * Finds a list of {@link LayoutElement}s matching the provided number.
     * <br><br>
     * It will search in a list of elements compiled from the container and the
     * {@link #addPendingElements(java.util.List) pending elements}.
     *
     * @param container an optional container (may be {@code null}) whose
     *                  elements will be searched.
     * @param number the number of the targeted {@link LayoutElement}s.
     * @return a non-null list of matching {@link LayoutElement}s. An empty list
     * is returned if no elements can be found.
     */
    public List<LayoutElement<?>> findElementsByNumber(LayoutContainer container, int number) {
        List<LayoutElement<?>> groupElements = new ArrayList<>();
        // Matching by number is done by LayoutActionUtils.findElementsByType, and its result is
        // copied into a new list.
        groupElements.addAll(LayoutActionUtils.findElementsByType(number, collectElements(container)));
        return groupElements;
    }

    /**
     * Finds a single {@link LayoutElement} matching the provided identifier.
     * <br><br>
     * It will search in a list of elements compiled from the container and the
     * {@link #addPendingElements(java.util.List) pending elements}. If none is found,
     * the element is created from the document's description, if there is one.
     *
     * @param container an optional container (may be {@code null}) whose
     *                  elements will be searched.
     * @param elementId the identifier of the targeted {@link LayoutElement}s.
     * @return the {@link LayoutElement}. {@code null} is returned if no
     * element can match the provided identifier.
     */
    private LayoutElement<?> findElementById(LayoutContainer container, String elementId) {
        // When no searched element has the key, a new element is built from the document's
        // description of that id. It is a new instance, not one of the searched elements.
        List<LayoutElement<?>> searchElements = collectElements(container);
        LayoutElement<?> foundElement = LayoutActionUtils.findElementByKey(elementId, searchElements);
        if (foundElement == null && document != null) {
            LayoutElementDescription description = document.findLayoutElementById(elementId);
            if (description != null) {
                foundElement = LayoutElementFactory.createLayoutElement(description, context);
            }
        }
        return foundElement;
    }

    // ----------------------------------------------------------------------------
    // [region] Action queue management
    // ----------------------------------------------------------------------------

    /**
     * Queues an action to be executed once the pending actions of the given
     * article and page are flushed with {@link #flushPendingActions(int, int)}.
     *
     * @param source the source of the action under processing.
     * @param articleIndex the article index for which the action should be processed.
     * @param pageIndex the page index for which the action should be processed.
     * @param description the action to be processed.
     */
    public void queueAction(View source, int articleIndex, int pageIndex, AveActionDescription description) {
        // Negative page indices are stored as page 0, so queueAction(v, 2, -1, d) files the action
        // under (2, 0).
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        // pendingKey serves only the lookup. A new Point is stored as the map key because
        // pendingKey changes on every call and would break the map's hashing if stored.
        pendingKey.set(articleIndex, pageIndex);
        PendingAction action = new PendingAction(source, description);
        List<PendingAction> actionList = pendingActions.get(pendingKey);
        if (actionList == null) {
            actionList = new ArrayList<>();
            actionList.add(action);
            pendingActions.put(new Point(articleIndex, pageIndex), actionList);
        } else {
            actionList.add(action);
        }
    }

    @Override
    public void onPageSelected(ReaderView2 readerView, int articleIndex, int spreadIndex, boolean animate, ReaderView2.NavigationType navigationType) {
        // Any page selection ends the wait: the flag and pending indices reset and the controller
        // stops listening. Queued actions stay in pendingActions until flushPendingActions runs
        // for their key.
        awaitingNavigation.set(false);
        pendingArticleIndex = -1;
        pendingPageIndex = -1;
        if (readerHost != null) {
            readerHost.removePageSelectionListener(this);
        }
    }

    /**
     * Replays the actions queued for one page in the order they were queued; does nothing without
     * an attached reader.
     */
    public void flushPendingActions(int articleIndex, int pageIndex) {
        if (readerHost != null) {
            pendingKey.set(articleIndex, pageIndex);
            List<PendingAction> actionList = pendingActions.get(pendingKey);
            if (actionList != null) {
                // The list is copied and its entry removed before replay. Actions queued again
                // during replay then land in a new list, not the one being iterated.
                List<PendingAction> temporary = new ArrayList<>(actionList);
                pendingActions.remove(pendingKey);
                if (ReaderConfig.verboseLogging) {
                    Log.d(TAG, "Executing " + temporary.size() + " pending actions for " + articleIndex + ", " + pageIndex);
                }
                for (PendingAction action : temporary) {
                    // Replay goes through onActionTriggered, so an action queues again if a
                    // navigation is pending by then.
                    onActionTriggered(action.view, action.description);
                }
            }
        }
    }

    /**
     * Aspect ratio of the element's frame on the page variant, multiplied by the page's own width
     * to height ratio. For a 200 by 100 frame on a 768 by 1024 page, 200 × 768 / (100 × 1024) =
     * 1.5. Returns 0 if the variant page or the element can't be found.
     */
    private float getPageScale(LayoutElement<?> element, int layoutVariant) {
        float scale = 0;
        Page targetPage = findAlternatePage(element.getLayoutElementDescription().getPage(), layoutVariant);
        if (targetPage != null) {
            for (LayoutElementDescription description : targetPage.getLayoutElements()) {
                // Elements are matched by identifier, and the first match returns.
                if (description.getIdentifier().equals(element.getLayoutElementDescription().getIdentifier())) {
                    Constants.Rect frame = description.getAbsoluteFrame();
                    Constants.Size pageModelSize = description.getPageSize();
                    scale = (float) (frame.size.width * pageModelSize.width / (frame.size.height * pageModelSize.height));
                    return scale;
                }
            }
        }
        return scale;
    }

    /**
     * Finds the page with the same label in the other layout variant of the page's article,
     * looking up the article by the page's sort order. Returns null when the page has no such
     * variant, no document is set or no label matches.
     */
    private Page findAlternatePage(Page page, int layoutVariant) {
        Page targetPage = null;
        LayoutDescription altLayoutDescription = page.findVariant(layoutVariant);
        if (altLayoutDescription != null && document != null) {
            List<Page> articacts = document.getArticle(page.getSortOrder()).findLayout(altLayoutDescription).getPages();
            if (articacts != null) {
                // Stops at the first page whose label equals the original page's label.
                for (int j = 0; j < articacts.size() && targetPage == null; ++j) {
                    targetPage = articacts.get(j).getLabel().equals(page.getLabel())
                            ? articacts.get(j) : targetPage;
                }
            }
        }
        return targetPage;
    }

    // ----------------------------------------------------------------------------
    // [region] Fallback handler: Supported, but not processed action
    // ----------------------------------------------------------------------------

    private ActionFallbackHandler fallbackHandler;

    /**
     * Deep link handler used by openLink; null sends every link to openUri.
     */
    public void setDeepLinkHandler(DeepLinkHandler handler) {
        this.deepLinkHandler = handler;
    }

    /**
     * Receives actions without targets and navigation this controller can't perform; with null,
     * those actions are dropped.
     */
    public void setFallbackHandler(ActionFallbackHandler fallbackHandler) {
        this.fallbackHandler = fallbackHandler;
    }

    /**
     * Hands the action to the {@link ActionFallbackHandler#handleUnsupported(AveActionDescription)}
     * of the fallback handler, if one is set.
     *
     * @param description the action for which the fallback should be triggered.
     */
    public void delegateToFallback(AveActionDescription description) {
        // Without a fallback handler the action is dropped.
        if (fallbackHandler != null) {
            fallbackHandler.handleUnsupported(description);
        }
    }

    /**
     * The document given at construction; null for the context-only constructor.
     */
    public AVEDocument getDocument() {
        return document;
    }

    /**
     * Needed for deep links: without a callback, links the handler accepts are not opened at all.
     */
    public void setDeepLinkCallback(DeepLinkCallback callback) {
        deepLinkCallback = callback;
    }
}
