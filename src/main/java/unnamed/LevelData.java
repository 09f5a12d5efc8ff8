package unnamed;

/*
 * The sprites of the current level, kept in numbered lists:
 * 0 walls and cover, 1 decor and level objects, 2 pickups, 3 player, 4 player bullets,
 * 5 enemies, 6 enemy bullets, 7 props, 8 unused, 9 effects.
 */
public final class LevelData
{
    private static final int LIST_COUNT = 10;

    /** one outer array; every name below is the same object */
    public static final Sprite[][] layers = new Sprite[LIST_COUNT][0];
    public static final Sprite[][] entities = layers;
    public static final Sprite[][] groups = layers;
    public static final Sprite[][] buckets = layers;
    public static final Sprite[][] objectLists = layers;
    public static final Sprite[][] sprites = layers;

    /** empties every list (once per level) */
    public LevelData()
    {
        for (int i = 0; i < layers.length; i++)
        {
            layers[i] = new Sprite[0];
        }
    }

    /** appends s to list */
    public static void add(int list, Sprite s)
    {
        Sprite[] old = layers[list];
        Sprite[] grown = new Sprite[old.length + 1];
        System.arraycopy(old, 0, grown, 0, old.length);
        grown[old.length] = s;
        layers[list] = grown;
    }

    /** removes s from every list that holds it */
    public void remove(Sprite s)
    {
        for (int i = 0; i < layers.length; i++)
        {
            removeFrom(i, s);
        }
    }

    /** removes s from the list given */
    public void moveToList(int list, Sprite s)
    {
        removeFrom(list, s);
    }

    private static void removeFrom(int list, Sprite s)
    {
        Sprite[] old = layers[list];
        for (int k = old.length; --k >= 0; )
        {
            if (old[k] == s)
            {
                Sprite[] shrunk = new Sprite[old.length - 1];
                System.arraycopy(old, 0, shrunk, 0, k);
                System.arraycopy(old, k + 1, shrunk, k, old.length - k - 1);
                layers[list] = shrunk;
                return;
            }
        }
    }

    /** box boxA of a against box boxB of b, in world coordinates */
    public static boolean collides(Sprite a, int boxA, Sprite b, int boxB)
    {
        int wa = a.boxWidth(boxA);
        int ha = a.boxHeight(boxA);
        int wb = b.boxWidth(boxB);
        int hb = b.boxHeight(boxB);
        if (wa <= 0 || ha <= 0 || wb <= 0 || hb <= 0)
        {
            return false;
        }
        return Collision.rectsOverlap(a.posX + a.boxX(boxA), a.posY + a.boxY(boxA), wa, ha,
                b.posX + b.boxX(boxB), b.posY + b.boxY(boxB), wb, hb);
    }

    /** true when the foot points of a and b are closer than ra + rb */
    public static boolean inRange(Sprite a, int ra, Sprite b, int rb)
    {
        long dx = a.posX - b.posX;
        long dy = a.posY - b.posY;
        long r = ra + rb;
        return dx * dx + dy * dy < r * r;
    }

    public static boolean isNear(Sprite a, int ra, Sprite b, int rb)
    {
        return inRange(a, ra, b, rb);
    }

    public static boolean touches(Sprite a, int ra, Sprite b, int rb)
    {
        return inRange(a, ra, b, rb);
    }
}
