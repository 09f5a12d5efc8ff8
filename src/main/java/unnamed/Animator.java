/*
 * Holds a growable array of images and draws one of them, chosen by index, into a rectangle
 * through Collision2.drawImage. An index outside the array yields no image, so sizes read 0 and
 * nothing is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of frames drawn into rectangles
 */
public final class Animator
{
    /** the frames; images is the same array */
    public Image[] frames = new Image[0];
    /**
     * addFrame and release reassign both fields together so they keep naming one array; updating
     * only one would split them.
     */
    public Image[] images = frames;

    public Animator()
    {
    }

    public void addFrame(Image img)
    {
        Image[] list = new Image[frames.length + 1];
        System.arraycopy(frames, 0, list, 0, frames.length);
        list[frames.length] = img;
        frames = list;
        images = list;
    }

    private Image frameAt(int i)
    {
        // An index below 0 or past the end gives null rather than throwing.
        return i >= 0 && i < frames.length ? frames[i] : null;
    }

    public int getFrameWidth(int i)
    {
        Image img = frameAt(i);
        return img == null ? 0 : img.getWidth();
    }

    public int getFrameHeight(int i)
    {
        Image img = frameAt(i);
        return img == null ? 0 : img.getHeight();
    }

    public int getHeight(int i)
    {
        return getFrameHeight(i);
    }

    /** draws frame i inside the rectangle, placed by the anchor */
    public void draw(Graphics g, int i, int x, int y, int w, int h, int transform, int anchor)
    {
        Collision2.drawImage(g, frameAt(i), x, y, w, h, transform, anchor);
    }

    public void release()
    {
        frames = new Image[0];
        images = frames;
    }
}
