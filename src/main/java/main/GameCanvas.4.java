package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.Animator;
import unnamed.Collision;
import unnamed.Collision2;
import unnamed.Config;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
    private Config dialog;
    private static boolean loading;
    private static TileMap tileMap;
    public static Sprite player;
    public static int frameCount;
    private Animator currentScene;
    private Hud dialogBox;
    private String[] dialogLines;
    private int scrollTop;
    private Sprite cutsceneActor;
    // camera mode bits: 1 free cursor, 2 follow player, 4 follow companion, 8 follow target
    private static byte flags;
    private static byte hudStyle;
    private static Sprite companion;
    private static Sprite target;
    private int cursorX;
    private int cursorY;
    private int cursorHold;
    private byte dirX;
    private byte dirY;
    private boolean ready;
    public static short stageWidth;
    public static short stageHeight;
    public static short stageTime;
    static byte stageIndex;
    public static byte chapter;
    public static byte lives;
    public static byte difficulty;
    public static byte language;
    public static short score;
    public static short coins;
    public static short kills;
    public static short bestScore;
    public static short bonus;
    public static byte soundLevel;
    public static byte vibration;
    public static short shotTimer;
    public static short spawnTimer;
    private static int muzzleX;
    private static int muzzleY;
    private static int barOffset;
    private static byte chargeFrames;
    private static byte dashSpeed;
    public static short ammoInit;
    public static int[][] unitStats;
    private static boolean attacking;
    private static short ammoAmount;
    private static boolean paused;
    public static short pullStrength;
    private static boolean chainActive;
    private static int[] chainTargets;
    private static int shotCooldown;
    private Animator banner;

    private final void releaseScenes() {
        if (currentScene != null) {
            currentScene.release();
            dialogBox.release();
            banner.release();
        }
    }

    private static void loadSprites(int level) {
        try {
            for (int i = 0; i < TileMap.objectNames.length; i++) {
                String packName = TileMap.objectNames[i];
                // these enemies share their sprite pack with another one
                if (TileMap.objectNames[i].equals("enemy02")) {
                    packName = "enemy01";
                }
                if (TileMap.objectNames[i].equals("enemy03")) {
                    packName = "enemy04";
                }
                short count = Collision2.openPack(new StringBuffer("/sprite/").append(packName).append(".pak").toString());
                Game.images[Sprite.typeOf(TileMap.objectNames[i])] = new Image[count];
                for (int frame = 0; frame < count; frame++) {
                    switch (Sprite.typeOf(TileMap.objectNames[i])) {
                        case 4:
                            Game.images[Sprite.typeOf(TileMap.objectNames[i])][frame] = Collision2.loadTintedImage(frame, MapConstants.colorTable);
                            break;
                        default:
                            Game.images[Sprite.typeOf(TileMap.objectNames[i])][frame] = Collision2.loadImage(frame);
                            break;
                    }
                }
                new StringBuffer("\u8bfb\u53d6\u9700\u8981\u7cbe\u7075 :   ").append(i).toString();
                Collision2.closePack();
            }
            String folder = "/scene/";
            String scenePack;
            if (level < 6) {
                scenePack = new StringBuffer(String.valueOf(folder)).append("Crop_1.pak").toString();
            } else {
                scenePack = new StringBuffer(String.valueOf(folder)).append("Crop_0.pak").toString();
            }
            TileMap.tileImages = new Image[Collision2.openPack(scenePack)];
            for (int i = 0; i < TileMap.tileImages.length; i++) {
                TileMap.tileImages[i] = Collision2.loadImage(i);
                new StringBuffer("\u8bfb\u53d6\u9700\u8981\u5730\u56fe :   ").append(i).toString();
            }
            Collision2.closePack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    public final void tick() {
        frameCount++;
        Game.setState(0);
        if (frameCount == 11) {
            frameCount = 0;
            Game.setState(8);
        }
        syncHud();
    }

    private static void syncHud() {
        Game.setHudValue(0, frameCount);
        Game.setHudValue(1, frameCount);
        Game.setHudValue(4, player.posX);
        Game.setHudValue(5, player.posY);
        Game.setHudValue(2, player.stats[1]);
        Game.setHudValue(3, player.attrs[20]);
        Game.refreshHud(1);
    }

    public final void update() {
        if (Game.popup != null) {
            switch (Game.popupResult()) {
                case -2:
                    Game.updatePopup();
                    return;
                case 0:
                    Game.updatePopup();
                    Game.popup = null;
                    break;
                case 1:
                    TileMap.cameraX = 0;
                    TileMap.cameraY = 0;
                    Game.changeScreen(2);
                    return;
                default:
                    break;
            }
            return;
        }
        if (Game.messageShowing) {
            if (!ready) {
                ready = true;
            }
            if (Game.isKeyPressed(-1) || Game.isCommandPressed(Key.TACTICS)) {
                Game.messageShowing = false;
                ready = false;
            }
            return;
        }
        switch (Game.state) {
            case 1:
                if (Game.isPointerIn(160, Game.screenHeight - (Game.screenHeight >> 3), 80, 20)) {
                    Game.handleCommand(2, 0, 0);
                }
                if (Game.isKeyPressed(65536) || Game.isCommandPressed(Key.NOPE)) {
                    Game.handleCommand(2, 0, 0);
                    return;
                }
                switch (flags) {
                    case 1:
                        tileMap.followTarget(cursorX, cursorY, 12, 12);
                        break;
                    case 2:
                        tileMap.followTarget(player.posX, player.posY - 20, 25, 25);
                        break;
                    case 4:
                        tileMap.followTarget(companion.posX, companion.posY - 20, 100, 100);
                        break;
                    case 8:
                        tileMap.followTarget(target.posX, target.posY, 12, 12);
                        break;
                    default:
                        break;
                }
                tileMap.tickFlash();
                for (int n = LevelData.layers[3].length - 1; n >= 0; n--) {
                    Sprite sprite = LevelData.layers[3][n];
                    int inX = (Game.isKeyDown(16400) ? -1 : 0) + (Game.isKeyDown(32832) ? 1 : 0);
                    int inY = (Game.isKeyDown(4100) ? -1 : 0) + (Game.isKeyDown(8448) ? 1 : 0);
                    if (sprite.type != 0) {
                        continue;
                    }
                    if (!Collision2.hasFlag(flags, 2) && !Collision2.hasFlag(flags, 8)) {
                        if (Collision2.hasFlag(flags, 1)) {
                            // free cursor: accelerates while held, slower near the map edges
                            dirX = (byte) inX;
                            dirY = (byte) inY;
                            if (inX == 0 && inY == 0) {
                                if (cursorHold-- == 0) {
                                    cursorHold = 0;
                                    dirX = 0;
                                    dirY = 0;
                                }
                            } else {
                                cursorHold = 8;
                                int mapWidth = tileMap.columns * tileMap.tileWidth;
                                int mapHeight = tileMap.rows * tileMap.tileHeight;
                                int halfViewWidth = TileMap.viewWidth / 2;
                                int halfViewHeight = TileMap.viewHeight / 2;
                                if (cursorX < halfViewWidth) {
                                    cursorHold = 4;
                                }
                                if (cursorY < halfViewHeight) {
                                    cursorHold = 4;
                                }
                                if (cursorY > mapHeight - halfViewHeight) {
                                    cursorHold = 4;
                                }
                                if (cursorX > mapWidth - halfViewWidth) {
                                    cursorHold = 4;
                                }
                            }
                            sprite.speedX = 0;
                            sprite.speedY = 0;
                            cursorX += cursorHold * dirX;
                            cursorY += cursorHold * dirY;
                        } else if (Collision2.hasFlag(flags, 4)) {
                            sprite.speedX = 0;
                            sprite.speedY = 0;
                            if (companion != null) {
                                switch (inX) {
                                    case -1:
                                        companion.setAction(2, 0);
                                        break;
                                    case 1:
                                        companion.setAction(3, 0);
                                        break;
                                    default:
                                        break;
                                }
                                switch (inY) {
                                    case -1:
                                        companion.setAction(0, 0);
                                        break;
                                    case 1:
                                        companion.setAction(1, 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        sprite.speedX = sprite.attrs[1] * inX;
                        sprite.speedY = sprite.attrs[1] * inY;
                        resetHealth(sprite);
                        switch (sprite.action) {
                            case 4:
                            case 5:
                            case 13:
                            case 14:
                            case 21:
                            case 22:
                            case 29:
                            case 30:
                                sprite.status[0] = true;
                                break;
                            default:
                                sprite.status[0] = false;
                                sprite.attrs[2] = 0;
                                break;
                        }
                        // blinking while invulnerable
                        if (sprite.attrs[16] > 0) {
                            if (--sprite.attrs[16] > 0) {
                                sprite.visible = sprite.attrs[16] % 2 != 0;
                                sprite.status[0] = true;
                            } else {
                                sprite.attrs[16] = 0;
                                sprite.visible = true;
                                sprite.status[0] = false;
                            }
                        }
                        switch (sprite.action) {
                            case 0:
                            case 8:
                            case 16:
                            case 24:
                                sprite.animate();
                                Collision2.recordInput(mapKeyCode(4100), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqA)) {
                                    sprite.setAction(13, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(8448), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqB)) {
                                    sprite.setAction(4, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(16400), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqC)) {
                                    sprite.setAction(29, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(32832), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqD)) {
                                    sprite.setAction(21, 0);
                                    break;
                                }
                                if (inX == 1) {
                                    sprite.setAction(17, 0);
                                    sprite.facing = 0;
                                }
                                if (inX == -1) {
                                    sprite.setAction(25, 0);
                                    sprite.facing = 1;
                                }
                                if (inY == 1) {
                                    sprite.setAction(1, 0);
                                    sprite.facing = 3;
                                }
                                if (inY == -1) {
                                    sprite.setAction(9, 0);
                                    sprite.facing = 2;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                checkNearbyObjects();
                                break;
                            case 1:
                                sprite.animate();
                                if (inY == 0 && inX == 0) {
                                    sprite.setAction(0, 0);
                                    sprite.facing = 3;
                                }
                                if (inY == 0 && inX != 0) {
                                    if (inX == 1) {
                                        sprite.setAction(17, 0);
                                        sprite.facing = 0;
                                    } else {
                                        sprite.setAction(25, 0);
                                        sprite.facing = 1;
                                    }
                                }
                                if (inY == -1) {
                                    sprite.setAction(9, 0);
                                    sprite.facing = 2;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 2:
                                sprite.speedX = sprite.attrs[5] * inX;
                                sprite.speedY = sprite.attrs[5] * inY;
                                sprite.animate();
                                if (sprite.attrs[4] == 2) {
                                    sprite.attrs[4] = 0;
                                    sprite.frame = 0;
                                    if (chargeFrames++ == 4) {
                                        chargeFrames = 0;
                                        sprite.setAction(5, 0);
                                        dashSpeed = 18;
                                    }
                                    if (Game.isKeyReleased(8448)) {
                                        chargeFrames = 0;
                                    }
                                    break;
                                }
                                if (inX == 0 && inY == 0) {
                                    sprite.setAction(32, 0);
                                    sprite.facing = 3;
                                }
                                if (inY == 0 && inX != 0) {
                                    if (inX == 1) {
                                        sprite.setAction(18, 0);
                                        sprite.facing = 0;
                                    } else {
                                        sprite.setAction(26, 0);
                                        sprite.facing = 1;
                                    }
                                }
                                if (inY == -1) {
                                    sprite.setAction(10, 0);
                                    sprite.facing = 2;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 3:
                            case 11:
                            case 19:
                            case 27: {
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                setStateForType(sprite.linked);
                                Sprite pulled;
                                if ((pulled = sprite.linked) != null && sprite.frame == 1) {
                                    pulled.stats[1] -= pullStrength;
                                    createCoin(24, Collision2.random(pulled.posX - 4, pulled.posX + 12),
                                            Collision2.random(pulled.posY - 38, pulled.posY - 16), (byte) 4)
                                            .setAction(Collision2.random(0, 1), 0);
                                    // pull the target towards the player in fixed point
                                    int dx = pulled.posX - player.posX;
                                    int dy = pulled.posY - 20 - (player.posY - 20);
                                    int distanceSquared = dx * dx + dy * dy;
                                    int unitX = MathUtil.div(MathUtil.toFixed(dx),
                                            MathUtil.sqrt(MathUtil.toFixed(distanceSquared)));
                                    int unitY = MathUtil.div(MathUtil.toFixed(dy),
                                            MathUtil.sqrt(MathUtil.toFixed(distanceSquared)));
                                    pulled.values[0] = unitX;
                                    pulled.values[1] = unitY;
                                    int strength = MathUtil.toFixed(pullStrength >> 2);
                                    int pullX = MathUtil.mul(strength, unitX);
                                    int pullY = MathUtil.mul(strength, unitY);
                                    int scale = getTypeScale(pulled);
                                    int scaledX = MathUtil.div(pullX, scale);
                                    int scaledY = MathUtil.div(pullY, scale);
                                    pulled.attrs[18] = (byte) MathUtil.toInt(scaledX);
                                    pulled.attrs[19] = (byte) MathUtil.toInt(scaledY);
                                    pulled.values[2] = 1000;
                                }
                                if (sprite.animateOnce()) {
                                    switch (sprite.facing) {
                                        case 0:
                                            sprite.setAction(16, 0);
                                            break;
                                        case 1:
                                            sprite.setAction(24, 0);
                                            break;
                                        case 2:
                                            sprite.setAction(8, 0);
                                            break;
                                        case 3:
                                            sprite.setAction(0, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            case 4:
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                if (!sprite.animateOnce()) {
                                    if (sprite.frame > 0) {
                                        sprite.speedY = 1 * sprite.attrs[3];
                                    }
                                    break;
                                }
                                sprite.setAction(0, 0);
                                sprite.facing = 3;
                                break;
                            case 5: {
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                int previousFrame = sprite.frame;
                                if (!sprite.animateOnce()) {
                                    sprite.attrs[2] = 1;
                                    if (sprite.frame != previousFrame) {
                                        sprite.speedY = dashSpeed -= 2;
                                    }
                                    break;
                                }
                                sprite.attrs[2] = 0;
                                sprite.setAction(0, 0);
                                sprite.facing = 3;
                                break;
                            }
                            case 6:
                            case 12:
                            case 20:
                            case 28: {
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                byte weapon = sprite.attrs[20];
                                int fireDelay = unitStats[weapon][0];
                                if (--sprite.attrs[9] <= 0) {
                                    if (sprite.animateOnce()) {
                                        attacking = true;
                                        byte playerWeapon = player.attrs[20];
                                        int spread = unitStats[playerWeapon][4];
                                        int angle = Collision2.random(-spread, spread);
                                        switch (playerWeapon) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                switch (sprite.action) {
                                                    case 6:
                                                        createEnemy(2, sprite.posX - 2, sprite.posY - 24, (byte) 3, angle);
                                                        break;
                                                    case 12:
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 180);
                                                        break;
                                                    case 20:
                                                        createEnemy(2, sprite.posX + 18, sprite.posY - 27, (byte) 3, angle + 90);
                                                        break;
                                                    case 28:
                                                        createEnemy(2, sprite.posX - 18, sprite.posY - 27, (byte) 3, angle + 270);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 3:
                                                // three-way spread shot
                                                switch (sprite.facing) {
                                                    case 0:
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 80);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 90);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 100);
                                                        break;
                                                    case 1:
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 260);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 270);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 280);
                                                        break;
                                                    case 2:
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 170);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 180);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 190);
                                                        break;
                                                    case 3:
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle - 10);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 0);
                                                        createEnemy(2, sprite.posX - 3, sprite.posY - 35, (byte) 3, angle + 10);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 4:
                                                chainActive = true;
                                                chainTargets = new int[4];
                                                break;
                                            case 5:
                                                tileMap.setFlashTimer(1);
                                                switch (sprite.facing) {
                                                    case 0:
                                                        createShooter(sprite.posX + 23, sprite.posY - 27, (byte) 3).setAction(3, 0);
                                                        break;
                                                    case 1:
                                                        createShooter(sprite.posX - 23, sprite.posY - 27, (byte) 3).setAction(2, 0);
                                                        break;
                                                    case 2:
                                                        createShooter(sprite.posX - 3, sprite.posY - 46, (byte) 3).setAction(0, 0);
                                                        break;
                                                    case 3:
                                                        createShooter(sprite.posX - 2, sprite.posY - 10, (byte) 3).setAction(1, 0);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (playerWeapon != 4) {
                                            if (--unitStats[playerWeapon][8] == 0) {
                                                paused = true;
                                            }
                                        }
                                    } else {
                                        attacking = false;
                                    }
                                    if (paused || !Game.isKeyDown(262176) && attacking) {
                                        chainActive = false;
                                        chainTargets = null;
                                        switch (sprite.facing) {
                                            case 0:
                                                sprite.setAction(16, 0);
                                                break;
                                            case 1:
                                                sprite.setAction(24, 0);
                                                break;
                                            case 2:
                                                sprite.setAction(8, 0);
                                                break;
                                            case 3:
                                                sprite.setAction(0, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    sprite.attrs[9] = (byte) fireDelay;
                                }
                                break;
                            }
                            case 7:
                            case 15:
                            case 23:
                            case 31: {
                                chainActive = false;
                                chainTargets = null;
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                int previousFrame = sprite.frame;
                                if (sprite.animateOnce()) {
                                    sprite.status[3] = true;
                                    sprite.status[2] = true;
                                    sprite.phase = 1;
                                    break;
                                }
                                // knocked back against the facing direction
                                if (!sprite.status[3] && sprite.frame != previousFrame) {
                                    switch (sprite.facing) {
                                        case 0:
                                            sprite.speedX = -5;
                                            sprite.speedY = 0;
                                            break;
                                        case 1:
                                            sprite.speedX = 5;
                                            sprite.speedY = 0;
                                            break;
                                        case 2:
                                            sprite.speedX = 0;
                                            sprite.speedY = 5;
                                            break;
                                        case 3:
                                            sprite.speedX = 0;
                                            sprite.speedY = -5;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            case 9:
                                sprite.animate();
                                if (inY == 0 && inX == 0) {
                                    sprite.setAction(8, 0);
                                    sprite.facing = 2;
                                }
                                if (inY == 0 && inX != 0) {
                                    if (inX == 1) {
                                        sprite.setAction(17, 0);
                                        sprite.facing = 0;
                                    } else {
                                        sprite.setAction(25, 0);
                                        sprite.facing = 1;
                                    }
                                }
                                if (inY == 1) {
                                    sprite.setAction(1, 0);
                                    sprite.facing = 3;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 10:
                                sprite.speedX = sprite.attrs[5] * inX;
                                sprite.speedY = sprite.attrs[5] * inY;
                                sprite.animate();
                                if (sprite.attrs[4] == 1) {
                                    sprite.attrs[4] = 0;
                                    sprite.frame = 0;
                                    if (chargeFrames++ == 4) {
                                        chargeFrames = 0;
                                        sprite.setAction(14, 0);
                                        dashSpeed = 18;
                                        sprite.phase = 3;
                                    }
                                    if (Game.isKeyReleased(4100)) {
                                        chargeFrames = 0;
                                    }
                                    break;
                                }
                                if (inX == 0 && inY == 0) {
                                    sprite.setAction(33, 0);
                                    sprite.facing = 2;
                                }
                                if (inY == 0 && inX != 0) {
                                    if (inX == 1) {
                                        sprite.setAction(18, 0);
                                        sprite.facing = 0;
                                    } else {
                                        sprite.setAction(26, 0);
                                        sprite.facing = 1;
                                    }
                                }
                                if (inY == 1) {
                                    sprite.setAction(2, 0);
                                    sprite.facing = 3;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 13:
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                if (!sprite.animateOnce()) {
                                    if (sprite.frame > 0) {
                                        sprite.speedY = -1 * sprite.attrs[3];
                                    }
                                    break;
                                }
                                sprite.setAction(8, 0);
                                sprite.facing = 2;
                                break;
                            case 14: {
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                int previousFrame = sprite.frame;
                                if (!sprite.animateOnce()) {
                                    sprite.attrs[2] = 1;
                                    if (sprite.frame != previousFrame) {
                                        sprite.speedY = -(dashSpeed -= 2);
                                    }
                                    break;
                                }
                                sprite.phase = 2;
                                sprite.attrs[2] = 0;
                                sprite.setAction(8, 0);
                                sprite.facing = 2;
                                break;
                            }
                            case 17:
                                sprite.animate();
                                if (inY == 0 && inX == 0) {
                                    sprite.setAction(16, 0);
                                    sprite.facing = 0;
                                }
                                if (inY != 0) {
                                    if (inY == 1) {
                                        sprite.setAction(1, 0);
                                        sprite.facing = 3;
                                    } else {
                                        sprite.setAction(9, 0);
                                        sprite.facing = 2;
                                    }
                                }
                                if (inX == -1) {
                                    sprite.setAction(25, 0);
                                    sprite.facing = 1;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 18:
                                sprite.speedX = sprite.attrs[5] * inX;
                                sprite.speedY = sprite.attrs[5] * inY;
                                sprite.animate();
                                if (sprite.attrs[4] == 4) {
                                    sprite.attrs[4] = 0;
                                    sprite.frame = 0;
                                    if (chargeFrames++ == 4) {
                                        chargeFrames = 0;
                                        sprite.setAction(22, 0);
                                        dashSpeed = 20;
                                    }
                                    if (Game.isKeyReleased(32832)) {
                                        chargeFrames = 0;
                                    }
                                    break;
                                }
                                if (inY == 0 && inX == 0) {
                                    sprite.setAction(34, 0);
                                    sprite.facing = 0;
                                }
                                if (inY != 0) {
                                    if (inY == 1) {
                                        sprite.setAction(2, 0);
                                        sprite.facing = 3;
                                    } else {
                                        sprite.setAction(10, 0);
                                        sprite.facing = 2;
                                    }
                                }
                                if (inX == -1) {
                                    sprite.setAction(26, 0);
                                    sprite.facing = 1;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 21:
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                if (!sprite.animateOnce()) {
                                    if (sprite.frame > 0) {
                                        sprite.speedX = 1 * sprite.attrs[3];
                                    }
                                    break;
                                }
                                sprite.setAction(16, 0);
                                sprite.facing = 0;
                                break;
                            case 22: {
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                int previousFrame = sprite.frame;
                                if (!sprite.animateOnce()) {
                                    sprite.attrs[2] = 1;
                                    if (sprite.frame != previousFrame) {
                                        sprite.speedX = dashSpeed--;
                                    }
                                    break;
                                }
                                sprite.attrs[2] = 0;
                                sprite.setAction(16, 0);
                                sprite.facing = 0;
                                break;
                            }
                            case 25:
                                sprite.animate();
                                if (inY == 0 && inX == 0) {
                                    sprite.setAction(24, 0);
                                    sprite.facing = 1;
                                }
                                if (inY != 0) {
                                    if (inY == 1) {
                                        sprite.setAction(1, 0);
                                        sprite.facing = 3;
                                    } else {
                                        sprite.setAction(9, 0);
                                        sprite.facing = 2;
                                    }
                                }
                                if (inX == 1) {
                                    sprite.setAction(17, 0);
                                    sprite.facing = 0;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 26:
                                sprite.speedX = sprite.attrs[5] * inX;
                                sprite.speedY = sprite.attrs[5] * inY;
                                sprite.animate();
                                if (sprite.attrs[4] == 3) {
                                    sprite.attrs[4] = 0;
                                    sprite.frame = 0;
                                    if (chargeFrames++ == 4) {
                                        chargeFrames = 0;
                                        sprite.setAction(30, 0);
                                        dashSpeed = 20;
                                    }
                                    if (Game.isKeyReleased(16400)) {
                                        chargeFrames = 0;
                                    }
                                    break;
                                }
                                if (inY == 0 && inX == 0) {
                                    sprite.setAction(35, 0);
                                    sprite.facing = 1;
                                }
                                if (inY != 0) {
                                    if (inY == 1) {
                                        sprite.setAction(2, 0);
                                        sprite.facing = 3;
                                    } else {
                                        sprite.setAction(10, 0);
                                        sprite.facing = 2;
                                    }
                                }
                                if (inX == 1) {
                                    sprite.setAction(18, 0);
                                    sprite.facing = 0;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 29:
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                if (!sprite.animateOnce()) {
                                    if (sprite.frame > 0) {
                                        sprite.speedX = -1 * sprite.attrs[3];
                                    }
                                    break;
                                }
                                sprite.setAction(24, 0);
                                sprite.facing = 1;
                                break;
                            case 30: {
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                int previousFrame = sprite.frame;
                                if (!sprite.animateOnce()) {
                                    sprite.attrs[2] = 1;
                                    if (sprite.frame != previousFrame) {
                                        sprite.speedX = -dashSpeed--;
                                    }
                                    break;
                                }
                                sprite.attrs[2] = 0;
                                sprite.setAction(24, 0);
                                sprite.facing = 1;
                                break;
                            }
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                                sprite.animate();
                                Collision2.recordInput(mapKeyCode(4100), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqA)) {
                                    sprite.setAction(13, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(8448), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqB)) {
                                    sprite.setAction(4, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(16400), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqC)) {
                                    sprite.setAction(29, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(32832), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqD)) {
                                    sprite.setAction(21, 0);
                                    break;
                                }
                                if (inX == 1) {
                                    sprite.setAction(18, 0);
                                    sprite.facing = 0;
                                }
                                if (inX == -1) {
                                    sprite.setAction(26, 0);
                                    sprite.facing = 1;
                                }
                                if (inY == 1) {
                                    sprite.setAction(2, 0);
                                    sprite.facing = 3;
                                }
                                if (inY == -1) {
                                    sprite.setAction(10, 0);
                                    sprite.facing = 2;
                                }
                                updateBehavior(sprite);
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                checkNearbyObjects();
                                break;
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                                chainActive = false;
                                chainTargets = null;
                                sprite.attrs[16] = 10;
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                sprite.animate();
                                if (++sprite.attrs[17] >= 4) {
                                    sprite.attrs[17] = 0;
                                    switch (sprite.facing) {
                                        case 0:
                                            sprite.setAction(16, 0);
                                            break;
                                        case 1:
                                            sprite.setAction(24, 0);
                                            break;
                                        case 2:
                                            sprite.setAction(8, 0);
                                            break;
                                        case 3:
                                            sprite.setAction(0, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                Collision2.recordInput(mapKeyCode(4100), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqA)) {
                                    sprite.setAction(13, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(8448), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqB)) {
                                    sprite.setAction(4, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(16400), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqC)) {
                                    sprite.setAction(29, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(32832), 10);
                                if (Collision2.matchesSequence(MapConstants.frameSeqD)) {
                                    sprite.setAction(21, 0);
                                    break;
                                }
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 40:
                            case 41:
                            case 42:
                            case 43:
                                chainActive = false;
                                sprite.attrs[16] = 16;
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                if (sprite.animateOnce()) {
                                    if (sprite.stats[1] < 0) {
                                        sprite.status[6] = true;
                                        sprite.status[3] = true;
                                        sprite.status[2] = true;
                                        sprite.phase = 1;
                                    } else {
                                        switch (sprite.facing) {
                                            case 0:
                                                sprite.setAction(46, 0);
                                                break;
                                            case 1:
                                                sprite.setAction(47, 0);
                                                break;
                                            case 2:
                                                sprite.setAction(45, 0);
                                                break;
                                            case 3:
                                                sprite.setAction(44, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    // slide along the stored pull direction with decaying speed
                                    int remaining = sprite.values[2] -= 100;
                                    int speed = sprite.values[2] <= 0 ? 0 : MathUtil.fixedFromParts(0, remaining);
                                    byte pullX = sprite.attrs[18];
                                    byte pullY = sprite.attrs[19];
                                    int length = MathUtil.sqrt(MathUtil.toFixed(pullX * pullX + pullY * pullY));
                                    int moveX = MathUtil.mul(MathUtil.mul(length, speed), sprite.values[0]);
                                    int moveY = MathUtil.mul(MathUtil.mul(length, speed), sprite.values[1]);
                                    sprite.speedX = MathUtil.toInt(moveX);
                                    sprite.speedY = MathUtil.toInt(moveY);
                                }
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            case 44:
                            case 45:
                            case 46:
                            case 47:
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                if (sprite.animateOnce()) {
                                    switch (sprite.facing) {
                                        case 0:
                                            sprite.setAction(16, 0);
                                            break;
                                        case 1:
                                            sprite.setAction(24, 0);
                                            break;
                                        case 2:
                                            sprite.setAction(8, 0);
                                            break;
                                        case 3:
                                            sprite.setAction(0, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                sprite.attrs[9]--;
                                if (sprite.attrs[9] < 0) {
                                    sprite.attrs[9] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // reload the current weapon
                        byte currentWeapon = sprite.attrs[20];
                        if (paused) {
                            int reloadTime = unitStats[currentWeapon][7];
                            if (++ammoAmount >= reloadTime) {
                                if (ammoInit > 0) {
                                    ammoAmount = 0;
                                    paused = false;
                                    ammoInit -= unitStats[currentWeapon][6];
                                    unitStats[currentWeapon][8] = unitStats[currentWeapon][6];
                                }
                                if (ammoAmount > 1024) {
                                    ammoAmount = 1024;
                                }
                            }
                        }
                        if (Game.isKeyPressed(128) && unitStats[currentWeapon][8] < unitStats[currentWeapon][6]) {
                            unitStats[currentWeapon][8] = 0;
                            paused = true;
                        }
                        if (sprite.attrs[2] == 0) {
                            for (int k = LevelData.layers[1].length - 1; k >= 0; k--) {
                                Sprite obstacle = LevelData.layers[1][k];
                                switch (obstacle.type) {
                                    case 17:
                                    case 40:
                                    case 57: {
                                        int left = obstacle.boxLeft(1);
                                        int top = obstacle.boxTop(1);
                                        int width = obstacle.boxWidth(1);
                                        int height = obstacle.boxHeight(1);
                                        if (left == 0 && top == 0 && width == 0 && height == 0) {
                                            continue;
                                        }
                                        bounceOffWithGap(sprite, obstacle, 3, 3);
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                            }
                            for (int k = LevelData.layers[7].length - 1; k >= 0; k--) {
                                Sprite obstacle = LevelData.layers[7][k];
                                switch (obstacle.type) {
                                    case 50:
                                    case 54: {
                                        int left = obstacle.boxLeft(1);
                                        int top = obstacle.boxTop(1);
                                        int width = obstacle.boxWidth(1);
                                        int height = obstacle.boxHeight(1);
                                        if (left == 0 && top == 0 && width == 0 && height == 0) {
                                            continue;
                                        }
                                        bounceOffWithGap(sprite, obstacle, 3, 3);
                                        continue;
                                    }
                                    default:
                                        continue;
                                }
                            }
                            // switch to pushing while touching a wall, back to walking when free of all walls
                            int missed = 0;
                            for (int k = LevelData.layers[0].length - 1; k >= 0; k--) {
                                Sprite wall = LevelData.layers[0][k];
                                int left = wall.boxLeft(2);
                                int top = wall.boxTop(2);
                                int width = wall.boxWidth(2);
                                int height = wall.boxHeight(2);
                                if (Collision.pointInRect(sprite.posX, sprite.posY, left + wall.posX, top + wall.posY,
                                        width, height)) {
                                    switch (sprite.action) {
                                        case 0:
                                        case 1:
                                            sprite.setAction(2, 0);
                                            sprite.facing = 3;
                                            break;
                                        case 8:
                                        case 9:
                                            sprite.setAction(10, 0);
                                            sprite.facing = 2;
                                            break;
                                        case 16:
                                        case 17:
                                            sprite.setAction(18, 0);
                                            sprite.facing = 0;
                                            break;
                                        case 24:
                                        case 25:
                                            sprite.setAction(26, 0);
                                            sprite.facing = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    missed++;
                                }
                                bounceOffWithGap(sprite, wall, 3, 5);
                            }
                            if (missed == LevelData.layers[0].length) {
                                switch (sprite.action) {
                                    case 2:
                                    case 32:
                                        sprite.setAction(1, 0);
                                        sprite.facing = 3;
                                        break;
                                    case 10:
                                    case 33:
                                        sprite.setAction(9, 0);
                                        sprite.facing = 2;
                                        break;
                                    case 18:
                                    case 34:
                                        sprite.setAction(17, 0);
                                        sprite.facing = 0;
                                        break;
                                    case 26:
                                    case 35:
                                        sprite.setAction(25, 0);
                                        sprite.facing = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // keep the player inside the visible area
                        if (sprite.posX + sprite.speedX + sprite.halfWidth > TileMap.cameraX + TileMap.viewWidth
                                || sprite.posX + sprite.speedX - sprite.halfWidth < TileMap.cameraX) {
                            sprite.speedX = 0;
                        }
                        if (sprite.posY + sprite.speedY > TileMap.cameraY + TileMap.viewHeight
                                || sprite.posY + sprite.speedY - sprite.height < TileMap.cameraY) {
                            sprite.speedY = 0;
                        }
                        tileMap.resolveMovement(sprite);
                    }
                    weaponBlock: {
                        byte equipped;
                        if ((equipped = player.attrs[20]) != 0) {
                            switch (equipped) {
                                case 2: {
                                    if (Collision2.hasFlag(flags, 1)) {
                                        if (shotCooldown != 0) {
                                            shotCooldown--;
                                        }
                                        int fireDelay = unitStats[equipped][0];
                                        if (--player.attrs[9] <= 0) {
                                            player.attrs[9] = 0;
                                            if (!paused && Game.isKeyPressed(262176) && unitStats[equipped][9] > 0) {
                                                player.attrs[9] = (byte) fireDelay;
                                                if (--unitStats[equipped][9] <= 0) {
                                                    paused = true;
                                                }
                                                shotCooldown = unitStats[equipped][0];
                                                int shotX = Collision2.random(-4, 4) + muzzleX;
                                                int shotY = Collision2.random(-5, 5) + muzzleY;
                                                Sprite shot = createEnemy(2, shotX, shotY, (byte) 1, Collision2.random(-10, 10) + 180);
                                                shot.visible = false;
                                                shot.stats[0] = 0;
                                                createCoin(23, shotX, shotY, (byte) 3);
                                            }
                                        }
                                    }
                                    if (!Game.isKeyPressed(2048) && !Game.isPointerIn(80, Game.screenHeight - (Game.screenHeight >> 3), 80, 20)) {
                                        break;
                                    }
                                    // toggle the aiming cursor
                                    if (Collision2.hasFlag(flags, 1)) {
                                        player.visible = true;
                                        flags = hudStyle;
                                        hudStyle = 1;
                                        break weaponBlock;
                                    }
                                    player.visible = false;
                                    hudStyle = flags;
                                    flags = 1;
                                    cursorX = TileMap.cameraX + TileMap.viewWidth / 2;
                                    cursorY = TileMap.cameraY + TileMap.viewHeight / 2;
                                    break weaponBlock;
                                }
                                default:
                                    break;
                            }
                            if (barOffset == 0 && (Game.isKeyDown(2048) || Game.isPointerIn(80, Game.screenHeight - (Game.screenHeight >> 3), 80, 20))
                                    && unitStats[equipped][9] > 0) {
                                barOffset = unitStats[equipped][7];
                                switch (equipped) {
                                    case 1:
                                        acquireNearestTarget(player);
                                        break;
                                    case 3:
                                        fireShot();
                                        break;
                                    case 4:
                                        if (--unitStats[4][9] >= 0) {
                                            tileMap.setFlashTimer(shotTimer);
                                            for (int k = LevelData.layers[5].length - 1; k >= 0; k--) {
                                                Sprite enemy = LevelData.layers[5][k];
                                                switch (enemy.type) {
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                    case 27:
                                                        if (isNearView(enemy) && enemy.stats[1] >= 0) {
                                                            if (enemy.stats[4] == 0) {
                                                                createCoin(33, enemy.posX, enemy.posY - 50, (byte) 4).linked = enemy;
                                                            }
                                                            enemy.stats[4] = spawnTimer;
                                                        }
                                                        continue;
                                                    default:
                                                        continue;
                                                }
                                            }
                                        }
                                        break;
                                    case 5: {
                                        Sprite rocket = new Sprite(34, 0, 0, (byte) 3);
                                        unitStats[5][9]--;
                                        LevelData.add(9, rocket);
                                        switch (player.facing) {
                                            case 0:
                                                rocket.setPosition(player.posX + 25, player.posY - 25);
                                                rocket.setAction(3, 0);
                                                break;
                                            case 1:
                                                rocket.setPosition(player.posX - 25, player.posY - 25);
                                                rocket.setAction(2, 0);
                                                break;
                                            case 2:
                                                rocket.setPosition(player.posX - 5, player.posY - 45);
                                                rocket.setAction(0, 0);
                                                break;
                                            case 3:
                                                rocket.setPosition(player.posX - 3, player.posY - 12);
                                                rocket.setAction(1, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else if (--barOffset <= 0) {
                                barOffset = 0;
                            }
                        }
                    }
                    if (sprite.stats[1] < 0 && !sprite.status[1]) {
                        if (!sprite.status[6]) {
                            switch (sprite.facing) {
                                case 0:
                                    sprite.setAction(23, 0);
                                    break;
                                case 1:
                                    sprite.setAction(31, 0);
                                    break;
                                case 2:
                                    sprite.setAction(15, 0);
                                    break;
                                case 3:
                                    sprite.setAction(7, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        sprite.status[1] = true;
                        sprite.status[2] = true;
                    }
                    updateEndTimer();
                }
                for (int n = LevelData.layers[4].length - 1; n >= 0; n--) {
                    updateObject(LevelData.layers[4][n]);
                }
                updateItems();
                updateEnemies();
                updateProjectiles();
                updateEffects();
                updateMissiles();
                updateTraps();
                tileMap.updateShake();
                return;
            case 2:
                if (cutsceneActor.animateOnce()) {
                    cutsceneActor = null;
                    Game.images[59] = null;
                    TileMap.cameraX = 0;
                    TileMap.cameraY = 0;
                    Game.changeScreen(2);
                }
                if (Game.isKeyDown(262176)) {
                    cutsceneActor = null;
                    Game.images[59] = null;
                    Game.setState(0);
                    return;
                }
                break;
            case 4:
                switch (frameCount) {
                    case 1:
                        scrollTop++;
                        if (scrollTop >> 1 > dialogLines[0].length() && Game.isKeyDown(262176)) {
                            Game.setState(1);
                            return;
                        }
                        break;
                    default:
                        Game.setState(1);
                        return;
                }
                break;
            case 5:
                return;
            case 6:
                advanceText();
                return;
            case 7:
                if (frameCount == 0) {
                    startLoading();
                }
                dialog.tick();
                tileMap.updateShake();
                tileMap.tickFlash();
                Config.runPending();
                if (Config.pending.isEmpty()) {
                    loading = false;
                    Game.setLoadStep(1);
                    releaseScenes();
                    if (frameCount == 0) {
                        tick();
                    }
                }
                break;
            case 8:
                scrollTop++;
                if (scrollTop >> 1 > dialogLines[0].length() && Game.isKeyDown(262176)) {
                    TileMap.cameraX = 0;
                    TileMap.cameraY = 0;
                    Game.changeScreen(2);
                    return;
                }
                break;
            default:
                break;
        }
    }
}
