/*
 * Runs a fixed-rate frame loop: each frame, while holding lock, it applies a queued screen or
 * state change, copies the input gathered by the event callbacks into per-frame fields, updates
 * the current screen and advances the Collision2 counters, then repaints and sleeps out the rest
 * of frameDelay. Screen changes are only queued by request and take effect at the start of the
 * next frame, so a change asked for during update lands one frame later. The main menu and the
 * in-game popup share menuIndex and the choose/drawList pair. Save values are kept in an int array
 * and written to, or read from, one record of an RMS store.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import unnamed.Collision2;
import unnamed.TileMap;

/**
 * The displayed canvas: runs the frame loop, owns the screens, the input,
 * the main menu, the in-game popup and the save game.
 */
public final class Game extends Canvas implements CommandListener {
    /** canvas size */
    public static final int screenWidth = 240, screenHeight = 320;
    /** size of the camera view */
    public static final int originX = 240, originY = 320;
    /** pixels of map drawn */
    public static final int viewSpanX = 240, viewSpanY = 320;
    /** rectangle of the title pictures */
    public static final int titleX = 0, titleY = 0, titleWidth = 240, titleHeight = 320;

    /** screen ids of setScreen/changeScreen/setTimer */
    private static final int LOGO = 0, PLAY = 1, COVER = 2;

    /**
     * 66 ms per frame is about 15 frames per second; applyChange restores it whenever a new screen
     * object is built.
     */
    private static final int DEFAULT_DELAY = 66;

    // key masks: bit n = digit n
    static final int MASK_STAR = 1 << 10;
    static final int MASK_POUND = 1 << 11;
    private static final int MASK_UP = 1 << 12;
    private static final int MASK_DOWN = 1 << 13;
    private static final int MASK_LEFT = 1 << 14;
    private static final int MASK_RIGHT = 1 << 15;
    static final int MASK_RIGHT_SOFT = 1 << 16;
    private static final int MASK_LEFT_SOFT = 1 << 17;
    private static final int MASK_FIRE = 1 << 18;
    /** a pointer press, so that a tap counts as "any key" */
    private static final int MASK_POINTER = 1 << 19;

    /**
     * Each list key accepts a direction or a digit: up is also digit 2, down is also digit 8, and
     * OK is fire, digit 5 or the left soft key.
     */
    private static final int KEYS_UP = MASK_UP | (1 << 2);
    private static final int KEYS_DOWN = MASK_DOWN | (1 << 8);
    private static final int KEYS_OK = MASK_FIRE | (1 << 5) | MASK_LEFT_SOFT;

    /**
     * Indexes line up with MENU_RESULTS, so item 0 yields 3 and item 2 ends the game.
     */
    private static final String[] MENU_ITEMS = {"开始游戏", "继续游戏", "退出"};
    /** what getMenuChoice returns for each item; 0 = leave the game */
    private static final int[] MENU_RESULTS = {3, 4, 0};
    private static final String[] POPUP_ITEMS = {"继续游戏", "返回主菜单"};

    /**
     * choose and drawList both use this size, so taps hit exactly the drawn rows.
     */
    private static final int ITEM_WIDTH = 160, ITEM_HEIGHT = 28;

    /**
     * saveGame and loadGame both open this store name and create it if it is absent.
     */
    private static final String SAVE_NAME = "save";

    /** Key.OK_COMMAND and Key.BACK_COMMAND, for phones that give the soft keys to Commands */
    static Command okCommand, menuCommand;

    /** the current screen */
    static Screen screen;

    /**
     * While true, mainLoop skips update and repaint but keeps sleeping; resume clears it.
     */
    public static boolean paused;
    /** "press any key to continue" after the game was paused by the system */
    public static boolean messageShowing;
    public static boolean useBackgroundColor;

    /** milliseconds per frame */
    public static int frameDelay = DEFAULT_DELAY;

    /** sub-state of the current screen, under the names its readers use */
    public static int state, sceneState, bossState;

    /** the in-game popup while it is open */
    public static Object popup;
    /** the overlay drawn over the game (the popup) */
    public static Object overlay;
    /** the main menu while it is open */
    public static Object menu;
    /** highlighted item of the open menu or popup */
    public static int menuIndex;

    /** frames of every sprite type */
    public static Image[][] images = new Image[61][];
    /**
     * This is the same array object as images, so clearLevel nulling images also empties
     * spriteSheets.
     */
    public static Image[][] spriteSheets = images;

    /** text of the logo pak */
    public static String resources;

    /**
     * Set by the constructor; resume uses it to bring the canvas back to the display.
     */
    private static Game instance;
    /**
     * mainLoop keeps going while this is true; getMenuChoice clears it when the exit item is
     * chosen.
     */
    private static boolean running;
    /**
     * Held by mainLoop around the update step and by paint, so a paint never interleaves with an
     * update.
     */
    static final Object lock = new Object();

    // pending screen or state change, applied at the start of the next frame
    private static boolean changePending;
    /**
     * -1 keeps the current screen and changes only its state.
     */
    private static int nextScreen;
    private static int nextState;
    private static boolean nextEnter;

    // input: collected by the callbacks, latched once per frame
    private static final Object inputLock = new Object();
    /**
     * Written by the event callbacks under inputLock; keysHit and keysUp build up until latchInput
     * clears them.
     */
    private static int keysHeld, keysHit, keysUp;
    private static boolean pointerHit;
    private static int pointerX, pointerY;
    /**
     * Latched copies that the isKey methods read for the whole frame.
     */
    private static int held, pressed, released;
    private static boolean touched;
    private static int touchX, touchY;
    /**
     * One bit per Key command number, shifted by that number.
     */
    private static int commandsHit, commands;

    private static int menuColor;
    /**
     * -2 means the popup has not been answered yet; handleCommand resets it each time it opens the
     * popup.
     */
    private static int popupChoice = -2;

    /** save values: 0/1 level, 2 HP, 3 weapon, 4/5 position */
    private static int[] saveValues = {0, 0, 100, 0, 0, 0, 0, 0};

    /**
     * Registers the OK and back Commands, makes this canvas current and queues the logo screen,
     * which the first mainLoop frame builds.
     */
    public Game() {
        instance = this;
        setFullScreenMode(true);
        addCommand(okCommand = new Command("确定", Command.OK, 1));
        addCommand(menuCommand = new Command("菜单", Command.BACK, 1));
        setCommandListener(this);
        Display.getDisplay(Collision2.midlet).setCurrent(this);
        setScreen(LOGO);
    }

    /**
     * Runs until running is cleared. If a frame took 20 ms, it sleeps 66 - 20 = 46 ms; if it took
     * 80 ms, wait is -14 and it sleeps 1 ms so other threads still get a turn.
     */
    public void mainLoop() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                synchronized (lock) {
                    applyChange();
                    latchInput();
                    if (screen != null) {
                        screen.update();
                    }
                    if (popup == null) {
                        overlay = null;
                    }
                    // All four counter names get the same value after the increment.
                    Collision2.frame = Collision2.frameCounter = Collision2.phase = ++Collision2.tick;
                }
                repaint();
                serviceRepaints();
            }
            long wait = frameDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Input is flushed so keys held during the pause do not fire. messageShowing is set only on
     * the play screen in state 1 with no popup open, and it makes paint call paintOverlay.
     */
    public static void resume() {
        flushInput();
        paused = false;
        if (instance != null) {
            instance.setFullScreenMode(true);
            Display.getDisplay(Collision2.midlet).setCurrent(instance);
        }
        if (screen instanceof GameCanvas && state == 1 && popup == null) {
            messageShowing = true;
        }
    }

    // ---------------------------------------------------------------- screens

    private static void request(int screenId, int newState, boolean enter) {
        nextScreen = screenId;
        nextState = newState;
        nextEnter = enter;
        changePending = true;
    }

    /**
     * Builds a new screen object unless the target is PLAY and a GameCanvas is already shown; in
     * that case the existing one is kept and only its state changes. Building a new screen closes
     * the popup and the menu and resets the frame delay. enter() runs before the screen is swapped
     * in.
     */
    private static void applyChange() {
        if (!changePending) {
            return;
        }
        changePending = false;
        Screen next = screen;
        // setScreen(6) falls to the default case and builds a fresh GameCanvas even when one is
        // shown, because 6 is not PLAY.
        if (nextScreen >= 0 && !(nextScreen == PLAY && screen instanceof GameCanvas)) {
            popup = null;
            overlay = null;
            menu = null;
            messageShowing = false;
            frameDelay = DEFAULT_DELAY;
            switch (nextScreen) {
                case LOGO:
                    next = new LogoScreen();
                    break;
                case COVER:
                    next = new CoverScreen();
                    break;
                default:
                    next = new GameCanvas();
                    break;
            }
        }
        // This happens only for a state-only request made before any screen exists.
        if (next == null) {
            return;
        }
        // All three sub-state names start from the same value.
        state = sceneState = bossState = nextState;
        if (nextEnter) {
            next.enter();
        }
        screen = next;
    }

    /** same screen, new state; enter() runs */
    public static void setState(int newState) {
        request(-1, newState, true);
    }

    /** same screen, new state, without enter() */
    public static void setLoadStep(int newState) {
        request(-1, newState, false);
    }

    /** 0 = logo, 1 = the play screen in state 1, 2 = title, 6 = a new play screen */
    public static void setScreen(int id) {
        // PLAY starts in state 1 and every other id in state 0; for example, setScreen(2) requests
        // a title screen in state 0.
        request(id, id == PLAY ? 1 : 0, true);
    }

    public static void changeScreen(int id) {
        setScreen(id);
    }

    /** the play screen in state n */
    public static void showScreen(int n) {
        request(PLAY, n, true);
    }

    /** screen id (6 = a new play screen) in state n */
    public static void setTimer(int id, int n) {
        request(id, n, true);
    }

    // ------------------------------------------------------------------ input

    int maskOf(int keyCode) {
        int mask = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            mask = 1 << (keyCode - KEY_NUM0);
        } else if (keyCode == KEY_STAR) {
            mask = MASK_STAR;
        } else if (keyCode == KEY_POUND) {
            mask = MASK_POUND;
        } else if (keyCode == -7 || keyCode == -22 || keyCode == -11) {
            return MASK_RIGHT_SOFT;
        } else if (keyCode == -6 || keyCode == -21) {
            return MASK_LEFT_SOFT;
        }
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    mask |= MASK_UP;
                    break;
                case DOWN:
                    mask |= MASK_DOWN;
                    break;
                case LEFT:
                    mask |= MASK_LEFT;
                    break;
                case RIGHT:
                    mask |= MASK_RIGHT;
                    break;
                case FIRE:
                    mask |= MASK_FIRE;
                    break;
            }
        } catch (Exception e) {
        }
        return mask;
    }

    /**
     * Sets both held and hit, so a press released before the next latch still counts as pressed
     * for one frame.
     */
    protected void keyPressed(int keyCode) {
        int mask = maskOf(keyCode);
        synchronized (inputLock) {
            keysHeld |= mask;
            keysHit |= mask;
        }
    }

    protected void keyReleased(int keyCode) {
        int mask = maskOf(keyCode);
        synchronized (inputLock) {
            keysHeld &= ~mask;
            keysUp |= mask;
        }
    }

    /**
     * The pointer counts as a key bit, so isKeyPressed(-1) sees taps too.
     */
    protected void pointerPressed(int x, int y) {
        synchronized (inputLock) {
            pointerX = x;
            pointerY = y;
            pointerHit = true;
            keysHeld |= MASK_POINTER;
            keysHit |= MASK_POINTER;
        }
    }

    protected void pointerReleased(int x, int y) {
        synchronized (inputLock) {
            keysHeld &= ~MASK_POINTER;
            keysUp |= MASK_POINTER;
        }
    }

    /**
     * held includes keysHit so a key pressed and released between two frames still reads as down
     * for one frame. keysHeld is not cleared, so held keys carry over to later frames.
     */
    private static void latchInput() {
        synchronized (inputLock) {
            pressed = keysHit;
            released = keysUp;
            held = keysHeld | keysHit;
            touched = pointerHit;
            touchX = pointerX;
            touchY = pointerY;
            commands = commandsHit;
            keysHit = keysUp = commandsHit = 0;
            pointerHit = false;
        }
    }

    /** pressed this frame; -1 = any key */
    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isKeyDown(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isKeyReleased(int mask) {
        return (released & mask) != 0;
    }

    /** a pointer press this frame inside the rectangle */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        // True only in the frame of the press, because latchInput clears pointerHit.
        return touched && Collision2.inRect(touchX, touchY, x, y, w, h);
    }

    /**
     * Clears both the pending and the latched fields, so nothing queued before the call is seen
     * afterwards.
     */
    public static void flushInput() {
        synchronized (inputLock) {
            keysHeld = keysHit = keysUp = 0;
            pointerHit = false;
            held = pressed = released = commandsHit = commands = 0;
            touched = false;
        }
    }

    /**
     * Any Command that is not okCommand counts as back. OK_COMMAND (1) sets the bit worth 2, and
     * BACK_COMMAND (2) sets the bit worth 4.
     */
    public void commandAction(Command c, Displayable d) {
        synchronized (inputLock) {
            commandsHit |= 1 << (c == okCommand ? Key.OK_COMMAND : Key.BACK_COMMAND);
        }
    }

    /** the command (Key.OK_COMMAND or Key.BACK_COMMAND) fired this frame */
    public static boolean isCommandPressed(int command) {
        return (commands & (1 << command)) != 0;
    }

    /** Key.BACK_COMMAND opens the in-game popup */
    public static void handleCommand(int command, int a, int b) {
        // Has no effect while a popup is already open, so popupChoice keeps its answer until the
        // popup is closed.
        if (command == Key.BACK_COMMAND && popup == null) {
            popup = POPUP_ITEMS;
            overlay = popup;
            menuIndex = 0;
            popupChoice = -2;
        }
    }

    // ---------------------------------------------------------- menu and popup

    private static int listTop(int count) {
        // Centres the list vertically: 3 items give (320 - 84) / 2 = 118, and 2 items give (320 -
        // 56) / 2 = 132.
        return (screenHeight - count * ITEM_HEIGHT) >> 1;
    }

    /** moves the highlight; returns the chosen item, -2 on cancel, -1 otherwise */
    private static int choose(int count) {
        if (isKeyPressed(KEYS_UP)) {
            menuIndex = (menuIndex + count - 1) % count;
        }
        if (isKeyPressed(KEYS_DOWN)) {
            menuIndex = (menuIndex + 1) % count;
        }
        if (isKeyPressed(MASK_RIGHT_SOFT) || isCommandPressed(Key.BACK_COMMAND)) {
            return -2;
        }
        for (int i = 0; i < count; i++) {
            // Rows start at x = (240 - 160) / 2 = 40.
            if (isPointerIn((screenWidth - ITEM_WIDTH) >> 1, listTop(count) + i * ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT)) {
                menuIndex = i;
                return i;
            }
        }
        if (isKeyPressed(KEYS_OK) || isCommandPressed(Key.OK_COMMAND)) {
            return menuIndex;
        }
        return -1;
    }

    /**
     * The panel is padded by 8 px on each side. A background with zero alpha, such as the 0 the
     * popup passes, falls back to translucent black.
     */
    private static void drawList(Graphics g, String[] items, int background) {
        int left = (screenWidth - ITEM_WIDTH) >> 1;
        int top = listTop(items.length);
        Collision2.fillRect(g, left - 8, top - 8, ITEM_WIDTH + 16, items.length * ITEM_HEIGHT + 16,
                (background >>> 24) != 0 ? background : 0xA0000000);
        for (int i = 0; i < items.length; i++) {
            if (i == menuIndex) {
                Collision2.fillRect(g, left, top + i * ITEM_HEIGHT + 2, ITEM_WIDTH, ITEM_HEIGHT - 4, 0x80FFFFFF);
            }
            Collision2.drawCenteredText(g, items[i], i == menuIndex ? 0xFFFFFF00 : 0xFFFFFFFF, 0xFF000000,
                    left, top + i * ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT, Font.STYLE_BOLD, 3);
        }
    }

    /** opens the main menu (id 0) over the background colour */
    public static void openMenu(int id, int background, int p) {
        // Only stores the list, the highlight and the colour; drawMenu and getMenuChoice do
        // nothing until this runs.
        menu = MENU_ITEMS;
        menuIndex = 0;
        menuColor = background;
    }

    /** 3 = new game, 4 = continue, -2 = cancelled, -1 = still choosing */
    public static int getMenuChoice() {
        if (menu == null) {
            return -1;
        }
        // Negative results from choose pass straight through: -1 means still choosing and -2 means
        // cancelled.
        int item = choose(MENU_ITEMS.length);
        if (item < 0) {
            return item;
        }
        if (MENU_RESULTS[item] == 0) {
            // Returns -1 like an unfinished choice; mainLoop exits after its current sleep.
            running = false;
            return -1;
        }
        return MENU_RESULTS[item];
    }

    public static void closeMenu() {
        menu = null;
    }

    public static void drawMenu(Graphics g) {
        if (menu != null) {
            drawList(g, MENU_ITEMS, menuColor);
        }
    }

    /** -2 = no answer yet, 0 = resume, 1 = back to the title */
    public static int popupResult() {
        return popupChoice;
    }

    public static void updatePopup() {
        // Once an answer is recorded, it stays and choose is no longer run.
        if (popup == null || popupChoice != -2) {
            return;
        }
        int item = choose(POPUP_ITEMS.length);
        if (item == -2) {
            // Cancelling the popup is taken as choosing to resume.
            popupChoice = 0;
        } else if (item >= 0) {
            popupChoice = item;
        }
    }

    // ------------------------------------------------------------------- save

    public static void setSavedValue(int i, int v) {
        // Indexes outside 0..7 throw ArrayIndexOutOfBoundsException.
        saveValues[i] = v;
    }

    public static int getSavedValue(int i) {
        return saveValues[i];
    }

    /** writes the save values to record rec */
    public static void saveGame(int rec) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record layout is a length int followed by the values; 8 values make 4 + 32 = 36
            // bytes.
            out.writeInt(saveValues.length);
            for (int i = 0; i < saveValues.length; i++) {
                out.writeInt(saveValues[i]);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(SAVE_NAME, true);
            try {
                store.setRecord(rec, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                // setRecord throws for an id that does not exist yet; addRecord then stores the
                // data under the store's next id.
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the store is closed either way.
            closeStore(store);
        }
    }

    /** reads record rec into the save values; a missing record keeps them */
    public static void loadGame(int rec) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SAVE_NAME, true);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(rec)));
            int count = in.readInt();
            // Reads at most 8 values. A shorter record leaves the rest unchanged, and a failed
            // read keeps any values already replaced.
            for (int i = 0; i < count && i < saveValues.length; i++) {
                saveValues[i] = in.readInt();
            }
        } catch (Exception e) {
        } finally {
            closeStore(store);
        }
    }

    /**
     * Ignores a null store and any error while closing.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // ------------------------------------------------------------------ level

    /** frees the previous level */
    public static void clearLevel() {
        // The array keeps its 61 slots; only the frames are dropped, so they can be collected by
        // the gc call.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        TileMap.tileImages = null;
        popup = null;
        overlay = null;
        messageShowing = false;
        System.gc();
    }

    public static void initLevel() {
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
    }

    // --------------------------------------------------------------- painting

    protected void paint(Graphics g) {
        synchronized (lock) {
            // Resets any translation left on the Graphics so drawing starts at the canvas origin,
            // then clips to the full canvas.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());
            if (screen == null) {
                fillScreen(g, 0xFF000000);
            } else if (messageShowing) {
                screen.paintOverlay(g);
            } else {
                screen.paintFrame(g);
            }
        }
    }

    /** draws the popup over the game */
    public static void paintScreen(Graphics g) {
        if (popup != null) {
            // Dims the whole screen with half-alpha black before the list is drawn.
            Collision2.fillRect(g, 0, 0, screenWidth, screenHeight, 0x80000000);
            drawList(g, POPUP_ITEMS, 0);
        }
    }

    /** drawn by the map between the tiles and the sprites */
    public static void paintScene(Graphics g) {
    }

    public static void fillScreen(Graphics g, int color) {
        // The alpha byte is dropped because Graphics.setColor takes only RGB.
        g.setColor(color & 0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
}
