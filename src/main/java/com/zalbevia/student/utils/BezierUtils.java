/*
 * Maps an x value to y on a cubic Bezier curve running from (0,0) to (1,1): it searches for the
 * curve parameter whose x matches, then evaluates y at that parameter.
 */
package com.zalbevia.student.utils;

public class BezierUtils {

    public static double resolveYFromX(double startX, double x1, double y1, double x2, double y2) {
        // x1 and y1 act as the two inner x coordinates, and x2 and y2 as the two inner y
        // coordinates.
        double time = approachValue(startX, x1, y1);
        return resolveValue(time, x2, y2);
    }

    private static double approachValue(double targetValue, double p0, double p1) {
        double estimateTime = 0.5;
        double step = 0.1;
        for (int i = 0; i < 256; i++) {
            double value = resolveValue(estimateTime, p0, p1);
            double diff = value > targetValue ? value - targetValue : targetValue - value;
            if (diff < 0.00001) {
                break;
            }
            // On overshoot the step reverses and halves. After 256 tries the last estimate is
            // returned, unclamped.
            if ((value > targetValue && step > 0) || (value < targetValue && step < 0)) {
                step = -step / 2;
            }
            estimateTime += step;
        }
        return estimateTime;
    }

    /**
     * Cubic Bezier coordinate with endpoints 0 and 1, so the t^3 term has coefficient 1.
     */
    private static double resolveValue(double time, double p0, double p1) {
        double step1 = 3 * (1 - time) * (1 - time) * time;
        double step2 = 3 * (1 - time) * time * time;
        double step3 = time * time * time;
        return step1 * p0 + step2 * p1 + step3;
    }
}
