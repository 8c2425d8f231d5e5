/*
 * Models one falling band with a gap, drawn as a grey left rectangle, a black hole and a grey
 * right rectangle. Each frame the band moves by a step split between vertical and horizontal by
 * the last accepted angle. The static screen width must be set through setScreenWidth before fall
 * runs, because fall uses it to place the gap and the right rectangle. The rectangles stay empty
 * until fall first fills them. intersection tests them against the Ball and records the side that
 * was hit, so draw paints that side red until gameOver clears it.
 */
package cz.elnotra.fallingball.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import cz.elnotra.fallingball.utils.GameEngine;

import java.util.Random;

/**
 * A falling brick with a hole in it.
 */
public class Brick {
    private static final String TAG = Brick.class.getName();
    private static float screenWidth;
    /**
     * Shared by all bricks and seeded from the clock, so the grey shades differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * One Paint serves every brick, and draw resets its style and colour before each rectangle.
     */
    private static Paint paint = new Paint();
    private int colorLeft;
    private int colorRight;
    /**
     * Horizontal offset that fall adds the cosine part of each step to; it is added to the angle
     * term to get brickX.
     */
    private float width;
    private final float height;
    /**
     * brickY is position of bricks y position - top position
     */
    private float brickY;
    /**
     * brickX is position from left side of screen
     */
    private float brickX;
    private float holeWidth;

    private float angle = 0f;
    private float lastAngle = 0f;
    /**
     * Last result of intersection(): -1, 0 or 1. draw reads it to choose which side to paint red.
     */
    private byte intersection;

    private RectF rectangleLeft = new RectF();
    private RectF rectangleRight = new RectF();
    private RectF rectangleHole = new RectF();

    public Brick(final float width, final float height, final float brickTopPosition, final float holeWidth) {
        // Each side gets a grey level from 60 to 159, since nextInt(100) returns 0 to 99.
        int color = random.nextInt(100) + 60;
        colorLeft = Color.rgb(color, color, color);
        color = random.nextInt(100) + 60;
        colorRight = Color.rgb(color, color, color);

        this.width = width;
        this.height = height;
        this.brickY = brickTopPosition;
        this.holeWidth = holeWidth;
    }

    public static void setScreenWidth(final float width) {
        Brick.screenWidth = width;
    }

    public void draw(final Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(intersection < 0 ? Color.RED : colorLeft);
        canvas.drawRect(rectangleLeft, paint);
        paint.setColor(intersection > 0 ? Color.RED : colorRight);
        canvas.drawRect(rectangleRight, paint);

        paint.setColor(Color.BLACK);
        canvas.drawRect(rectangleHole, paint);
    }

    public void setAngle(final float angle) {
        this.angle = angle;
    }

    public void fall(final float fallStep) {
        final float differAngle = angle - lastAngle;

        // The vertical step uses lastAngle from before the update below, so a new angle only
        // affects movement from the next call. With fallStep 10 and lastAngle π/2, dy is 10 and
        // width gains about 0.
        float dy = (float) (fallStep * Math.sin(lastAngle));
        if (Math.abs(differAngle) > GameEngine.MIN_ANGLE_DIFF) {
            lastAngle = angle;
        }
        brickY += dy;

        width += (float) (fallStep * Math.cos(lastAngle));
        // The gap's left edge uses the same 0.3 × screen-width cosine term as the ball's x. For
        // example, width 50, screen 1000 and lastAngle 0 give brickX 350.
        brickX = width + (float) (screenWidth * Math.cos(lastAngle) * 0.3f);

        rectangleLeft.set(0, brickY, brickX, brickY + height);
        rectangleRight.set(brickX + holeWidth, brickY, screenWidth, brickY + height);
        rectangleHole.set(brickX, brickY, brickX + holeWidth, brickY + height);
    }

    /**
     * Test if the brick brings destruction to the ball
     * <p/>
     *
     * @param ball
     * @return -1 => the left side of the brick intersects the ball,
     * 0 => the brick does not intersects the ball,
     * 1 => the right side of the brick intersects the ball.
     */
    public int intersection(final Ball ball) {
        intersection = 0;
        // Only tested while the ball centre is strictly between the brick's top and bottom.
        if (brickY + height > ball.getY() && brickY < ball.getY()) {
            // A centre left of the gap lies over the left part, and a centre right of it lies over
            // the right part.
            if (brickX > ball.getX()) {
                intersection = -1;
            } else if (brickX + holeWidth < ball.getX()) {
                intersection = 1;
            } else if (Math.abs(brickX - ball.getX()) < ball.getRadius()) {
                intersection = -1;
            } else if (Math.abs(brickX + holeWidth - ball.getX()) < ball.getRadius()) {
                intersection = 1;
            } else {
                boolean left = Math.pow(brickX - ball.getX(), 2) + Math.pow(brickY - ball.getY(), 2) < Math.pow(ball.getRadius(), 2);
                if (!left) {
                    left = Math.pow(brickX - ball.getX(), 2) + Math.pow(brickY + height - ball.getY(), 2) < Math.pow(ball.getRadius(), 2);
                }

                if (left) {
                    intersection = -1;
                } else {
                    boolean right = Math.pow(brickX + holeWidth - ball.getX(), 2) + Math.pow(brickY - ball.getY(), 2) < Math.pow(ball.getRadius(), 2);
                    if (!right) {
                        right = Math.pow(brickX + holeWidth - ball.getX(), 2) + Math.pow(brickY + height - ball.getY(), 2) < Math.pow(ball.getRadius(), 2);
                    }

                    if (right) {
                        intersection = 1;
                    }
                }
            }
        }

        return intersection;
    }

    public void gameOver() {
        intersection = 0;
    }

    /**
     * Widens the offset by 1% and reruns fall with a zero step, which keeps brickY but moves
     * brickX and rebuilds the rectangles. For example, width 100 becomes 101.
     */
    public void closing() {
        width *= 1.01f;
        fall(0f);
    }

    public float getWidth() {
        return width;
    }

    public float getBottom() {
        return brickY + height;
    }
}
