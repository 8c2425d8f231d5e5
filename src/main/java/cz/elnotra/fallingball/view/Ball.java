/*
 * Holds the player's ball and places it on an ellipse around the screen centre whose semi-axes are
 * 0.3 of the screen width and height. Callers set an angle, then computePosition moves the ball,
 * hide paints its old disc black and draw paints it white again. A radius of zero, set by
 * gameOver, turns position updates and both drawing methods into no-ops.
 */
package cz.elnotra.fallingball.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cz.elnotra.fallingball.utils.GameEngine;

/**
 * The ball that the user controls.
 */
public class Ball {
    private Paint paint;
    private float x;
    private float y;
    private float radius;
    private float angle;
    private float lastAngle;
    private final float screenWidth;
    private final float screenHeight;

    public Ball(final float screenWidth, final float screenHeight, final float radius) {
        this.radius = radius;
        this.x = screenWidth / 2f;
        this.y = screenWidth / 3f;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
    }

    public void setAngle(final float ang) {
        angle = ang;
    }

    /**
     * Moves the ball along a circle around the screen center according to its angle
     */
    public void computePosition() {
        // Position is recomputed only when the angle has moved more than GameEngine.MIN_ANGLE_DIFF
        // since the last update, so small changes build up until they cross it. For example, angle
        // 0 gives x = 0.8 × width and y = height / 2.
        if (radius > 0 && Math.abs(angle - lastAngle) > GameEngine.MIN_ANGLE_DIFF) {
            x = (float) (screenWidth * 0.3f * Math.cos(angle) + screenWidth / 2d);
            y = (float) (screenHeight * 0.3f * Math.sin(angle) + screenHeight / 2d);
            lastAngle = angle;
        }
    }

    public void draw(final Canvas canvas) {
        if (radius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * Covers the ball with black paint
     *
     * @param canvas
     */
    public void hide(final Canvas canvas) {
        if (radius > 0) {
            paint.setColor(Color.BLACK);
            // The black disc is 20% larger and lifted by 1/200 of the screen height, so it covers
            // the white disc drawn at the same x and y.
            canvas.drawCircle(x, y - screenHeight / 200f, radius * 1.2f, paint);
        }
    }

    public void smaller() {
        // The radius shrinks by 2% per call, e.g. 10 becomes 9.8, then 9.604.
        radius *= 0.98f;
    }

    public void gameOver() {
        radius = 0f;
        y = -100f;
    }

    public float getRadius() {
        return radius;
    }

    public float getY() {
        return y;
    }

    public float getX() {
        return x;
    }
}
