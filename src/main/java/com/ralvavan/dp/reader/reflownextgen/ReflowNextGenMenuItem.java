package com.ralvavan.dp.reader.reflownextgen;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import es.rba.historianationalgeographic.android.R;

/**
 * Reflow nextgen menu item view
 *
 */
public class ReflowNextGenMenuItem extends FrameLayout {

    TextView menuText;
    ImageView menuImage;

    /**
     * Constructor
     * @param context context
     */
    public ReflowNextGenMenuItem(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     */
    public ReflowNextGenMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr def style attr
     */
    public ReflowNextGenMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr def style atrr
     * @param defStyleRes def style res
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReflowNextGenMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This superclass constructor exists only from API 21, so this overload can be used only
        // on Lollipop and later.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation from the layout. A menu item built in code has none,
        // and menuText stays null.
        super.onFinishInflate();

        // Setting up widgets
        menuText = (TextView) findViewById(R.id.reflownextgen_menu_item_tv);
        menuImage = (ImageView) findViewById(R.id.reflownextgen_menu_item_image);
    }

    /**
     * Set the article number count
     * @param articleCount article count
     */
    public void setArticleCount(String articleCount) {
        // Does nothing until onFinishInflate has found the text view, so calls on a view not
        // inflated from the layout are ignored.
        if (menuText != null) {
            menuText.setText(articleCount);
        }
    }
}
