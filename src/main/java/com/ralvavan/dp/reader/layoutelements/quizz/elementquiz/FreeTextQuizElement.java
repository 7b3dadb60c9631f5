/*
 * Provides the free-text quiz answer as a multi-line EditText inside a ScrollView that is added to
 * the layout element. The text field stays non-focusable until a short tap inside the allowed area
 * of the scroll view: that tap enables it, moves the caret to the tapped spot and shows the soft
 * keyboard. Losing focus or onShow makes it non-focusable again. Touches are ignored once answered
 * is set, and near a clipped edge when the element is partly off screen. The answer is stored as
 * plain text and reported as always correct and unsynced.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyler;
import com.ralvavan.dp.reader.model.Constants;

/**
 * 
 * handle freetext type quizElement
 *
 */
public class FreeTextQuizElement extends AbstractQuizElement {


	private ScrollView scrollView;
	private EditText editText;
	private boolean editable = false;
	/**
	 * Together with moveCount, tells a tap from a scroll: both are reset on every ACTION_UP.
	 */
	private boolean touchDown = false;
	private int moveCount = 0;


	public FreeTextQuizElement(Context context, QuizElement layoutElement) {
		super(context, layoutElement);

	}

	
	/**
	*scroll view contain the editText view
	*/
	@Override
	public void initViews() {

		this.scrollView = new ScrollView(context){
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				
				boolean processed = false;
				// When answered, the scroll view processes no touches, which locks both scrolling
				// and editing.
				if (!answered) {
					Constants.Point2 p = new Constants.Point2(event.getX(), event.getY());
					
					processed = isTouchInside(p);
					if (processed) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							touchDown = true;
							processed = super.onTouchEvent(event);
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							moveCount++;
							processed = super.onTouchEvent(event);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							processed = super.onTouchEvent(event);
							// a tap without much movement starts editing at the touched position
							if (touchDown && moveCount <= 6) {
								editable = true;
								editText.setFocusable(true);
								editText.setFocusableInTouchMode(true);
								editText.setClickable(true);
								editText.requestFocus();
								// The event's Y is relative to the visible part of the scroll
								// view, so getScrollY is added to turn it into a text position
								// within the scrolled content.
								editText.setSelection(editText.getOffsetForPosition(event.getX(),getScrollY()
										+ event.getY()));
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
				
								imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
							}
							touchDown = false;
							moveCount = 0;
								
				
						}
					} else {
						// Touches outside the allowed area still end the gesture on ACTION_UP, and
						// they take editing away from the field.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							touchDown = false;
							moveCount = 0;
						}
						editText.setFocusable(false);
						editText.setFocusableInTouchMode(false);
						editText.setClickable(false);
					}
				}
				return processed;
			}
			
		};
				
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(layoutParams);
		this.editText = new AppCompatEditText(context) {

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				
				Constants.Point2 p = new Constants.Point2(event.getX(), event.getY());
				
				boolean res = isTouchInside(p);

				// The field handles touches only after a tap in the scroll view set editable and
				// only inside the allowed area; otherwise the scroll view gets the touch.
				return editable && res && editable && super.onTouchEvent(event);

			}

		};

		// fill the scroll view
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editText.setLayoutParams(params);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setClickable(false);
		editText.setSingleLine(false);
		editText.setScrollContainer(true);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(view == editText && !hasFocus){
					editText.setFocusable(false);
					editText.setFocusableInTouchMode(false);
					editText.setClickable(false);
				}
			}
		});
		editText.setHint(layoutElement.getLayoutElementDescription().getStyleFamily());
		QuizTextStyler.applyStyle(editText, description,QuizTextStyler.TextContext.FREETEXT);
		scrollView.addView(editText);
		layoutElement.addView(scrollView);

	}

	/**
	*scale the text blocks
	*/
	@Override
	public void updateFrame(Handler handler, double delay) {
		// The size is the resolved base of 14 times the parent scale; for example, with a resolved
		// base of 14 and a scale of 2 the text size is 28.
		editText.setTextSize((float) (layoutElement.resolveDimension(14.0F) * layoutElement.getParentScale()));
	}

	/**
	*set editText view uneditable
	*/
	@Override
	public void onShow() {
		// Each time the element is shown, editing starts disabled and the field loses focus, so
		// the next tap has to enable it again.
		editable = false;
	
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setClickable(false);
		editText.clearFocus();
		
	}

	@Override
	public void refreshTextSize() {

		editText.setTextSize((float) (layoutElement.resolveDimension(14.0F) * layoutElement.getParentScale()));
	}

	@Override
	public void showCorrectAnswer() {
	
	}

	@Override
	public void applyStyle() {

	}

	@Override
	public void resetAnswer() {
		this.editText.setText("");
	}


	@Override
	public void restoreAnswer() {
		String answer = loadAnswer();
		// A missing or empty stored answer clears the field.
		this.editText.setText(TextUtils.isEmpty(answer) ? "" : answer);
		

	}
	

	@Override
	public void storeAnswer() {
		saveAnswer(editText.getText().toString());
	}


	@Override
	public void reportScore(QuizzLayoutElement layoutElement) {
		
	}

	@Override
	public void fillAnswer(QuizzLayoutElement layoutElement) {
		QuizResult score = new QuizResult();
		// Free text is always reported as correct and not synced, and no result or minimum score
		// is set.
		score.setCorrect(true);
		score.setSynced(false);
		score.setMaxScore(this.layoutElement.getLayoutElementDescription().getTextStyle().getMaxSelectedScore());
		score.setQuestion(this.layoutElement.getLayoutElementDescription().getLanguage());
		score.setDisplayName(this.layoutElement.getLayoutElementDescription().getFontFamily());
		score.setUserResult(editText.getText().toString());
		score.setCompleted(!TextUtils.isEmpty(editText.getText().toString())); 
		score.setId(this.layoutElement.getQuizNumberText());
		score.setTincanData(this.layoutElement.getLayoutElementDescription().getInteractions());
		layoutElement.addScore(score);
	}

	@Override
	public void validateAnswers() {

	}

	@Override
	public void buildActions() {

	}

	/**
	*check if a touch position is away from the clipped edges of the visible area
	*@param p touch position
	*/
	public boolean isTouchInside(Constants.Point2 p) {
		// Returns false when the element is clipped horizontally by more than 5 px and the touch
		// is within 150 px of the clipped side. For example, with a width of 800 and a visible
		// range of 200 to 800, a touch at x = 300 lies 100 px from the left edge and is rejected.
		// With a visible range of 0 to 500, a touch at x = 400 lies 100 px from the right edge and
		// is rejected.
		int width = (int) (layoutElement.getBounds().toRectF().right - layoutElement.getBounds().toRectF().left);
		Rect rec = new Rect();
		layoutElement.getLocalVisibleRect(rec);
		boolean isInside = true;
		int left = rec.left;
		int right = rec.right;
		int visibleWidth = right - left;
		//check for left overflow
		if ((visibleWidth < (width - 5)) && (left > 0) && ((p.x - left) < 150)) {
			isInside = false;
		}
		//check for right overflow
		if ((visibleWidth < (width - 5)) && ((left == 0) || (left > 0)) && (right < width) && ((right - p.x) < 150)) {
			isInside = false;
		}

		return isInside;
	}


	


}
