package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;

/**
 * Singleton factory creating the quiz element matching a quiz type
 */
public class ElementQuizFactory {

	private static ElementQuizFactory mInstance;

	private ElementQuizFactory() {
		
	}

	public static ElementQuizFactory getInstance() {
		// Created lazily on the first call.
		if (mInstance == null) {
			mInstance = new ElementQuizFactory();
		}

		return mInstance;
	}

	/**
	 * Creates the quiz element for a given type
	 * @return quiz element associated with the given type, or null if the type is unknown
	 */
	public ILEElementQuiz createElement(String type, Context context, QuizElement layoutElement) {
		ILEElementQuiz quiz = null;
		// Types are matched case-insensitively, and "multichoice" and "choices" map to the same
		// element. An unknown type returns null; a null type throws NullPointerException.
		if (type.equalsIgnoreCase("multichoice") || type.equalsIgnoreCase("choices")) {
			quiz = new PopupChoiceQuizElement(context, layoutElement);
		} else if (type.equalsIgnoreCase("textChoice")) {
			quiz = new TextInputQuizElement(context, layoutElement);
		}else if (type.equalsIgnoreCase("checkboxes")) {

			quiz = new CheckboxesQuizElement(context, layoutElement);
		} else if (type.equalsIgnoreCase("freeText")) {
			quiz = new FreeTextQuizElement(context, layoutElement);
		}

		return quiz;
	}

}
