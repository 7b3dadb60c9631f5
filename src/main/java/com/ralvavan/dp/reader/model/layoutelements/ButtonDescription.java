/*
 * Describes a button element: images for its normal and pressed states, when its click fires,
 * whether it is sticky, a stacking index, and optional tint settings. Most setters store values as
 * given. ClickMode.fromValue and TintSettings.setBlendMode are the ones that turn raw integers
 * into typed values. The tinted flag and the tint object are set separately, so a description can
 * carry either one without the other.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.PorterDuff;
import android.os.Build;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class ButtonDescription extends LayoutElementDescription {

    public enum ClickMode {

        OnRelease(0), OnTouch(1);

        private int _value;

        ClickMode(int value) {
            _value = value;
        }

        /**
         * Only 1 maps to OnTouch. Every other integer, including 0, negatives and unknown codes,
         * maps to OnRelease, so this never returns null.
         */
        public static ClickMode fromValue(int anEnumValue) {
            return anEnumValue == 1 ? OnTouch : OnRelease;
        }
    }
    private FileSource normalSource = null;
    private FileSource pressedSource = null;
    private ClickMode clickMode = ClickMode.OnRelease;
    /**
     * Backs isGrayedWhenPressed and setGrayedWhenPressed. It starts true, so isGrayedWhenPressed
     * returns true until it is set otherwise.
     */
    private boolean enabled2 = true;
    private boolean sticky = false;
    /**
     * setTint does not change this flag, and setTinted does not create a TintSettings, so a caller
     * sets both when needed.
     */
    private boolean tinted;
    private TintSettings tint = null;
    /**
     * Starts at -1. setZIndex and getZIndex override the superclass methods and read and write
     * only this field.
     */
    private int zIndex = -1;

    public ButtonDescription() {
        super();
    }

    public FileSource getNormalSource() {
        return normalSource;
    }

    public void setNormalSource(FileSource normalSource) {
        this.normalSource = normalSource;
    }

    public FileSource getPressedSource() {
        return pressedSource;
    }

    public void setPressedSource(FileSource pressedSource) {
        this.pressedSource = pressedSource;
    }

    public ClickMode getClickMode() {
        return clickMode;
    }

    public void setClickMode(ClickMode clickMode) {
        this.clickMode = clickMode;
    }

    public boolean isGrayedWhenPressed() {
        return enabled2;
    }

    public void setGrayedWhenPressed(boolean enabled2) {
        this.enabled2 = enabled2;
    }

    @Override
    public void setZIndex(int aIndex) {
        zIndex = aIndex;
    }

    @Override
    public int getZIndex() {
        return zIndex;
    }

    public void setSticky(boolean aIsSticky) {
        sticky = aIsSticky;
    }

    public boolean isSticky() {
        return sticky;
    }

    public TintSettings getTint() {
        return tint;
    }

    public void setTint(TintSettings tint) {
        this.tint = tint;
    }

    public void setTinted(boolean tinted) {

        this.tinted = tinted;
    }

    public boolean isTinted() {
        return this.tinted;
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing ButtonDescription
     * and is created as button.new TintSettings().
     */
    public class TintSettings {

        private int tintColor;
        private int alpha;
        private PorterDuff.Mode blendMode;
        private FileSource maskSource;

        public PorterDuff.Mode getBlendMode() {
            return blendMode;
        }

        /**
         * On Honeycomb (API 11) and later, 1 selects MULTIPLY and any other value selects
         * SRC_ATOP. Below that level the argument is ignored and SRC_OVER is used. getBlendMode
         * returns null until this has run.
         */
        public void setBlendMode(int aBlendMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                switch (aBlendMode) {
                    case 1:
                        blendMode = PorterDuff.Mode.MULTIPLY;
                        break;
                    default:
                        blendMode = PorterDuff.Mode.SRC_ATOP;
                        break;
                }
            } else {
                blendMode = PorterDuff.Mode.SRC_OVER;
            }

        }

        public int getTintColor() {
            return tintColor;
        }

        public void setTintColor(int tintColor) {
            this.tintColor = tintColor;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public FileSource getMaskSource() {
            return maskSource;
        }

        public void setMaskSource(FileSource maskSource) {
            this.maskSource = maskSource;
        }
    }
}
