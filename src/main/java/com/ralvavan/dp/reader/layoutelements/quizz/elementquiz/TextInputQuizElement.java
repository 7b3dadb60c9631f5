/*
 * Choice quiz answer typed as free text in a single-line field instead of picked from a list.
 * configureView puts in an edit text that ignores touches until it is focused and, while busy is
 * set, takes its size straight from the parent's specs. While the quiz is unanswered, onShow makes
 * the field focusable and clickable, focuses it and asks for the soft keyboard.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;

public class TextInputQuizElement extends ChoiceQuizElement {

    public TextInputQuizElement(Context context, QuizElement layoutElement) {
        super(context, layoutElement);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    protected void configureView() {
        textView = new AppCompatEditText(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return TextInputQuizElement.this.textView.isFocused() && super.onTouchEvent(event);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (!busy) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
            }
        };
        // Plain text with the visible-password variation, kept to a single line.
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        textView.setSingleLine(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (!answered) {
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.setClickable(true);

            // Focus is given before the keyboard request so that the keyboard's input goes to this
            // field.
            textView.requestFocus();

            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
