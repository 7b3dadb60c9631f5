/*
 * Displays one annotation of a PageSequenceState, with its 1-based index on a dot indicator and
 * its page text stripped of HTML. Left and right arrows pass clicks on to registered listeners.
 * ComicsAnnotationBar calls setAnnotation and the two enable setters and receives onPrevious and
 * onNext back. Child views are looked up in onFinishInflate, so the view must be inflated from a
 * layout holding them before any setter is called.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.layoutelements.attributes.NamedValue;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class ComicsAnnotationView extends FrameLayout {

    public interface OnArrowClickListener {
        void onPrevious();

        void onNext();
    }

    private TextView translationText;
    private TextView dotIndicator;

    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Both arrows start disabled, and a click on a disabled arrow reaches no listener.
     */
    private boolean hasPrevious = false;
    private boolean hasNext = false;

    /**
     * Created in every constructor, so addListener works even before inflation finishes.
     */
    private List<OnArrowClickListener> listeners;

    public ComicsAnnotationView(Context context) {
        super(context);

        initListeners();
    }

    public ComicsAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }

    public ComicsAnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initListeners();
    }

    private void initListeners() {
        listeners = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        translationText = (TextView) findViewById(R.id.translation_tv);
        dotIndicator = (TextView) findViewById(R.id.dot);

        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);

        // Each click calls every listener in the order they were added, but only while that arrow
        // is enabled.
        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPrevious && listeners != null && !listeners.isEmpty()) {
                    for (OnArrowClickListener listener : listeners) {
                        listener.onPrevious();
                    }
                }
            }
        });

        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNext && listeners != null && !listeners.isEmpty()) {
                    for (OnArrowClickListener listener : listeners) {
                        listener.onNext();
                    }
                }
            }
        });
    }

    public void setAnnotation(PageSequenceState annotation) {

        if (annotation != null) {

            // An index of 0 or less leaves the previous number on the dot instead of clearing it.
            if (annotation.getIndex() > 0) {
                final String dot = String.valueOf(annotation.getIndex());

                dotIndicator.setText(dot);
            }

            if (annotation.getPages() != null && annotation.getCurrentPageId() != null) {
                NamedValue namedValue = annotation.getPages().get(annotation.getCurrentPageId());
                // A page id missing from the map leaves the old text in place, while an entry with
                // a null value clears it.
                if (namedValue != null) {
                    if (namedValue.getValue() != null) {
                        // Markup is dropped and entities decoded before trimming, so
                        // "<b>Hi</b>&amp; " becomes "Hi&".
                        final String value = Html.fromHtml(namedValue.getValue()).toString().trim();

                        translationText.setText(value);
                    } else {
                        translationText.setText("");
                    }
                }
            }
        }
    }

    public void setPreviousEnabled(boolean enabled) {
        // The drawable is swapped only on a real change. The first call with false therefore keeps
        // the image from the layout.
        if (hasPrevious != enabled) {
            leftArrow.setImageDrawable(getResources()
                    .getDrawable(enabled ? R.drawable.left : R.drawable.left_off, getContext()
                            .getTheme()));
        }

        hasPrevious = enabled;
    }

    public void setNextEnabled(boolean enabled) {
        if (hasNext != enabled) {
            rightArrow.setImageDrawable(getResources()
                    .getDrawable(enabled ? R.drawable.right : R.drawable.right_off, getContext()
                            .getTheme()));
        }

        hasNext = enabled;
    }

    public void addListener(OnArrowClickListener onArrowClickListener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // click.
        if (onArrowClickListener != null && !listeners.contains(onArrowClickListener)) {
            listeners.add(onArrowClickListener);
        }
    }

    public void removeListener(OnArrowClickListener onArrowClickListener) {
        // Since addListener blocks duplicates, one remove call takes the listener out completely.
        if (onArrowClickListener != null && listeners.contains(onArrowClickListener)) {
            listeners.remove(onArrowClickListener);
        }
    }
}
