package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;

/*
 * A game object of the level: player, enemy, bullet, prop, effect.
 *
 * posX/posY is the foot point (bottom centre) in world pixels. The images of a sprite
 * are Game.images[type]; its animation data comes from /sprite/<name>.bin, where
 * <name> is ResourceNames.resourceNames[type].
 *
 * Sprite data file /sprite/<name>.bin (big-endian, as read by DataInputStream):
 *
 *   u8 actionCount                      actions are numbered 0 .. actionCount-1
 *   actionCount times:
 *       u8 frameCount                   0 = action not defined (see below)
 *       frameCount times, 12 x s16:
 *           image                       index into Game.images[type]; an index with no
 *                                       image there draws nothing
 *           offsetX, offsetY            top-left corner of the image relative to the foot point
 *           duration                    ticks the frame is shown, >= 1
 *           box1 x, y, w, h             body box, relative to the foot point
 *           box2 x, y, w, h             wall-contact / attack box, relative to the foot point
 *   end of file
 *
 * A box with w and h of 0 (store all four as 0) is "no box"; w and h must not be negative.
 * Boxes and offsets are given for the unmirrored image; when the sprite is drawn
 * mirrored, box x becomes -(x + w) and the image is mirrored about the foot point.
 * A file that ends early is an error (RuntimeException). If the file is missing, and
 * for actions it does not define, the sprite has one frame of duration 1: image 0,
 * drawn with its bottom centre at the foot point, and no boxes.
 */
public final class Sprite
{
    /** world position of the foot point, pixels */
    public int posX, posY;
    /** velocity, pixels per tick */
    public int speedX, speedY;
    /** index into ResourceNames.resourceNames; kind is the same value */
    public final int type, kind;
    /** current action; state, subtype and sub always hold the same value */
    public int action, state, subtype, sub;
    /** current frame of the action */
    public int frame;
    /** draw bucket 0..4 */
    public byte layer;
    /** 0 right, 1 left, 2 up, 3 down */
    public byte facing;
    public boolean visible = true;
    /** either one draws the sprite mirrored */
    public boolean flipped, facingRight;
    public boolean special;
    /** tile-collision footprint */
    public int width, height, halfWidth;
    public Sprite target;

    /** per-sprite data blocks, one array each, known under several names */
    public final byte[] counters, attrs, byteState, byteData, attributes, bytes, values;
    public final short[] stats, shortState, shortData, shorts;
    public final int[] params, data, intData, motion, intState, extras;
    public final boolean[] flags, status, enabled;
    public final Sprite[] links, refs, linkedSprites;

    /** shorts per frame in the tables */
    private static final int FRAME_SIZE = 12;
    private static final int IMAGE = 0, OFFSET_X = 1, OFFSET_Y = 2, DURATION = 3, BOX1 = 4, BOX2 = 8;

    /** [type][action] = frames, FRAME_SIZE shorts each; null = default frame */
    private static final short[][][] actionTables = new short[ResourceNames.resourceNames.length][][];
    private static final boolean[] loaded = new boolean[ResourceNames.resourceNames.length];

    /** ticks spent on the current frame */
    private int tick;
    /** the frame the animation last left in place, to notice writes to frame */
    private int shownFrame;
    /** set when a play-once animation has finished */
    private boolean done;
    /** distance a projectile has flown, see updatePos */
    private int travelled;

    public Sprite(int type, int x, int y, byte layer)
    {
        this.type = type;
        this.kind = type;
        this.posX = x;
        this.posY = y;
        this.layer = layer;
        counters = attrs = byteState = byteData = attributes = bytes = values = new byte[28];
        stats = shortState = shortData = shorts = new short[5];
        params = data = intData = motion = intState = extras = new int[10];
        flags = status = enabled = new boolean[8];
        links = refs = linkedSprites = new Sprite[4];
        if (type >= 0 && type < loaded.length && !loaded[type])
        {
            loadSpriteData(dataPath(type), type);
        }
        setAction(0, 0);
    }

    /** a new sprite; it is not added to LevelData */
    public static Sprite create(int type, int x, int y, byte layer)
    {
        return new Sprite(type, x, y, layer);
    }

    /** the type of a resource name, -1 if unknown */
    public static int typeOf(String name)
    {
        for (int i = 0; i < ResourceNames.resourceNames.length; i++)
        {
            if (ResourceNames.resourceNames[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    /** loads the animation data of every type not loaded yet */
    public static void init()
    {
        for (int t = 0; t < loaded.length; t++)
        {
            if (!loaded[t])
            {
                loadSpriteData(dataPath(t), t);
            }
        }
    }

    /** loads (or reloads) the animation data of one type from a sprite data file */
    public static void loadSpriteData(String path, int type)
    {
        InputStream in = "".getClass().getResourceAsStream(path);
        short[][] actions = null;
        if (in != null)
        {
            try
            {
                actions = readActions(new DataInputStream(in));
            }
            catch (IOException e)
            {
                throw new RuntimeException(e.toString());
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        actionTables[type] = actions;
        loaded[type] = true;
    }

    private static String dataPath(int type)
    {
        return new StringBuffer("/sprite/").append(ResourceNames.resourceNames[type]).append(".bin").toString();
    }

    private static short[][] readActions(DataInputStream in) throws IOException
    {
        int actionCount = in.readUnsignedByte();
        short[][] actions = new short[actionCount][];
        for (int a = 0; a < actionCount; a++)
        {
            int frameCount = in.readUnsignedByte();
            if (frameCount == 0)
            {
                continue;
            }
            short[] frames = new short[frameCount * FRAME_SIZE];
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = in.readShort();
            }
            actions[a] = frames;
        }
        return actions;
    }

    /** frames of the current action, null for the default frame */
    private short[] frames()
    {
        if (type < 0 || type >= actionTables.length)
        {
            return null;
        }
        short[][] actions = actionTables[type];
        if (actions == null || action < 0 || action >= actions.length)
        {
            return null;
        }
        return actions[action];
    }

    private int frameCount()
    {
        short[] frames = frames();
        return frames == null ? 1 : frames.length / FRAME_SIZE;
    }

    /** table offset of the frame drawn now */
    private int frameBase(short[] frames)
    {
        int count = frames.length / FRAME_SIZE;
        int f = frame < 0 ? 0 : (frame >= count ? count - 1 : frame);
        return f * FRAME_SIZE;
    }

    private int duration(int f)
    {
        short[] frames = frames();
        return frames == null ? 1 : frames[f * FRAME_SIZE + DURATION];
    }

    public void setAction(int action, int frame)
    {
        this.action = action;
        this.state = action;
        this.subtype = action;
        this.sub = action;
        this.frame = frame;
        shownFrame = frame;
        tick = 0;
        done = false;
    }

    public void setAnim(int action, int frame)
    {
        setAction(action, frame);
    }

    public void setAnimation(int action, int frame)
    {
        setAction(action, frame);
    }

    public void setParam(int action, int frame)
    {
        setAction(action, frame);
    }

    /** advances the animation one tick, looping */
    public void animate()
    {
        int count = frameCount();
        if (frame != shownFrame)
        {
            tick = 0;
        }
        done = false;
        if (frame < 0 || frame >= count)
        {
            frame = 0;
        }
        if (++tick >= duration(frame))
        {
            tick = 0;
            frame = (frame + 1) % count;
        }
        shownFrame = frame;
    }

    public void step()
    {
        animate();
    }

    public void updateAnimation()
    {
        animate();
    }

    /**
     * advances the animation one tick and holds the last frame; true once the last
     * frame has been shown for its duration, until the action or frame is changed
     */
    public boolean animateOnce()
    {
        int count = frameCount();
        if (frame != shownFrame)
        {
            tick = 0;
            done = false;
        }
        if (done)
        {
            return true;
        }
        if (frame < 0)
        {
            frame = 0;
        }
        if (frame >= count)
        {
            frame = count - 1;
        }
        if (++tick >= duration(frame))
        {
            tick = 0;
            if (frame < count - 1)
            {
                frame++;
            }
            else
            {
                done = true;
            }
        }
        shownFrame = frame;
        return done;
    }

    public boolean atEnd()
    {
        return animateOnce();
    }

    public boolean expired()
    {
        return animateOnce();
    }

    public boolean isAnimationDone()
    {
        return animateOnce();
    }

    public boolean isFinished()
    {
        return animateOnce();
    }

    public boolean nextFrame()
    {
        return animateOnce();
    }

    private boolean mirrored()
    {
        return flipped || facingRight;
    }

    /** value k (0 x, 1 y, 2 w, 3 h) of box n of the current frame, unmirrored */
    private int box(int n, int k)
    {
        if (n != 1 && n != 2)
        {
            return 0;
        }
        short[] frames = frames();
        if (frames == null)
        {
            return 0;
        }
        return frames[frameBase(frames) + (n == 1 ? BOX1 : BOX2) + k];
    }

    /** left edge of box n relative to posX */
    public int boxX(int n)
    {
        int x = box(n, 0);
        return mirrored() ? -(x + box(n, 2)) : x;
    }

    public int boxLeft(int n)
    {
        return boxX(n);
    }

    public int hitX(int n)
    {
        return boxX(n);
    }

    public int offsetX(int n)
    {
        return boxX(n);
    }

    /** top edge of box n relative to posY */
    public int boxY(int n)
    {
        return box(n, 1);
    }

    public int boxTop(int n)
    {
        return boxY(n);
    }

    public int hitY(int n)
    {
        return boxY(n);
    }

    public int offsetY(int n)
    {
        return boxY(n);
    }

    public int boxWidth(int n)
    {
        return box(n, 2);
    }

    public int hitW(int n)
    {
        return boxWidth(n);
    }

    public int hitWidth(int n)
    {
        return boxWidth(n);
    }

    public int width(int n)
    {
        return boxWidth(n);
    }

    public int boxHeight(int n)
    {
        return box(n, 3);
    }

    public int hitH(int n)
    {
        return boxHeight(n);
    }

    public int hitHeight(int n)
    {
        return boxHeight(n);
    }

    public int height(int n)
    {
        return boxHeight(n);
    }

    public void moveBy(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public void moveTo(int x, int y)
    {
        setPosition(x, y);
    }

    /** moves by the velocity, without tile collision */
    public void resetPath()
    {
        posX += speedX;
        posY += speedY;
    }

    public void move()
    {
        resetPath();
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
        halfWidth = w >> 1;
    }

    /**
     * one step of a projectile: params[0], params[1] = origin, params[2], params[3] =
     * fixed-point direction, params[4] = step on entry and distance flown on return
     */
    public void updatePos()
    {
        travelled += params[4];
        params[4] = travelled;
        posX = params[0] + MathUtil.toInt(MathUtil.mul(params[2], MathUtil.toFixed(travelled)));
        posY = params[1] + MathUtil.toInt(MathUtil.mul(params[3], MathUtil.toFixed(travelled)));
    }

    /** draws the current frame relative to the camera */
    public void paint(Graphics g)
    {
        if (!visible || Game.images == null || type < 0 || type >= Game.images.length)
        {
            return;
        }
        Image[] images = Game.images[type];
        if (images == null)
        {
            return;
        }
        short[] frames = frames();
        int index = 0;
        int base = 0;
        if (frames != null)
        {
            base = frameBase(frames);
            index = frames[base + IMAGE];
        }
        if (index < 0 || index >= images.length || images[index] == null)
        {
            return;
        }
        Image image = images[index];
        int w = image.getWidth();
        int h = image.getHeight();
        int offX;
        int offY;
        if (frames != null)
        {
            offX = frames[base + OFFSET_X];
            offY = frames[base + OFFSET_Y];
        }
        else
        {
            offX = -(w >> 1);
            offY = -h;
        }
        int x = posX - TileMap.cameraX;
        int y = posY - TileMap.cameraY + offY;
        if (mirrored())
        {
            g.drawRegion(image, 0, 0, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                    x - offX - w, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(image, x + offX, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void draw(Graphics g)
    {
        paint(g);
    }

    // grows the array by one slot at startIndex; the third argument is not used
    public static Sprite[] grow(Sprite[] array, int startIndex, int increment)
    {
        int oldLength = array.length;
        Sprite[] newArray = new Sprite[oldLength + 1];
        System.arraycopy(array, 0, newArray, 0, startIndex);
        System.arraycopy(array, startIndex, newArray, startIndex +
                1, oldLength - startIndex);
        return newArray;
    }
}
