/*
 * Checks the pixel collision tests, with rectangles given as x, y, width and height, against
 * rectangles, points and segments given by two end points, each case on the edge where one pixel
 * changes the answer.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rectangles cover x..x+w-1, y..y+h-1. */
public class CollisionTest {
    @Test
    public void rectanglesOverlapOnlyWhenTheyShareAPixel() {
        // The first rectangle covers 0..9 and the second 9..13, so they share only pixel (9, 9).
        assertTrue(Collision.rectsOverlap(0, 0, 10, 10, 9, 9, 5, 5));
        assertFalse("touching edges", Collision.rectsOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Collision.rectsOverlap(0, 0, 10, 10, 0, 10, 5, 5));
        assertTrue("inside", Collision.rectsOverlap(0, 0, 10, 10, 2, 2, 3, 3));
        assertTrue("around", Collision.rectsOverlap(2, 2, 3, 3, 0, 0, 10, 10));
        // A zero-size rectangle covers no pixel, so it overlaps nothing.
        assertFalse("empty", Collision.rectsOverlap(0, 0, 0, 0, 0, 0, 10, 10));
    }

    @Test
    public void pointInsideARectangle() {
        assertTrue(Collision.pointInRect(9, 9, 0, 0, 10, 10));
        assertTrue(Collision.overlaps(0, 0, 0, 0, 10, 10));
        assertFalse(Collision.pointInRect(10, 5, 0, 0, 10, 10));
        assertFalse(Collision.overlaps(5, -1, 0, 0, 10, 10));
    }

    @Test
    public void segmentAgainstRectangle() {
        assertTrue("crosses it", Collision.intersects(10, 10, 10, 10, 0, 0, 30, 30));
        assertTrue("crosses it backwards", Collision.lineCrossesRect(10, 10, 10, 10, 30, 15, 0, 15));
        assertTrue("inside it", Collision.overlaps(10, 10, 10, 10, 12, 12, 14, 14));
        assertTrue("ends in it", Collision.intersects(10, 10, 10, 10, 0, 0, 10, 10));
        assertFalse("stops short", Collision.intersects(10, 10, 10, 10, 0, 0, 5, 5));
        // On this segment y = x + 15, so at x = 10 it is already at y = 25, below the rectangle's
        // last row 19.
        assertFalse("passes by the corner", Collision.intersects(10, 10, 10, 10, 0, 15, 15, 30));
        assertFalse("empty rectangle", Collision.intersects(10, 10, 0, 0, 0, 0, 30, 30));
    }
}
