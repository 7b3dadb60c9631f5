/*
 * Handles touches for a quiz element. A confirmed single tap inside hides the quiz and is
 * consumed. A double tap inside only removes focus from focused text fields among the direct
 * children. Any gesture outside hides the soft keyboard if it is taking text and clears focus from
 * the children. Only the in-bounds confirmed single tap reports true.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class QuizEventWellListener extends LayoutElementEventWellListener<QuizElement> {

    public QuizEventWellListener(final QuizElement layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point) {

        boolean isInBounds = super.onGestureAt(gestureType, direction, point);
        boolean handled = false;

        if (isInBounds) {
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                getLayoutElement().hideQuiz();
                handled = true;


            } else if (gestureType == ITouchEventWell.GestureType.DoubleTap) {
                for (int i = 0; i < getLayoutElement().getChildCount(); i++) {
                    View view = getLayoutElement().getChildAt(i);
                    if (view != null && (view instanceof EditText) &&
                            view.isFocused()) {
                        view.clearFocus();
                    }
                }

            }
        } else {

            // Outside the element the keyboard is dismissed first, then the direct children are
            // walked; nested views are not visited.
            InputMethodManager imm = (InputMethodManager) getLayoutElement().getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getLayoutElement().getWindowToken(), 0);
            }


            for (int i = 0; i < getLayoutElement().getChildCount(); i++) {
                View view = getLayoutElement().getChildAt(i);
                if (view != null ) {
                    if( (view instanceof EditText || view instanceof AppCompatEditText) && view.isFocused()) {
                        view.clearFocus();
                    } else if (view instanceof ScrollView) {
                        view.clearFocus();
                        getLayoutElement().hideQuiz();
                    }
                }

            }
        }

        return handled;
    }

    /**
     * Cancel events are never consumed and change no focus or keyboard state.
     */
    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }
}
