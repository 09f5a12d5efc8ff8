package unnamed;

/*
 * Fixed-point helpers: 8 fraction bits (1.0 = 256). Angles are fixed-point degrees.
 */
public final class MathUtil
{
    /** sin of 0..90 whole degrees, fixed point */
    private static final short[] SIN_TABLE =
    {
        0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75, 79, 83,
        88, 92, 96, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 139, 143, 147, 150, 154, 158, 161,
        165, 168, 171, 175, 178, 181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219,
        222, 224, 226, 228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251,
        252, 253, 254, 254, 255, 255, 255, 256, 256, 256, 256
    };

    private MathUtil()
    {
    }

    /** whole number to fixed point */
    public static int toFixed(int value)
    {
        return value << 8;
    }

    public static int toAngleIndex(int value)
    {
        return toFixed(value);
    }

    /** fixed point to whole number (rounded down) */
    public static int toInt(int fixed)
    {
        return fixed >> 8;
    }

    public static int toPixels(int fixed)
    {
        return toInt(fixed);
    }

    public static int fromFixed(int fixed)
    {
        return toInt(fixed);
    }

    public static int randomBelow(int fixed)
    {
        return toInt(fixed);
    }

    /** fixed a * fixed b */
    public static int mul(int a, int b)
    {
        return (int) (((long) a * b) >> 8);
    }

    public static int multiply(int a, int b)
    {
        return mul(a, b);
    }

    public static int fixedDiv(int a, int b)
    {
        return mul(a, b);
    }

    public static int angleBetween(int a, int b)
    {
        return mul(a, b);
    }

    public static int addFixed(int a, int b)
    {
        return mul(a, b);
    }

    /**
     * fixed a / fixed b; 0 when b is 0, as when GameCanvas.applyExplosion goes off
     * right at the player's feet (an enemy05 that ran onto the player)
     */
    public static int div(int a, int b)
    {
        if (b == 0)
        {
            return 0;
        }
        return (int) (((long) a << 8) / b);
    }

    public static int divide(int a, int b)
    {
        return div(a, b);
    }

    public static int fixedMin(int a, int b)
    {
        return div(a, b);
    }

    /** square root of a fixed-point value >= 0 */
    public static int sqrt(int fixed)
    {
        long n = (long) fixed << 8;
        long r = 0;
        long bit = 1L << 62;
        while (bit > n)
        {
            bit >>= 2;
        }
        while (bit != 0)
        {
            if (n >= r + bit)
            {
                n -= r + bit;
                r = (r >> 1) + bit;
            }
            else
            {
                r >>= 1;
            }
            bit >>= 2;
        }
        return (int) r;
    }

    /** sin of a fixed-point angle in degrees */
    public static int sin(int angle)
    {
        int full = 360 << 8;
        int a = angle % full;
        if (a < 0)
        {
            a += full;
        }
        int deg = a >> 8;
        int frac = a & 0xff;
        int s0 = sinDegrees(deg);
        if (frac == 0)
        {
            return s0;
        }
        int s1 = sinDegrees(deg + 1);
        return s0 + (((s1 - s0) * frac) >> 8);
    }

    public static int sinValue(int angle)
    {
        return sin(angle);
    }

    /** cos of a fixed-point angle in degrees */
    public static int cos(int angle)
    {
        return sin(angle + (90 << 8));
    }

    public static int cosValue(int angle)
    {
        return cos(angle);
    }

    /** fixed-point value from a whole part and thousandths, e.g. (0, 500) = 0.5 */
    public static int clamp(int whole, int thousandths)
    {
        return (whole << 8) + thousandths * 256 / 1000;
    }

    public static int fixedFromParts(int whole, int thousandths)
    {
        return clamp(whole, thousandths);
    }

    public static int fromParts(int whole, int thousandths)
    {
        return clamp(whole, thousandths);
    }

    /** sin of whole degrees 0..360 */
    private static int sinDegrees(int deg)
    {
        if (deg >= 360)
        {
            deg -= 360;
        }
        if (deg <= 90)
        {
            return SIN_TABLE[deg];
        }
        if (deg <= 180)
        {
            return SIN_TABLE[180 - deg];
        }
        if (deg <= 270)
        {
            return -SIN_TABLE[deg - 180];
        }
        return -SIN_TABLE[360 - deg];
    }
}
