/*
 * Constants for the map code: a 4x2 table of three-short entries, view origins copied from Game,
 * paired double-tap direction codes and a 1x6 int grid.
 */
package unnamed;

import main.Game;

/*
 *Map constants
 */
public interface MapConstants
{
    public final static short[][][] colorTable ={
            {{59,50,37},{31,51,12}},
            {{130,121,104},{62,127,44}},
            {{205,200,188},{156,197,12}},
            {{234,232,227},{234,241,51}}};   
    public final static int screenWidth=0;//视窗原点X坐标
    public final static int screenHeight=0;//视窗原点Y坐标
    public final static int originX=Game.originX;
    public final static int originY=Game.originY;
    public static final byte[] doubleTapUp = new byte[]{1, 1};
    public static final byte[] doubleTapDown = new byte[]{2, 2};
    public static final byte[] doubleTapLeft = new byte[]{3, 3};
    public static final byte[] doubleTapRight = new byte[]{4, 4};
    public final static int[][]gridBuffer=new int[1][6];
    /**
     * Same array object as gridBuffer, so writes through either name show in both.
     */
    public final static int[][] weaponTable = gridBuffer;
}
