/*
 * A GestureDetector hands onFling the down and up events. The listener reduces them to one of four
 * directions and defers to onSwipe, whose return value tells the detector whether the fling was
 * consumed.
 */
package com.quavetia.gondwana.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that turns a fling into a swipe direction. Subclasses override onSwipe; this
 * base version handles nothing and returns false.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up, down, left, right
    }

    /**
     * The direction is taken from the angle between the start and end points: within 45 degrees
     * of a side it counts as that side.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may arrive null from the detector; such a fling is not consumed.
        if (e1 == null || e2 == null) {
            return false;
        }
        // Screen y grows downwards, so it is inverted to get the usual counter-clockwise angle.
        double angle = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
        if (angle < 0) {
            angle += 360;
        }
        Direction direction;
        // Moving 100 px right and 100 px up gives atan2(100, 100) = 45 degrees, which is up; 100
        // right and 99 up gives about 44.7 degrees, which is right. Velocity and distance are not
        // checked, so any fling yields a direction.
        if (angle >= 45 && angle < 135) {
            direction = Direction.up;
        } else if (angle >= 135 && angle < 225) {
            direction = Direction.left;
        } else if (angle >= 225 && angle < 315) {
            direction = Direction.down;
        } else {
            direction = Direction.right;
        }
        return onSwipe(direction);
    }

    /**
     * Returning true marks the fling as consumed.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
