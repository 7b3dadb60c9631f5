/*
 * Recolours an EditText's text cursor and its three selection handles by reaching into private
 * fields of TextView and of its editor object through reflection. It reads the drawable resource
 * ids that TextView stores, loads a fresh drawable for each id and tints it with an SRC_ATOP
 * colour filter. It then writes the drawable into the matching editor field. Any failure is caught
 * once for the whole method and logged, and steps already done stay applied.
 */
package com.ralvavan.framework.utils.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class EditTextUtils {
    public static void tintCursorAndHandles(EditText editText, int color) {
        try {
            // The drawables that are actually drawn belong to the editor object held in mEditor,
            // while their resource ids are read from TextView fields further down.
            Field editorFeild = TextView.class.getDeclaredField("mEditor");
            // These fields are private, so without setAccessible the reads and writes throw
            // IllegalAccessException, which ends in the catch.
            editorFeild.setAccessible(true);
            Object editorObject = editorFeild.get(editText);

            // Get drawables
            Class editorClass = editorObject.getClass();
            // All four editor fields are looked up before anything is written, so if one name is
            // absent getDeclaredField throws NoSuchFieldException and the view is left untouched.
            Field drawableCursorGroup = editorClass.getDeclaredField("mCursorDrawable");
            Field drawableHandleLeft = editorClass.getDeclaredField("mSelectHandleLeft");
            Field drawableHandleRight = editorClass.getDeclaredField("mSelectHandleRight");
            Field drawableHandleCenter = editorClass.getDeclaredField("mSelectHandleCenter");

            drawableCursorGroup.setAccessible(true);
            drawableHandleLeft.setAccessible(true);
            drawableHandleRight.setAccessible(true);
            drawableHandleCenter.setAccessible(true);

            Field drawableCursorGroupRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            Field drawableHandleLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
            Field drawableHandleRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
            Field drawableHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");

            drawableCursorGroupRes.setAccessible(true);
            drawableHandleLeftRes.setAccessible(true);
            drawableHandleRightRes.setAccessible(true);
            drawableHandleRes.setAccessible(true);

            // The ids come from the given EditText instance and are used as they are to load new
            // drawables.
            int drawableCursorGroupResId = drawableCursorGroupRes.getInt(editText);
            int drawableHandleLeftResId = drawableHandleLeftRes.getInt(editText);
            int drawableHandleRightResId = drawableHandleRightRes.getInt(editText);
            int drawableHandleResId = drawableHandleRes.getInt(editText);
            //Set cursor color
            Drawable[] drawableCursorArray = new Drawable[2];
            // The cursor field is given two separate drawables built from the same id. The themed
            // getDrawable overload is used from Lollipop, and older releases take the unthemed
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableCursorArray[0] = editText.getContext().getResources().getDrawable(drawableCursorGroupResId, editText.getContext().getTheme());
                drawableCursorArray[1] = editText.getContext().getResources().getDrawable(drawableCursorGroupResId, editText.getContext().getTheme());
            } else {
                drawableCursorArray[0] = editText.getContext().getResources().getDrawable(drawableCursorGroupResId);
                drawableCursorArray[1] = editText.getContext().getResources().getDrawable(drawableCursorGroupResId);
            }
            // SRC_ATOP keeps each drawable's shape and alpha and paints it in the given colour.
            drawableCursorArray[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawableCursorArray[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // The value written is a Drawable array, so the field must accept Drawable[]; if it
            // does not, Field.set throws IllegalArgumentException, which is caught below.
            drawableCursorGroup.set(editorObject, drawableCursorArray);

            Drawable drawableHandleL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableHandleL = editText.getContext().getResources().getDrawable(drawableHandleLeftResId, editText.getContext().getTheme());
            } else {
                drawableHandleL = editText.getContext().getResources().getDrawable(drawableHandleLeftResId);
            }
            drawableHandleL.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawableHandleLeft.set(editorObject, drawableHandleL);

            Drawable drawableHandleR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableHandleR = editText.getContext().getResources().getDrawable(drawableHandleRightResId, editText.getContext().getTheme());
            } else {
                drawableHandleR = editText.getContext().getResources().getDrawable(drawableHandleRightResId);
            }
            drawableHandleR.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawableHandleRight.set(editorObject, drawableHandleR);

            Drawable drawableHandleC;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableHandleC = editText.getContext().getResources().getDrawable(drawableHandleResId, editText.getContext().getTheme());
            } else {
                drawableHandleC = editText.getContext().getResources().getDrawable(drawableHandleResId);
            }
            drawableHandleC.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawableHandleCenter.set(editorObject, drawableHandleC);
        } catch (Exception ignored) {
            // Because Exception is caught here, a failure while loading a handle drawable leaves
            // the cursor tinted but some handles unchanged.
            Log.w("EditTextUtils", "Cannot change color in EditText.");
            ignored.printStackTrace();
        }
    }
}
