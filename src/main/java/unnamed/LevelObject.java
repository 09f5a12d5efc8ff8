package unnamed;

/*
 * An object placed on the map (one record of /scene/mapN.bin).
 * left/top is its position; right, bottom, insetLeft and insetTop give its rectangle
 * relative to that position: (left + insetLeft, top + insetTop, right - insetLeft, bottom - insetTop).
 */
public final class LevelObject
{
    public String name;
    public short left, top, right, bottom, insetLeft, insetTop;
    /** initial action */
    public byte param;
    /** bit 0: mirrored / facing left; 10: special variant */
    public byte flags;
    /** talk index of a script object */
    public byte tag;

    public LevelObject(TileMap map, String name, byte param, byte flags, short left, short top,
            short right, short bottom, short insetLeft, short insetTop, byte tag, byte reserved)
    {
        this.name = name;
        this.param = param;
        this.flags = flags;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.tag = tag;
    }
}
