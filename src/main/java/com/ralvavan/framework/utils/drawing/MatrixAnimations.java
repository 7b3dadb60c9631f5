/*
 * Lets property animations tween an android Matrix by interpolating each of its nine values
 * linearly between start and end. MatrixEvaluator reuses one result Matrix and fixed scratch
 * arrays, so each returned Matrix is overwritten by the next evaluation and must be copied if it
 * is kept.
 */
package com.ralvavan.framework.utils.drawing;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixAnimations {

    /**
     * Matrix evaluator for property animations.
     */
    public static class MatrixEvaluator implements TypeEvaluator {

        /**
         * When true, interpolate skips re-reading the endpoint matrices and uses the values
         * already held in startValues and endValues.
         */
        boolean initialized = false;

        Matrix resultMatrix = new Matrix();
        float[] startValues = new float[9];
        float[] endValues = new float[9];
        float[] tempValues = new float[9];

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Matrix)  startValue, (Matrix)  endValue);
        }

        public Matrix interpolate(float fraction, Matrix startValue, Matrix endValue) {
            // Read start and end values unless already initialized
            if (!initialized) {
                startValue.getValues(startValues);
                endValue.getValues(endValues);
            }

            // Interpolate each components
            for (int i = 0; i < 9; i++) {
                // For fraction 0.25, a start value of 0 and an end value of 8 give 2.
                tempValues[i] = (1f - fraction) * startValues[i] + endValues[i] * fraction;
            }

            // Return result
            resultMatrix.setValues(tempValues);
            return resultMatrix;
        }
    }
}
