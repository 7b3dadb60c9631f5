/*
 * Models a checkbox or radio-button quiz question whose options are clickable actions kept in
 * actionMap, keyed by content id and kept in build order. initViews must run before buildActions:
 * it reads the mode and the checked and unchecked image paths, decodes both images, and loads the
 * captions that buildActions pairs by index with the content ids. The code reads each action's
 * isAccessible() flag as that option's checked state, and flips it only through
 * layoutElement.performAction. Scoring, reporting, showing the correct answer and reset all read
 * or change these flags, while setSelected keeps selectedKeys, which storeAnswer persists.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaOptions;
import com.ralvavan.dp.reader.model.layoutelements.descriptions.CheckChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CheckboxesQuizElement extends AbstractQuizElement {

	/**
	 * Keys of the options that setSelected recorded as selected, in selection order; in radio mode
	 * setSelected leaves at most one key here.
	 */
	private List<String> selectedKeys;
	private List<String> choiceValues;
	private List<String> choiceIds;
	private boolean radioMode = false;
	private boolean allCorrect = false;
	private String onImagePath;
	private String offImagePath;
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	/**
	 * Insertion order matters: it sets the order of names in getSelectedNames and decides which
	 * option is the last one considered in showCorrectAnswer.
	 */
	private Map<String, AveActionMediaOptions> actionMap;
	/**
	 * Set by restoreAnswer so that buildActions can run the restore again once the actions exist.
	 */
	private boolean restorePending = false;

	public CheckboxesQuizElement(Context context, QuizElement layoutElement) {
		super(context, layoutElement);
		actionMap = new LinkedHashMap<String, AveActionMediaOptions>();
		selectedKeys = new ArrayList<String>();
		choiceValues = new ArrayList<String>();
	}

	@Override
	public void initViews() {

		onImagePath = ((CheckChoice) layoutElement.getLayoutElementDescription().getTextStyle()).getCheckedPath();
		offImagePath = ((CheckChoice) layoutElement.getLayoutElementDescription().getTextStyle()).getUncheckedPath();
		radioMode = ((CheckChoice) layoutElement.getLayoutElementDescription().getTextStyle()).isOneAnswerOnly();
		choiceIds = layoutElement.getLayoutElementDescription().getTextStyle().getOptionValues();
		onBitmap = createOnBitmap();
		offBitmap = createOffBitmap();
	}

	@Override
	public void applyStyle() {

	}

	@Override
	public void refreshTextSize() {

	}

	@Override
	public void updateFrame(Handler handler, double delay) {

	}

	/**
	 * Uses the decoded file when offImagePath is non-empty; otherwise it falls back to the
	 * platform's unchecked radio or checkbox drawable, chosen by radioMode. A file that cannot be
	 * decoded leaves the result null.
	 */
	public Bitmap createOffBitmap() {
		Bitmap off = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		if (!TextUtils.isEmpty(offImagePath)) {

			off = BitmapFactory.decodeFile(offImagePath, options);
		} else {

			if (radioMode) {
				off = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.radiobutton_off_background);
			} else {

				off = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.checkbox_off_background);
			}
		}
		return off;
	}

	/**
	 * Decodes the checked image. Whether a file or a platform drawable is used depends on
	 * onImagePath being set.
	 */
	public Bitmap createOnBitmap() {

		Bitmap on = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		if (!TextUtils.isEmpty(onImagePath)) {

			on = BitmapFactory.decodeFile(onImagePath, options);

		} else {

			if (radioMode) {

				on = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.radiobutton_on_background);
			} else {

				on = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.checkbox_on_background);
			}
		}

		return on;

	}

	/**
	 * Only checked options count: each one adds its positive weight if its caption is an expected
	 * answer, or its negative weight if not. For example, with expected answers [A, B], a checked
	 * A of scale 2 and a checked C of scale -1 give 2 + (-1) = 1, with correct 1 and missed 1, so
	 * allCorrect stays false.
	 */
	private double computeScore() {
		List<String> checkedValues = layoutElement.getLayoutElementDescription().getStyleNames();
		double score = 0;
		int missed =0;
		int correct = 0;
		
		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			AveActionMediaOptions action = entry.getValue();
			if (action.isAccessible()) {
				if (checkedValues.contains(action.getCaption())) {
					correct++;
					score += Math.max(0, action.getScale());
				} else {
					missed++;
					score += Math.min(0, action.getScale());
				}
			}
		}
		// allCorrect needs no wrong checks and exactly as many correct checks as expected answers.
		// It is recomputed on every call.
		allCorrect = false;
		if(missed==0 && correct == checkedValues.size())
		{
			allCorrect = true;
		}
		return score;
	}

	/**
	 * Checks the correct choices and unchecks the others.
	 * In radio mode only one of the best weighted correct choices gets checked.
	 */
	@Override

	public void showCorrectAnswer() {

		// While answered, actions are made non-dismissible during the changes below and made
		// dismissible again at the end.
		boolean wasAnswered = answered;
		if(wasAnswered){
			setEnabled(false);
		}
		List<String> checkedValues = layoutElement.getLayoutElementDescription().getStyleNames();
		Map<String, String> styleMap = layoutElement.getLayoutElementDescription().getStyleMap();
		List<String> topKeys = new ArrayList<String>();

		// Collects the expected answers that have the highest positive weight. For example,
		// weights {k1: 2, k2: 3, k3: 3} that map to expected styles give the styles of k2 and k3.
		// Because lastBest starts at 0, expected answers with a weight of 0 or less never enter
		// topKeys.
		if (radioMode) {
			Map<String, Double> numbers = layoutElement.getLayoutElementDescription().getStyleNumbers();
			double lastBest = 0;
			for (Map.Entry<String, Double> entry : numbers.entrySet()) {
				String style = styleMap.get(entry.getKey());
				if (style != null) {
					if (checkedValues.contains(style)) {
						if (entry.getValue() > lastBest) {
							topKeys.clear();
							topKeys.add(style);
							lastBest = entry.getValue();
						} else if (entry.getValue() == lastBest) {
							topKeys.add(style);
						}
					}
				}
			}
		}
		AveActionMediaOptions lastAction = null;
		boolean found = false;
		// performAction is called only when an option's state must flip. Expected options get
		// checked in checkbox mode; options outside the expected (or top) set get unchecked.
		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			String key = entry.getValue().getCaption();
			AveActionMediaOptions action = entry.getValue();
			if (radioMode && topKeys.contains(key)) {
				if (action.isAccessible()) {
					action = lastAction;
					found = true;
				}
			} else if (!radioMode && checkedValues.contains(key)) {
				if (!action.isAccessible()) {
					layoutElement.performAction(action);
				}
				action = lastAction;
			} else {

				if (action.isAccessible()) {
					layoutElement.performAction(action);
				}
				action = lastAction;

			}
			lastAction = action;
		}
		// lastAction only keeps a value from the radio branch when a top option is unchecked, so
		// this checks the last unchecked top option, in map order, and does so only when no top
		// option was already checked.
		if (radioMode && !found) {
			if (lastAction != null) {

				layoutElement.performAction(lastAction);
			}
		}
		if(wasAnswered){
			setEnabled(true);
		}
	}

	@Override

	public void validateAnswers() {

		List<String> checkedValues = layoutElement.getLayoutElementDescription().getStyleNames();

		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			if (checkedValues.contains(entry.getValue().getCaption())) {
			}
		}
	}

	@Override

	public void resetAnswer() {
		// Actions are made non-dismissible during the reset and made dismissible again afterwards
		// if the element was answered.
		boolean wasAnswered = answered;
		if(wasAnswered){
			setEnabled(false);
		}
		// Each checked option is toggled off by performAction; the action is enabled only for the
		// duration of that call.
		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			if (entry.getValue().isAccessible()) {
				entry.getValue().setEnabled(true);
				layoutElement.performAction(entry.getValue());
				entry.getValue().setEnabled(false);
			}
		}

		if(wasAnswered){
			setEnabled(true);
		}
	}

	@Override

	public void restoreAnswer() {
		// Set first so that a call made before buildActions is repeated once the options exist.
		restorePending = true;
		String keys = loadAnswer();
		if (actionMap.size() >= 0) {
			List<String> ks;
			// With no stored answer, every checked option is unchecked.
			if (TextUtils.isEmpty(keys)) {
				for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
					if (entry.getValue().isAccessible()) {

						layoutElement.performAction(entry.getValue());
					}
				}

			} else {
				// The stored string ends with a separator, and String.split drops trailing empty
				// strings, so "a<sep>b<sep>" yields [a, b]; these are compared with each action's
				// content id.
				ks = new ArrayList<String>(Arrays.asList(keys.split("acmeSeparator")));
				for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
					AveActionMediaOptions action = entry.getValue();
					if (ks.contains(action.getContentId())) {

						if (!action.isAccessible()) {
							layoutElement.performAction(action);
						}

					} else {
						if (action.isAccessible()) {
							layoutElement.performAction(action);
						}
					}
				}

			}
		}
	}

	@Override

	public void storeAnswer() {
		// Each key is followed by the separator, including the last one, which restoreAnswer's
		// split tolerates.
		String keys = "";
		for (String k : selectedKeys) {
			keys += k + "acmeSeparator";
		}
		saveAnswer(keys);
	}

	@Override

	public void reportScore(QuizzLayoutElement layoutElement) {

		// Only checked options are counted. For example, two checked expected options and one
		// checked wrong option report addAnswer(2, 3), and unchecked expected options are not
		// counted.
		int correct = 0;
		int incorrect = 0;
		List<String> checkedValues = this.layoutElement.getLayoutElementDescription().getStyleNames();
		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			AveActionMediaOptions action = entry.getValue();
			if (action.isAccessible() && checkedValues.contains(action.getCaption())) {
				correct++;
			} else if (action.isAccessible() && !checkedValues.contains(action.getCaption())) {
				incorrect++;
			}
		}
		layoutElement.addAnswer(correct, correct + incorrect);
	}

	/**
	 * i is incremented before use, so an unnamed option gets its 1-based position. For example,
	 * checked captions "" and "B" in map order give "NoName1,B". If nothing is checked, the result
	 * is an empty string.
	 */
	public String getSelectedNames() {
		int i = 1;
		String names = "";
		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			AveActionMediaOptions action = entry.getValue();
			String text = action.getCaption();
			boolean accessible = action.isAccessible();

			i++;
			if (accessible) {
				if (!TextUtils.isEmpty(names)) {

					names += ",";

				}
				if (!TextUtils.isEmpty(text)) {
					names += text;
				} else {
					names += "NoName" + (i - 1);
				}
			}
		}
		return names;
	}

	@Override

	public void fillAnswer(QuizzLayoutElement layoutElement) {

		QuizResult score = new QuizResult();
		// computeScore must run before setCorrect, because it is what recomputes allCorrect.
		score.setResult(computeScore());
		score.setCorrect(allCorrect);
		score.setSynced(true);
		score.setQuestion(this.layoutElement.getLayoutElementDescription().getLanguage());
		score.setDisplayName(this.layoutElement.getLayoutElementDescription().getFontFamily());
		score.setMaxScore(this.layoutElement.getLayoutElementDescription().getTextStyle().getMaxSelectedScore());
		score.setMinScore(this.layoutElement.getLayoutElementDescription().getTextStyle().getMinUnselectedScore());
		score.setUserResult(getSelectedNames());
		score.setId(this.layoutElement.getQuizNumberText());
		// The question counts as completed when at least one option is checked.
		score.setCompleted(!TextUtils.isEmpty(score.getUserResult()));
		score.setTincanData(this.layoutElement.getLayoutElementDescription().getInteractions());
		layoutElement.addScore(score);

	}

	@Override

	public void buildActions() {
		// Each choice's weight is looked up by its content id; choiceIds must have at least as
		// many entries as the extra texts, because both are read by the same index.
		Map<String, Double> numbers = layoutElement.getLayoutElementDescription().getStyleNumbers();

		choiceValues = layoutElement.getLayoutElementDescription().getExtraTexts();
		AveActionMediaOptions action;
		for (int i = 0; i < choiceValues.size(); i++) {

			action = new AveActionMediaOptions();
			action.setEventType(AveActionDescription.EventType.Click);
			action.setContentId(choiceValues.get(i));
			action.setTitle(layoutElement.getElementQuizId());
			action.setImage(onBitmap);
			action.setThumbnail(offBitmap);
			action.setCaption(choiceIds.get(i));
			action.setScale(numbers.get((choiceValues.get(i))));
			// The map key is the content id, so duplicate content ids leave only the last action
			// in the map, though performAction still runs for each one.
			actionMap.put(action.getContentId(), action);
			layoutElement.performAction(action);

		}
		if (restorePending) {
			restoreAnswer();
		}
		if(answered){
			setEnabled(answered);
		}
	}

	/**
	 * Tracks the selected keys; in radio mode selecting a key unchecks the previous one.
	 */
	public void setSelected(String key, boolean value) {

		String oldKey = "";
		if (radioMode && value) {

			if (!selectedKeys.isEmpty()) {
				oldKey = selectedKeys.get(0);
			}
			selectedKeys.clear();
			selectedKeys.add(key);
			if (!oldKey.equals(key)) {

				AveActionMediaOptions oldAction = actionMap.get(oldKey);
				if (oldAction != null) {
					oldAction.setVisible(true);
					layoutElement.performAction(oldAction);
				}
			}
		} else if (!radioMode && value) {
			selectedKeys.add(key);
		} else if (!value) {
			selectedKeys.remove(key);
		}

	}

	/**
	 * Returns false only in radio mode for a key that is already selected; otherwise every key is
	 * selectable.
	 */
	public boolean isSelectable(String key) {

		boolean answer = true;
		if (this.selectedKeys.contains(key) && this.radioMode) {
			answer = false;
		} else {
			answer = true;
		}
		return answer;
	}
	
	/**
	 * Also sets the shared answered flag, so showCorrectAnswer and resetAnswer can save it and set
	 * it back around their changes.
	 */
	private void setEnabled(boolean enabled) {
		answered = enabled;
		for (Entry<String, AveActionMediaOptions> entry : actionMap.entrySet()) {
			AveActionMediaOptions act = entry.getValue();
			act.setDismissible(enabled);
		}
	}
}
