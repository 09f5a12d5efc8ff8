/*
 * Each JUnit test here hands one static script to Phone.play, which runs it inside the running
 * game's class loader on MicroEmulator. The script drives the game through Play with key presses,
 * screen taps, lcdui commands and MIDlet pause and start. It then asserts on Game's statics and on
 * the "save" record store. Every test shares the one booted game, so each script first starts a
 * level through Play.startLevel. Calls that touch the game's state directly are made while holding
 * Game.lock.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Collision2;
import unnamed.Sprite;

/** The in-game menu, the system pause, the save game and Continue, on MicroEmulator. */
public class MenuSaveTest {
    /** the bottom row of touch buttons: 换枪, 悬挂, 菜单 */
    private static final int BUTTON_Y = Game.screenHeight - (Game.screenHeight >> 3) + 10;
    /**
     * The raw key code these scripts send as the right soft key. In a level it opens the menu, and
     * while the menu is open it closes it again.
     */
    private static final int RIGHT_SOFT = -7;

    /** the level (int 1 of record 1) in the save store */
    private static int savedLevel() throws Exception {
        // With createIfNecessary false, MIDP throws RecordStoreNotFoundException instead of
        // creating an empty store, so a missing save fails the caller.
        RecordStore store = RecordStore.openRecordStore("save", false);
        try {
            // Record id 1 is the only record the game writes. The first two ints are skipped and
            // the third is returned.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            in.readInt();
            in.readInt();
            return in.readInt();
        } finally {
            // Closing in finally keeps the open count balanced even when the record is short and
            // readInt throws.
            store.closeRecordStore();
        }
    }

    /**
     * Polls every 2 ms until whether Game.popup is set matches open, and fails after 3 seconds.
     */
    private static void awaitPopup(final boolean open) throws Exception {
        Play.await(open ? "the popup" : "no popup", new Play.Check() {
            public boolean holds() {
                return (Game.popup != null) == open;
            }
        }, 3000);
    }

    /** from the title: any key, then the menu item below the first `down` times, then FIRE */
    private static void chooseFromMainMenu(int down) throws Exception {
        Play.awaitScreen(CoverScreen.class, 0, 5000);
        // Any key leaves the title for state 1, the main menu. Key 1 is used here.
        Play.press(Canvas.KEY_NUM1);
        Play.awaitScreen(CoverScreen.class, 1, 3000);
        for (int i = 0; i < down; i++) {
            Play.press(Play.key(Canvas.DOWN));
        }
        Play.press(Play.key(Canvas.FIRE));
    }

    @Test(timeout = 60000)
    public void softKeyAndTouchButtonOpenTheMenuThatResumes() throws Throwable {
        Phone.play(MenuSaveTest.class, "inGameMenu");
    }

    /**
     * Checks three things: the menu freezes the level, a second open request keeps the menu's
     * selection, and closing it resumes the same screen and player.
     */
    static void inGameMenu() throws Exception {
        Play.startLevel(2);
        Screen level = Game.screen;
        Sprite player = GameCanvas.player;
        Play.press(RIGHT_SOFT);
        awaitPopup(true);
        int x = player.posX;
        // Six frames of RIGHT would move the player if the level were still running.
        Play.hold(Play.key(Canvas.RIGHT), 6);
        assertEquals("the game stands while the menu is open", x, player.posX);
        // -2 is what popupResult reports while no item has been chosen.
        assertEquals("waiting for a choice", -2, Game.popupResult());
        Play.press(Play.key(Canvas.DOWN));
        assertEquals(1, Game.menuIndex);
        // Called under the lock, as the game thread would call it, while the menu is already open.
        synchronized (Game.lock) {
            Game.handleCommand(2, 0, 0);
        }
        assertEquals("a second call keeps the open menu", 1, Game.menuIndex);
        Play.press(Play.key(Canvas.UP));
        assertEquals(0, Game.menuIndex);
        Play.press(RIGHT_SOFT);
        awaitPopup(false);
        // The same Screen object shows the level was resumed, not reloaded.
        assertSame("back resumes the level", level, Game.screen);
        assertSame(player, GameCanvas.player);
        assertEquals(1, Game.state);
        Play.hold(Play.key(Canvas.RIGHT), 6);
        assertTrue("the game goes on", player.posX > x);

        // The buttons are 80 pixels wide from x = 0, so x = 200 falls in the third one, the menu
        // button.
        Play.tap(200, BUTTON_Y);
        awaitPopup(true);
    }

    @Test(timeout = 60000)
    public void pausedGameWaitsForAKeyOverTheGreyedScene() throws Throwable {
        Phone.play(MenuSaveTest.class, "pauseAndResume");
    }

    /**
     * Pauses the MIDlet, checks that no frames run, resumes it, and checks the "press any key"
     * message over the greyed scene.
     */
    static void pauseAndResume() throws Exception {
        Play.startLevel(2);
        Play.pauseApp();
        assertTrue(Game.paused);
        int tick = Collision2.tick;
        Thread.sleep(300);
        // One extra tick is allowed for a frame that was already running when the pause came.
        assertTrue("no frames while paused", Collision2.tick <= tick + 1);
        // a key still pressed as the phone paused does not answer the message
        ((Game) Play.current()).keyPressed(Canvas.KEY_NUM3);
        // Because of the key sent just before, the message must still be showing after resume.
        Play.startApp();
        assertFalse(Game.paused);
        Play.frames(3);
        assertTrue("waits for a key", Game.messageShowing);

        // the phone shows the scene in grey: each pixel's grey is the green of the live scene
        int[] live = new int[Game.screenWidth * Game.screenHeight];
        int[] grey = new int[live.length];
        Image shot = Image.createImage(Game.screenWidth, Game.screenHeight);
        // Both paints happen under the lock so the scene cannot advance between the live frame and
        // the phone's frame.
        synchronized (Game.lock) {
            Game.screen.paintFrame(shot.getGraphics());
            shot.getRGB(live, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
            ((Game) Play.current()).paint(shot.getGraphics());
            shot.getRGB(grey, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
        }
        int same = 0;
        // Only the top 120 rows are compared; the message bar lies further down.
        for (int i = 0; i < Game.screenWidth * 120; i++) {
            int g = (live[i] >> 8) & 0xFF;
            // A grey pixel matches when its red, green and blue all equal the live pixel's green.
            // For example, live 0x3080C0 has green 0x80, so it must become 0x808080.
            if ((grey[i] & 0xFFFFFF) == (g << 16 | g << 8 | g)) {
                same++;
            }
        }
        // More than 115 of the 120 rows' worth of pixels must match. At 240 wide that means more
        // than 27600 of 28800.
        assertTrue("greyed scene: " + same, same > Game.screenWidth * 115);
        // across the middle the black bar with "按任意键继续" in white
        int black = 0, white = 0;
        // Rows 150 to 169 cross the bar. Black must fill more than 12 of these 20 rows, and more
        // than 20 pixels need a blue channel above 160 for the white text.
        for (int i = Game.screenWidth * 150; i < Game.screenWidth * 170; i++) {
            black += (grey[i] & 0xFFFFFF) == 0 ? 1 : 0;
            white += (grey[i] & 0xFF) > 160 ? 1 : 0;
        }
        assertTrue("the bar: " + black + " black, " + white + " white", black > Game.screenWidth * 12 && white > 20);

        Play.press(Canvas.KEY_NUM3);
        assertFalse(Game.messageShowing);
        assertEquals(1, Game.state);
    }

    @Test(timeout = 60000)
    public void saveIsKeptContinueStartsItAndNewGameOverwritesIt() throws Throwable {
        Phone.play(MenuSaveTest.class, "saveAndContinue");
    }

    /**
     * Checks that starting a level writes the save, that Continue restores it after memory is
     * reset, and that New game replaces it with level 0.
     */
    static void saveAndContinue() throws Exception {
        Play.startLevel(3);
        assertEquals("level init saves", 3, savedLevel());
        // stats[1] is compared after Continue with saved value 2.
        int hp = GameCanvas.player.stats[1];
        Play.press(RIGHT_SOFT);
        awaitPopup(true);
        Play.press(Play.key(Canvas.DOWN));
        // The second menu item returns to the title, where chooseFromMainMenu picks up.
        Play.press(Play.key(Canvas.FIRE));

        // a restarted game has only its defaults in memory
        synchronized (Game.lock) {
            // Overwriting memory with these values makes Continue's result depend on the record
            // alone.
            Game.setSavedValue(0, 0);
            Game.setSavedValue(1, 0);
            Game.setSavedValue(2, 1);
        }
        // One DOWN from the first main-menu item selects Continue.
        chooseFromMainMenu(1);
        Play.await("level 3 continued", new Play.Check() {
            public boolean holds() {
                return Game.screen instanceof GameCanvas && Game.state == 1;
            }
        }, 10000);
        assertEquals(3, GameCanvas.currentLevel);
        assertEquals(hp, Game.getSavedValue(2));

        Play.press(RIGHT_SOFT);
        awaitPopup(true);
        Play.press(Play.key(Canvas.DOWN));
        Play.press(Play.key(Canvas.FIRE));
        // Zero DOWN presses chooses the first item, New game.
        chooseFromMainMenu(0);
        Play.await("the prologue", new Play.Check() {
            public boolean holds() {
                return Game.screen instanceof GameCanvas && Game.state != 0;
            }
        }, 10000);
        assertEquals("new game overwrites the save", 0, savedLevel());
    }

    @Test(timeout = 60000)
    public void touchButtonsAndCommandsReachTheActionsOfTheirKeys() throws Throwable {
        Phone.play(MenuSaveTest.class, "buttonsAndCommands");
    }

    /**
     * Checks that each touch button behaves like its key, and that the menu and OK commands open,
     * close and answer the menu and the pause message.
     */
    static void buttonsAndCommands() throws Exception {
        Play.startLevel(6);
        Sprite player = GameCanvas.player;
        // 换枪, 悬挂 and 菜单 are drawn in their buttons, and not while the menu is open
        synchronized (Game.lock) {
            int[] labels = Play.shot();
            // Any non-null popup hides the labels, and the lock object is simply at hand. It is
            // reset at once, under the same lock, before the game can paint.
            Game.popup = Game.lock;
            int[] bare = Play.shot();
            Game.popup = null;
            for (int b = 0; b < 3; b++) {
                // Each button's 80 × 20 area around BUTTON_Y must change by more than 20 between
                // the two shots.
                assertTrue("label " + b, LevelPlayTest.changed(labels, bare, b * 80, BUTTON_Y - 10, 80, 20) > 20);
            }
        }
        // weapon 2 from the map's pick-up: the player then holds two weapons
        synchronized (Game.lock) {
            // The last type-56 sprite of layer 2 is given action 1 and placed 30 pixels above the
            // player, so walking up picks it up.
            Sprite icon = Play.find(2, 56);
            icon.setAction(1, 0);
            icon.setPosition(player.posX, player.posY - 30);
        }
        Play.hold(Play.key(Canvas.UP), 12);
        assertEquals(2, player.attrs[20]);
        // 换枪 = '*'
        Play.press(Canvas.KEY_STAR);
        assertEquals(0, player.attrs[20]);
        // x = 40 is the first button, which switches weapons just as '*' does.
        Play.tap(40, BUTTON_Y);
        assertEquals(2, player.attrs[20]);

        // 悬挂 = '#': with weapon 2 it toggles the aiming cursor, which hides the player
        Play.press(Canvas.KEY_POUND);
        assertFalse(player.visible);
        // x = 120 is the second button, which undoes what '#' did.
        Play.tap(120, BUTTON_Y);
        assertTrue(player.visible);

        // Key.BACK_COMMAND opens the menu and answers it with "resume"; Key.OK_COMMAND chooses
        Play.command(Game.menuCommand);
        awaitPopup(true);
        Play.command(Game.menuCommand);
        awaitPopup(false);
        Play.command(Game.menuCommand);
        awaitPopup(true);
        Play.press(Play.key(Canvas.DOWN));
        // DOWN then OK chooses the second item, which leads back to the title.
        Play.command(Game.okCommand);
        Play.awaitScreen(CoverScreen.class, 0, 5000);

        Play.startLevel(2);
        Play.pauseApp();
        Play.startApp();
        Play.frames(2);
        assertTrue(Game.messageShowing);
        Play.command(Game.okCommand);
        Play.frames(2);
        assertFalse("Key.OK_COMMAND dismisses the message", Game.messageShowing);
    }

    @Test(timeout = 60000)
    public void recordRoundTripsAndAMissingOneKeepsTheValues() throws Throwable {
        Phone.play(MenuSaveTest.class, "recordRules");
    }

    /**
     * Checks that saving twice keeps one record that loads back exactly, and that Continue without
     * any store starts the level held in memory.
     */
    static void recordRules() throws Exception {
        Play.startLevel(2);
        synchronized (Game.lock) {
            for (int i = 0; i < 8; i++) {
                // Slots 0 to 7 get 1, 11, 21 and so on up to 71, so a misplaced slot shows up.
                Game.setSavedValue(i, 10 * i + 1);
            }
            Game.saveGame(1);
            // The second save must rewrite record 1 rather than add a record.
            Game.saveGame(1);
            for (int i = 0; i < 8; i++) {
                Game.setSavedValue(i, -1);
            }
            Game.loadGame(1);
        }
        for (int i = 0; i < 8; i++) {
            assertEquals(10 * i + 1, Game.getSavedValue(i));
        }
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertEquals("one record, rewritten", 1, store.getNumRecords());
        store.closeRecordStore();

        // no save at all: Continue starts the level the menu holds, without a crash
        Play.press(RIGHT_SOFT);
        awaitPopup(true);
        Play.press(Play.key(Canvas.DOWN));
        Play.press(Play.key(Canvas.FIRE));
        Play.awaitScreen(CoverScreen.class, 0, 5000);
        synchronized (Game.lock) {
            RecordStore.deleteRecordStore("save");
            // With the store deleted, slot 1 is the only source for the level Continue starts.
            Game.setSavedValue(1, 2);
        }
        chooseFromMainMenu(1);
        Play.await("level 2 from the values in memory", new Play.Check() {
            public boolean holds() {
                return Game.screen instanceof GameCanvas && Game.state == 1;
            }
        }, 10000);
        assertEquals(2, GameCanvas.currentLevel);
        // The level start writes a fresh store, so savedLevel can open it again.
        assertEquals("saved again", 2, savedLevel());
    }
}
