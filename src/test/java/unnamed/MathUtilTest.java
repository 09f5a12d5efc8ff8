/*
 * Checks the fixed-point helpers, where 256 stands for 1.0: conversions that round down,
 * multiplication and division, square root, and sine and cosine of angles in degrees.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Fixed point with 8 fraction bits, as the bullets, the pull and the HUD bars use it. */
public class MathUtilTest {
    @Test
    public void wholeNumbersGoInAndOutRoundingDown() {
        assertEquals(768, MathUtil.toFixed(3));
        // 1023 is 3 plus 255/256, which is dropped; -1 stays -1, so rounding is downward, not
        // toward zero.
        assertEquals(3, MathUtil.toInt(768 + 255));
        assertEquals(-1, MathUtil.toInt(-1));
        // Whole part 0 and thousandths 500 give 0.5, that is 128.
        assertEquals("0.5", 128, MathUtil.clamp(0, 500));
        assertEquals("1.25", 320, MathUtil.fromParts(1, 250));
    }

    @Test
    public void mulAndDivAsTheHudBarsUseThem() {
        // The expected value is 4 * 256 + 128, that is 1152 or 4.5.
        assertEquals("1.5 * 3", MathUtil.toFixed(4) + 128, MathUtil.mul(MathUtil.clamp(1, 500), MathUtil.toFixed(3)));
        assertEquals("-2 * 0.5", -256, MathUtil.mul(MathUtil.toFixed(-2), 128));
        // 50 of 100 HP on a 60 pixel bar: ratio 0.5, 30 pixels
        int ratio = MathUtil.fixedMin(MathUtil.toFixed(50), MathUtil.toFixed(100));
        assertEquals(128, ratio);
        assertEquals(30, MathUtil.fromFixed(MathUtil.fixedDiv(ratio, MathUtil.toFixed(60))));
        assertEquals("no division by zero", 0, MathUtil.div(MathUtil.toFixed(5), 0));
        assertEquals(-384, MathUtil.div(MathUtil.toFixed(3), MathUtil.toFixed(-2)));
    }

    @Test
    public void sqrtOfFixedPoint() {
        assertEquals(MathUtil.toFixed(4), MathUtil.sqrt(MathUtil.toFixed(16)));
        assertEquals("sqrt 2 = 1.414", 362, MathUtil.sqrt(MathUtil.toFixed(2)));
        // 90000 in fixed point is 23,040,000, so this checks that a large input keeps its exact
        // root of 76,800.
        assertEquals(MathUtil.toFixed(300), MathUtil.sqrt(MathUtil.toFixed(90000)));
        assertEquals(0, MathUtil.sqrt(0));
    }

    @Test
    public void sinAndCosOfDegreesInEveryQuadrant() {
        assertEquals(0, MathUtil.sin(0));
        assertEquals(128, MathUtil.sin(MathUtil.toFixed(30)));
        assertEquals(256, MathUtil.sin(MathUtil.toFixed(90)));
        assertEquals(128, MathUtil.sin(MathUtil.toFixed(150)));
        assertEquals(-128, MathUtil.sin(MathUtil.toFixed(210)));
        assertEquals(-256, MathUtil.sin(MathUtil.toFixed(-90)));
        // 1050 degrees wraps to 330, whose sine is -0.5.
        assertEquals(-128, MathUtil.sin(MathUtil.toFixed(330 + 720)));
        // 30.5 degrees gives 130 rather than 128, so the fraction of a degree counts.
        assertEquals("between 30 and 31 degrees", 130, MathUtil.sin(MathUtil.toFixed(30) + 128));
        assertEquals(256, MathUtil.cos(0));
        assertEquals(-256, MathUtil.cosValue(MathUtil.toFixed(180)));
        assertEquals(128, MathUtil.cos(MathUtil.toFixed(300)));
    }
}
