package com.ralvavan.dp.reader.widget.pager.transition;

import android.view.View;

import com.ralvavan.dp.reader.model.DocumentSettings;

/**
 * Makes the page transformer of each page transition of the documents. The plain scroll (and no
 * transition) needs none: the pager scrolls the pages side by side.
 */
public class TransitionFactory {

    private static TransitionFactory instance;

    public static TransitionFactory getInstance() {
        if (instance == null) {
            instance = new TransitionFactory();
        }
        return instance;
    }

    /**
     * @return the transformer of the transition, or null for a plain scroll.
     */
    public PageTransformer createTransformer(DocumentSettings.TransitionType type) {
        switch (type) {
            case PUSH:
                // The new page pushes the old one away: both slide, as in a scroll.
                return new PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        page.setTranslationX(0);
                        page.setAlpha(1);
                    }
                };
            case REVEAL:
                // The page leaving slides away and uncovers the next one, which stays in place.
                return new PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        page.setTranslationX(position > 0 ? -position * page.getWidth() : 0);
                        page.setTranslationZ(position > 0 ? -1 : 0);
                    }
                };
            case MOVE_IN:
                // The next page slides in over the page shown, which stays in place.
                return new PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        page.setTranslationX(position < 0 ? -position * page.getWidth() : 0);
                        page.setTranslationZ(position < 0 ? -1 : 0);
                    }
                };
            case DISSOLVE:
            case CROSSFADE:
                // The pages stay in place and fade into each other.
                return new PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        page.setTranslationX(-position * page.getWidth());
                        page.setAlpha(Math.max(0, 1 - Math.abs(position)));
                    }
                };
            case FADE_THROUGH_BLACK:
                // The page fades out to black in the first half, the next one fades in after.
                return new PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        page.setTranslationX(-position * page.getWidth());
                        page.setAlpha(Math.max(0, 1 - 2 * Math.abs(position)));
                    }
                };
            case FLIP:
            case PAGE_CURL:
            case PAGE_CURL_REVERSE:
                // The page turns around its spine.
                return new PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        page.setTranslationX(-position * page.getWidth());
                        page.setPivotX(position < 0 ? page.getWidth() : 0);
                        page.setRotationY(position * -90);
                        page.setAlpha(Math.abs(position) < 1 ? 1 : 0);
                    }
                };
            default:
                return null;
        }
    }
}
