/*
 * Maps an x in the 0 to 1 range to y on a cubic Bezier curve from (0,0) to (1,1) with control
 * points (a,c) and (b,d).
 */
package com.zalbevia.teacher.utils;

public class BezierUtils {


    public static double resolveYFromX(double x, double a, double b, double c, double d) {
        return resolveValue(approachValue(x, a, b), c, d);
    }


    // Searches for the parameter t whose curve value is close to x
    private static double approachValue(double x, double a, double b) {

        double t = 0.5;
        double step = 0.1;
        for (int i = 0; i < 256; i++) {
            double r = resolveValue(t, a, b);
            double delta = r > x ? r - x : x - r;
            if (delta < 0.00001) {
                break;
            }
            // After an overshoot, the step reverses direction and halves, so t closes in on x. The
            // search stops after 256 steps if it never comes within 0.00001.
            if ((r > x && step > 0.0) || (r < x && step < 0.0)) {
                step = -step / 2.0;
            }
            t += step;
        }
        return t;
    }

    private static double resolveValue(double t, double a, double b) {


        double s = 1 - t;
        double i = s * s;
        double j = t * t;
        // Start and end values are fixed at 0 and 1, so only a and b shape the curve.
        return 3 * i * t * a + 3 * s * j * b + j * t;
    }
}
