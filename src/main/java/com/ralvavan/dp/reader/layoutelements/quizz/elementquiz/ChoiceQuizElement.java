package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyler;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;
import java.util.Map;

/**
 * Abstract quiz element for selectable text
 * It loads and displays an image of the layout element,
 * then replaces the image by a TextView and shows the actual text.
 * It is also responsible for coloring the text green or red to indicate if the answer is correct or wrong
 */
public abstract class ChoiceQuizElement extends AbstractQuizElement {


	/**
	 * In pixels once applyStyle has run; updateFrame multiplies it by the parent scale.
	 */
	protected float textSize = 14f;
	/**
	* The text view
	*/
	protected TextView textView;

	/**
	* The image view
	*/
	protected LEImage imageView;
	protected Bitmap bitmap;
	protected boolean busy;

	public ChoiceQuizElement(Context context, QuizElement layoutElement) {
		super(context, layoutElement);
	}


	/**
	* Init its inner views
	*/
	@Override
	public void initViews() {
		this.imageView = new LEImage(context);
		this.imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.imageView.setBackgroundColor(Color.TRANSPARENT);
		this.imageView.setVisibility(View.VISIBLE);
		this.imageView.setLayoutElementDescription(new LEImageDescription());
		// configureView must assign textView, because the following lines use it immediately.
		configureView();
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		textView.setClickable(false);
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Losing focus makes the text view non-interactive again.
		textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (view == textView && !hasFocus) {

					textView.setFocusable(false);
					textView.setFocusableInTouchMode(false);
					textView.setClickable(false);
				} else if(view == textView){
					
					
				}
			}
		});
		layoutElement.addView(textView);
	}

	/**
	* Schedule the refresh of the view for after 1000 ms
	*/
	@Override
	public void updateFrame(Handler handler, double delay) {
		// Removing the pending runnable first leaves only one swap queued, however often this is
		// called. The text replaces the snapshot 1000 ms later.
		handler.removeCallbacks(showTextRunnable);
		loadImage();
		handler.postDelayed(showTextRunnable, 1000);
		// Example: 14 px at parent scale 1.5 gives 21 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * layoutElement.getParentScale()));
	}

	/**
	* Convenience style applying
	*/
	@Override
	public void applyStyle() {
		textView.setHint(layoutElement.getLayoutElementDescription().getStyleFamily());
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		imageView.requestLayout();
		textView.setPadding(10, 0, 10, 0);
		QuizTextStyler.applyStyle(textView, description, QuizTextStyler.TextContext.CHOICE);
		// getTextSize returns pixels; the cast truncates, e.g. 21.6 becomes 21.
		textSize = (int)textView.getTextSize();
	}

	@Override
	public void refreshTextSize() {
	}
	/**
	* Load an image representing the layout element 
	* and display it
	*/
	public void loadImage() {
		// busy blocks a new snapshot until showTextRunnable clears it.
		if (!busy) {
			try {
				busy = true;
				bitmap = layoutElement.drawToBitmap(bitmap);
				imageView.setImageBitmap(bitmap);
				updateImageVisibility();
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
		}
	}

	/**
	* Set the visibility of the view
	* The imageView should be visible
	* The textView should not be visible but facilitate the retrieval
	* of text for detail display or validation
	*/
	public void updateImageVisibility() {
		// Four cases: image not attached yet, so add it; attached but hidden, so fade it in;
		// missing, so rebuild the views; both image and text visible, so restart the fade-in. In
		// every case the text stays invisible under the image.
		if ((imageView != null) && (imageView.getParent() == null)) {
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.INVISIBLE);
			layoutElement.addView(imageView);
		} else if (((imageView != null) && (imageView.getParent() != null)) && imageView.getVisibility() == View.INVISIBLE) {
			imageView.animateVisibility(View.VISIBLE, 0l);
			textView.setVisibility(View.INVISIBLE);
		} else if (imageView == null) {
			initViews();
			layoutElement.addView(imageView);
			textView.setVisibility(View.INVISIBLE);
		} else if (((imageView != null) && (imageView.getParent() != null)) && imageView.getVisibility() == View.VISIBLE && textView.getVisibility() == View.VISIBLE) {
			imageView.cancelAnimation();
			imageView.setVisibility(View.INVISIBLE);
			imageView.animateVisibility(View.VISIBLE, 0l);
			textView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	* Creates and configures the child text view
	*/
	protected abstract void configureView();

	/**
	* Same behaviour as non-free text layout elements
	*/
	@Override
	public void onItemSelected(int position) {
		QuizTextStyler.applyStyle(textView, description, QuizTextStyler.TextContext.CHOICE);
	}

	@Override
	public void onShow() {
			if(!answered){
				QuizTextStyler.applyStyle(textView, description, QuizTextStyler.TextContext.CHOICE);
			}
	}

	@Override
	public void showCorrectAnswer() {
		List<String> options = layoutElement.getLayoutElementDescription().getStyleNames();
		// The first style name is shown as the correct answer; a null or empty list clears the
		// text.
		if ((options != null) && (options.size() > 0)) {
			textView.setText(options.get(0));
		} else {
			textView.setText("");
		}
	}

	@Override
	public void validateAnswers() {
			// Empty text keeps its current color.
			if(!TextUtils.isEmpty(textView.getText().toString())){
				if (layoutElement.getLayoutElementDescription().hasStyleKey(textView.getText().toString())) {
					textView.setTextColor(Color.GREEN);
				} else {
					textView.setTextColor(Color.RED);
				}
			}
	}

	@Override
	public void reportScore(QuizzLayoutElement layoutElement) {
		// One point if correct, out of one.
		layoutElement.addAnswer(this.layoutElement.getLayoutElementDescription().hasStyleKey(textView.getText().toString()) ? 1 : 0, 1);
	}

	@Override
	public void buildActions() {

	}

	/**
	* Run the update of the textview
	* Hides the image and shows the text view
	*/
	private Runnable showTextRunnable = new Runnable() {

		@Override
		public void run() {
			if (null != textView) {
				// Sizes the text view to the element bounds, in pixels, before showing it.
				textView.setLayoutParams(new FrameLayout.LayoutParams((int)layoutElement.getBounds().size.width, (int)layoutElement.getBounds().size.height));
				textView.setVisibility(View.VISIBLE);
				textView.invalidate();
			}
			imageView.animateVisibility(View.INVISIBLE, 200);
			layoutElement.requestLayout();
			layoutElement.invalidate();
			// Clearing busy lets the next loadImage take a snapshot.
			busy = false;
		}
	};

	@Override
	public void resetAnswer() {
		textView.setText("");
		textView.setTextColor(Color.BLACK);
	}




	@Override
	public void restoreAnswer() {
		String answer = loadAnswer();
		textView.setText(answer == null ? "" : answer);
	}


	@Override
	public void storeAnswer() {
		saveAnswer(textView.getText().toString());
	}


	/**
	* This method computes the score corresponding to the answer.
	* @return score: the score of the answer
	*/
	public double computeScore() {

		Map<String, Double> scoresMap;
		List<String> answerList;
		Double answerScore;
		String answer;
		
		scoresMap = layoutElement.getLayoutElementDescription().getTextStyle().getScores();
		answerList = layoutElement.getLayoutElementDescription().getTextStyle().getCheckedValues();
		answer = layoutElement.getLayoutElementDescription().getTextStyle().getMatchedText(textView.getText().toString());
		
		answerScore = scoresMap.get(answer);
		
		// A score counts only when its sign matches: an expected answer with a positive score, or
		// an unexpected one with a negative score. Example: expected with 2 gives 2, unexpected
		// with -1 gives -1, unexpected with 1 gives 0.
		if ((answerScore != null) && (answerList.contains(answer) && (answerScore > 0) || !answerList.contains(answer) && (answerScore < 0))) {
			
			return answerScore;
		}
		
		return 0;
	}
	
	/**
	* Fills the answer and detailed score of this element into the quiz.
	* @param layoutElement: the quiz
	*/
	@Override
	public void fillAnswer(QuizzLayoutElement layoutElement) {
		QuizResult score = new QuizResult();
		score.setCorrect(this.layoutElement.getLayoutElementDescription().hasStyleKey(textView.getText().toString()));
		score.setResult(computeScore());
		score.setSynced(true);
		score.setMinScore(this.layoutElement.getLayoutElementDescription().getTextStyle().getMinUnselectedScore());
		score.setMaxScore(this.layoutElement.getLayoutElementDescription().getTextStyle().getMaxSelectedScore());
		score.setQuestion(this.layoutElement.getLayoutElementDescription().getLanguage());
		score.setDisplayName(this.layoutElement.getLayoutElementDescription().getFontFamily());
		score.setUserResult(textView.getText().toString());
		score.setCompleted(!TextUtils.isEmpty(textView.getText().toString()));
		score.setId(this.layoutElement.getQuizNumberText());
		score.setTincanData(this.layoutElement.getLayoutElementDescription().getInteractions());
		layoutElement.addScore(score);
	}
	
	
}
