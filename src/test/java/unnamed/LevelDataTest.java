/*
 * Checks the static sprite lists, which a new LevelData empties, and the tests that compare the
 * distance between two sprites with their radii.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level's sprite lists and the range test (outside the phone, so sprites have no data). */
public class LevelDataTest {
    private static Sprite at(int x, int y) {
        return new Sprite(0, x, y, (byte) 2);
    }

    @Test
    public void listsKeepOrderAndLoseWhatIsRemoved() {
        Sprite a = at(0, 0), b = at(0, 0), c = at(0, 0);
        // b goes in before the constructor runs, so the empty list below shows that construction
        // clears lists already filled.
        LevelData.add(3, b);
        LevelData data = new LevelData();
        assertEquals("a new level starts empty", 0, LevelData.layers[3].length);
        LevelData.add(5, a);
        LevelData.add(5, b);
        LevelData.add(5, c);
        LevelData.add(9, b);
        data.moveToList(5, b);
        assertArrayEquals(new Sprite[] {a, c}, LevelData.layers[5]);
        assertArrayEquals("other lists keep it", new Sprite[] {b}, LevelData.layers[9]);
        // remove takes a sprite out of every list, and a second remove of the same sprite changes
        // nothing.
        data.remove(b);
        data.remove(c);
        data.remove(c);
        assertArrayEquals(new Sprite[] {a}, LevelData.layers[5]);
        assertEquals(0, LevelData.layers[9].length);
    }

    @Test
    public void inRangeWhenFootPointsAreCloserThanBothRadii() {
        // The sprites are 3 and 4 apart on the axes, so 5 apart: radii summing to exactly 5 fail,
        // and 6 passes.
        Sprite a = at(100, 100), b = at(103, 104);
        assertFalse("5 apart", LevelData.inRange(a, 2, b, 3));
        assertTrue(LevelData.touches(a, 2, b, 4));
        assertTrue(LevelData.isNear(b, 6, a, 0));
    }

    @Test
    public void noBoxesNoCollision() {
        assertFalse(LevelData.collides(at(0, 0), 1, at(0, 0), 1));
    }
}
