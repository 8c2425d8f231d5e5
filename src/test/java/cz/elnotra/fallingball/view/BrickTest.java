/*
 * Tests Brick.intersection on a 1000 px screen with the ball centre at x 500. A hit from the
 * brick's part left of the hole gives -1, a hit from the part right of it gives 1, and a miss
 * gives 0.
 */
package cz.elnotra.fallingball.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrickTest {

    private static final float SCREEN_WIDTH = 1000;

    /**
     * At angle 0 the ball stands at (500, 333.3) and a brick's hole starts 300 px right of its width.
     */
    private Ball ball;

    @Before
    public void setUp() {
        // Static, so it is set before each test builds bricks.
        Brick.setScreenWidth(SCREEN_WIDTH);
        ball = new Ball(SCREEN_WIDTH, 1500, 30);
    }

    private static Brick brick(final float holeLeft, final float top, final float height) {
        // The first argument is 300 px less than the hole's left edge, so brick(550, ...) passes
        // 250.
        Brick brick = new Brick(holeLeft - SCREEN_WIDTH * 0.3f, height, top, 200);
        brick.fall(0);
        return brick;
    }

    @Test
    public void theSideLeftOrRightOfTheHoleHitsTheBall() {
        // A hole starting at 550 lies wholly right of the centre, so the left part covers the
        // ball. A hole starting at 250 lies left of it, so the right part does.
        assertEquals(-1, brick(550, 300, 100).intersection(ball));
        assertEquals(1, brick(250, 300, 100).intersection(ball));
    }

    @Test
    public void insideTheHoleAnEdgeNearerThanTheRadiusHits() {
        // This hole's left edge is 20 px left of the centre and hits. A hole starting at 400
        // leaves the centre 100 px inside and misses.
        assertEquals(-1, brick(480, 300, 100).intersection(ball));
        assertEquals(1, brick(320, 300, 100).intersection(ball));
        assertEquals(0, brick(400, 300, 100).intersection(ball));
    }

    @Test
    public void aBallWhoseCentreIsAboveOrBelowTheBrickIsNotHitEvenByACorner() {
        // A top at 340 is below the centre at y 333.3. A brick from 200 to 320 ends above the
        // centre. Both give 0.
        assertEquals(0, brick(550, 340, 100).intersection(ball));
        assertEquals(0, brick(250, 200, 120).intersection(ball));
        assertEquals(0, brick(480, 340, 100).intersection(ball));
    }
}
