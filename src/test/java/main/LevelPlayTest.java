/*
 * Plays map loading, movement, firing, weapon pick-ups, walls and the sprite data. Scenarios start
 * a level, press or hold keys through Play, and read the player's position, facing, action and the
 * weapon counters in GameCanvas.unitStats. HUD checks compare full-screen captures from Play.shot
 * with changed, which counts differing pixels in a rectangle. The sprite-data checks build sprites
 * straight from the .bin data and step their animations by hand.
 */
package main;

import static main.Play.player;
import static main.Play.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.LevelData;
import unnamed.Sprite;
import unnamed.TileMap;

/** A level loads from its map and the player plays it, on MicroEmulator. */
public class LevelPlayTest {
    /** map 2 (tools/make_levels.py): the player starts at (192, 960) below a wall over rows 48-49 (y 768-799) with its opening in columns 15-20 */
    private static final int WALL_BOTTOM = 800;
    /** the border wall: columns 0-1 */
    private static final int BORDER = 32;

    /** pixels that differ between two shots in the rectangle */
    static int changed(int[] a, int[] b, int x, int y, int w, int h) {
        // Captures are row-major with a row length of screenWidth, and the rectangle must lie
        // inside the screen.
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (a[j * Game.screenWidth + i] != b[j * Game.screenWidth + i]) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Returns the first sprite of that type in the list, or null.
     */
    private static Sprite find(int list, int type) {
        for (int i = 0; i < LevelData.layers[list].length; i++) {
            if (LevelData.layers[list][i].type == type) {
                return LevelData.layers[list][i];
            }
        }
        return null;
    }

    /** puts the weapon pick-up of that subtype 30 pixels above the player and walks up into it */
    private static void pickUpWeapon(final int weapon) throws Exception {
        synchronized (Game.lock) {
            Sprite icon = find(2, 56);
            assertNotNull("the map's weapon pick-up", icon);
            // The pick-up subtype is 1 for weapon 2 and 2 otherwise; this suite uses weapon 3 for
            // the second case.
            icon.setAction(weapon == 2 ? 1 : 2, 0);
            icon.setPosition(player().posX, player().posY - 30);
        }
        // Twelve steps up must cover the 30 pixels to the pick-up.
        Play.hold(Play.key(Canvas.UP), 12);
        assertEquals("weapon picked up", weapon, player().attrs[20]);
    }

    @Test(timeout = 60000)
    public void newGameLoadsTheMapIntoPlay() throws Throwable {
        Phone.play(LevelPlayTest.class, "newGame");
    }

    static void newGame() throws Exception {
        Play.booted();
        synchronized (Game.lock) {
            Game.changeScreen(2);
        }
        Play.newGame();
        assertEquals("in play", 1, Game.state);
        assertTrue("config1.ini read", GameConfigLoader.configLoaded);
        assertTrue("weapon 0 from the config", GameCanvas.unitStats[0][6] > 0);
        Sprite player = player();
        assertNotNull("player from the map", player);
        assertSame(player, find(3, 0));
        assertNotNull("player's sprite pack", Game.images[0]);
        assertNotNull("tiles", TileMap.tileImages);
        assertNotNull("the sandbags of the map", find(0, 1));
        assertTrue("decor of the map", LevelData.layers[1].length > 0);
        int[] full, half, rounds, reserve;
        // Each capture changes one value and restores it before the next, all under the lock, so
        // no frame redraws in between and each difference comes from that one value.
        synchronized (Game.lock) {
            full = shot();
            player.stats[1] = 50;
            half = shot();
            player.stats[1] = 100;
            GameCanvas.unitStats[0][8]--;
            rounds = shot();
            GameCanvas.unitStats[0][8]++;
            GameCanvas.ammo -= 50;
            reserve = shot();
            GameCanvas.ammo += 50;
        }
        // the HP bar in the top left corner loses about half its height, nothing else changes
        int lost = changed(full, half, 0, 0, 30, 100);
        assertTrue("HP bar shrinks: " + lost, lost > 100);
        // The whole-screen count must equal the corner count, so every pixel that changed lies
        // inside the 30 by 100 corner.
        assertEquals(lost, changed(full, half, 0, 0, Game.screenWidth, Game.screenHeight));
        // the rounds in the weapon and the reserve are two numbers at the bottom
        int bottom = Game.screenHeight - 40;
        int r = changed(full, rounds, 0, bottom, Game.screenWidth, 40);
        assertTrue("rounds shown", r > 0);
        assertEquals(r, changed(full, rounds, 0, 0, Game.screenWidth, Game.screenHeight));
        assertTrue("reserve shown", changed(full, reserve, 0, bottom, Game.screenWidth, 40) > 0);
        // Reserve and rounds differ from each other at more pixels than rounds alone changed, so
        // the reserve number is drawn somewhere else in the bottom strip.
        assertTrue("in another place", changed(rounds, reserve, 0, bottom, Game.screenWidth, 40) > r);
    }

    @Test(timeout = 60000)
    public void configReadsCarriageReturnLineEndsAndEachKey() throws Throwable {
        Phone.play(LevelPlayTest.class, "configLineEnds");
    }

    /** /crlf.ini (test resources): a config with CR LF line ends, no comments, Enemy04's HP before its bomb speed */
    static void configLineEnds() throws Exception {
        Play.booted();
        short enemy01, enemy04;
        synchronized (Game.lock) {
            GameConfigLoader.loadConfig("/crlf.ini");
            enemy01 = GameCanvas.enemy01Hp;
            enemy04 = GameCanvas.enemy04Hp;
            // Reloading the usual config restores its values for whatever runs after this check.
            GameConfigLoader.loadConfig("/config1.ini");
        }
        assertEquals("Enemy01 HP", 61, enemy01);
        assertEquals("Enemy04 HP", 81, enemy04);
    }

    @Test(timeout = 60000)
    public void walksWithDigitsAndArrowsAndTheCameraFollows() throws Throwable {
        Phone.play(LevelPlayTest.class, "walk");
    }

    static void walk() throws Exception {
        Play.startLevel(2);
        Sprite p = player();
        int x = p.posX, y = p.posY, camX = TileMap.cameraX;
        Play.hold(Play.key(Canvas.RIGHT), 10);
        // Ten steps right should move about 3 pixels each, so 27 to 33 pixels in all.
        assertTrue("right arrow: " + (p.posX - x), p.posX - x >= 27 && p.posX - x <= 33);
        assertEquals(0, p.facing);
        Play.frames(10);
        assertTrue("camera went right with the player", TileMap.cameraX >= camX + 20);
        assertTrue("player in the middle of the view", Math.abs(p.posX - TileMap.cameraX - Game.screenWidth / 2) < 10);
        x = p.posX;
        Play.hold(Canvas.KEY_NUM4, 10);
        assertTrue("4: " + (x - p.posX), x - p.posX >= 27);
        assertEquals(1, p.facing);
        // 8 increases posY and gives facing 3, while 2 decreases it and gives facing 2.
        Play.hold(Canvas.KEY_NUM8, 6);
        assertTrue("8: " + (p.posY - y), p.posY - y >= 15);
        assertEquals(3, p.facing);
        y = p.posY;
        Play.hold(Canvas.KEY_NUM2, 30);
        assertTrue("2: " + (y - p.posY), y - p.posY >= 80);
        assertEquals(2, p.facing);
        int onScreen = p.posY - TileMap.cameraY;
        // After the climb the camera keeps the player between 120 and 220 pixels below the top of
        // the view.
        assertTrue("player in view: " + onScreen, onScreen > 120 && onScreen < 220);
    }

    @Test(timeout = 60000)
    public void dashesOnADoubleTap() throws Throwable {
        Phone.play(LevelPlayTest.class, "dash");
    }

    static void dash() throws Exception {
        Play.startLevel(2);
        Sprite p = player();
        int x = p.posX;
        Play.press(Canvas.KEY_NUM6);
        Play.frames(12);
        // A single tap of 6 moves at most 6 pixels in 12 frames.
        assertTrue("one tap is a step: " + (p.posX - x), p.posX - x <= 6);
        x = p.posX;
        Play.press(Canvas.KEY_NUM6);
        // Two taps with no frames between them start action 21, which after 16 frames gives way to
        // action 16.
        Play.press(Canvas.KEY_NUM6);
        assertEquals("dashing right", 21, p.action);
        Play.frames(16);
        assertTrue("a dash goes far: " + (p.posX - x), p.posX - x >= 40);
        assertEquals("back to standing", 16, p.action);
    }

    @Test(timeout = 60000)
    public void firesAndReloads() throws Throwable {
        Phone.play(LevelPlayTest.class, "fireAndReload");
    }

    static void fireAndReload() throws Exception {
        Play.startLevel(2);
        Sprite p = player();
        int magazine = GameCanvas.unitStats[0][6];
        int reserve = GameCanvas.ammo;
        // 2 faces up before 5 fires, so the bullet's y must then fall.
        Play.press(Canvas.KEY_NUM2);
        Play.frames(2);
        Play.press(Canvas.KEY_NUM5);
        Sprite bullet = find(4, 2);
        assertNotNull("a bullet flies", bullet);
        int y = bullet.posY;
        assertEquals("one round fired", magazine - 1, GameCanvas.unitStats[0][8]);
        Play.frames(2);
        assertTrue("the bullet flies up, the way the player faces", bullet.posY < y);
        // Waiting unitStats[0][0] + 2 frames before the next shot, and unitStats[0][7] + 2 after
        // 7, lets each action finish.
        Play.frames(GameCanvas.unitStats[0][0] + 2);
        Play.press(Play.key(Canvas.FIRE));
        Play.frames(3);
        assertEquals("FIRE fires too", magazine - 2, GameCanvas.unitStats[0][8]);
        Play.press(Canvas.KEY_NUM7);
        Play.frames(GameCanvas.unitStats[0][7] + 2);
        assertEquals("reloaded", magazine, GameCanvas.unitStats[0][8]);
        // After only two rounds were fired, the reserve must drop by a whole magazine, not by 2.
        assertEquals("from the reserve", reserve - magazine, GameCanvas.ammo);
        assertEquals(2, p.facing);
    }

    @Test(timeout = 60000)
    public void specialWeaponWithPoundAndSwitchWithStar() throws Throwable {
        Phone.play(LevelPlayTest.class, "specialAndSwitch");
    }

    static void specialAndSwitch() throws Exception {
        Play.startLevel(8);
        Play.frames(10);
        pickUpWeapon(3);
        int missiles = GameCanvas.unitStats[3][9];
        final int camY = TileMap.cameraY;
        int[] w3 = shot();
        Play.press(Canvas.KEY_POUND);
        Sprite missile = find(9, 39);
        assertNotNull("# launches the missile", missile);
        assertEquals(missiles - 1, GameCanvas.unitStats[3][9]);
        Play.frames(5);
        // Within five frames of launch the view must be more than 20 pixels above where it was.
        assertTrue("the camera follows the missile", TileMap.cameraY < camY - 20);
        Play.await("the view back on the player after the blast", new Play.Check() {
            public boolean holds() {
                // Passes once the missile has left list 9 and the camera is back within 2 pixels.
                return find(9, 39) == null && TileMap.cameraY >= camY - 2;
            }
        }, 10000);
        Play.press(Canvas.KEY_STAR);
        assertEquals("* switches to the rifle", 0, player().attrs[20]);
        // The strip from y 280, 240 wide and 40 high, must differ at more than 50 pixels after
        // switching.
        assertTrue("HUD shows the other weapon", changed(w3, shot(), 0, 280, 240, 40) > 50);
        Play.press(Canvas.KEY_NUM5);
        Play.frames(GameCanvas.unitStats[0][0] + 2);
        Play.press(Canvas.KEY_STAR);
        assertEquals("and back after a shot", 3, player().attrs[20]);
    }

    @Test(timeout = 60000)
    public void scopeWithPound() throws Throwable {
        Phone.play(LevelPlayTest.class, "scope");
    }

    static void scope() throws Exception {
        Play.startLevel(6);
        Play.frames(10);
        pickUpWeapon(2);
        int shots = GameCanvas.unitStats[2][9];
        int camY = TileMap.cameraY;
        Play.press(Canvas.KEY_POUND);
        // The scope view hides the player, and the cross hair then moves the camera up.
        assertFalse("scope view", player().visible);
        Play.hold(Play.key(Canvas.UP), 12);
        Play.frames(6);
        assertTrue("the view follows the cross hair", TileMap.cameraY < camY - 20);
        Play.press(Canvas.KEY_NUM5);
        assertEquals("a sniper shot", shots - 1, GameCanvas.unitStats[2][9]);
        Play.press(Canvas.KEY_POUND);
        assertTrue("back to the player", player().visible);
    }

    @Test(timeout = 60000)
    public void wallsStopThePlayer() throws Throwable {
        Phone.play(LevelPlayTest.class, "walls");
    }

    static void walls() throws Exception {
        Play.startLevel(2);
        Sprite p = player();
        Play.hold(Play.key(Canvas.UP), 50);
        // posY is the foot, so the player stops one height below the wall's bottom edge.
        assertEquals("stopped under the wall", WALL_BOTTOM + p.height, p.posY);
        Play.hold(Play.key(Canvas.LEFT), 56);
        assertEquals("stopped at the border", BORDER + p.halfWidth, p.posX);
        Play.hold(Play.key(Canvas.RIGHT), 80);
        Play.hold(Play.key(Canvas.UP), 30);
        // WALL_BOTTOM - 32 is 768, the wall's top row, so passing it means going through the
        // opening.
        assertTrue("up through the opening: " + p.posX, p.posY < WALL_BOTTOM - 32);
    }

    @Test(timeout = 60000)
    public void spriteDataGivesFramesAndBoxes() throws Throwable {
        Phone.play(LevelPlayTest.class, "spriteData");
    }

    static void spriteData() throws Exception {
        Play.booted();
        synchronized (Game.lock) {
            spriteDataChecks();
        }
    }

    private static void spriteDataChecks() {
        Sprite.loadSpriteData("/sprite/player.bin", 0);
        // player action 1 (walking down): 4 frames of 2 ticks, body box (-9, -34, 18, 34)
        Sprite walker = Sprite.create(0, 100, 100, (byte) 2);
        walker.setAction(1, 0);
        // Four frames of two ticks make eight ticks: animateOnce is false on ticks 1 to 7 and true
        // on the 8th, then it stays on frame 3.
        for (int i = 1; i < 8; i++) {
            assertFalse("tick " + i, walker.animateOnce());
        }
        assertTrue(walker.animateOnce());
        assertEquals("held on the last frame", 3, walker.frame);
        assertTrue(walker.animateOnce());
        // Starting at frame 3, two ticks wrap the looping animate back to frame 0.
        walker.setAction(1, 3);
        walker.animate();
        walker.animate();
        assertEquals("looping", 0, walker.frame);
        assertEquals(-9, walker.boxX(1));
        assertEquals(-34, walker.boxY(1));
        assertEquals(18, walker.boxWidth(1));
        assertEquals(34, walker.boxHeight(1));
        assertEquals("no second box", 0, walker.boxWidth(2));
        Sprite other = Sprite.create(0, 117, 100, (byte) 2);
        other.setAction(1, 0);
        // At x 100 the box spans 91 to 109, and at 117 it starts at 108, so they overlap. At 118
        // it starts at 109, where the first one ends, so an edge that only touches doesn't count.
        assertTrue("boxes meet at x 108", LevelData.collides(walker, 1, other, 1));
        other.setPosition(118, 100);
        assertFalse("boxes apart", LevelData.collides(walker, 1, other, 1));
        // huoqiang (34) action 2: the flame reaches left of the foot point, box (-72, -16, 72, 32)
        Sprite flame = Sprite.create(34, 0, 0, (byte) 2);
        flame.setAction(2, 0);
        assertEquals(-72, flame.boxX(1));
        assertEquals(-16, flame.boxY(1));
        flame.flipped = true;
        // Flipping mirrors the box: an x of -72 with a width of 72 becomes 0, extending right of
        // the foot.
        assertEquals("mirrored to the right", 0, flame.boxX(1));
        assertEquals(72, flame.boxWidth(1));
    }

    @Test(timeout = 60000)
    public void missingSpriteDataIsOneFrame() throws Throwable {
        Phone.play(LevelPlayTest.class, "missingSpriteData");
    }

    static void missingSpriteData() throws Exception {
        Play.booted();
        synchronized (Game.lock) {
            missingSpriteDataChecks();
        }
    }

    private static void missingSpriteDataChecks() {
        try {
            Sprite.loadSpriteData("/sprite/no-such.bin", 59);
            Sprite s = Sprite.create(59, 0, 0, (byte) 2);
            s.setAction(3, 0);
            // Data that can't be loaded still leaves a single frame, so animateOnce is true at
            // once, and no box, so the width is 0.
            assertTrue("one frame", s.animateOnce());
            assertEquals(0, s.boxWidth(1));
        } finally {
            // Slot 59 gets the number data back even if an assert fails, since the countdown reads
            // its digits from image slot 59.
            Sprite.loadSpriteData("/sprite/nums.bin", 59);
        }
    }
}
