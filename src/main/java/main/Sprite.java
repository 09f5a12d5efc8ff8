/*
 * Holds one sprite with a world position (x, y). place maps that position into the screen position
 * (drawX, drawY) through Collision2.mapX and mapY. paint then draws the image at the screen
 * position. insertAt grows a Sprite array.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Collision2;

final public class Sprite {
	public byte kind = 0;
	public short drawX, drawY;
	public short x, y;
	public static byte typeOne = 1, typeTwo = 2, typeThree = 3, typeFive = 5;
	private static byte defaultType = 0;
	private String label = null;
	private int size = 8;
	private short width = 495;
	private byte frames = 3;
	private int index = -1;
	private int color = 0xFF000000;
	private Image image = null;
	private byte frame = 0;
	private byte anchor = 3;
	private boolean visible = true;
	
	public Sprite(int type, Image i){
		this.kind = (byte) type;

		this.image = i;
	}
	
	public final void setPosition(int x, int y){
		// Values are cast to short, so anything outside -32768 to 32767 wraps.
		this.x = (short) x;
		this.y = (short) y;
	}

	public final void place(int l, int u, int width, int height, int cycles)
	{
        this.drawX = (short) Collision2.mapX((int)x, l, width, cycles);
        this.drawY = (short) Collision2.mapY((int)y, u, height, cycles);
    }
    
    public final void paint(Graphics graphics) 
    { 
        // A hidden sprite or one with no image draws nothing.
        if(!visible || image == null) return;
        Collision2.drawImage(graphics, image, drawX,
        		drawY, x, y, 0, anchor);
    }
    
	// grows the array by one slot at startIndex; the third argument is not used
	public static final Sprite[] insertAt(Sprite[] array, int startIndex, int increment)
    {
        int oldLength = array.length;
        Sprite[] newArray = new Sprite[oldLength + 1];
        // startIndex must be between 0 and the old length, or arraycopy throws. For example, with
        // length 3 and startIndex 1, element 0 stays, elements 1 and 2 move to 2 and 3, and slot 1
        // is left null.
        System.arraycopy(array, 0, newArray, 0, startIndex);
        System.arraycopy(array, startIndex, newArray, startIndex + 
                1, oldLength - startIndex);
        return newArray;
    }
}
