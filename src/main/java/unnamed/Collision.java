package unnamed;

/*
 * Rectangle, point and line tests. A rectangle is (x, y, w, h); it covers x..x+w-1, y..y+h-1.
 */
public final class Collision
{
    private Collision()
    {
    }

    /** rectangle against rectangle */
    public static boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
    {
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /** rectangle (x, y, w, h) against the segment (x1, y1)-(x2, y2) */
    public static boolean intersects(int x, int y, int w, int h, int x1, int y1, int x2, int y2)
    {
        if (w <= 0 || h <= 0)
        {
            return false;
        }
        int right = x + w - 1;
        int bottom = y + h - 1;
        // bounding boxes must meet
        if (Math.max(x1, x2) < x || Math.min(x1, x2) > right
                || Math.max(y1, y2) < y || Math.min(y1, y2) > bottom)
        {
            return false;
        }
        // the line must not pass with all four corners on one side
        long dx = x2 - x1;
        long dy = y2 - y1;
        long c1 = dx * (y - y1) - dy * (x - x1);
        long c2 = dx * (y - y1) - dy * (right - x1);
        long c3 = dx * (bottom - y1) - dy * (x - x1);
        long c4 = dx * (bottom - y1) - dy * (right - x1);
        if (c1 > 0 && c2 > 0 && c3 > 0 && c4 > 0)
        {
            return false;
        }
        if (c1 < 0 && c2 < 0 && c3 < 0 && c4 < 0)
        {
            return false;
        }
        return true;
    }

    public static boolean lineCrossesRect(int x, int y, int w, int h, int x1, int y1, int x2, int y2)
    {
        return intersects(x, y, w, h, x1, y1, x2, y2);
    }

    public static boolean overlaps(int x, int y, int w, int h, int x1, int y1, int x2, int y2)
    {
        return intersects(x, y, w, h, x1, y1, x2, y2);
    }

    /** point (px, py) inside the rectangle (x, y, w, h) */
    public static boolean pointInRect(int px, int py, int x, int y, int w, int h)
    {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean overlaps(int px, int py, int x, int y, int w, int h)
    {
        return pointInRect(px, py, x, y, w, h);
    }
}
