/*
 * Distances, pointer spacing and midpoints for pinch gestures, and atan2 angles in degrees for
 * rotation and the level.
 */
package com.qualevio.protractor.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Plane geometry for the touch and sensor views.
 */
public class MathUtil {

    public static float distance(float x0, float y0, float x1, float y1) {
        return distance(x1 - x0, y1 - y0);
    }

    /**
     * Length of the vector (a, b).
     */
    public static float distance(float a, float b) {
        return (float) Math.sqrt(a * a + b * b);
    }

    /**
     * Distance between the first two pointers.
     */
    public static float spacing(MotionEvent event) {
        // The event must carry at least two pointers, because pointer index 1 does not exist
        // otherwise.
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Sets point to the middle of the first two pointers.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle of (x, y) around (cx, cy) in degrees, clockwise on screen from the positive x axis.
     */
    public static float rotation(float x, float y, float cx, float cy) {
        // atan2 gives a value in (-180, 180]. Because y grows downward, a point straight below the
        // centre, such as (cx, cy + 10), gives 90.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * Direction of a tilt of y (roll) and z (negated pitch) degrees, as the turn in degrees that
     * points the level's lower half (+y) at the lowered side: roll along the screen's x axis,
     * pitch along its y axis.
     */
    public static float rotate(int y, int z) {
        // This is atan2(z, y) in degrees: y = 10, z = 0 gives 0; y = 0, z = 10 gives 90; y = -10,
        // z = 0 gives 180.
        return (float) Math.toDegrees(Math.atan2(z, y));
    }
}
