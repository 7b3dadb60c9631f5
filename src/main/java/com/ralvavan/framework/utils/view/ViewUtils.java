package com.ralvavan.framework.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Some tools that can help for view manipulation
 */
@SuppressLint("NewApi")
public class ViewUtils
{

    /**
     * Set background drawable to view, using setBackground method if API >= 16,
     * setBackgroundDrawable otherwise.
     */
    public static void setBackgroundCompat(View view, Drawable background)
    {
        if (view != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                view.setBackground(background);
            } else
            {
                view.setBackgroundDrawable(background);
            }
        }
    }

    /**
     * Obtain the color from the resId using {@link android.content.res.Resources#getColor(int)}
     *
     * If Build >= {@value android.os.Build.VERSION_CODES#M} use {@link android.content.res.Resources#getColor(int, android.content.res.Resources.Theme)}
     *
     * @param context the context
     * @param resId the color id
     * @return the int value of the color
     */
    public static @ColorInt int getColorCompat(Context context, @ColorRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(resId, context.getTheme());
        } else {
            return context.getResources().getColor(resId);
        }
    }

    /**
     * Use by default {@link android.content.res.Resources#getDrawable(int)}
     * If Build >= {@value android.os.Build.VERSION_CODES#LOLLIPOP} use {@link android.content.res.Resources#getDrawable(int, android.content.res.Resources.Theme)}
     *
     * @param context the context
     * @param resId the drawable resId
     * @return the Drawable from resId
     */
    public static Drawable getDrawableCompat(Context context, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(resId, context.getTheme());
        } else {
            return context.getResources().getDrawable(resId);
        }
    }

    /**
     * Capture the view rectangle to a bitmap
     *
     * @param aView the view to capture
     * @return the bitmap captured from view
     */
    @SuppressLint("NewApi")
    public static Bitmap captureView(View aView, Rect aRectToDraw, BitmapFactory.Options aOptions)
    {
        Bitmap bitmap;
        Canvas canvas;
        // Reuses aOptions.inBitmap only when it is mutable and not recycled. This path translates
        // by aRectToDraw, so it needs a non-null rectangle.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && aOptions != null && aOptions.inBitmap != null && aOptions.inBitmap.isMutable() && !aOptions.inBitmap.isRecycled())
        {
            bitmap = aOptions.inBitmap;
            // Clears the pixels left from the bitmap's previous use, so nothing shows through
            // transparent areas.
            bitmap.eraseColor(0x00000000);
            canvas = new Canvas(bitmap);
            // Shifts drawing so the rectangle's top-left lands at the bitmap origin. For example,
            // a rect at (100, 50) draws view point (100, 50) at (0, 0).
            canvas.translate(-aRectToDraw.left, -aRectToDraw.top);
        }
        else if (aRectToDraw != null)
        {
            final Bitmap.Config bitmapConfig = (aOptions != null) ? aOptions.inPreferredConfig : Bitmap.Config.ARGB_8888;
            bitmap = Bitmap.createBitmap(aRectToDraw.width(), aRectToDraw.height(), bitmapConfig);
            canvas = new Canvas(bitmap);
            canvas.translate(-aRectToDraw.left, -aRectToDraw.top);
        }
        else
        {
            // A view with zero width or height makes createBitmap throw IllegalArgumentException.
            bitmap = Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // The flag is forced off only for the capture and restored afterwards, so the view's
        // setting is unchanged.
        boolean willNotDraw = aView.willNotDraw();
        aView.setWillNotDraw(false);
        aView.draw(canvas);
        aView.setWillNotDraw(willNotDraw);
        return bitmap;
    }

    /**
     * Runs script in the page. Before KitKat it goes through a javascript: URL. In both paths any
     * result is discarded.
     */
    public static void evaluateJs(WebView webView, String java)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            webView.loadUrl("javascript:" + java);
        else
            webView.evaluateJavascript(java, null);
    }

    /*
     * Colours and text sizes of the app's check boxes.
     */

    /**
     * Tints the box of a check box: the colour, and the touch colour while it is pressed.
     */
    public static void tintCheckBox(CompoundButton checkBox, @ColorInt int color, @ColorInt int touchColor)
    {
        ColorStateListBuilder builder = new ColorStateListBuilder();
        builder.addState(touchColor, ColorStateListBuilder.STATE_PRESSED);
        builder.addState(color);
        ColorStateList colors = builder.build();
        CompoundButtonCompat.setButtonTintList(checkBox, colors);
    }

    /**
     * Tints the box of a check box; the same as {@link #tintCheckBox}.
     */
    public static void setCheckBoxColors(CompoundButton checkBox, @ColorInt int color, @ColorInt int touchColor)
    {
        tintCheckBox(checkBox, color, touchColor);
    }

    /**
     * Sizes the text: the first line (the title) in the large size, the following lines in the
     * small size; sizes in sp.
     */
    public static void applyTextSize(TextView view, int largeTextSize, int smallTextSize)
    {
        CharSequence text = view.getText();
        if (text == null)
        {
            return;
        }
        SpannableString sized = new SpannableString(text);
        int newline = text.toString().indexOf('\n');
        int titleEnd = newline != -1 ? newline : text.length();
        sized.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (titleEnd < text.length())
        {
            sized.setSpan(new AbsoluteSizeSpan(smallTextSize, true), titleEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(sized);
    }
}
