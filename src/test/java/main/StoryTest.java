/*
 * Plays the story's scenes on the emulator: the prologue of a new game, the talk box, the script
 * runner, an exit talk, the flash and the ending. Scenes are started either by real input or by
 * placing script objects and moving the player under Game.lock. Results are checked by counting
 * coloured pixels in Play.shot images and by reading GameCanvas's private fields through
 * reflection. The states waited for include 7 while a script runs, 6 while a talk box is open and
 * 1 for free play.
 */
package main;

import static main.Play.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Collision2;
import unnamed.Config;
import unnamed.LevelData;
import unnamed.Sprite;

/** The prologue, the talks, the story and the ending, played on MicroEmulator. */
public class StoryTest {
    /**
     * Negative colours select a channel rule in count instead of an exact RGB match.
     */
    private static final int WHITE = -3;
    /**
     * Exact RGB values that count looks for in the talk box's frame and the two portraits.
     */
    private static final int GOLD = 0xE0B040;
    private static final int MAN_PORTRAIT = 0x3060E0;
    private static final int WOMAN_PORTRAIT = 0x408040;

    /** a private member of the play screen */
    private static Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared in GameCanvas itself, not inherited ones.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        // Static fields are read with a null target; instance fields are read from the current
        // screen.
        return f.get(Modifier.isStatic(f.getModifiers()) ? null : Game.screen);
    }

    /** pixels of the colour in the rectangle; -1 counts greenish (the story's text), -2 reddish, -3 whitish */
    private static int count(int[] rgb, int x, int y, int w, int h, int colour) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                int c = rgb[j * Game.screenWidth + i] & 0xFFFFFF;
                // For -1 the main channel is green; for every other code it is red. rest is the
                // sum of the two remaining channels.
                int main = colour == -1 ? c >> 8 & 0xFF : c >> 16;
                int rest = colour == -1 ? (c >> 16) + (c & 0xFF) : (c >> 8 & 0xFF) + (c & 0xFF);
                // -3 needs all three channels above 160. -1 and -2 need the main channel above 120
                // and rest below 80, so 0x20E030 is not green (rest is 32 + 48 = 80). A colour of
                // 0 or above must match exactly, so 0 counts pure black.
                if (colour == -3 ? (c >> 16) > 160 && (c >> 8 & 0xFF) > 160 && (c & 0xFF) > 160
                        : colour < 0 ? main > 120 && rest < 80 : c == colour) {
                    n++;
                }
            }
        }
        return n;
    }


    /** waits for the play screen in that state, entered */
    private static void awaitState(final int state, long ms) throws InterruptedException {
        Play.awaitScreen(GameCanvas.class, state, ms);
        // Taking and releasing the lock waits until the game thread has left the locked section in
        // which it entered the state.
        synchronized (Game.lock) {
        }
    }


    /** presses 5 until the talk box closes */
    private static void closeTalk() throws InterruptedException {
        // At most 40 presses, stopping as soon as the state leaves 6.
        for (int i = 0; i < 40 && Game.state == 6; i++) {
            Play.press(Canvas.KEY_NUM5);
        }
        assertTrue("the talk closed", Game.state != 6);
    }

    /** a script object over the player, as a map's `script` object with that tag */
    private static void scriptObject(int tag) {
        synchronized (Game.lock) {
            // A hidden type-60 sprite whose 80 × 80 area starts 40 pixels left of and 60 above the
            // player, so the player is already inside it.
            Sprite s = Sprite.create(60, GameCanvas.player.posX, GameCanvas.player.posY, (byte) 0);
            s.visible = false;
            s.data[3] = GameCanvas.player.posX - 40;
            s.data[4] = GameCanvas.player.posY - 60;
            s.data[5] = 80;
            s.data[6] = 80;
            s.bytes[0] = (byte) tag;
            // Added to layer 1 under the lock so the game loop never sees it half set up.
            LevelData.add(1, s);
        }
    }

    /** text typed out two frames a letter, 5/FIRE only once it is all there */
    private static void typesOutThenFire() throws Exception {
        // Greenish pixels in rows 20 to 219 measure how much story text is drawn.
        int before = count(shot(), 0, 20, 240, 200, -1);
        Play.frames(6);
        int after = count(shot(), 0, 20, 240, 200, -1);
        assertTrue("the text types out: " + before + " -> " + after, after > before);
        int state = Game.state;
        Play.press(Play.key(Canvas.FIRE));
        // FIRE is ignored until all the text is out.
        assertEquals("FIRE before the text is out", state, Game.state);
        Play.await("the text typed out and the red prompt", new Play.Check() {
            public boolean holds() {
                // More than 20 reddish pixels in the bottom 30 rows mark the prompt.
                return count(shot(), 0, 290, 240, 30, -2) > 20;
            }
        }, 10000);
        Play.press(Play.key(Canvas.FIRE));
    }

    @Test(timeout = 120000)
    public void newGamePlaysPrologueIntoLevelOneStory() throws Throwable {
        Phone.play(StoryTest.class, "prologue");
    }

    static void prologue() throws Exception {
        Play.booted();
        if (!(Game.screen instanceof CoverScreen)) {
            synchronized (Game.lock) {
                // Changing to screen 2 brings back the title, which Play.newGame waits for.
                Game.changeScreen(2);
            }
        }
        Play.newGame();
        Game.frameDelay = 20;
        assertEquals(0, GameCanvas.currentLevel);
        // a few steps north into the script object
        for (int i = 0; i < 30 && Game.state == 1; i++) {
            Play.hold(Play.key(Canvas.UP), 2);
        }
        awaitState(7, 5000);
        Sprite[] actors = ((Config) field("config")).sprites;
        assertNotNull("the actors of script 0", actors[0]);
        assertEquals("the player actor", 0, actors[0].type);
        assertEquals("the guard it strikes", 3, actors[1].type);
        int x = actors[0].posX;
        Play.frames(3);
        assertTrue("the player actor creeps in", actors[0].posX > x);
        Play.frames(6);
        // 2 × 240 × 20 = 9600: every pixel of the top and bottom 20 rows is black.
        assertEquals("the cut-scene bars over the top and the bottom", 2 * 240 * 20,
                count(shot(), 0, 0, 240, 20, 0) + count(shot(), 0, 300, 240, 20, 0));
        awaitState(6, 10000);
        assertEquals(0, ((Integer) field("talkIndex")).intValue());
        closeTalk();
        awaitState(7, 2000);
        awaitState(6, 15000);
        assertEquals("talk 1 after the strike", 1, ((Integer) field("talkIndex")).intValue());
        assertEquals("the guard was struck", 28, ((Config) field("config")).sprites[1].action);
        closeTalk();
        // After the second talk, level 1's story text is shown in state 4.
        awaitState(4, 10000);
        assertEquals("level 1", 1, GameCanvas.currentLevel);
        typesOutThenFire();
        awaitState(1, 3000);
    }

    @Test(timeout = 60000)
    public void talkBoxTypesLetterByLetterInItsFrameWithPortrait() throws Throwable {
        Phone.play(StoryTest.class, "talkBox");
    }

    static void talkBox() throws Exception {
        Play.startLevel(2);
        Play.frames(1);
        scriptObject(2);
        awaitState(6, 5000);
        Play.frames(3);
        int[] rgb = shot();
        // Whitish pixels inside the box, x 12 to 227 and y 196 to 283, count the letters drawn so
        // far.
        int early = count(rgb, 12, 196, 216, 88, WHITE);
        assertTrue("the box's frame (talk.pak) at its top edge", count(rgb, 0, 190, 240, 4, GOLD) > 200);
        assertTrue("the box's frame at its bottom edge", count(rgb, 0, 286, 240, 4, GOLD) > 200);
        // x 176 to 239 is the right-hand portrait area, and x 0 to 63 the left-hand one.
        assertTrue("the speaker W's portrait on the right", count(rgb, 176, 110, 64, 80, WOMAN_PORTRAIT) > 500);
        assertEquals("no portrait on the left", 0, count(rgb, 0, 110, 64, 80, MAN_PORTRAIT));
        Play.frames(3);
        int later = count(shot(), 12, 196, 216, 88, WHITE);
        assertTrue("letter by letter: " + early + " -> " + later, early > 0 && later > early);
        Play.press(Canvas.KEY_NUM5);
        int all = count(shot(), 12, 196, 216, 88, WHITE);
        assertTrue("a key shows it all", all > later);
        Play.frames(3);
        assertEquals("nothing more to show", all, count(shot(), 12, 196, 216, 88, WHITE));
        assertEquals("the box waits for the next key", 6, Game.state);
        Play.press(Canvas.KEY_NUM5);
        Play.await("the talk goes on", new Play.Check() {
            public boolean holds() {
                return Game.state != 6;
            }
        }, 2000);
    }

    @Test(timeout = 60000)
    public void scriptRunnerWaitsAndHoldsATalkUntilClosed() throws Throwable {
        Phone.play(StoryTest.class, "runnerRules");
    }

    static void runnerRules() throws Exception {
        Play.startLevel(2);
        Play.frames(1);
        // a script object with no script (-1): the script ends in the frame it starts
        scriptObject(-1);
        awaitState(7, 3000);
        int start = Collision2.tick;
        awaitState(1, 3000);
        assertTrue("empty script ended at once", Collision2.tick - start <= 2);
        assertTrue(Config.pending.isEmpty());
        // script 3: bars on, wait 6 frames, talk 3, bars off
        scriptObject(3);
        awaitState(7, 3000);
        start = Collision2.tick;
        awaitState(6, 3000);
        assertTrue("the wait before the talk", Collision2.tick - start >= 6);
        Play.frames(5);
        // The head of Config.pending is a String[]; both entries read "3" while the box is open.
        String[] head = (String[]) Config.pending.firstElement();
        assertEquals("the talk stays at the head while the box is open", "3", head[0]);
        assertEquals("3", head[1]);
        closeTalk();
        awaitState(1, 3000);
        assertTrue(Config.pending.isEmpty());
        Play.frames(5);
        assertEquals("the talk is shown once", 1, Game.state);
    }

    @Test(timeout = 60000)
    public void fwqExitShowsTalk22() throws Throwable {
        Phone.play(StoryTest.class, "fwqExit");
    }

    static void fwqExit() throws Exception {
        Play.startLevel(9);
        Play.frames(1);
        synchronized (Game.lock) {
            // The last type-36 sprite of layer 1 serves as the exit, and the player is moved onto
            // it.
            Sprite exit = Play.find(1, 36);
            assertNotNull("level 9 has an exit", exit);
            GameCanvas.player.posX = exit.posX;
            GameCanvas.player.posY = exit.posY;
        }
        awaitState(7, 3000);
        awaitState(6, 10000);
        assertEquals(22, ((Integer) field("talkIndex")).intValue());
        String[] lines = (String[]) field("dialogLines");
        // The dialog must have as many lines as entry 24 of /talk.pak split at newlines.
        assertEquals(Collision2.splitLines(Collision2.readPak("/talk.pak", 24), '\n').length, lines.length);
        assertEquals('M', lines[0].charAt(0));
        closeTalk();
        awaitState(1, 5000);
        assertEquals("still level 9", 9, GameCanvas.currentLevel);
    }

    @Test(timeout = 60000)
    public void flashCoversTheScreen() throws Throwable {
        Phone.play(StoryTest.class, "flash");
    }

    static void flash() throws Exception {
        Play.startLevel(2);
        Play.frames(1);
        synchronized (Game.lock) {
            ((unnamed.TileMap) field("tileMap")).setFlashTimer(4);
        }
        Play.frames(1);
        int[] rgb = shot();
        // Rows 100 to 119 are counted as either all black or all white, whichever is larger.
        int flash = Math.max(count(rgb, 0, 100, 240, 20, 0), count(rgb, 0, 100, 240, 20, 0xFFFFFF));
        // More than 90 % of the 4800 pixels, that is more than 4320.
        assertTrue("the flash covers the screen: " + flash, flash > 240 * 20 * 9 / 10);
    }

    @Test(timeout = 60000)
    public void endingTypesOutAndReturnsToTitle() throws Throwable {
        Phone.play(StoryTest.class, "ending");
    }

    static void ending() throws Exception {
        ExitAndDeathTest.start(10);
        ExitAndDeathTest.walkIntoExit();
        Play.frames(5);
        // Walking into the exit leaves the level unchanged while enemies remain.
        assertEquals("enemies left: the exit of level 10 stays shut", 10, GameCanvas.currentLevel);
        synchronized (Game.lock) {
            EnemiesTest.onlyEnemy(null);
        }
        // State 8 is awaited after EnemiesTest.onlyEnemy(null).
        awaitState(8, 3000);
        Game.loadGame(1);
        // After the ending, a loaded save has slot 0 back at 0.
        assertEquals("a continue starts over", 0, Game.getSavedValue(0));
        Game.frameDelay = 20;
        typesOutThenFire();
        Play.awaitScreen(CoverScreen.class, 0, 5000);
    }
}
