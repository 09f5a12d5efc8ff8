package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;
import main.GameCanvas;

/**
 * Runs the level scripts. A command is a String[]: the opcode, then its arguments.
 * 7 ON|OFF  cut-scene bars on or off
 * 6 n       wait n frames
 * 1 x y [slide]  move the camera to (x, y), step by step with "slide"
 * 3 n       talk n
 * 2 type x y action  an actor of the cut-scene joins (sprites, in the first free slot)
 * 4 slot action      an actor changes its action
 * 5         wait until the actors' scene is over (Collision2.sceneDone)
 */
public final class Config
{
    /** the command queue; pending is the same Vector */
    public static final Vector commands = new Vector();
    public static final Vector pending = commands;

    /** the actors of the cut-scene */
    public Sprite[] sprites = new Sprite[4];

    /**
     * Script 0, the prologue of level 0 at the outpost in the top left of map0. The actors
     * are moved by GameCanvas.startLoading: the player actor (type 0) creeps in (18), rolls
     * (21), jumps (14) and strikes (11) the guard in slot 1, runs (17) and walks north (9).
     */
    private static final String[][] PROLOGUE = {
        {"7", "ON"},
        {"2", "0", "-10", "260", "18"},
        {"2", "3", "202", "222", "40"},
        {"2", "3", "60", "130", "41"},
        {"1", "120", "160", "slide"},
        {"6", "20"},
        {"3", "0"},
        {"4", "0", "21"},
        {"5"},
        {"4", "1", "28"},
        {"2", "24", "202", "200", "0"},
        {"2", "55", "60", "86", "0"},
        {"6", "12"},
        {"4", "2", "19"},
        {"2", "6", "76", "112", "0"},
        {"4", "0", "17"},
        {"6", "30"},
        {"3", "1"},
        {"7", "OFF"},
        {"6", "6"},
    };

    private static final int BAR_HEIGHT = 24;
    private static final int SLIDE_DRAG = 10;

    private static TileMap map;
    private static GameCanvas canvas;
    /** the runner of the running script, whose sprites are the actors */
    private static Config current;
    /** the command at the head has started */
    private static boolean started;
    private static int waitFrames;
    private static boolean barsOn;
    private static int barHeight;

    public Config(TileMap map, GameCanvas canvas)
    {
        Config.map = map;
        Config.canvas = canvas;
        current = this;
        commands.removeAllElements();
        started = false;
        barsOn = false;
        barHeight = 0;
    }

    /** queues script id: 0 is the prologue, any other shows talk id; -1 queues nothing */
    public static void start(int id)
    {
        if (id < 0)
        {
            return;
        }
        if (id == 0)
        {
            for (int i = 0; i < PROLOGUE.length; i++)
            {
                commands.addElement(PROLOGUE[i]);
            }
            return;
        }
        commands.addElement(new String[]{"7", "ON"});
        commands.addElement(new String[]{"6", String.valueOf(BAR_HEIGHT / 4)});
        commands.addElement(new String[]{"3", String.valueOf(id)});
        commands.addElement(new String[]{"7", "OFF"});
    }

    private static int number(String[] command, int i)
    {
        try
        {
            return Integer.parseInt(command[i].trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /** runs the queue from its head until a command has to wait */
    public static void runPending()
    {
        while (!commands.isEmpty())
        {
            String[] command = (String[]) commands.firstElement();
            switch (number(command, 0))
            {
                case 7:
                    barsOn = command.length > 1 && "ON".equals(command[1]);
                    break;
                case 6:
                    if (!started)
                    {
                        started = true;
                        waitFrames = number(command, 1);
                    }
                    if (waitFrames-- > 0)
                    {
                        return;
                    }
                    break;
                case 1:
                    if (map != null)
                    {
                        int x = number(command, 1);
                        int y = number(command, 2);
                        if (command.length > 3 && "slide".equals(command[3]))
                        {
                            int oldX = TileMap.cameraX;
                            int oldY = TileMap.cameraY;
                            map.followTarget(x, y, SLIDE_DRAG, SLIDE_DRAG);
                            if (TileMap.cameraX != oldX || TileMap.cameraY != oldY)
                            {
                                return;
                            }
                        }
                        else
                        {
                            map.clampCamera(x - (TileMap.viewWidth >> 1), y - (TileMap.viewHeight >> 1));
                        }
                    }
                    break;
                case 2:
                    current.spawn(number(command, 1), number(command, 4), number(command, 2),
                            number(command, 3), (byte) 2, 0);
                    break;
                case 4:
                    Sprite actor = current.sprites[number(command, 1)];
                    if (actor != null)
                    {
                        actor.setAction(number(command, 2), 0);
                    }
                    break;
                case 5:
                    if (!Collision2.sceneDone)
                    {
                        return;
                    }
                    Collision2.sceneDone = false;
                    break;
                case 3:
                    // stays at the head until the talk is over and the script runs again
                    if (!started)
                    {
                        started = true;
                        canvas.loadDialog(number(command, 1));
                        return;
                    }
                    break;
                default:
                    break;
            }
            commands.removeElementAt(0);
            started = false;
        }
    }

    /** per-frame work: the bars slide in and out */
    public void tick()
    {
        if (barsOn && barHeight < BAR_HEIGHT)
        {
            barHeight += 4;
        }
        else if (!barsOn && barHeight > 0)
        {
            barHeight -= 4;
        }
    }

    /** the cut-scene bars */
    public static void drawOverlay(Graphics g)
    {
        if (barHeight > 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, Game.screenWidth, barHeight);
            g.fillRect(0, Game.screenHeight - barHeight, Game.screenWidth, barHeight);
        }
    }

    /** adds an actor of the type in the action to the cut-scene */
    public void spawn(int type, int action, int x, int y, byte layer, int frame)
    {
        loadImages(type);
        Sprite actor = Sprite.create(type, x, y, layer);
        actor.setAction(action, frame);
        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i] == null)
            {
                sprites[i] = actor;
                return;
            }
        }
        sprites = Sprite.grow(sprites, sprites.length, 1);
        sprites[sprites.length - 1] = actor;
    }

    /** the images of an actor whose type has no object in the map */
    private static void loadImages(int type)
    {
        if (Game.images[type] != null)
        {
            return;
        }
        // enemy03 is drawn from enemy04's pack, as GameCanvas.loadSprites does
        String name = type == 5 ? "enemy04" : ResourceNames.resourceNames[type];
        short count = Collision2.openPak(new StringBuffer("/sprite/").append(name).append(".pak").toString());
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++)
        {
            images[i] = Collision2.readImage(i);
        }
        Collision2.closePak();
        Game.images[type] = images;
    }
}
