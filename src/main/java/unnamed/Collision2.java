package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Resource packs, drawing helpers, random numbers, bit and rectangle tests,
 * the frame counter and the input-sequence recorder.
 */
public final class Collision2
{
    public static MIDlet midlet;

    /** entries of the open pak */
    public static byte[][] entries;

    /** the frame counter, under the names its readers use; advanced together once per frame */
    public static int tick, frame, frameCounter, phase;

    public static boolean busy;
    /** set when a cutscene actor finished its animation */
    public static boolean sceneDone;
    /** set while the screen fades after the player died */
    public static boolean transition;
    public static int scale = 100;
    /** background of the main menu */
    public static int backgroundColor = 0xC0000000;

    private static Random rnd = new Random();

    // recorded inputs: codes and the frames they came in
    private static final int HISTORY = 8;
    private static int[] inputCodes = new int[HISTORY];
    private static int[] inputFrames = new int[HISTORY];
    private static int inputCount;
    private static int inputWindow;

    // ------------------------------------------------------------------ paks

    /** reads a pak: u16 count, count x u32 lengths, then the entries */
    private static byte[][] readEntries(String path)
    {
        InputStream in = "".getClass().getResourceAsStream(path);
        DataInputStream data = new DataInputStream(in);
        try
        {
            int count = data.readUnsignedShort();
            byte[][] list = new byte[count][];
            for (int i = 0; i < count; i++)
            {
                list[i] = new byte[data.readInt()];
            }
            for (int i = 0; i < count; i++)
            {
                data.readFully(list[i]);
            }
            return list;
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        finally
        {
            try
            {
                data.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** opens a pak and returns its entry count */
    public static short openPak(String path)
    {
        entries = readEntries(path);
        return (short) entries.length;
    }

    public static short openPack(String path)
    {
        return openPak(path);
    }

    public static void closePak()
    {
        entries = null;
    }

    public static void closePack()
    {
        closePak();
    }

    /** raw bytes of entry i of the open pak */
    public static byte[] getData(int i)
    {
        return entries[i];
    }

    /** the PNG of entry i of the open pak */
    public static Image getImage(int i)
    {
        byte[] b = getData(i);
        return Image.createImage(b, 0, b.length);
    }

    public static Image readImage(int i)
    {
        return getImage(i);
    }

    public static Image loadImage(int i)
    {
        return getImage(i);
    }

    /** the PNG of entry i with the colours table[k][0] replaced by table[k][1] (RGB) */
    public static Image loadTintedImage(int i, short[][][] table)
    {
        Image src = getImage(i);
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] from = new int[table.length];
        int[] to = new int[table.length];
        for (int k = 0; k < table.length; k++)
        {
            from[k] = (table[k][0][0] << 16) | (table[k][0][1] << 8) | table[k][0][2];
            to[k] = (table[k][1][0] << 16) | (table[k][1][1] << 8) | table[k][1][2];
        }
        for (int p = 0; p < pixels.length; p++)
        {
            int rgb = pixels[p] & 0xFFFFFF;
            for (int k = 0; k < from.length; k++)
            {
                if (rgb == from[k])
                {
                    pixels[p] = (pixels[p] & 0xFF000000) | to[k];
                    break;
                }
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    /** UTF-8 text */
    public static String decode(byte[] b)
    {
        String s;
        try
        {
            s = new String(b, 0, b.length, "UTF-8");
        }
        catch (Exception e)
        {
            s = new String(b);
        }
        return s;
    }

    /** the text of entry index of a pak; the open pak stays open */
    public static String readPak(String path, int index)
    {
        return decode(readEntries(path)[index]);
    }

    /** splits at sep; drops '\r' at line ends and empty lines at the end */
    public static String[] splitLines(String s, char sep)
    {
        Vector lines = new Vector();
        int start = 0;
        while (start <= s.length())
        {
            int end = s.indexOf(sep, start);
            if (end < 0)
            {
                end = s.length();
            }
            String line = s.substring(start, end);
            if (line.endsWith("\r"))
            {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        while (lines.size() > 0 && ((String) lines.lastElement()).length() == 0)
        {
            lines.removeElementAt(lines.size() - 1);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // --------------------------------------------------------------- drawing

    private static int transformedWidth(Image img, int transform)
    {
        return transform >= 4 ? img.getHeight() : img.getWidth();
    }

    private static int transformedHeight(Image img, int transform)
    {
        return transform >= 4 ? img.getWidth() : img.getHeight();
    }

    /** left edge of something w2 wide placed in (x, w) by the anchor */
    private static int alignX(int x, int w, int w2, int anchor)
    {
        if ((anchor & Graphics.RIGHT) != 0)
        {
            return x + w - w2;
        }
        if ((anchor & Graphics.HCENTER) != 0)
        {
            return x + ((w - w2) >> 1);
        }
        return x;
    }

    private static int alignY(int y, int h, int h2, int anchor)
    {
        if ((anchor & Graphics.BOTTOM) != 0)
        {
            return y + h - h2;
        }
        if ((anchor & Graphics.VCENTER) != 0)
        {
            return y + ((h - h2) >> 1);
        }
        return y;
    }

    /** draws the transformed image inside the rectangle, placed by the anchor */
    public static void drawImage(Graphics g, Image img, int x, int y, int w, int h, int transform, int anchor)
    {
        if (img == null)
        {
            return;
        }
        int tx = alignX(x, w, transformedWidth(img, transform), anchor);
        int ty = alignY(y, h, transformedHeight(img, transform), anchor);
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, tx, ty, Graphics.TOP | Graphics.LEFT);
    }

    /** covers the rectangle with copies of the transformed image */
    public static void drawTiled(Graphics g, Image img, int x, int y, int w, int h, int transform)
    {
        if (img == null || w <= 0 || h <= 0)
        {
            return;
        }
        int tw = transformedWidth(img, transform);
        int th = transformedHeight(img, transform);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += th)
        {
            for (int tx = x; tx < x + w; tx += tw)
            {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** fills with an ARGB colour, blended when it is not opaque */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb)
    {
        int alpha = argb >>> 24;
        if (alpha == 0 || w <= 0 || h <= 0)
        {
            return;
        }
        if (alpha == 0xFF)
        {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(x, y, w, h);
            return;
        }
        // only the part inside the clip is drawn, as a strip of up to 16 rows drawn repeatedly
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (right <= left || bottom <= top)
        {
            return;
        }
        int stripHeight = Math.min(16, bottom - top);
        int[] pixels = new int[(right - left) * stripHeight];
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = argb;
        }
        Image strip = Image.createRGBImage(pixels, right - left, stripHeight, true);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(left, top, right - left, bottom - top);
        for (int ty = top; ty < bottom; ty += stripHeight)
        {
            g.drawImage(strip, left, ty, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    public static void fillBar(Graphics g, int x, int y, int w, int h, int argb)
    {
        fillRect(g, x, y, w, h, argb);
    }

    /** text placed in the rectangle by the anchor, with a one-pixel outline */
    public static void drawCenteredText(Graphics g, String s, int color, int outline, int x, int y, int w, int h, int style, int anchor)
    {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
        g.setFont(font);
        int tx = alignX(x, w, font.stringWidth(s), anchor);
        int ty = alignY(y, h, font.getHeight(), anchor);
        if ((outline >>> 24) != 0)
        {
            g.setColor(outline & 0xFFFFFF);
            g.drawString(s, tx - 1, ty, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, tx + 1, ty, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, tx, ty - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, tx, ty + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color & 0xFFFFFF);
        g.drawString(s, tx, ty, Graphics.TOP | Graphics.LEFT);
    }

    /** a frame thickness pixels wide inside the rectangle */
    public static void drawRing(Graphics g, int x, int y, int w, int h, int thickness, int argb)
    {
        fillRect(g, x, y, w, thickness, argb);
        fillRect(g, x, y + h - thickness, w, thickness, argb);
        fillRect(g, x, y + thickness, thickness, h - (thickness << 1), argb);
        fillRect(g, x + w - thickness, y + thickness, thickness, h - (thickness << 1), argb);
    }

    /** an arc of the ellipse w x h centred on (cx, cy) */
    public static void drawArc(Graphics g, int cx, int cy, int w, int h, int start, int arc, int argb)
    {
        g.setColor(argb & 0xFFFFFF);
        g.drawArc(cx - (w >> 1), cy - (h >> 1), w, h, start, arc);
    }

    /** the screen flash */
    public static void drawFlash(Graphics g, int x, int y, int w, int h, int argb)
    {
        fillRect(g, x, y, w, h, argb);
    }

    // ---------------------------------------------------------------- numbers

    /**
     * lo..hi, both ends included, in either order: GameCanvas.findTarget passes them
     * the other way round for a prop shorter than 20 pixels (the flame, huoyan)
     */
    public static int random(int lo, int hi)
    {
        if (hi < lo)
        {
            int t = lo;
            lo = hi;
            hi = t;
        }
        return lo + rnd.nextInt(hi - lo + 1);
    }

    public static int randomInRange(int lo, int hi)
    {
        return random(lo, hi);
    }

    public static boolean hasFlag(int value, int mask)
    {
        return (value & mask) != 0;
    }

    public static boolean getbit(int value, int mask)
    {
        return hasFlag(value, mask);
    }

    public static boolean isSet(int value, int mask)
    {
        return hasFlag(value, mask);
    }

    public static boolean inRect(int px, int py, int x, int y, int w, int h)
    {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean containsPoint(int px, int py, int x, int y, int w, int h)
    {
        return inRect(px, py, x, y, w, h);
    }

    /** a copy of a with n empty slots inserted at at */
    public static String[] grow(String[] a, int at, int n)
    {
        String[] b = new String[a.length + n];
        System.arraycopy(a, 0, b, 0, at);
        System.arraycopy(a, at, b, at + n, a.length - at);
        return b;
    }

    /** world to screen x; wrapped to width when cycles != 0 */
    public static int mapX(int x, int left, int width, int cycles)
    {
        int v = x - left;
        if (cycles != 0 && width > 0)
        {
            v %= width;
            if (v < 0)
            {
                v += width;
            }
        }
        return v;
    }

    public static int mapY(int y, int top, int height, int cycles)
    {
        return mapX(y, top, height, cycles);
    }

    // ------------------------------------------------------- input sequences

    /** records a direction code (0 = none); window = frames a sequence may take */
    public static void recordInput(int code, int window)
    {
        inputWindow = window;
        if (code == 0)
        {
            return;
        }
        if (inputCount == HISTORY)
        {
            System.arraycopy(inputCodes, 1, inputCodes, 0, HISTORY - 1);
            System.arraycopy(inputFrames, 1, inputFrames, 0, HISTORY - 1);
            inputCount--;
        }
        inputCodes[inputCount] = code;
        inputFrames[inputCount] = frame;
        inputCount++;
    }

    /** whether the last recorded codes are seq, all within the window; clears them if so */
    public static boolean matchesSequence(byte[] seq)
    {
        int n = seq.length;
        if (n == 0 || inputCount < n)
        {
            return false;
        }
        int first = inputCount - n;
        if (frame - inputFrames[first] > inputWindow)
        {
            return false;
        }
        for (int i = 0; i < n; i++)
        {
            if (inputCodes[first + i] != seq[i])
            {
                return false;
            }
        }
        inputCount = 0;
        return true;
    }

    public static void reset()
    {
        inputCount = 0;
        sceneDone = false;
        transition = false;
    }
}
