package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.Config;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
    private Config config;
    private static TileMap tileMap;
    public static Sprite player;
    public static int frameCount;
    private static byte playerState;
    private static byte savedPlayerState;
    private static Sprite lastShot;
    public static short type3Health;
    public static short type4Health;
    public static short type5Health;
    public static short type27Health;
    static byte type4Param;
    static byte type4Cooldown;
    static byte type5Cooldown;
    public static byte hitCooldown;
    public static byte optionByte;
    public static short type43Param0;
    public static short type43Param1;
    public static short type44Param0;
    public static short type44Param1;
    public static short type45Param0;
    public static short type45Param1;
    private Sprite aimTarget;
    static byte type3Mass;
    static byte type4Mass;
    static byte type5Mass;
    static byte type27Mass;
    public static int[][] weaponStats;
    private static int[][] weaponSlots;
    private static boolean switchLocked;


    private void paintSprites(Graphics g) {
        if (config == null) {
            return;
        }
        for (int i = 0; i < config.sprites.length; i++) {
            if (config.sprites[i] != null) {
                config.sprites[i].paint(g);
            }
        }
    }

    private void updateSprites() {
        if (config == null) {
            return;
        }

        for (int i = 0; i < config.sprites.length; i++) {
            if (config.sprites[i] != null) {
                switch (config.sprites[i].type) {
                    case 0:
                        if (config.sprites[i].action == 18) {
                            if (config.sprites[i].posX < 22) {
                                config.sprites[i].animate();
                                config.sprites[i].posX += 2;
                            } else {
                                config.sprites[i].phase = 1;
                            }
                        } else if (config.sprites[i].action == 11) {
                            if (config.sprites[i].phase == 0) {
                                config.spawn(5, 1, config.sprites[1].posX, config.sprites[1].posY - 10, (byte) 2, 0);
                                config.sprites[1].setAction(32, 0);
                            }
                            if (config.sprites[i].animateOnce()) {
                                Collision2.sceneDone = true;
                            }
                        } else if (config.sprites[i].action == 8) {
                            config.sprites[i].animate();
                        } else if (config.sprites[i].action == 9) {
                            config.sprites[i].animate();
                            config.sprites[i].posY -= 6;
                        } else if (config.sprites[i].action == 17) {
                            if (config.sprites[i].posX > 211) {
                                config.sprites[i].setAction(9, 0);
                            } else {
                                config.sprites[i].animate();
                                config.sprites[i].posX += 6;
                            }
                        } else if (config.sprites[i].action == 14) {
                            switch (config.sprites[i].phase) {
                                case 0: {
                                    config.sprites[i].posY -= 2;
                                    break;
                                }
                                case 1: {
                                    config.sprites[i].posY -= 10;
                                    break;
                                }
                                case 2: {
                                    config.sprites[i].posY -= 5;
                                    break;
                                }
                                case 3: {
                                    config.sprites[i].posY -= 3;
                                    break;
                                }
                            }
                            if (config.sprites[i].animateOnce()) {
                                config.sprites[i].setAction(11, 0);
                                player.link = config.sprites[1];
                            }
                        } else if (config.sprites[i].action == 21) {
                            config.sprites[i].posX += 15;
                            if (config.sprites[i].animateOnce()) {
                                config.sprites[i].setAction(14, 0);
                            }
                        }
                        break;
                    case 25:
                        if (config.sprites[i].animateOnce()) {
                            config.sprites[i] = null;
                        }
                        break;
                    case 24:
                        if (config.sprites[i].animateOnce()) {
                            config.sprites[i] = null;
                        }
                        break;
                    case 55:
                        if (config.sprites[i].animateOnce()) {
                            config.sprites[i] = null;
                        }
                        break;
                    case 3:
                        switch (config.sprites[i].action) {
                            case 40:
                            case 41:
                            case 43:
                                config.sprites[i].animate();
                                break;
                            case 28:
                                config.sprites[i].animateOnce();
                                break;
                            case 32:
                                config.sprites[i].animateOnce();
                                break;
                        }
                        break;
                    case 6:
                        config.sprites[i].animate();
                        config.sprites[i].posX += 4;
                        if (config.sprites[i].posX > TileMap.cameraX + TileMap.viewWidth + 10) {
                            config.sprites[i] = null;
                        }
                        break;
                }
            }
        }
    }

    public static void scrollViewTo(int x, int y) {
        tileMap.startShake(false, true, x, y, true);
    }

    private static boolean isNearView(Sprite sprite) {
        return Collision2.inRect(sprite.posX, sprite.posY, TileMap.cameraX - 10, TileMap.cameraY - 10, TileMap.viewWidth + 10, TileMap.viewHeight + 50);
    }

    public static final boolean isInRange(Sprite spr, int w, int h, int w2, int h2) {
        return Collision2.inRect(spr.posX, spr.posY, TileMap.cameraX - 50, TileMap.cameraY, TileMap.viewWidth + 100, TileMap.viewHeight + 200);
    }

    private static Sprite createMarker(int type, int x, int y, byte spriteDepth) {
        Sprite marker = Sprite.create(type, x, y, (byte) 2);
        marker.shortData = new short[5];
        marker.shortData[0] = 70;
        LevelData.add(0, marker);
        return marker;
    }

    private static Sprite createTypeSevenSprite(int type, int x, int y, byte spriteDepth) {
        Sprite spr = Sprite.create(type, x, y, spriteDepth);
        int category = 7;
        LevelData.add(category, spr);
        return spr;
    }

    private static Sprite createFlag(int x, int y, byte spriteDepth) {
        Sprite spr = new Sprite(30, x, y, (byte) 3);
        spr.byteData = new byte[1];
        spr.byteData[0] = 5;
        int category = 4;
        LevelData.add(category, spr);
        return spr;
    }

    private static Sprite createEnemy(int type, int x, int y, byte spriteDepth, int rotation) {
        Sprite enemy = Sprite.create(2, x, y, spriteDepth);
        enemy.intData = new int[5];
        enemy.intData[0] = x;
        enemy.intData[1] = y;
        enemy.intData[2] = MathUtil.cos(MathUtil.toFixed(rotation));
        enemy.intData[3] = MathUtil.sin(MathUtil.toFixed(rotation));
        byte weaponId = player.byteData[20];
        int spd = weaponStats[weaponId][1];
        switch (player.direction) {
            case 0:
                enemy.setAction(3, 0);
                enemy.velocityX = spd;
                break;
            case 1:
                enemy.setAction(2, 0);
                enemy.velocityX = -spd;
                break;
            case 2:
                enemy.setAction(0, 0);
                enemy.velocityY = -spd;
                break;
            case 3:
                enemy.setAction(1, 0);
                enemy.velocityY = spd;
                break;
        }

        enemy.shortData = new short[5];
        enemy.shortData[0] = 100;
        enemy.byteData = new byte[1];
        enemy.byteData[0] = weaponId;
        int category = 4;
        LevelData.add(category, enemy);
        return enemy;
    }

    private static void spawnChain(Sprite source, int type, int x, int y, byte spriteDepth, int rotation) {
        Sprite chain = null;

        Sprite chainOwner = source.link;
        if (chainOwner != null) {
            chain = Sprite.create(6, x, y, (byte) 3);
            chain.intData = new int[5];
            chain.intData[0] = x;
            chain.intData[1] = y;
            chain.intData[2] = MathUtil.cos(MathUtil.toFixed(rotation));
            chain.intData[3] = MathUtil.sin(MathUtil.toFixed(rotation));
            chain.links = new Sprite[1];
            chain.links[0] = source;
            LevelData.add(6, chain);
        }

        if (chain == null) {
            return;
        }

        chain.shortData = new short[5];
        chain.shortData[0] = 50;

        if (chainOwner != null) {
            int chainX = chain.posX;
            int chainY = chain.posY;
            int ownerX = chainOwner.posX;
            int ownerY = chainOwner.posY - 25;

            int category = 0;
            int i = LevelData.groups[category].length;
            while (--i >= 0) {
                Sprite hostile = LevelData.groups[category][i];
                if (Collision.intersects(
                        hostile.posX + hostile.boxX(1), hostile.posY + hostile.boxY(1), hostile.boxWidth(1), hostile.boxHeight(1),
                        chainX, chainY,
                        ownerX, ownerY)) {
                    chain.shortData[0] = 50 * 2;
                    break;
                }
            }
        }
    }

    private static Sprite createShooter(int type, int x, int y, byte spriteDepth) {
        Sprite shooter = Sprite.create(type, x, y, (byte) 2);
        shooter.setStatus(10, 0);
        shooter.byteData = new byte[28];
        shooter.byteData[21] = -11;
        shooter.byteData[23] = -30;
        shooter.byteData[22] = 12;
        shooter.byteData[24] = -9;
        shooter.byteData[8] = 0;
        shooter.shortData = new short[5];
        shooter.shortData[0] = 100;

        switch (shooter.type) {
            case 3: {
                shooter.shortData[1] = type3Health;
                shooter.byteData[20] = 0;
                break;
            }
            case 4: {
                shooter.byteData[20] = 0;
                shooter.shortData[1] = type4Health;
                shooter.byteData[5] = type4Param;
                shooter.byteData[1] = type4Cooldown;
                break;
            }
            case 5: {
                shooter.byteData[20] = 0;
                shooter.shortData[1] = type5Health;
                shooter.byteData[1] = type5Cooldown;
                break;
            }
            case 27: {
                shooter.byteData[20] = 0;
                shooter.shortData[1] = type27Health;
                break;
            }
        }

        shooter.links = new Sprite[4];
        int category = 5;
        shooter.flags = new boolean[8];
        shooter.intData = new int[7];
        LevelData.add(category, shooter);
        return shooter;
    }

    private static Sprite createBeacon(int type, int x, int y, byte spriteDepth) {
        Sprite beacon = Sprite.create(47, x, y, (byte) 4);
        int category = 9;
        beacon.flags = new boolean[1];
        LevelData.add(category, beacon);
        return beacon;
    }

    private static Sprite createSwitch(int type, int x, int y, byte spriteDepth) {
        Sprite swit = Sprite.create(type, x, y, (byte) 2);
        swit.shortData = new short[2];

        switch (swit.type) {
            case 43: {
                swit.shortData[0] = type43Param0;
                swit.shortData[1] = type43Param1;
                break;
            }
            case 44: {
                swit.shortData[0] = type44Param0;
                swit.shortData[1] = type44Param1;
                break;
            }
            case 45: {
                swit.shortData[0] = type45Param0;
                swit.shortData[1] = type45Param1;
                break;
            }
            case 56: {
                swit.shortData[1] = 0;
                break;
            }
        }

        int category = 2;
        LevelData.add(category, swit);
        return swit;
    }

    private static Sprite createEffect(int type, int x, int y, byte spriteDepth, byte effectType) {
        Sprite effect = Sprite.create(type, x, y, spriteDepth);
        int category = 1;
        LevelData.add(category, effect);
        effect.setAction(effectType, 0);
        return effect;
    }

    private static Sprite createCoin(int type, int x, int y, byte spriteDepth) {
        Sprite coin = Sprite.create(type, x, y, spriteDepth);
        int category = 9;
        LevelData.add(category, coin);
        return coin;
    }

    private static Sprite createCrate(int type, int x, int y, byte spriteDepth) {
        Sprite crate = Sprite.create(28, x, y, (byte) 3);
        int category = 6;
        LevelData.add(category, crate);
        return crate;
    }

    private static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case 4100: {
                if (Game.isKeyPressed(keyCode)) {
                    return 1;
                }
                break;
            }
            case 8448: {
                if (Game.isKeyPressed(keyCode)) {
                    return 2;
                }
                break;
            }
            case 16400: {
                if (Game.isKeyPressed(keyCode)) {
                    return 3;
                }
                break;
            }
            case 32832: {
                if (Game.isKeyPressed(keyCode)) {
                    return 4;
                }
                break;
            }
        }
        return 0;
    }
    
    private static void fireShot() {
        int x = 0;
        int y = 0;
        Sprite spr = new Sprite(39, x, y, (byte) 3);
        weaponStats[3][9]--;
        spr.byteData = new byte[1];
        LevelData.add(9, spr);
        spr.link = player;

        switch (player.direction) {
            case 0: {
                spr.setPosition(player.posX + 25, player.posY - 25);
                spr.setAction(3, 0);
                break;
            }
            case 1: {
                spr.setPosition(player.posX - 25, player.posY - 25);
                spr.setAction(2, 0);
                break;
            }
            case 2: {
                spr.setPosition(player.posX - 5, player.posY - 45);
                spr.setAction(0, 0);
                break;
            }
            case 3: {
                spr.setPosition(player.posX - 3, player.posY - 12);
                spr.setAction(1, 0);
                break;
            }
        }

        if (!Collision2.hasFlag(playerState, 8)) {
            savedPlayerState = playerState;
            playerState = 4;
        }

        lastShot = spr;
    }

    private static void cycleAnimation() {
        if (switchLocked) return;
        if (Game.isKeyPressed(1024) || Game.isTouched(0, Game.screenHeight - (Game.screenHeight >> 3), 80, 20)) {
            if (++player.byteData[20] >= weaponSlots.length) {
                player.byteData[20] = 0;
            } else {
                player.byteData[20] = (byte) weaponSlots[1][10];
            }
        }
    }

    private static int getTypeScale(Sprite sprite) {
        switch (sprite.type) {
            case 3:
                return MathUtil.toFixed(type3Mass);
            case 4:
                return MathUtil.toFixed(type4Mass);
            case 5:
                return MathUtil.toFixed(type5Mass);
            case 27:
                return MathUtil.toFixed(type27Mass);
        }
        return 1;
    }

    private int[] findTarget(int[] originData) {
        int rayX = originData[0];
        int rayY = originData[1];
        int rayW = originData[2];
        int rayH = originData[3];
        int category = 5;
        int i = LevelData.groups[category].length;
        int newX;
        int newY;
        while (--i >= 0) {
            Sprite hostile = LevelData.groups[category][i];
            int hostileX = hostile.posX + hostile.boxX(1);
            int hostileY = hostile.posY + hostile.boxY(1);
            int hostileW = hostile.boxWidth(1);
            int hostileH = hostile.boxHeight(1);
            newX = 0;
            newY = 0;

            switch (hostile.type) {
                case 38:
                {
                    if (Collision.intersects(hostileX, hostileY, hostileW, hostileH, rayX, rayY, rayW, rayH)) {
                        if (rayX == rayW) {
                            newX = rayX;
                            newY = Collision2.random(hostileY + 10, hostileY + hostileH - 10);
                        } else {
                            newX = Collision2.random(hostileX + 5, hostileX + hostileW - 5);
                            newY = rayY;
                        }
                        if (aimTarget == null) {
                            int depth = 4;
                            int coinType = 32;
                            aimTarget = createCoin(coinType, hostile.posX, hostile.posY - hostile.boxHeight(1) / 2, (byte) depth);
                        }
                        int aim = weaponStats[4][2];
                        hostile.shortData[1] -= aim;
                        return new int[]{newX - TileMap.cameraX, newY - TileMap.cameraY};
                    }
                    break;
                }
                case 48:
                {
                    if (Collision.intersects(hostileX, hostileY, hostileW, hostileH, rayX, rayY, rayW, rayH)) {
                        if (rayX == rayW) {
                            newX = rayX;
                            newY = Collision2.random(hostileY + 10, hostileY + hostileH - 10);
                        } else {
                            newX = Collision2.random(hostileX + 5, hostileX + hostileW - 5);
                            newY = rayY;
                        }
                        if (hostile.byteData[1] <= 0) {
                            byte hit = hitCooldown;
                            int aim = weaponStats[4][2];
                            hostile.shortData[0] -= aim;
                            hostile.byteData[1] = hit;
                        }
                        return new int[]{newX - TileMap.cameraX, newY - TileMap.cameraY};
                    }
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 27: {
                    if (hostile.shortData[1] >= 0 && Collision.intersects(hostileX, hostileY, hostileW, hostileH, rayX, rayY, rayW, rayH)) {
                        if (rayX == rayW) {
                            newX = rayX;
                            newY = Collision2.random(hostileY + 10, hostileY + hostileH - 10);
                        } else {
                            newX = Collision2.random(hostileX + 5, hostileX + hostileW - 5);
                            newY = rayY;
                        }
                        if (aimTarget == null) {
                            int depth = 4;
                            int coinType = 32;
                            aimTarget = createCoin(coinType, hostile.posX, hostile.posY - hostile.boxHeight(1) / 2, (byte) depth);
                        }
                        int aim = weaponStats[4][2];
                        hostile.shortData[1] -= aim;

                        // Knock the enemy back, away from the player
                        hostile.byteData[17] = 0;
                        setStateForType(hostile);
                        int xDiff = hostile.posX - player.posX;
                        int yDiff = hostile.posY - 20 - (player.posY - 20);
                        int distSq = xDiff * xDiff + yDiff * yDiff;
                        int dirX = MathUtil.div(MathUtil.toFixed(xDiff), MathUtil.sqrt(MathUtil.toFixed(distSq)));
                        int dirY = MathUtil.div(MathUtil.toFixed(yDiff), MathUtil.sqrt(MathUtil.toFixed(distSq)));
                        hostile.intData[0] = dirX;
                        hostile.intData[1] = dirY;

                        int force = MathUtil.toFixed(aim);
                        int nVelX = MathUtil.mul(force, hostile.intData[0]);
                        int nVelY = MathUtil.mul(force, hostile.intData[1]);
                        int scale = getTypeScale(hostile);
                        nVelX = MathUtil.div(nVelX, scale);
                        nVelY = MathUtil.div(nVelY, scale);

                        hostile.byteData[18] = (byte) MathUtil.toInt(nVelX);
                        hostile.byteData[19] = (byte) MathUtil.toInt(nVelY);
                        hostile.intData[2] = 1000;
                        hostile.shortData[4] = (short) 0;
                        
                        return new int[]{newX - TileMap.cameraX, newY - TileMap.cameraY};
                    }
                    break;
                }
            }
        }

        int propCategory = 7;
        int k = LevelData.groups[propCategory].length;
        while (--k >= 0) {
            Sprite prop = LevelData.groups[propCategory][k];
            int propX = prop.posX + prop.boxX(1);
            int propY = prop.posY + prop.boxY(1);
            int propW = prop.boxWidth(1);
            int propH = prop.boxHeight(1);
            if (Collision.intersects(propX, propY, propW, propH, rayX, rayY, rayW, rayH)) {
                if (rayX == rayW) {
                    newX = rayX;
                    newY = Collision2.random(propY + 10, propY + propH - 10);
                } else {
                    newX = Collision2.random(propX + 5, propX + propW - 5);
                    newY = rayY;
                }
                switch (prop.type) {
                    case 50:
                    case 54:
                        prop.byteData[0] -= weaponStats[4][2];
                        if (aimTarget == null) {
                            aimTarget = createCoin(32, prop.posX, prop.posY - prop.boxHeight(1) / 2, (byte) 4);
                        }
                        return new int[]{newX - TileMap.cameraX, newY - TileMap.cameraY};
                }
            }
        }

        return null;
    }

}
