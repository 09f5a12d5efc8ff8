/*
 * Plays enemy, boss, pick-up and trap scenarios on maps 1-10 by moving the player and sprites
 * straight in the shared level lists. Each change is made under Game.lock, and the scenario then
 * waits with Play for the game's own frames to react. lowest, onlyEnemy and standAt stage a fight
 * by choosing one enemy and placing the player at a fixed offset from it. awaitTrue waits until a
 * sprite's stats[1] drops below a bound, which the scenarios use as the sign of a hit. drop
 * reaches GameCanvas.createSwitch by reflection so that a pick-up can be placed without a kill.
 */
package main;

import static main.Play.find;
import static main.Play.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.LevelData;
import unnamed.Sprite;
import unnamed.TileMap;

/** Enemies, the boss, pick-ups and traps of maps 1-10, played on MicroEmulator. */
public class EnemiesTest {
    /** every object name GameCanvas.enter() turns into a sprite */
    private static final String[] KINDS = {"player", "jidishadai", "shadai", "jsq", "enemy01", "enemy02",
        "enemy03", "enemy04", "bossQT", "jerrican", "huoyan", "za2", "cao1", "cao2", "cao3", "chuan",
        "duanqiao", "fucao", "hua", "mashengzi", "shitou2", "shuicao", "shuzhuang", "tong", "yu", "anbian",
        "shu", "guoguan", "lubiao", "jiguang", "dilei", "fwq", "enemy05", "weaponIcon", "zp", "script"};

    /** the sprite of that type lowest on the map, the first the player meets */
    static Sprite lowest(int list, int type) {
        // Keeps the match with the greatest posY; when posY is equal the earlier entry stays, and
        // null comes back if none has the type.
        Sprite best = null;
        for (int i = 0; i < LevelData.layers[list].length; i++) {
            Sprite s = LevelData.layers[list][i];
            if (s.type == type && (best == null || s.posY > best.posY)) {
                best = s;
            }
        }
        return best;
    }

    /** leaves only that sprite in the enemy list (null: none) */
    static void onlyEnemy(Sprite s) {
        // The list is replaced, not emptied in place, so any code still holding the old array
        // keeps its contents.
        LevelData.layers[5] = s == null ? new Sprite[0] : new Sprite[] {s};
    }

    /**
     * True once the sprite's stats[1] is strictly below hpBelow, so with hpBelow 100 a player at
     * full 100 HP must lose at least one point.
     */
    static void awaitTrue(String what, final Sprite s, final int hpBelow, long ms) throws InterruptedException {
        Play.await(what, new Play.Check() {
            public boolean holds() {
                return s.stats[1] < hpBelow;
            }
        }, ms);
    }

    private static Object call(String name, Class[] types, Object[] args) throws Exception {
        // getDeclaredMethod together with setAccessible reaches the method whatever its access,
        // and invoke with a null target requires it to be static.
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** GameCanvas.createSwitch: a pick-up as a dying enemy drops it */
    private static Sprite drop(int type, int x, int y) throws Exception {
        // Primitive parameters need Integer.TYPE and Byte.TYPE in the lookup, and their values go
        // in boxed.
        return (Sprite) call("createSwitch", new Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE, Byte.TYPE},
            new Object[] {new Integer(type), new Integer(x), new Integer(y), new Byte((byte) 2)});
    }

    @Test(timeout = 60000)
    public void mapsHoldEveryObjectKind() throws Throwable {
        Phone.play(EnemiesTest.class, "allKinds");
    }

    static void allKinds() throws Exception {
        Play.booted();
        // Screen changes and map loads happen under Game.lock so they don't interleave with a
        // running frame.
        synchronized (Game.lock) {
            Game.changeScreen(2);
        }
        Play.awaitScreen(CoverScreen.class, 0, 5000);
        Vector names = new Vector();
        synchronized (Game.lock) {
            // Maps 0 through 10 are loaded in turn (eleven maps), and each load replaces
            // TileMap.objectNames, so the names are copied out before the next map loads.
            for (int n = 0; n <= 10; n++) {
                new TileMap(n);
                for (int i = 0; i < TileMap.objectNames.length; i++) {
                    names.addElement(TileMap.objectNames[i]);
                }
            }
            // Leaves TileMap.objects null after the scan instead of holding the last map's
            // objects.
            TileMap.objects = null;
        }
        for (int i = 0; i < KINDS.length; i++) {
            assertTrue(KINDS[i] + " in a map", names.contains(KINDS[i]));
        }
    }

    @Test(timeout = 60000)
    public void enemySeesShootsDiesAndDropsWhatHeals() throws Throwable {
        Phone.play(EnemiesTest.class, "enemyFight");
    }

    static void enemyFight() throws Exception {
        Play.startLevel(2);
        final Sprite enemy;
        synchronized (Game.lock) {
            // Type 4 in list 5, lowest on the map, is fought alone once every other enemy is
            // removed.
            enemy = lowest(5, 4);
            onlyEnemy(enemy);
            // Drop odds of 100 with a list of only MedicalBox make the kill leave a medical box,
            // which is looked for later as type 43 in list 2.
            GameCanvas.enemy02DropOdds = 100;
            GameCanvas.enemy02DropList = new String[] {"MedicalBox"};
            player().setPosition(enemy.posX, enemy.posY + 90);
        }
        awaitTrue("the enemy's shots to hit", player(), 100, 5000);
        // Up to eight rounds of moving, facing up and firing, stopping as soon as the enemy's
        // stats[1] goes below 0.
        for (int i = 0; i < 8 && enemy.stats[1] >= 0; i++) {
            synchronized (Game.lock) {
                // Re-placed each round because the enemy may have moved; the y is capped, so an
                // enemy at y 700 puts the player at 762, not 790.
                player().setPosition(enemy.posX, Math.min(enemy.posY + 90, 762));
            }
            Play.hold(Play.key(Canvas.UP), 3);
            Play.hold(Play.key(Canvas.FIRE), 15);
        }
        assertTrue("shot down", enemy.stats[1] < 0);
        // The kill is only complete once list 5 and list 6 are both empty, the body and every
        // shot.
        Play.await("the body and its shots to go", new Play.Check() {
            public boolean holds() {
                return LevelData.layers[5].length == 0 && LevelData.layers[6].length == 0;
            }
        }, 5000);
        final Sprite medkit = find(2, 43);
        assertNotNull("the enemy dropped a medical box", medkit);
        synchronized (Game.lock) {
            // HP is lowered first so that the heal is visible: standing on the box must give
            // exactly 40 + medicalBoxAmount.
            player().stats[1] = 40;
            player().setPosition(medkit.posX, medkit.posY);
        }
        Play.frames(2);
        assertNull("picked up", find(2, 43));
        assertEquals(40 + GameCanvas.medicalBoxAmount, player().stats[1]);
    }

    @Test(timeout = 60000)
    public void soldiersPatrolThrowGrenadesAndTakeCover() throws Throwable {
        Phone.play(EnemiesTest.class, "soldiers");
    }

    static void soldiers() throws Exception {
        Play.startLevel(4);
        final Sprite rifle = find(5, 3);
        final Sprite grenadier = find(5, 27);
        final int x0 = rifle.posX;
        // Any change of x proves that the rifleman moves without being provoked.
        Play.await("the rifleman to patrol", new Play.Check() {
            public boolean holds() {
                return rifle.posX != x0;
            }
        }, 3000);
        synchronized (Game.lock) {
            onlyEnemy(grenadier);
            player().setPosition(grenadier.posX, grenadier.posY + 90);
        }
        awaitTrue("a grenade to hurt", player(), 100, 8000);
        // Exactly one grenade hit is allowed, so a second hit or a different damage amount fails.
        assertEquals(100 - GameCanvas.enemy04BombDamage, player().stats[1]);

        Play.startLevel(3);
        final Sprite gunner = lowest(5, 5);
        synchronized (Game.lock) {
            onlyEnemy(gunner);
            // The player stands 30 pixels left of the gunner and 60 below, where the gunner is to
            // take cover and fire.
            player().setPosition(gunner.posX - 30, gunner.posY + 60);
        }
        Play.await("the gunner behind cover, firing", new Play.Check() {
            public boolean holds() {
                Sprite shot = find(6, 6);
                // Both must hold together: bit 0 of counters[8] is set, and a type-6 shot in list
                // 6 links back to this gunner.
                return (gunner.counters[8] & 1) != 0 && shot != null && shot.links[0] == gunner;
            }
        }, 8000);
    }

    @Test(timeout = 60000)
    public void bossFiresAndDies() throws Throwable {
        Phone.play(EnemiesTest.class, "boss");
    }

    static void boss() throws Exception {
        Play.startLevel(10);
        // The boss is type 48 in list 5; its health is read from stats[0], while the player's is
        // stats[1].
        final Sprite boss = find(5, 48);
        synchronized (Game.lock) {
            onlyEnemy(boss);
            player().setPosition(boss.posX, boss.posY + 56);
        }
        awaitTrue("the boss's fire to hurt", player(), 100, 10000);
        synchronized (Game.lock) {
            // A large HP keeps the player alive through the boss fire while the shooting is
            // checked.
            player().stats[1] = 1000;
        }
        Play.frames(15);
        Play.hold(Play.key(Canvas.UP), 3);
        final int hp = boss.stats[0];
        Play.hold(Play.key(Canvas.FIRE), 20);
        assertTrue("shots hurt the boss", boss.stats[0] < hp);
        synchronized (Game.lock) {
            // One point left means the next burst finishes the boss, and its death shows as an
            // empty list 5.
            boss.stats[0] = 1;
        }
        Play.hold(Play.key(Canvas.FIRE), 20);
        Play.await("the boss to die", new Play.Check() {
            public boolean holds() {
                return LevelData.layers[5].length == 0;
            }
        }, 8000);
    }

    @Test(timeout = 60000)
    public void minesLasersFireAndBarrelsHurt() throws Throwable {
        Phone.play(EnemiesTest.class, "traps");
    }

    /**
     * Clears the enemy list and resets HP to 100 first, so that any damage afterwards comes from
     * the trap alone.
     */
    private static void standAt(Sprite s, int dx, int dy) {
        synchronized (Game.lock) {
            onlyEnemy(null);
            player().stats[1] = 100;
            player().setPosition(s.posX + dx, s.posY + dy);
        }
    }

    static void traps() throws Exception {
        Play.startLevel(2);
        Sprite barrel = find(7, 50);
        // 45 pixels below the barrel lies inside its blast: the shot barrel leaves list 7 and the
        // player loses exactly jerrycanDamage.
        standAt(barrel, 0, 45);
        Play.hold(Play.key(Canvas.UP), 3);
        Play.hold(Play.key(Canvas.FIRE), 20);
        assertNull("shot barrel blew up", find(7, 50));
        assertEquals(100 - GameCanvas.jerrycanDamage, player().stats[1]);

        Sprite mine = find(7, 52);
        // 12 pixels below the mine sets it off; it must deal landmineDamage and then be removed.
        standAt(mine, 0, 12);
        awaitTrue("the mine", player(), 100, 3000);
        assertEquals(100 - GameCanvas.landmineDamage, player().stats[1]);
        assertNull("the mine is gone", find(7, 52));

        Play.startLevel(3);
        Sprite laser = find(7, 51);
        // The laser (type 51, level 3) is approached 48 pixels to the right and 10 below, the fire
        // (type 41, level 4) 2 below; any loss of HP passes.
        standAt(laser, 48, 10);
        awaitTrue("the laser", player(), 100, 3000);

        Play.startLevel(4);
        Sprite fire = find(7, 41);
        standAt(fire, 0, 2);
        awaitTrue("the fire", player(), 100, 3000);
    }

    @Test(timeout = 60000)
    public void pickUpsHealRefillAndArm() throws Throwable {
        Phone.play(EnemiesTest.class, "pickUps");
    }

    static void pickUps() throws Exception {
        Play.startLevel(2);
        int[] subs = {0, 1, 2, 3, 4};
        int[] weapons = {4, 2, 3, 1, 5};
        synchronized (Game.lock) {
            onlyEnemy(null);
            // Values just under the caps make each pick-up overflow: 290 + a refill must stop at
            // 300, and 8 + a refill at 9.
            player().stats[1] = 95;
            GameCanvas.ammo = 290;
            GameCanvas.bombs = 8;
            drop(43, player().posX, player().posY);
            drop(44, player().posX, player().posY);
            drop(45, player().posX, player().posY);
        }
        Play.frames(2);
        assertEquals("healed up to the maximum", GameCanvas.playerMaxHp, player().stats[1]);
        assertEquals("ammo up to 300", 300, GameCanvas.ammo);
        assertEquals("specials up to 9", 9, GameCanvas.bombs);
        // All three pick-ups were dropped on the player's own spot, so each must be consumed and
        // list 2 left empty.
        assertEquals(0, LevelData.layers[2].length);
        // Crate subtypes pair with weapons by index: 0 gives 4, 1 gives 2, 2 gives 3, 3 gives 1
        // and 4 gives 5. The special count is zeroed before each crate and must come back to 9.
        for (int i = 0; i < subs.length; i++) {
            synchronized (Game.lock) {
                drop(56, player().posX, player().posY).setAction(subs[i], 0);
                GameCanvas.bombs = 0;
            }
            Play.frames(2);
            assertEquals("weapon of crate " + subs[i], weapons[i], player().attrs[20]);
            assertEquals(9, GameCanvas.bombs);
        }
        synchronized (Game.lock) {
            // Dropped 40 pixels to the side so that it isn't touched; with stats[1] set to 3 it
            // must be gone within five frames.
            drop(44, player().posX + 40, player().posY).stats[1] = 3;
        }
        Play.frames(5);
        assertEquals("an untouched pick-up fades away", 0, LevelData.layers[2].length);
    }

    @Test(timeout = 60000)
    public void blastsHurtWhatIsWithinTheirRadius() throws Throwable {
        Phone.play(EnemiesTest.class, "blastRadius");
    }

    static void blastRadius() throws Exception {
        Play.startLevel(2);
        // Distances are built from reach = range + 4: the player and near are placed reach - 1
        // (range + 3) away and far exactly reach away. With a range of 60, 63 pixels is hit and 64
        // is not.
        final int reach = GameCanvas.jerrycanBlastRange + 4;
        final Sprite barrel = find(7, 50);
        Sprite near = find(5, 4);
        // far is whichever of the first two enemy-list entries isn't near, which needs at least
        // two enemies on map 2.
        Sprite far = LevelData.layers[5][0] == near ? LevelData.layers[5][1] : LevelData.layers[5][0];
        synchronized (Game.lock) {
            player().stats[1] = 100;
            player().setPosition(barrel.posX - reach + 1, barrel.posY);
            near.setPosition(barrel.posX, barrel.posY + reach - 1);
            far.setPosition(barrel.posX + reach, barrel.posY);
            far.stats[1] = 80;
            near.stats[1] = 80;
            // With counters[0] zeroed the barrel must blow within two frames, as the asserts below
            // require.
            barrel.counters[0] = 0;
        }
        Play.frames(2);
        assertEquals("player inside the blast", 100 - GameCanvas.jerrycanDamage, player().stats[1]);
        assertEquals("enemy inside the blast", 80 - GameCanvas.jerrycanDamage, near.stats[1]);
        assertEquals("enemy just outside", 80, far.stats[1]);

        Play.startLevel(2);
        final Sprite mine = find(7, 52);
        synchronized (Game.lock) {
            onlyEnemy(null);
            // The player stands range + 4 below the mine, and making the mine visible sets it off;
            // the blast has to stop short, leaving HP at 100.
            player().setPosition(mine.posX, mine.posY + GameCanvas.landmineBlastRange + 4);
            mine.visible = true;
        }
        Play.frames(15);
        assertNull(find(7, 52));
        assertEquals("the mine's blast stops short of the player", 100, player().stats[1]);
    }
}
