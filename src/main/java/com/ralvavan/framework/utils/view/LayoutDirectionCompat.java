package com.ralvavan.framework.utils.view;

import android.view.View;

/**
 * This class resolves the layout direction of views implementing {@link LayoutDirectionProvider}.
 * It use the getLayoutDirectionCompat method to retrieve directionality. If directionality can't be resolved
 * it will use parent as reference.
 * use it as follow
 *
 *        @Override
 *        protected void onDraw(Canvas canvas) {
 *            if(LayoutDirectionCompat.resolveLayoutDirection(this, Directions.LOCALE) ==
 *            Directions.RTL) {
 *              ...
 *            }
 *        }
 */
public class LayoutDirectionCompat {

    public enum Directions {
        LTR, RTL, INHERIT, LOCALE
    }

    public interface LayoutDirectionProvider {
        Directions getLayoutDirectionCompat();
    }

    /**
     * Resolves a direction to LTR or RTL. A view that is not a LayoutDirectionProvider always
     * gives LTR. A null refDirection means the view's own getLayoutDirectionCompat() is used.
     */
    public static Directions resolveLayoutDirection(View view, Directions refDirection) {
        Directions resolvedDirection = Directions.LTR;
        if (LayoutDirectionProvider.class.isInstance(view)) {
            final LayoutDirectionProvider v = (LayoutDirectionProvider) view;
            if (refDirection == null) {
                refDirection = v.getLayoutDirectionCompat();
            }
            // LOCALE always resolves to LTR here; the locale is not consulted.
            if (refDirection == Directions.LOCALE) {
                resolvedDirection = Directions.LTR;
            }
            else if(refDirection == Directions.INHERIT && view.getParent() instanceof View) {
                // Walks up the parents, each using its own direction, until one resolves it.
                resolvedDirection = resolveLayoutDirection((View) view.getParent(), null);
            }
            else if(refDirection.ordinal() == Directions.INHERIT.ordinal()) {
                resolvedDirection = Directions.LTR;
            }
            else {
                resolvedDirection = refDirection;
            }
        }
        return resolvedDirection;
    }
}
