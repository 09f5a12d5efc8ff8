package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animator;
import unnamed.Collision2;
import unnamed.Config;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

// 场景画布：负责剧情、关卡和对话等场景
public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
    private static Image bufferImage;
    private static Graphics bufferGraphics;

    private Config dialog;
    private static boolean loading;
    private int endCounter;
    private static TileMap tileMap;
    private static LevelData entityLists;
    public static Sprite player;
    private Sprite slider;
    public static int frameCount;
    private static int pendingTalk;
    private Animator currentScene;
    private Hud dialogBox;
    private short stageIndex;
    private int talkIndex;
    private String[] dialogLines;
    private int scrollTop;
    private int charsPerLine;
    private Sprite cutsceneActor;
    private static byte flags;
    private static byte hudStyle;
    private static Sprite target;
    private static Sprite[] bulletSprites;
    private boolean ready;
    public static short score;
    public static short shieldLevel;
    static byte difficulty;
    static byte fadeState;
    public static byte bossState;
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
    public static byte sprite5Frame;
    public static byte sprite20Frame;
    public static byte enemyAnimA;
    public static byte enemyAnimB;
    public static int[][] unitStats;
    private static int[][] activeStats;
    private static Image[] images;
    private Font font;
    private Font largeFont;
    private Animator banner;

    public GameCanvas() {
        ready = false;
        Font.getFont(0, 0, 16);
        font = Font.getFont(0, 0, 0);
        largeFont = Font.getFont(0, 0, 8);
        bufferImage = Image.createImage(Game.screenWidth, Game.screenHeight);
        bufferGraphics = bufferImage.getGraphics();
    }

    private static void placeAtGrid(final Sprite sprite, final int n) {
        sprite.data[4] = n;
        final int addFixed = MathUtil.addFixed(sprite.data[2], MathUtil.toFixed(sprite.data[4]));
        final int addFixed2 = MathUtil.addFixed(sprite.data[3], MathUtil.toFixed(sprite.data[4]));
        sprite.x = MathUtil.toPixels(addFixed);
        sprite.y = MathUtil.toPixels(addFixed2);
        sprite.updatePos();
    }

    public final void loadDialog(final int talkIndex) {
        this.talkIndex = talkIndex;
        dialogLines = Collision2.splitLines(Collision2.readPak("/talk.pak", this.talkIndex + 2), '\n');
        Game.showScreen(6);
    }

    public final void setDialogLines(final String[] dialogLines) {
        this.dialogLines = dialogLines;
        Game.showScreen(6);
    }

    public final void enter() {
        Game.flushInput();
        Game.paused = false;
        switch (Game.sceneState) {
            case 2: {
                endCounter = 0;
                Sprite.loadSpriteData("/sprite/nums.bin", 59);
                final short openPak = Collision2.openPak("/sprite/nums.pak");
                Game.spriteSheets[59] = new Image[openPak];
                for (int i = 0; i < openPak; ++i) {
                    Game.spriteSheets[59][i] = Collision2.readImage(i);
                }
                Collision2.closePak();
                cutsceneActor = Sprite.create(59, (Game.screenWidth >> 1) + TileMap.cameraX, (Game.screenHeight >> 1) + TileMap.cameraY, (byte) 2);
                break;
            }

            // 关卡初始化（场景0）：加载地图、实体和精灵
            case 0: {
                if (Collision2.busy) {
                    Collision2.busy = false;
                }
                if (!GameConfigLoader.configLoaded) {
                    GameConfigLoader.loadConfig("/config1.ini");
                    GameConfigLoader.configLoaded = true;
                }
                Game.clearLevel();
                player = null;
                (activeStats = new int[1][11])[0] = unitStats[0];
                unitStats[0][8] = unitStats[0][6];
                pendingTalk = -1;
                Game.initLevel();
                (tileMap = new TileMap(frameCount)).enableFollow(originX >> 1, originY >> 1, originX >> 2, originY >> 2);
                entityLists = new LevelData();
                loadSprites(frameCount);
                Collision2.reset();
                // 按地图对象的名称生成关卡实体
                for (int j = TileMap.objects.length - 1; j >= 0; --j) {
                    if (TileMap.objects[j].name.equals("player")) {
                        final Sprite playerSprite = Sprite.create(0, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        playerSprite.setSize(20, 35);
                        playerSprite.bytes = new byte[28];
                        playerSprite.bytes[21] = -13;
                        playerSprite.bytes[23] = -30;
                        playerSprite.bytes[22] = 12;
                        playerSprite.bytes[24] = -9;
                        playerSprite.kind = 3;
                        playerSprite.bytes[20] = sprite20Frame;
                        playerSprite.bytes[1] = dirX2;
                        playerSprite.bytes[3] = dirY2;
                        playerSprite.bytes[5] = sprite5Frame;
                        playerSprite.shorts = new short[5];
                        playerSprite.shorts[0] = 100;
                        playerSprite.shorts[1] = maxSpeed;
                        playerSprite.children = new Sprite[4];
                        playerSprite.enabled = new boolean[8];
                        playerSprite.data = new int[7];
                        LevelData.add(3, playerSprite);
                        player = playerSprite;
                    }
                    else if (TileMap.objects[j].name.equals("jidishadai")) {
                        final Sprite marker = createMarker(42, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        marker.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("shadai")) {
                        final Sprite marker = createMarker(1, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        marker.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("jsq")) {
                        final Sprite sprite = createTypeSevenSprite(46, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 3);
                        sprite.data = new int[7];
                        sprite.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        sprite.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        sprite.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        sprite.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        sprite.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("enemy01")) {
                        final Sprite shooter = createShooter(3, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            shooter.kind = 1;
                        }
                        shooter.data = new int[10];
                        shooter.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        shooter.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        shooter.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        shooter.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        shooter.data[7] = TileMap.objects[j].left;
                        shooter.data[8] = TileMap.objects[j].top;
                        shooter.data[9] = enemyAnimB;
                        shooter.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("enemy02")) {
                        final Sprite shooter = createShooter(4, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        shooter.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("enemy03")) {
                        final Sprite shooter = createShooter(5, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        shooter.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("enemy04")) {
                        createShooter(27, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                    }
                    else if (TileMap.objects[j].name.equals("bossQT")) {
                        final Sprite boss = Sprite.create(48, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        boss.bytes = new byte[5];
                        boss.shorts = new short[2];
                        boss.enabled = new boolean[8];
                        boss.bytes[0] = bossState;
                        boss.bytes[1] = 0;
                        boss.bytes[2] = weaponType;
                        boss.bytes[3] = alertLevel;
                        boss.bytes[4] = 0;
                        boss.shorts[0] = bossHealth;
                        boss.shorts[1] = bossHpB;
                        LevelData.add(5, boss);
                        target = boss;
                        boss.data = new int[7];
                        boss.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        boss.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        boss.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        boss.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        // 预先创建首领的子弹，初始为隐藏状态
                        bulletSprites = new Sprite[12];
                        for (int i = 0; i < bulletSprites.length; i++) {
                            bulletSprites[i] = createBullet(47, 0, 0, (byte) 4);
                            bulletSprites[i].enabled[0] = false;
                            bulletSprites[i].alive = false;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("jerrican")) {
                        final Sprite jerrican = createTypeSevenSprite(50, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        jerrican.bytes = new byte[1];
                        jerrican.bytes[0] = 5;
                    }
                    else if (TileMap.objects[j].name.equals("huoyan")) {
                        createTypeSevenSprite(41, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                    }
                    else if (TileMap.objects[j].name.equals("za2")) {
                        final Sprite za2 = createEnemy(40, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            za2.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("cao1")) {
                        final Sprite cao = createEnemy(7, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            cao.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("cao2")) {
                        final Sprite cao = createEnemy(8, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            cao.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("cao3")) {
                        final Sprite cao = createEnemy(9, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            cao.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("chuan")) {
                        final Sprite chuan = createEnemy(10, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("duanqiao")) {
                        final Sprite chuan = createEnemy(11, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                        if (TileMap.objects[j].flags == 10) {
                            chuan.special = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("fucao")) {
                        final Sprite chuan = createEnemy(12, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("hua")) {
                        final Sprite chuan = createEnemy(13, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("mashengzi")) {
                        final Sprite chuan = createEnemy(14, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 4, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("shitou2")) {
                        final Sprite chuan = createEnemy(16, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("shuicao")) {
                        final Sprite chuan = createEnemy(18, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("shuzhuang")) {
                        final Sprite chuan = createEnemy(19, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("tong")) {
                        final Sprite chuan = createEnemy(20, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        chuan.setParam(TileMap.objects[j].tag, 0);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("yu")) {
                        final Sprite chuan = createEnemy(21, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("anbian")) {
                        final Sprite chuan = createEnemy(22, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("shu")) {
                        final Sprite chuan = createEnemy(17, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("guoguan")) {
                        final Sprite chuan = createEnemy(36, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 1, TileMap.objects[j].param);
                        chuan.shorts = new short[4];
                        chuan.shorts[0] = TileMap.objects[j].bottom;
                        chuan.shorts[1] = TileMap.objects[j].insetLeft;
                        chuan.shorts[2] = TileMap.objects[j].right;
                        chuan.shorts[3] = TileMap.objects[j].insetTop;
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("lubiao")) {
                        final Sprite chuan = createEnemy(37, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 1, TileMap.objects[j].param);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            chuan.flipped = true;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("jiguang")) {
                        final Sprite laser = createTypeSevenSprite(51, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        laser.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("dilei")) {
                        final Sprite mine = createTypeSevenSprite(52, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        mine.alive = false;
                        mine.bytes = new byte[1];
                    }
                    else if (TileMap.objects[j].name.equals("fwq")) {
                        slider = createTypeSevenSprite(54, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        slider.bytes = new byte[1];
                        slider.bytes[0] = 50;
                    }
                    else if (TileMap.objects[j].name.equals("enemy05")) {
                        final Sprite enemy = Sprite.create(38, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        enemy.bytes = new byte[28];
                        enemy.bytes[21] = -11;
                        enemy.bytes[23] = -30;
                        enemy.bytes[22] = 12;
                        enemy.bytes[24] = -9;
                        enemy.data = new int[9];
                        enemy.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        enemy.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        enemy.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        enemy.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        enemy.data[7] = enemyAnimA;
                        enemy.shorts = new short[5];
                        enemy.shorts[0] = 100;
                        enemy.shorts[1] = shieldLevel;
                        enemy.enabled = new boolean[8];
                        LevelData.add(5, enemy);
                    }
                    else if (TileMap.objects[j].name.equals("weaponIcon")) {
                        final Sprite icon = createSwitch(56, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        icon.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("zp")) {
                        final Sprite zp = createEnemy(57, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        zp.bytes = new byte[2];
                    }
                    else if (TileMap.objects[j].name.equals("script")) {
                        final Sprite script = createEnemy(60, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        script.alive = false;
                        script.bytes = new byte[1];
                        script.data = new int[7];
                        script.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        script.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        script.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        script.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        script.bytes[0] = TileMap.objects[j].tag;
                    }
                }
                TileMap.objects = null;
                System.gc();
                System.gc();
                syncHud();
                if (frameCount == 1) {
                    Game.showScreen(4);
                    break;
                }
                Game.changeScreen(1);
                break;
            }
            case 4: {
                scrollTop = 0;
                charsPerLine = Game.screenWidth / font.charWidth('\u6d4b') - 1;
                dialogLines = Collision2.splitLines(Collision2.readPak("/story.pak", 0), '\n');
                break;
            }
            case 1: {
                flags = 2;
                hudStyle = 2;
                Collision2.openPak("/ui.pak");
                images = new Image[23];
                for (int k = 0; k < 23; ++k) {
                    GameCanvas.images[k] = Collision2.readImage(k);
                }
                Collision2.closePak();
                break;
            }
            case 6: {
                releaseScenes();
                stageIndex = 0;
                Collision2.openPak("/talk.pak");
                currentScene = new Animator();
                for(int l = 0; l <= 1; ++l) {
                    currentScene.addFrame(Collision2.readImage(l));
                    new StringBuffer("backDailogImage:   ").append(l).toString();
                }

                Collision2.closePak();
                Collision2.openPak("/photo.pak");
                banner = new Animator();

                for(int i1 = 0; i1 < 2; ++i1) {
                    banner.addFrame(Collision2.readImage(i1));
                    new StringBuffer("photo:   ").append(i1).toString();
                }

                Collision2.closePak();
                dialogBox = new Hud(1, originX - (currentScene.frames[0].getWidth() << 1), 100 - currentScene.getHeight(0), -1, -65536, 0, 0);
                dialogBox.mode = 0;
                break;
            }
            case 7: {
                if (!loading) {
                    dialog = new Config(tileMap, this);
                    Config.start(pendingTalk);
                    loading = true;
                    break;
                }
                break;
            }
            case 3: {
                break;
            }
            case 8: {
                scrollTop = 0;
                this.charsPerLine = Game.screenWidth / font.charWidth('\u6d4b') - 1;
                this.dialogLines = Collision2.splitLines(Collision2.readPak("/end.pak", 0), '\n');
                break;
            }
            default:
                break;
        }
    }

}
