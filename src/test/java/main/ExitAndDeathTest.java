/*
 * Plays the level exits, player death and the continue countdown. start and awaitLevel wait for
 * state 1 with the wanted level and a player, and walkIntoExit puts the player on the type-36 exit
 * sprite facing up. The scenarios then read Game.state to follow the flow: 1 in play, 2 the
 * countdown after death, 7 an exit whose condition isn't met, and 0 back on the cover screen.
 */
package main;

import static main.Play.find;
import static main.Play.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.LevelData;
import unnamed.Sprite;

/** The level exits, death and the continue countdown, played on MicroEmulator. */
public class ExitAndDeathTest {
    /** starts level n and waits until it is in play */
    static void start(int n) throws Exception {
        Play.startLevel(n);
        awaitLevel(n);
    }

    private static void awaitLevel(final int n) throws InterruptedException {
        Play.await("level " + n + " in play", new Play.Check() {
            public boolean holds() {
                // All four must hold at once, since a level number alone could be read before its
                // player exists.
                return Game.screen instanceof GameCanvas && Game.state == 1
                    && GameCanvas.currentLevel == n && GameCanvas.player != null;
            }
        }, 10000);
    }

    private static void awaitState(int state, long ms) throws InterruptedException {
        Play.awaitScreen(GameCanvas.class, state, ms);
    }

    /** puts the player on the level exit, walking up */
    static void walkIntoExit() {
        synchronized (Game.lock) {
            Sprite exit = find(1, 36);
            // Eight pixels above the exit's position and facing 2, which is up in the walking
            // scenario, so the next frame walks into it.
            player().setPosition(exit.posX, exit.posY - 8);
            player().facing = 2;
        }
    }

    @Test(timeout = 60000)
    public void exitLoadsTheNextMapAndSaves() throws Throwable {
        Phone.play(ExitAndDeathTest.class, "exitToNextLevel");
    }

    static void exitToNextLevel() throws Exception {
        start(2);
        Screen level2 = Game.screen;
        walkIntoExit();
        Play.await("level 3", new Play.Check() {
            public boolean holds() {
                return GameCanvas.currentLevel == 3 && Game.state == 1 && find(5, 5) != null;
            }
        }, 10000);
        // The next map loads into the same screen object instead of a new one.
        assertSame("the same play screen", level2, Game.screen);
        synchronized (Game.lock) {
            // The slot is overwritten with -1 first, so a 3 read back must come from the saved
            // game and not from memory.
            Game.setSavedValue(0, -1);
            Game.loadGame(1);
        }
        assertEquals("level 3 saved", 3, Game.getSavedValue(0));
    }

    @Test(timeout = 60000)
    public void deathCountsDownAndFireRestarts() throws Throwable {
        Phone.play(ExitAndDeathTest.class, "dieAndContinue");
    }

    static void dieAndContinue() throws Exception {
        start(2);
        final Screen screen = Game.screen;
        synchronized (Game.lock) {
            EnemiesTest.onlyEnemy(null);
            player().stats[1] = -1;
        }
        // The player is only flagged dead here; during the 30 frames the end timer keeps the state
        // at 1.
        Play.frames(30);
        assertEquals("the end timer runs first", 1, Game.state);
        awaitState(2, 2000);
        Play.await("the countdown's digits", new Play.Check() {
            public boolean holds() {
                synchronized (Game.lock) {
                    // The countdown's digits occupy image slot 59, so '5' is pressed only after
                    // they have loaded.
                    return Game.images[59] != null;
                }
            }
        }, 2000);
        Play.frames(10);
        Play.press('5');
        awaitLevel(2);
        assertSame(screen, Game.screen);
        assertEquals("the level starts again", 100, player().stats[1]);
        // The restart brings back map 2's two enemies that were removed above, and full HP.
        assertEquals("with its enemies", 2, LevelData.layers[5].length);
    }

    @Test(timeout = 60000)
    public void countdownRunsOutToTheTitle() throws Throwable {
        Phone.play(ExitAndDeathTest.class, "countdownEnds");
    }

    static void countdownEnds() throws Exception {
        start(3);
        synchronized (Game.lock) {
            player().stats[1] = -1;
        }
        awaitState(2, 5000);
        Play.await("the title", new Play.Check() {
            public boolean holds() {
                return Game.screen instanceof CoverScreen;
            }
        }, 20000);
        // Letting the countdown run out without a key ends on the cover screen in state 0.
        assertEquals(0, Game.state);
    }

    @Test(timeout = 60000)
    public void deathIsBelowZero() throws Throwable {
        Phone.play(ExitAndDeathTest.class, "deathRule");
    }

    static void deathRule() throws Exception {
        start(2);
        synchronized (Game.lock) {
            EnemiesTest.onlyEnemy(null);
            player().stats[1] = 0;
        }
        Play.frames(60);
        // Exactly 0 HP is still alive, even after 60 frames; only -1 sets flags[1].
        assertFalse("at 0 HP still alive", player().flags[1]);
        assertEquals(1, Game.state);
        synchronized (Game.lock) {
            player().stats[1] = -1;
        }
        Play.frames(2);
        assertTrue("below 0 dead", player().flags[1]);
    }

    @Test(timeout = 60000)
    public void exitsWaitForTheirCondition() throws Throwable {
        Phone.play(ExitAndDeathTest.class, "exitConditions");
    }

    static void exitConditions() throws Exception {
        start(9);
        synchronized (Game.lock) {
            EnemiesTest.onlyEnemy(null);
        }
        walkIntoExit();
        final int y = player().posY;
        // Level 9's exit refuses while its condition is unmet, entering state 7 and pushing the
        // player 40 pixels down.
        awaitState(7, 3000);
        assertEquals("the slide pushes the player back", y + 40, player().posY);
        // Up to 20 presses of '5', five frames apart, to dismiss the message and return to play.
        for (int i = 0; i < 20 && Game.state != 1; i++) {
            Play.press('5');
            Play.frames(5);
        }
        awaitState(1, 5000);
        assertEquals(9, GameCanvas.currentLevel);
        synchronized (Game.lock) {
            // Zeroing counters[0] of the type-54 sprite meets the exit's condition, so the second
            // walk-in loads level 10.
            find(7, 54).counters[0] = 0;
        }
        Play.frames(3);
        walkIntoExit();
        awaitLevel(10);
    }
}
