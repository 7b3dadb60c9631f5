/*
 * Choice quiz answer shown as a multi-line text field that opens a drop-down list of the
 * description's style order entries. applyStyle builds an adapter that styles each row with the
 * description style and then builds the popup. It must therefore run before onShow,
 * onItemSelected, resetAnswer or storeAnswer use popupWindow or listView. onShow opens the list
 * under the field only while the quiz is unanswered, and picking an item writes its text into the
 * field and closes the list. A layout listener shrinks the text and limits the line count so the
 * text fits the field height.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyler;
import com.ralvavan.framework.utils.view.DensityUtils;

import es.rba.historianationalgeographic.android.R;

public class PopupChoiceQuizElement extends ChoiceQuizElement {

    protected PopupWindow popupWindow;

    protected ArrayAdapter<String> adapter;

    protected ListView listView;

    /**
     * Lower bound in pixels for the popup list width; set in initViews and read when the list
     * measures its content.
     */
    protected int minWidth;

    public PopupChoiceQuizElement(Context context, QuizElement layoutElement) {
        super(context, layoutElement);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Converted to pixels here, so measureContentWidth starts from 150dp at any screen
        // density.
        minWidth = DensityUtils.dpToPx(150);
    }

    @Override
    protected void configureView() {
        textView = new QuizEditText(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches are ignored, returning false, until the field holds focus.
                return PopupChoiceQuizElement.this.textView.isFocused() && super.onTouchEvent(event);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // busy comes from the superclass; while it is set the field skips normal measuring
                // and takes the sizes given by the parent's specs.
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
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4,
                                       int i5, int i6, int i7) {
                // Shrink the text and cap the line count so the text fits the field height.
                int linesCount = textView.getLineCount();
                int hgt = textView.getHeight();

                int lineHgt = textView.getLineHeight();
                double ratio = (double)lineHgt / (double)hgt;

                // A text size taller than the field is cut to three quarters of the height, so a
                // 40px field gets 30px text; the line height is then read again for the next
                // check.
                if(textView.getTextSize() > hgt) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(hgt*.75));
                    lineHgt = textView.getLineHeight();
                }
                // When the lines overflow, the cap is the number of whole lines that fit, at least
                // one: a height of 100 with a line height of 30 gives floor(3.33) = 3. Otherwise
                // the cap equals the current line count.
                if((lineHgt * linesCount) > hgt) {
                    int newLineCount = (int)Math.floor((double)hgt/(double)lineHgt);
                    newLineCount = newLineCount==0?1:newLineCount;
                    textView.setMaxLines(newLineCount);
                } else {
                    textView.setMaxLines(linesCount);
                }
            }
        });
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Done on the keyboard only hides it; any other action returns false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });
        // Multi-line text cut off with an ellipsis at the end; the layout listener above sets the
        // maximum line count.
        textView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        textView.setSingleLine(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void applyStyle() {
        super.applyStyle();
        // Rows come from the description's style order, the same list whose positions
        // buildMultiChoiceData in the base class numbers, so a row position matches its choice
        // index.
        adapter = new ArrayAdapter<String>(context, R.layout.afdpreaderengine_quizzelement_popup_item, layoutElement.getLayoutElementDescription().getStyleOrder()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView)super.getView(position, convertView, parent);
                // Both the closed row view and the drop-down row view get the scaled description
                // style.
                QuizTextStyler.applyScaledStyle(view, description);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView)super.getDropDownView(position, convertView, parent);
                QuizTextStyler.applyScaledStyle(view, description);
                return view;
            }
        };
        // The popup's list needs the adapter, so the popup is built only after the adapter exists.
        buildPopup();
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
        // Shows the picked entry in the field, then turns popup focus and touch off, as they were
        // when the popup was built, before closing it.
        textView.setText(adapter.getItem(position));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.dismiss();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Once answered, the list does not open again; focus and touch are turned on only while
        // the list is shown, so it can take clicks.
        if (!answered) {
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);

            popupWindow.showAsDropDown(textView);
        }
    }

    @Override
    public void resetAnswer() {
        super.resetAnswer();
        // Checking position -1 in single-choice mode leaves no real row checked.
        listView.setItemChecked(-1 ,true);
    }

    @Override
    public void storeAnswer() {
        super.storeAnswer();
        // Storing an answer also closes the list.
        popupWindow.dismiss();
    }

    private void buildPopup() {
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.afdpreaderengine_popup_background));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are allowed from the start, while focus and touch stay off until onShow
        // turns them on.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The list is measured at exactly its widest row plus padding, capped at 400dp.
                // For example, rows at most 120px wide with a 300px minWidth give a width of 300px
                // plus padding.
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(
                                Math.min(
                                        measureContentWidth() + getPaddingLeft() + getPaddingRight(),
                                        DensityUtils.dpToPx(400)
                                ),
                                MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }

            // Measures every row unconstrained, reusing one view as the convert view, and returns
            // the widest width, never less than minWidth.
            public int measureContentWidth() {
                ListAdapter listAdapter = getAdapter();
                int width = minWidth;

                View itemView = null;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    itemView = listAdapter.getView(i, itemView, this);
                    itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    if (itemView.getMeasuredWidth() > width) {
                        width = itemView.getMeasuredWidth();
                    }
                }

                return width;
            }
        };
        listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
        // Row clicks go to the QuizElement itself, which serves as the item click listener.
        listView.setOnItemClickListener(layoutElement);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.DKGRAY);

        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        viewGroup.addView(listView,lp);

        // The list sits at wrap-content size in a vertical LinearLayout, which becomes the popup
        // content.
        popupWindow.setContentView(viewGroup);
    }

}
