package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable
{
    private static TileMap tileMap;
    private static LevelData entityLists;
    public static Sprite player;
    public static int frameCount;
    private static byte flags;
    private static byte hudStyle;
    private static Sprite companion;
    public static short score;
    public static byte lives;
    public static byte weaponType;
    public static byte alertLevel;
    public static short bossHealth;
    public static short bossHpB;
    public static short cameraX;
    public static short lives2;
    public static short boundsW;
    public static short maxSpeed;
    public static byte dirX2;
    public static byte dirY2;
    public static short ammo;
    public static byte bombs;
    private Sprite aimTarget;
    public static short spawnX;
    public static short spawnY;
    public static short retreatX;
    public static short retreatY;
    static byte moveStep;
    public static int[][] unitStats;
    private static int[][] activeStats;
    private static boolean paused;
    private static boolean chainActive;
    private static int[] aimLine;

    // Updates the effect and projectile sprites held in list 9.
    private void update()
    {
        int i = LevelData.entities[9].length;
        while (--i >= 0) {
            Sprite sprite = LevelData.entities[9][i];
            switch (sprite.type) {
            case 23:
            case 24:
            case 25:
            case 31:
            case 55:
                if (sprite.expired()) {
                    entityLists.remove(sprite);
                }
                continue;
            case 29:
                if (!TileMap.locked) {
                    scrollViewTo(3, 1);
                }
                if (sprite.expired()) {
                    if (sprite.type == 29 && sprite.parent != null && sprite.parent.equals(companion)) {
                        companion = null;
                        if (!Collision2.isSet(flags, 8)) {
                            flags = hudStyle;
                            hudStyle = 4;
                        }
                    }
                    entityLists.remove(sprite);
                }
                continue;
            case 32:
                if (sprite.expired()) {
                    this.aimTarget = null;
                    entityLists.remove(sprite);
                }
                continue;
            case 33: {
                // follows its parent, slightly above it
                Sprite parent = sprite.parent;
                if (parent != null) {
                    sprite.moveTo(parent.x, parent.y - 50);
                    if (parent.stats[4] <= 0 || parent.stats[1] < 0) {
                        entityLists.remove(sprite);
                    }
                    sprite.step();
                    continue;
                }
                entityLists.remove(sprite);
                continue;
            }
            case 34: {
                if (sprite.expired()) {
                    entityLists.moveToList(9, sprite);
                    continue;
                }
                int left = sprite.x + sprite.offsetX(1);
                int top = sprite.y + sprite.offsetY(1);
                int sw = sprite.width(1);
                int sh = sprite.height(1);
                int k = LevelData.entities[5].length;
                while (--k >= 0) {
                    Sprite target = LevelData.entities[5][k];
                    int dx = target.x + target.offsetX(1);
                    int dy = target.y + target.offsetY(1);
                    int targetWidth = target.width(1);
                    int targetHeight = target.height(1);
                    if (target.stats[1] >= 0 && Collision.overlaps(left, top, sw, sh, dx, dy, targetWidth, targetHeight)) {
                        switch (target.type) {
                        case 3:
                        case 4:
                        case 5:
                        case 27:
                            target.stats[1] = -1;
                            target.counters[17] = 0;
                            setStateForType(target);
                            target.hit = false;
                            createCoin(35, target.x, target.y, (byte)2);
                            break;
                        case 38:
                            target.stats[1] -= 50;
                            break;
                        case 48:
                            if (target.counters[1] <= 0) {
                                target.stats[0] -= MathUtil.randomBelow(20);
                                target.counters[1] = lives;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                continue;
            }
            case 35:
                if (sprite.expired()) {
                    entityLists.moveToList(9, sprite);
                }
                continue;
            case 39: {
                boolean blocked = false;
                sprite.step();
                switch (sprite.sub) {
                case 0:
                    sprite.velX = 0;
                    sprite.velY = -10;
                    break;
                case 1:
                    sprite.velX = 0;
                    sprite.velY = 10;
                    break;
                case 2:
                    sprite.velX = -10;
                    sprite.velY = 0;
                    break;
                case 3:
                    sprite.velX = 10;
                    sprite.velY = 0;
                    break;
                default:
                    break;
                }
                if (tileMap.tileTypeAt(sprite.x, sprite.y) == 0) {
                    blocked = true;
                }
                int k = LevelData.entities[5].length;
                while (--k >= 0) {
                    if (LevelData.collides(LevelData.entities[5][k], 1, sprite, 1)) {
                        blocked = true;
                        break;
                    }
                }
                k = LevelData.entities[0].length;
                while (--k >= 0) {
                    if (LevelData.collides(LevelData.entities[0][k], 1, sprite, 1)) {
                        blocked = true;
                        break;
                    }
                }
                k = LevelData.entities[1].length;
                while (--k >= 0) {
                    Sprite other = LevelData.entities[1][k];
                    switch (other.type) {
                    case 17:
                    case 40:
                        if (LevelData.collides(other, 1, sprite, 1)) {
                            blocked = true;
                        }
                        break;
                    default:
                        break;
                    }
                }
                k = LevelData.entities[7].length;
                while (--k >= 0) {
                    Sprite other = LevelData.entities[7][k];
                    switch (other.type) {
                    case 50:
                    case 54:
                        if (LevelData.collides(other, 1, sprite, 1)) {
                            blocked = true;
                        }
                        break;
                    default:
                        break;
                    }
                }
                if (++sprite.counters[0] > 50) {
                    blocked = true;
                }
                if (blocked) {
                    applyExplosion(sprite, 100, 30, (byte)2);
                    Sprite effect = createCoin(29, sprite.x, sprite.y, (byte)4);
                    effect.setAnimation(2, 0);
                    effect.parent = sprite;
                    entityLists.remove(sprite);
                }
                sprite.resetPath();
                continue;
            }
            case 47:
                sprite.step();
                if (sprite.flags[0]) {
                    if (sprite.y > sprite.params[1]) {
                        entityLists.remove(sprite);
                        Sprite effect = new Sprite(29, sprite.x, sprite.y, (byte)0);
                        LevelData.add(9, effect);
                        effect.setAnimation(2, 0);
                    } else {
                        sprite.velX = sprite.params[2];
                        sprite.velY = sprite.params[3];
                        sprite.resetPath();
                    }
                }
                if (!player.flags[0] && player.stats[1] >= 0 && LevelData.collides(sprite, 2, player, 1)) {
                    player.stats[1] -= alertLevel;
                    player.counters[17] = 0;
                    switch (player.dir) {
                    case 0:
                        player.setAnimation(39, 0);
                        continue;
                    case 1:
                        player.setAnimation(38, 0);
                        continue;
                    case 2:
                        player.setAnimation(37, 0);
                        continue;
                    case 3:
                        player.setAnimation(36, 0);
                        continue;
                    default:
                        continue;
                    }
                }
                continue;
            case 49:
                if (!player.flags[0] && player.stats[1] >= 0 && LevelData.collides(sprite, 2, player, 1)) {
                    player.stats[1] -= weaponType;
                    player.counters[17] = 0;
                    switch (player.dir) {
                    case 0:
                        player.setAnimation(39, 0);
                        break;
                    case 1:
                        player.setAnimation(38, 0);
                        break;
                    case 2:
                        player.setAnimation(37, 0);
                        break;
                    case 3:
                        player.setAnimation(36, 0);
                        break;
                    default:
                        break;
                    }
                }
                if (sprite.expired()) {
                    entityLists.moveToList(9, sprite);
                }
                continue;
            default:
                continue;
            }
        }
    }


    private void updatePickups() {
        int i = LevelData.entities[2].length;
        while (--i >= 0) {
            Sprite sprite = LevelData.entities[2][i];
            sprite.step();
            if (LevelData.touches(sprite, 10, player, 4)) {
                switch (sprite.type) {
                    case 43: {
                        short value = sprite.stats[0];
                        player.stats[1] += value;
                        if (player.stats[1] > maxSpeed) {
                            player.stats[1] = maxSpeed;
                        }
                        break;
                    }
                    case 44: {
                        short value = sprite.stats[0];
                        if ((ammo += value) > 300) {
                            ammo = 300;
                        }
                        break;
                    }
                    case 45: {
                        short value = sprite.stats[0];
                        if ((bombs += value) > 9) {
                            bombs = 9;
                        }
                        break;
                    }
                    case 56:
                        ammo = 300;
                        bombs = 9;
                        player.counters[9] = 0;
                        switch (sprite.sub) {
                            case 0: {
                                int[] arrayStats = activeStats[0];
                                activeStats = new int[2][11];
                                activeStats[0] = arrayStats;
                                activeStats[1] = unitStats[4];
                                player.counters[20] = 4;
                                unitStats[4][8] = unitStats[4][6];
                                unitStats[4][9] = 9;
                                break;
                            }
                            case 1: {
                                int[] arrayStats = activeStats[0];
                                activeStats = new int[2][11];
                                activeStats[0] = arrayStats;
                                activeStats[1] = unitStats[2];
                                player.counters[20] = 2;
                                unitStats[2][8] = unitStats[2][6];
                                unitStats[2][9] = 9;
                                break;
                            }
                            case 2: {
                                int[] arrayStats = activeStats[0];
                                activeStats = new int[2][11];
                                activeStats[0] = arrayStats;
                                activeStats[1] = unitStats[3];
                                player.counters[20] = 3;
                                unitStats[3][8] = unitStats[3][6];
                                unitStats[3][9] = 9;
                                break;
                            }
                            case 3: {
                                int[] arrayStats = activeStats[0];
                                activeStats = new int[2][11];
                                activeStats[0] = arrayStats;
                                activeStats[1] = unitStats[1];
                                player.counters[20] = 1;
                                unitStats[1][8] = unitStats[1][6];
                                unitStats[1][9] = 9;
                                break;
                            }
                            case 4: {
                                int[] arrayStats = activeStats[0];
                                activeStats = new int[2][11];
                                activeStats[0] = arrayStats;
                                activeStats[1] = unitStats[5];
                                player.counters[20] = 5;
                                unitStats[5][8] = unitStats[5][6];
                                unitStats[5][9] = 9;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                entityLists.remove(sprite);
            }

            if (--sprite.stats[1] == 0) {
                entityLists.remove(sprite);
            }
        }
    }

    private void updateEnemies() {
        int i = LevelData.entities[7].length;

        while (--i >= 0) {
            Sprite sprite = LevelData.entities[7][i];
            switch (sprite.type) {

                case 41:
                    if (isNearView(sprite)) {
                        sprite.step();
                        if (LevelData.collides(sprite, 2, player, 1) && !player.flags[0] && player.stats[1] >= 0) {
                            player.stats[1] -= 10;
                            player.counters[17] = 0;
                            switch (player.dir) {
                                case 0:
                                    player.setAnimation(39, 0);
                                    break;
                                case 1:
                                    player.setAnimation(38, 0);
                                    break;
                                case 2:
                                    player.setAnimation(37, 0);
                                    break;
                                case 3:
                                    player.setAnimation(36, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;

                case 46: {
                    // oscillates around its anchor along the axis given by sub
                    sprite.step();
                    int amplitude;
                    if (sprite.sub != 0 && sprite.sub != 1) {
                        amplitude = MathUtil.toAngleIndex(sprite.params[5] >> 1);
                    } else {
                        amplitude = MathUtil.toAngleIndex(sprite.params[6] >> 1);
                    }
                    int cos = MathUtil.cosValue(MathUtil.toAngleIndex(sprite.params[0] += moveStep));
                    int sin = MathUtil.sinValue(MathUtil.toAngleIndex(sprite.params[0] += moveStep));
                    switch (sprite.sub) {
                        case 0:
                        case 1: {
                            int newY = MathUtil.randomBelow(MathUtil.angleBetween(amplitude, sin)) + sprite.params[4] + (sprite.params[6] >> 1);
                            sprite.moveTo(sprite.x, newY);
                            break;
                        }
                        case 2:
                        case 3:
                            sprite.moveTo(MathUtil.randomBelow(MathUtil.angleBetween(amplitude, cos)) + sprite.params[3] + (sprite.params[5] >> 1), sprite.y);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 50:
                    if (sprite.counters[0] <= 0) {
                        createCoin(29, sprite.x, sprite.y, (byte)4);
                        applyExplosion(sprite, spawnY, spawnX, (byte)3);
                        entityLists.remove(sprite);
                    }
                    break;

                case 51:
                    if (isNearView(sprite)) {
                        sprite.step();
                        if (LevelData.collides(sprite, 2, player, 1) && !player.flags[0] && player.stats[1] >= 0) {
                            player.stats[1] -= 10;
                            player.counters[17] = 0;
                            switch (player.dir) {
                                case 0:
                                    player.setAnimation(39, 0);
                                    break;
                                case 1:
                                    player.setAnimation(38, 0);
                                    break;
                                case 2:
                                    player.setAnimation(37, 0);
                                    break;
                                case 3:
                                    player.setAnimation(36, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;

                case 52:
                    if (isNearView(sprite)) {
                        sprite.step();
                        if (LevelData.touches(sprite, 12, player, 4)) {
                            sprite.hit = true;
                        }

                        int k = LevelData.entities[5].length;

                        while (--k >= 0) {
                            if (LevelData.touches(sprite, 12, LevelData.entities[5][k], 4)) {
                                sprite.hit = true;
                            }
                        }

                        if (sprite.hit && ++sprite.counters[0] > 10) {
                            createCoin(29, sprite.x, sprite.y, (byte)4);
                            applyExplosion(sprite, retreatY, retreatX, (byte)3);
                            entityLists.remove(sprite);
                        }
                    }
                    break;

                case 54:
                    sprite.step();
                    switch (sprite.sub) {
                        case 0:
                            if (sprite.counters[0] <= 0) {
                                createCoin(29, sprite.x, sprite.y, (byte)4);
                                sprite.setAnimation(1, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // Draws the flickering aiming beam in the player's facing direction, stopping at the first blocked tile.
    private final void drawAim(Graphics graphics) {
        if (chainActive) {
            int[] stats = unitStats[4];
            int remaining = stats[8] - 1;
            stats[8] = remaining;
            if (remaining == 0) {
                paused = true;
            }

            int range = unitStats[4][3];
            int screenX = player.x - TileMap.cameraX;
            int screenY = player.y - TileMap.cameraY;
            switch (Collision2.phase % 3) {
                case 0:
                    graphics.setColor(16711680);
                    break;
                case 1:
                    graphics.setColor(65280);
                    break;
                case 2:
                    graphics.setColor(255);
                    break;
                default:
                    break;
            }

            switch (player.dir) {
                case 0: {
                    int startX = screenX + 28;
                    int endX = startX;
                    int startY = screenY - 28;
                    int endY = startY;
                    boolean stopped = false;
                    int step = 0;
                    while (step < range) {
                        endX = startX + step;
                        if (tileMap.tileTypeAt(endX + TileMap.cameraX, startY + TileMap.cameraY) != 0) {
                            step++;
                            continue;
                        }
                        if (aimTarget == null) {
                            aimTarget = createCoin(32, endX + TileMap.cameraX, startY + TileMap.cameraY, (byte) 4);
                        }
                        stopped = true;
                        break;
                    }
                    if (!stopped) {
                        endX = startX + range;
                    }
                    aimLine[0] = startX + TileMap.cameraX;
                    aimLine[1] = startY + TileMap.cameraY;
                    aimLine[2] = endX + TileMap.cameraX;
                    aimLine[3] = startY + TileMap.cameraY;
                    int[] target;
                    if ((target = findTarget(aimLine)) != null) {
                        endX = target[0];
                        endY = target[1];
                    }
                    graphics.drawLine(startX, startY, endX, endY);
                    graphics.drawLine(startX, startY + 1, endX, endY + 1);
                    break;
                }
                case 1: {
                    int startX = screenX - 28;
                    int endX = startX;
                    int startY = screenY - 28;
                    int endY = startY;
                    boolean stopped = false;
                    int step = 0;
                    while (step < range) {
                        endX = startX - step;
                        if (tileMap.tileTypeAt(endX + TileMap.cameraX, startY + TileMap.cameraY) != 0) {
                            step++;
                            continue;
                        }
                        if (aimTarget == null) {
                            aimTarget = createCoin(32, endX + TileMap.cameraX, startY + TileMap.cameraY, (byte) 4);
                        }
                        stopped = true;
                        break;
                    }
                    if (!stopped) {
                        endX = startX - range;
                    }
                    aimLine[0] = startX + TileMap.cameraX;
                    aimLine[1] = startY + TileMap.cameraY;
                    aimLine[2] = endX + TileMap.cameraX;
                    aimLine[3] = startY + TileMap.cameraY;
                    int[] target;
                    if ((target = findTarget(aimLine)) != null) {
                        endX = target[0];
                        endY = target[1];
                    }
                    graphics.drawLine(startX, startY, endX, endY);
                    graphics.drawLine(startX, startY + 1, endX, endY + 1);
                    return;
                }
                case 2: {
                    int startX = screenX - 5;
                    int endX = startX;
                    int startY = screenY - 45;
                    int endY = startY;
                    boolean stopped = false;
                    int step = 0;
                    while (step < range) {
                        endY = startY - step;
                        if (tileMap.tileTypeAt(startX + TileMap.cameraX, endY + TileMap.cameraY) != 0) {
                            step++;
                            continue;
                        }
                        if (aimTarget == null) {
                            aimTarget = createCoin(32, startX + TileMap.cameraX, endY + TileMap.cameraY, (byte) 4);
                        }
                        stopped = true;
                        break;
                    }
                    if (!stopped) {
                        endY = startY - range;
                    }
                    aimLine[0] = startX + TileMap.cameraX;
                    aimLine[1] = startY + TileMap.cameraY;
                    aimLine[2] = startX + TileMap.cameraX;
                    aimLine[3] = endY + TileMap.cameraY;
                    int[] target;
                    if ((target = findTarget(aimLine)) != null) {
                        endX = target[0];
                        endY = target[1];
                    }
                    graphics.drawLine(startX, startY, endX, endY);
                    graphics.drawLine(startX + 1, startY, endX + 1, endY);
                    return;
                }
                case 3: {
                    int startX = screenX - 3;
                    int endX = startX;
                    int startY = screenY - 13;
                    int endY = startY;
                    boolean stopped = false;
                    int step = 0;
                    while (step < range) {
                        endY = startY + step;
                        if (tileMap.tileTypeAt(startX + TileMap.cameraX, endY + TileMap.cameraY) != 0) {
                            step++;
                            continue;
                        }
                        if (aimTarget == null) {
                            aimTarget = createCoin(32, startX + TileMap.cameraX, endY + TileMap.cameraY, (byte) 4);
                        }
                        stopped = true;
                        break;
                    }
                    if (!stopped) {
                        endY = startY + range;
                    }
                    aimLine[0] = startX + TileMap.cameraX;
                    aimLine[1] = startY + TileMap.cameraY;
                    aimLine[2] = startX + TileMap.cameraX;
                    aimLine[3] = endY + TileMap.cameraY;
                    int[] target;
                    if ((target = findTarget(aimLine)) != null) {
                        endX = target[0];
                        endY = target[1];
                    }
                    graphics.drawLine(startX, startY, endX, endY);
                    graphics.drawLine(startX + 1, startY, endX + 1, endY);
                    return;
                }
                default:
                    break;
            }
        }
    }
}
