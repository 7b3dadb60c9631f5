/*
 * Hosts a slicing game inside a layout element. While waiting it shows a random source image
 * through PartialImageView; on a "start" action it builds a StripeSliceGame and reacts to its
 * outcome, progress and stage callbacks. The score display and the game timer are driven by
 * sending generated actions. Views are swapped with scale animations: the share callback hides the
 * image, and the end of that animation brings in the game view and starts the round. onLoad uses
 * textAction, which onStartHide creates, so onStartHide must run first. GameState decides which
 * incoming actions have any effect.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.HighscoreDialog;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.slice.game.StripeSliceGame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler5;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class SliceLayoutElement extends LayoutElement<LESliceDescription> implements ActionListLoadListener<Map<String, String>>, SliceGameListener {
   /**
    * Slice configuration handed to the next game. changeSettings can replace it only while
    * waiting.
    */
   private LESliceDescription.SliceItem currentSlice;

   private enum GameState { WAITING, PLAYING, SAVING_SCORE }

   private StripeSliceGame gameView;
   private PartialImageView partialImage;
   private SliceEventWellListener eventWell = new SliceEventWellListener(this);
   /**
    * Hide collapses the view's height to zero about its vertical center; show grows it back from
    * zero.
    */
   private Animation hideAnimation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
   private Animation showAnimation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
   private AveGenAction textAction;
   private int score;
   /**
    * Null before onLoad and after onUnload.
    */
   private GameState state;
   private static final Random random = new Random();

   private AveGenAction startAction;
   private AveGenAction resetAction;
   /**
    * Set on every onProgress call. onOutcome measures elapsed seconds from it.
    */
   private long startTime;

   public SliceLayoutElement(Context paramContext)
   {
      super(paramContext);
      // Hide waits 500 ms before its 175 ms run. fillAfter keeps the final scale, so the hidden
      // view stays collapsed until it is removed.
      hideAnimation.setStartOffset(500);
      hideAnimation.setDuration(175);
      showAnimation.setDuration(175);
      hideAnimation.setFillAfter(true);
      showAnimation.setFillAfter(true);
      hideAnimation.setAnimationListener(this);
      showAnimation.setAnimationListener(this);
   }

   private void randomizeImage()
   {
      // The element's bounds, rounded to whole pixels, become the image's container. An index is
      // then picked uniformly among the sources; Random.nextInt throws if the source list is
      // empty.
      Constants.Rect bounds = getBounds();
      int iw = (int) Math.round(bounds.size.width);
      int ih = (int) Math.round(bounds.size.height);
      partialImage.setParentContainer(new Rect(0, 0, iw, ih));
      int nextInt = random.nextInt(description.getSources().size());
      partialImage.setImageIndex(nextInt);
   }


   @Override
   public void onStartShow()
   {
      // The id built here matches the name "812" written into the XML that onProgress sends.
      startAction = new AveGenAction(String.valueOf(812));
      startAction.setName("start");
      startAction.setContentId(description.getSliceName());

      resetAction = new AveGenAction("resetSelection");
      resetAction.setName("resetSelection");
      resetAction.setContentId(description.getSliceName());

      int index = description.getSliceCount();
      currentSlice = description.getSlices().get(index);

      partialImage = new PartialImageView(getContext(), description, currentSlice);
      partialImage.setOffset(0);
      partialImage.setFinalSize(1);
      partialImage.setScaleType(ImageView.ScaleType.FIT_XY);
      partialImage.setOrientation(description.getOrientation());
      randomizeImage();
      addView(partialImage);
   }

   @Override
   public void onStartHide()
   {
      // addView throws if the child already has a parent, so the image is re-attached only when it
      // is detached.
      if(partialImage.getParent() == null)
         addView(partialImage);
      textAction = new AveGenAction("setText");
      textAction.setName("setText");
      textAction.setContentId(description.getSourceName());
   }

   @Override
   public void onLoad()
   {
      // Each load starts a fresh round of waiting and shows a score of 0.
      score = 0;
      state = GameState.WAITING;
      textAction.setXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>");
      performAction(textAction);
   }

   @Override
   public void onPause()
   {

   }

   @Override
   public void onStop()
   {
      // Sends a new, empty FileSource to the content named by the description. The game view is
      // then detached from whatever parent holds it, and a new random image is chosen for the next
      // showing.
      AveActionSetImageFileSource sisfsAction = new AveActionSetImageFileSource();
      sisfsAction.setSource(new FileSource());
      sisfsAction.setContentId(description.getDescription());
      performAction(sisfsAction);

      if(gameView != null)
      {
         ViewGroup parent = (ViewGroup) gameView.getParent();
         if(parent != null)
            parent.removeView(gameView);
      }

      randomizeImage();
   }

   @Override
   public void onUnload()
   {
      // Detaches both views from their actual parents, then drops every reference. The element
      // needs onStartShow and onLoad again before reuse.
      if(partialImage != null)
      {
         ViewGroup parent = (ViewGroup) partialImage.getParent();
         if(parent != null)
            parent.removeView(partialImage);
      }
      if(gameView != null)
      {
         ViewGroup parent = (ViewGroup) gameView.getParent();
         if(parent != null)
            parent.removeView(gameView);
      }
      gameView = null;
      partialImage = null;
      state = null;
      eventWell = null;
      hideAnimation = null;
      showAnimation = null;
      score = 0;
      textAction = null;
      currentSlice = null;
      startAction = null;
      startTime = 0;
      resetAction = null;
   }

   @Override
   public LayoutElementEventWellListener<?> getEventWellListener()
   {
      return eventWell;
   }

   @Override
   public void onViewAction(View view, final AveGenAction action)
   {
      // Execution is posted to the handler, so the action runs after this call returns, with this
      // element set as its context.
      Runnable executor = new Runnable() {
         public void run() {
            ActionExecutor ae = new ActionExecutor(action);
            ae.setLayoutElement(SliceLayoutElement.this);
            ae.execute();
         }
      };
      handler.post(executor);
   }

   @Override
   public void onActionsLoaded(AveGenAction action, List<Map<String, String>> params)
   {
      // Only the first parameter map is read, and only its "settingsIndex" value. "start" and
      // "saveScore" are ignored unless the state is WAITING. A timeout notice is treated exactly
      // like the game reporting a timeout.
      if (action.getTypeName().contentEquals("changeGameSettings"))
      {
         if (params != null && params.size() > 0)
         {
            Map<String, String> sets = params.get(0);
            if (sets != null && sets.size() > 0)
            {
               changeSettings(sets.get("settingsIndex"));
            }
         }
      }
      else if (action.getTypeName().contentEquals("start") && state.equals(GameState.WAITING))
      {
         startGame();
      }
      else if (action.getTypeName().contentEquals("saveScore") && state.equals(GameState.WAITING))
      {
         saveScore();
      }
      else if (action.getTypeName().contentEquals("notifyEndOfLoop"))
      {
         onOutcome(SliceOutcome.TIMEOUT);
      }
      else
      {
         Log.e("LESlice@executeGenericParserResult", "Unhandled Generic Action : "
               + action.getTypeName());

      }
   }

   private void changeSettings(String index)
   {
      // The index is applied only while waiting, so a running game keeps its slice.
      if(index != null && state.equals(GameState.WAITING))
      {
         int _index = Constants.parseInt(index);
         currentSlice = description.getSlices().get(_index);
      }
   }

   private void startGame()
   {
      // The game is created and targeted here but not added as a child. It is swapped in later
      // when the hide animation ends.
      score = 0;
      textAction.setXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>");
      performAction(textAction);

      gameView = StripeSliceGame.create(getContext(), description, currentSlice);
      gameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      gameView.setSliceGameListener(this);
      gameView.chooseNewTarget();
      state = GameState.PLAYING;
   }

   private void saveScore()
   {
      // SAVING_SCORE blocks further starts and saves until the dialog closes. Closing the dialog
      // runs the end actions and returns to WAITING.
      state = GameState.SAVING_SCORE;
      final HighscoreDialog hd = new HighscoreDialog(getContext(), description.getIdentifier(), new HighscoreDialog.DialogCloseListener() {
         @Override
         public void onClosed()
         {
            performActions(description.getEndActions());
            state = GameState.WAITING;
         }
      }, score);
      // Darken the game while the highscore dialog is about to show
      gameView.tint(0x88000000);
      // The dialog appears 1500 ms later, and the tint is removed at that moment.
      postDelayed(new Runnable() {
         @Override
         public void run()
         {
            hd.show();
            gameView.clearTint();
         }
      }, 1500);
   }

   @Override
   public void onOutcome(SliceOutcome outcome)
   {
      // The reset action is sent for every outcome. Elapsed time is rounded to whole seconds, so
      // 7400 ms counts as 7.
      performAction(resetAction);
      long elapsed = Math.round((System.currentTimeMillis() - startTime) / 1000f);
      long left = gameView.getAllocatedTime();
      if(!outcome.equals(SliceOutcome.TIMEOUT))
      {
         double points = score;
         // Remaining time scaled by the time scale, plus stripes times images
         float factor = gameView.getCurrentStripes().size() * gameView.getCurrentImages().size();
         // Score 10, 30 s allocated, 12 s elapsed, a time scale of 2, and 3 stripes with 4 images
         // gives floor(18/2 + 12) = 21, for a new score of 31.
         score = (int) (points + Math.floor((left - elapsed) / gameView.getCurrentTimeScale() + factor));
         textAction.setXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + score + "\"/></action>");
         performAction(textAction);
      }
      // In endless mode only a timeout ends the game
      if(currentSlice.getType().isSurvival())
      {
         // In survival mode any outcome other than a timeout keeps the state PLAYING and only adds
         // points.
         if(outcome.equals(SliceOutcome.TIMEOUT))
         {
            state = GameState.WAITING;
            performActions(description.getStartActions());
         }
      }
      else
      {
         // Outside survival, a timeout runs the tap actions and a win runs the start actions. Any
         // other outcome leaves the state PLAYING.
         if(outcome.equals(SliceOutcome.TIMEOUT))
         {
            state = GameState.WAITING;
            performActions(description.getTapActions());
         }
         else if(outcome.equals(SliceOutcome.WIN))
         {
            state = GameState.WAITING;
            performActions(description.getStartActions());
         }
      }
   }

   @Override
   public void onProgress(int progress)
   {
      // The clock restarts at every progress report. Duration passes through Math.round as a
      // float, so 30 s is written as "30.0".
      startTime = System.currentTimeMillis();
      float duration = Math.round(gameView.getAllocatedTime());
      startAction.setXml("<action typeId=\"start\" name=\"812\"><actionData duration=\"" + duration + "\"/></action>");
      performAction(startAction);
   }

   @Override
   public void onStageChanged(int stage)
   {
      // Removes every child, including the game view, and fits the image to the measured size.
      // Once the image for the stage is loaded, the screenshot is shared, which leads on to the
      // hide animation.
      removeAllViews();
      partialImage.setParentContainer(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
      partialImage.setImageIndexThen(stage, new Runnable() {
         @Override
         public void run()
         {
            shareScreenshot();
         }
      });
      addView(partialImage);
   }

   @Override
   public void onAnimationStart(Animation animation)
   {
      // The round begins while the game view is still growing in, and only if a game is in
      // progress.
      if(animation == showAnimation && state.equals(GameState.PLAYING))
      {
         gameView.startRound();
      }
   }

   @Override
   public void onAnimationEnd(Animation animation)
   {
      super.onAnimationEnd(animation);
      // The hide animation runs on the image view. When it ends, that view is replaced by the game
      // view, whose show animation then starts the round.
      if(animation == hideAnimation)
      {
         removeAllViews();
         addView(gameView);
         gameView.startAnimation(showAnimation);
      }
   }

   public void handleEvent(Constants.Point2 point)
   {
      // The point is read as screen coordinates and made local. A touch at (300,500) on an element
      // placed at (100,200) becomes (200,300).
      if(gameView != null && state.equals(GameState.PLAYING))
      {
         int[] loc = new int[2];
         getLocationOnScreen(loc);
         point = new Constants.Point2(point.x - loc[0], point.y - loc[1]);
         gameView.onSliceTouched(point);
      }
   }

   void shareScreenshot()
   {
      // Uses the element's on-screen rectangle. The rect, the description text, the current bitmap
      // and a callback go to ShareListener handlers through the EventBus. In this class the hide
      // animation, and so the move to the game view, starts only when a listener runs that
      // callback.
      String name = description.getDescription();
      int[] loc = new int[2];
      getLocationOnScreen(loc);
      int left = loc[0], top = loc[1];
      int right = loc[0] + getWidth();
      int bottom = loc[1] + getHeight();
      final Rect rect = new Rect(left, top, right, bottom);
      EventBus.getInstance().dispatch(new EventHandler5<SliceLayoutElement.ShareListener, Rect, String, Bitmap, Runnable>(ShareListener.class) {
         @Override
         public void handle(ShareListener l, Rect r, String n, Bitmap b, Runnable run)
         {
            l.onShare(r, n, b, run);
         }
      }, rect, name, partialImage.getBitmap(), new Runnable() {
         @Override
         public void run()
         {
            partialImage.startAnimation(hideAnimation);
         }
      });
   }

   /**
    * Implementations receive the area to capture, a name, the current image and a callback.
    * Gameplay continues only after they invoke that callback.
    */
   public interface ShareListener
   {
      public void onShare(Rect rect, String name, Bitmap image, Runnable callback);
   }
}
