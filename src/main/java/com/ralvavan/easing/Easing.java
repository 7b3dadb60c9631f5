package com.ralvavan.easing;

/**
 * An easing curve: maps the elapsed fraction of an animation (0 to 1) to the fraction of the way
 * its values have gone (0 at the start, 1 at the end).
 */
public abstract class Easing {

    /**
     * @param t the elapsed fraction, from 0 to 1
     * @return the fraction of the way from the start values to the end values
     */
    public abstract float ease(float t);

    /** Constant speed. */
    public static final Easing LINEAR = new Easing() {
        @Override
        public float ease(float t) {
            return t;
        }
    };

    /** Slow start and end (cubic). */
    public static final Easing EASE_IN_OUT = new Easing() {
        @Override
        public float ease(float t) {
            if (t < 0.5f) {
                return 4 * t * t * t;
            }
            float f = 2 * t - 2;
            return 0.5f * f * f * f + 1;
        }
    };

    /** Fast start, slow end (cubic). */
    public static final Easing EASE_OUT = new Easing() {
        @Override
        public float ease(float t) {
            float f = t - 1;
            return f * f * f + 1;
        }
    };

    /** The curve of element animations that name no other. */
    public static final Easing DEFAULT = EASE_IN_OUT;

    /** The curve of the reader's own moves: a quick start that settles softly. */
    public static final Easing STANDARD_EASING = EASE_OUT;

    /** The end of a fling: decelerates strongly (quintic). */
    public static final Easing FLING_EASING = new Easing() {
        @Override
        public float ease(float t) {
            float f = t - 1;
            return f * f * f * f * f + 1;
        }
    };

    /** Page scroll of a paged view (quadratic ease out). */
    public static final Easing PAGE_SCROLL = new Easing() {
        @Override
        public float ease(float t) {
            return t * (2 - t);
        }
    };
}
