package main;

import javax.microedition.lcdui.Canvas;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.Config;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
    private int[] pixelBuffer;
    private Config dialog;
    private static boolean loading;
    private static TileMap tileMap;
    private static LevelData entityLists;
    public static Sprite player;
    private Sprite slider;
    public static int stageIndex;
    private static int pendingTalk;
    private static Sprite[] bulletSprites;
    private static boolean alerted;
    public static short baseHealth;
    public static byte weaponLevel;
    public static byte armorLevel;
    public static byte skillLevel;
    public static short attackPower;
    public static short defensePower;
    public static short critRate;
    public static short experience;
    public static short nextLevelExperience;
    public static short maxSpeed;
    public static byte bonusFlag;
    public static byte extraLives;
    public static short ammo;
    public static byte bombs;
    public static short blastDamage;
    public static short blastRange;

    // Clamps sprite1's speed so it stops at sprite2's edge; returns true on contact.
    private final boolean bounceOff(Sprite sprite1, Sprite sprite2) {
        if (sprite1.speedX == 0 && sprite1.speedY == 0) {
            return false;
        }
        int s1Left = sprite1.attributes[21] + sprite1.posX;
        int s1Right = sprite1.attributes[22] + sprite1.posX;
        int s1Top = sprite1.attributes[23] + sprite1.posY;
        int s1Bottom = sprite1.attributes[24] + sprite1.posY;
        int s2Left = sprite2.posX + sprite2.boxX(1);
        int s2Right = s2Left + sprite2.boxWidth(1);
        int s2Top = sprite2.posY + sprite2.boxY(1);
        int s2Bottom = s2Top + sprite2.boxHeight(1);
        if (s1Top < s2Bottom && s1Bottom > s2Top) {
            if (sprite1.speedX > 0 && s1Right <= s2Left) {
                int gap = s2Left - s1Right;
                sprite1.speedX = (gap < sprite1.speedX) ? gap : sprite1.speedX;
                if (gap == 0) {
                    sprite1.attributes[4] = 4;
                    sprite1.linkedSprites[0] = sprite2;
                    return true;
                }
            }
            if (sprite1.speedX < 0 && s1Left >= s2Right) {
                int gap = s2Right - s1Left;
                sprite1.speedX = (gap > sprite1.speedX) ? gap : sprite1.speedX;
                if (gap == 0) {
                    sprite1.attributes[4] = 3;
                    sprite1.linkedSprites[0] = sprite2;
                    return true;
                }
            }
        }
        if (s1Right > s2Left && s1Left < s2Right) {
            if (sprite1.speedY > 0 && s1Bottom <= s2Top) {
                int gap = s2Top - s1Bottom;
                sprite1.speedY = (gap < sprite1.speedY) ? gap : sprite1.speedY;
                if (gap == 0) {
                    sprite1.attributes[4] = 2;
                    sprite1.linkedSprites[0] = sprite2;
                    return true;
                }
            }
            if (sprite1.speedY < 0 && s1Top >= s2Bottom) {
                int gap = s2Bottom - s1Top;
                sprite1.speedY = (gap > sprite1.speedY) ? gap : sprite1.speedY;
                if (gap == 0) {
                    sprite1.attributes[4] = 1;
                    sprite1.linkedSprites[0] = sprite2;
                    return true;
                }
            }
        }
        if (sprite1.speedX > 0 && sprite1.speedY > 0 && s1Right <= s2Left && s1Bottom <= s2Top) {
            int xDis = s2Left - s1Right;
            int yDis = s2Top - s1Bottom;
            if (xDis < sprite1.speedX && yDis < sprite1.speedY) {
                sprite1.speedX = (xDis < sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis < sprite1.speedY) ? yDis : sprite1.speedY;
            }
            bounceOff2(xDis, yDis, sprite1);
            return true;
        }
        if (sprite1.speedX > 0 && sprite1.speedY < 0 && s1Right <= s2Left && s1Top >= s2Bottom) {
            int xDis = s2Left - s1Right;
            int yDis = s2Bottom - s1Top;
            if (xDis < sprite1.speedX && yDis > sprite1.speedY) {
                sprite1.speedX = (xDis < sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis > sprite1.speedY) ? yDis : sprite1.speedY;
            }
            bounceOff2(xDis, yDis, sprite1);
            return true;
        }
        if (sprite1.speedX < 0 && sprite1.speedY > 0 && s1Left >= s2Right && s1Bottom <= s2Top) {
            int xDis = s2Right - s1Left;
            int yDis = s2Top - s1Bottom;
            if (xDis > sprite1.speedX && yDis < sprite1.speedY) {
                sprite1.speedX = (xDis > sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis < sprite1.speedY) ? yDis : sprite1.speedY;
            }
            bounceOff2(xDis, yDis, sprite1);
            return true;
        }
        if (sprite1.speedX < 0 && sprite1.speedY < 0 && s1Left >= s2Right && s1Top >= s2Bottom) {
            int xDis = s2Right - s1Left;
            int yDis = s2Bottom - s1Top;
            if (xDis > sprite1.speedX && yDis > sprite1.speedY) {
                sprite1.speedX = (xDis > sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis > sprite1.speedY) ? yDis : sprite1.speedY;
            }
            bounceOff2(xDis, yDis, sprite1);
            return true;
        }
        return false;
    }

    // Exactly touching at a corner: push the sprite on along the direction it faces.
    private static void bounceOff2(int xAmount, int yAmount, Sprite sprite) {
        if (xAmount == 0 && yAmount == 0) {
            switch (sprite.direction) {
                case 0: sprite.speedX = sprite.attributes[1]; break;
                case 1: sprite.speedX = -sprite.attributes[1]; break;
                case 2: sprite.speedY = -sprite.attributes[1]; break;
                case 3: sprite.speedY = sprite.attributes[1]; break;
                default: break;
            }
        }
    }

    // Like bounceOff, but on contact near one end of sprite2's side, sprite1 is nudged sideways past it.
    private final boolean bounceOffWithGap(Sprite sprite1, Sprite sprite2, int edgeDivisorX, int edgeDivisor) {
        int gap = 0;
        int margin = 0;
        if (sprite1.speedX == 0 && sprite1.speedY == 0) {
            return false;
        }

        int s1Left = sprite1.attributes[21] + sprite1.posX;
        int s1Right = sprite1.attributes[22] + sprite1.posX;
        int s1Top = sprite1.attributes[23] + sprite1.posY;
        int s1Bottom = sprite1.attributes[24] + sprite1.posY;

        int s2Left = sprite2.posX + sprite2.boxX(1);
        int s2Right = s2Left + sprite2.boxWidth(1);
        int s2Top = sprite2.posY + sprite2.boxY(1);
        int s2Bottom = s2Top + sprite2.boxHeight(1);

        int s1Xcenter = s1Left + ((s1Right - s1Left) >> 1);
        int s1Ycenter = s1Top + ((s1Bottom - s1Top) >> 1);

        // overlapping vertically: check contact with the left and right sides
        if ((s1Top < s2Bottom) && (s1Bottom > s2Top)) {
            // coming from the left
            if (sprite1.speedX > 0) {
                if (s1Right <= s2Left) {
                    gap = s2Left - s1Right;
                    sprite1.speedX = (gap < sprite1.speedX) ? gap : sprite1.speedX;
                    if (gap == 0) {
                        sprite1.attributes[4] = 4;
                        margin = MathUtil.divide(MathUtil.toFixed(s2Bottom - s2Top), MathUtil.toFixed(edgeDivisor));
                        if (MathUtil.toFixed(s1Ycenter) < (MathUtil.toFixed(s2Top) + margin)) { // slide up
                            sprite1.speedY = -3;
                        }
                        if (MathUtil.toFixed(s1Ycenter) > (MathUtil.toFixed(s2Bottom) - margin)) { // slide down
                            sprite1.speedY = 3;
                        }
                        return true;
                    }
                }
            }
            if (sprite1.speedX < 0) {
                if (s1Left >= s2Right) { // coming from the right
                    gap = s2Right - s1Left;
                    sprite1.speedX = (gap > sprite1.speedX) ? gap : sprite1.speedX;
                    if (gap == 0) {
                        sprite1.attributes[4] = 3;
                        margin = MathUtil.divide(MathUtil.toFixed(s2Bottom - s2Top), MathUtil.toFixed(edgeDivisor));
                        if (MathUtil.toFixed(s1Ycenter) < (MathUtil.toFixed(s2Top) + margin)) { // slide up
                            sprite1.speedY = -3;
                        }
                        if (MathUtil.toFixed(s1Ycenter) > (MathUtil.toFixed(s2Bottom) - margin)) { // slide down
                            sprite1.speedY = 3;
                        }
                        return true;
                    }
                }
            }
        }
        // overlapping horizontally: check contact with the top and bottom sides
        if ((s1Right > s2Left) && (s1Left < s2Right)) {
            if (sprite1.speedY > 0) {
                if (s1Bottom <= s2Top) { // coming from above
                    gap = s2Top - s1Bottom;
                    sprite1.speedY = (gap < sprite1.speedY) ? gap : sprite1.speedY;
                    if (gap == 0) {
                        sprite1.attributes[4] = 2;
                        margin = MathUtil.divide(MathUtil.toFixed(s2Right - s2Left), MathUtil.toFixed(edgeDivisor));
                        if (MathUtil.toFixed(s1Xcenter) < (MathUtil.toFixed(s2Left) + margin)) { // slide left
                            sprite1.speedX = -3;
                        }
                        if (MathUtil.toFixed(s1Xcenter) > (MathUtil.toFixed(s2Right) - margin)) { // slide right
                            sprite1.speedX = 3;
                        }
                        return true;
                    }
                }
            }
            if (sprite1.speedY < 0) {
                if (s1Top >= s2Bottom) { // coming from below
                    gap = s2Bottom - s1Top;
                    sprite1.speedY = (gap > sprite1.speedY) ? gap : sprite1.speedY;
                    if (gap == 0) {
                        sprite1.attributes[4] = 1;
                        margin = MathUtil.divide(MathUtil.toFixed(s2Right - s2Left), MathUtil.toFixed(edgeDivisor));
                        if (MathUtil.toFixed(s1Xcenter) < (MathUtil.toFixed(s2Left) + margin)) { // slide left
                            sprite1.speedX = -3;
                        }
                        if (MathUtil.toFixed(s1Xcenter) > (MathUtil.toFixed(s2Right) - margin)) { // slide right
                            sprite1.speedX = 3;
                        }
                        return true;
                    }
                }
            }
        }

        // approaching the top left corner
        if ((sprite1.speedX > 0) && (sprite1.speedY > 0) && (s1Right <= s2Left) && (s1Bottom <= s2Top)) {
            int xDis = s2Left - s1Right;
            int yDis = s2Top - s1Bottom;

            if ((xDis < sprite1.speedX) && (yDis < sprite1.speedY)) {
                sprite1.speedX = (xDis < sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis < sprite1.speedY) ? yDis : sprite1.speedY;
            }
            clampBounceSpeedAligned(xDis, yDis, sprite1);
            return true;
        }
        // bottom left corner
        if ((sprite1.speedX > 0) && (sprite1.speedY < 0) && (s1Right <= s2Left) && (s1Top >= s2Bottom)) {
            int xDis = s2Left - s1Right;
            int yDis = s2Bottom - s1Top;

            if ((xDis < sprite1.speedX) && (yDis > sprite1.speedY)) {
                sprite1.speedX = (xDis < sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis > sprite1.speedY) ? yDis : sprite1.speedY;
            }
            clampBounceSpeedAligned(xDis, yDis, sprite1);
            return true;
        }
        // top right corner
        if ((sprite1.speedX < 0) && (sprite1.speedY > 0) && (s1Left >= s2Right) && (s1Bottom <= s2Top)) {
            int xDis = s2Right - s1Left;
            int yDis = s2Top - s1Bottom;

            if ((xDis > sprite1.speedX) && (yDis < sprite1.speedY)) {
                sprite1.speedX = (xDis > sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis < sprite1.speedY) ? yDis : sprite1.speedY;
            }
            clampBounceSpeedAligned(xDis, yDis, sprite1);
            return true;
        }
        // bottom right corner
        if ((sprite1.speedX < 0) && (sprite1.speedY < 0) && (s1Left >= s2Right) && (s1Top >= s2Bottom)) {
            int xDis = s2Right - s1Left;
            int yDis = s2Bottom - s1Top;

            if ((xDis > sprite1.speedX) && (yDis > sprite1.speedY)) {
                sprite1.speedX = (xDis > sprite1.speedX) ? xDis : sprite1.speedX;
                sprite1.speedY = (yDis > sprite1.speedY) ? yDis : sprite1.speedY;
            }
            clampBounceSpeedAligned(xDis, yDis, sprite1);
            return true;
        }
        return false;
    }

    // Exactly touching at a corner: push the sprite on along the direction it faces.
    private static void clampBounceSpeedAligned(int xAmount, int yAmount, Sprite sprite) {
        if (xAmount == 0 && yAmount == 0) {
            switch (sprite.direction) {
                case 0: sprite.speedX = sprite.attributes[1]; break;
                case 1: sprite.speedX = -sprite.attributes[1]; break;
                case 2: sprite.speedY = -sprite.attributes[1]; break;
                case 3: sprite.speedY = sprite.attributes[1]; break;
                default: break;
            }
        }
    }

    private static boolean canMove(Sprite sprite) {
        if ((sprite.subtype == 11) || (sprite.subtype == 3) || (sprite.subtype == 19) || (sprite.subtype == 27)) {
            return false;
        }
        return true;
    }

    private static void setStateForType(Sprite sprite) {
        switch (sprite.subtype) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 17:
            case 36:
            case 40:
            case 41:
            case 42:
            case 43:
                sprite.setAction(24, 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 21:
            case 37:
                sprite.setAction(26, 0); break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 23:
            case 38:
                sprite.setAction(24, 0); break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 19:
            case 39:
                sprite.setAction(25, 0); break;
            case 16: sprite.setAction(24, 0); break;
            case 18: sprite.setAction(25, 0); break;
            case 20: sprite.setAction(27, 0); break;
            case 22: sprite.setAction(26, 0); break;
            default: break;
        }
    }

    private static byte getAngleIndex(Sprite sprite) {
        byte type = sprite.attributes[20];
        return (byte) MapConstants.gridBuffer[type][0];
    }

    private void updateLevelObjects() {
        for (int k = LevelData.layers[1].length; --k >= 0;) {
            Sprite sprite = LevelData.layers[1][k];
            GameCanvas that = this;
            switch (sprite.type) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 18:
                case 19:
                case 21:
                case 22:
                case 37:
                    sprite.updateAnimation();
                    continue;
                case 36:
                    // level exit: reacts once the player touches it
                    sprite.updateAnimation();
                    if (Collision.rectsOverlap(sprite.posX + sprite.stats[1], sprite.posY + sprite.stats[3],
                            sprite.stats[2] - sprite.stats[1], sprite.stats[0] - sprite.stats[3],
                            player.posX + player.boxX(1), player.posY + player.boxY(1), player.boxWidth(1), player.boxHeight(1))) {
                        new StringBuffer("当前过关精灵类型为:").append(sprite.subtype).toString();
                        switch (sprite.subtype) {
                            case 0:
                                switch (that.slider.subtype) {
                                    case 0:
                                        that.dialog = new Config(tileMap, that);
                                        Config.commands.addElement(new String[]{"7", "ON"});
                                        Config.commands.addElement(new String[]{"6", "1"});
                                        Config.commands.addElement(new String[]{"1",
                                                new StringBuffer(String.valueOf(that.slider.posX)).toString(),
                                                new StringBuffer(String.valueOf(that.slider.posY)).toString(), "slide"});
                                        Config.commands.addElement(new String[]{"6", "1"});
                                        Config.commands.addElement(new String[]{"3", "22"});
                                        Config.commands.addElement(new String[]{"6", "1"});
                                        Config.commands.addElement(new String[]{"7", "OFF"});
                                        Config.commands.addElement(new String[]{"6", "1"});
                                        loading = true;
                                        switch (player.direction) {
                                            case 0: player.posX -= 40; break;
                                            case 1: player.posX += 40; break;
                                            case 2: player.posY += 40; break;
                                            case 3: player.posY -= 40; break;
                                            default: break;
                                        }
                                        Game.setState(7);
                                        continue;
                                    case 1:
                                        that.tick();
                                        continue;
                                    default:
                                        continue;
                                }
                            case 1:
                                if (LevelData.layers[5].length == 0) {
                                    that.tick();
                                }
                                continue;
                            case 2:
                                that.tick();
                                continue;
                            default:
                                continue;
                        }
                    }
                    continue;
                case 57:
                    // refill station: while the player stands below it, a prompt is shown;
                    // on confirm the player is hidden, the animation plays and supplies are refilled
                    switch (sprite.subtype) {
                        case 0:
                            if (LevelData.isNear(player, 4, sprite, 20) && player.posX > sprite.posX - (sprite.boxWidth(1) >> 1)
                                    && player.posX < sprite.posX + (sprite.boxWidth(1) >> 1) && player.posY > sprite.posY) {
                                if (sprite.attached != null) {
                                    sprite.attached.updateAnimation();
                                } else {
                                    sprite.attached = createCoin(58, sprite.posX + 25, sprite.posY - 25, (byte) 4);
                                    sprite.attached.setAction(0, 0);
                                }
                                if (!Game.isKeyPressed(1) && !Game.isTouched(sprite.posX - (sprite.boxWidth(1) >> 1) - TileMap.cameraX,
                                        sprite.posY - sprite.boxHeight(1) - TileMap.cameraY, sprite.boxWidth(1), sprite.boxHeight(1))) {
                                    continue;
                                }
                                entityLists.remove(sprite.attached);
                                sprite.attached = null;
                                sprite.setAction(1, 0);
                                player.visible = false;
                                continue;
                            }
                            if (sprite.attached != null && sprite.attached.type == 58) {
                                entityLists.remove(sprite.attached);
                                sprite.attached = null;
                            }
                            continue;
                        case 1:
                            if (sprite.isAnimationDone()) {
                                sprite.setAction(2, 0);
                            }
                            continue;
                        case 2:
                            sprite.updateAnimation();
                            if (++sprite.attributes[0] > 10) {
                                sprite.setAction(0, 0);
                                player.visible = true;
                                player.stats[1] = maxSpeed;
                                sprite.attributes[0] = 0;
                                sprite.attributes[1] = 20;
                                that.pixelBuffer = new int[2];
                                that.pixelBuffer[0] = player.posX;
                                that.pixelBuffer[1] = player.posY;
                                ammo = 300;
                                bombs = 9;
                            }
                            continue;
                        default:
                            continue;
                    }
                case 60:
                    if (Collision.rectsOverlap(player.posX + player.boxX(1), player.posY + player.boxY(1), player.boxWidth(1), player.boxHeight(1),
                            sprite.extras[3], sprite.extras[4], sprite.extras[5], sprite.extras[6])) {
                        Game.setState(7);
                        pendingTalk = sprite.attributes[0];
                        entityLists.remove(sprite);
                    }
                    continue;
                default:
                    continue;
            }
        }
    }

    private void updateMovingObjects() {
        nextSprite:
        for (int k = LevelData.layers[6].length; --k >= 0;) {
            Sprite sprite = LevelData.layers[6][k];
            switch (sprite.type) {
                case 6: {
                    if (!isNearView(sprite)) {
                        entityLists.remove(sprite);
                        continue;
                    }
                    sprite.updateAnimation();
                    int index = LevelData.layers[0].length;
                    while (true) {
                        if (--index < 0) {
                            // nothing in layer 0 was hit: move on and check the player
                            int shotX = sprite.posX;
                            int shotY = sprite.posY;
                            int playerX = player.posX + player.boxX(1);
                            int playerY = player.posY + player.boxY(1);
                            int playerW = player.boxWidth(1);
                            int playerH = player.boxHeight(1);
                            byte shotKind = sprite.linkedSprites[0].attributes[20];
                            int moveParam = MapConstants.gridBuffer[shotKind][1];
                            int heightDrop = MapConstants.gridBuffer[shotKind][5];
                            placeAtGrid(sprite, moveParam);
                            sprite.stats[0] -= heightDrop;
                            if (!player.flags[0] && player.stats[1] >= 0 && sprite.stats[0] <= player.stats[0]
                                    && Collision2.containsPoint(shotX, shotY, playerX, playerY, playerW, playerH)) {
                                int damage = MapConstants.gridBuffer[shotKind][2];
                                player.stats[1] -= damage;
                                player.attributes[17] = 0;
                                if (player.type == 0) {
                                    switch (player.direction) {
                                        case 0: player.setAction(39, 0); break;
                                        case 1: player.setAction(38, 0); break;
                                        case 2: player.setAction(37, 0); break;
                                        case 3: player.setAction(36, 0); break;
                                        default: break;
                                    }
                                }
                                entityLists.remove(sprite);
                                continue nextSprite;
                            }
                            int range = MapConstants.gridBuffer[shotKind][3];
                            if (isNearView(sprite) && sprite.stats[0] > 0 && sprite.extras[4] <= range
                                    && tileMap.tileAt(sprite.posX, sprite.posY) != 0) {
                                continue nextSprite;
                            }
                            if (isNearView(sprite)) {
                                createCoin(23, sprite.posX, sprite.posY, (byte) 4);
                            }
                            break;
                        }
                        Sprite target = LevelData.layers[0][index];
                        int shotX = sprite.posX;
                        int shotY = sprite.posY;
                        int targetX = target.posX + target.boxX(1);
                        int targetY = target.posY + target.boxY(1);
                        int targetW = target.boxWidth(1);
                        int targetH = target.boxHeight(1);
                        if (sprite.stats[0] <= target.stats[0] && Collision2.containsPoint(shotX, shotY, targetX, targetY, targetW, targetH)) {
                            createCoin(23, sprite.posX, sprite.posY, (byte) 4);
                            break;
                        }
                    }
                    entityLists.remove(sprite);
                    continue;
                }
                case 28: {
                    if (sprite.isAnimationDone()) {
                        Sprite blast;
                        (blast = createCoin(29, sprite.posX, sprite.posY, (byte) 4)).setAction(1, 0);
                        explode(sprite, blastRange, blastDamage, (byte) 3);
                        entityLists.remove(sprite);
                    }
                    placeAtGrid(sprite, sprite.attributes[0]);
                    continue;
                }
                default:
                    continue;
            }
        }
        if (alerted) {
            // the pieces fly out in a fan and fall until they leave the screen
            int i = 0;
            int angle = 0;
            while (i < bulletSprites.length) {
                bulletSprites[i].speedX = MathUtil.cos(MathUtil.toFixed(angle)) >> 3;
                bulletSprites[i].speedY = MathUtil.sin(MathUtil.toFixed(angle)) >> 3;
                bulletSprites[i].move();
                i++;
                angle += 15;
            }
            if (bulletSprites[5].posY > TileMap.cameraY + (TileMap.viewHeight << 1)) {
                alerted = false;
                for (int n = 0; n < bulletSprites.length; n++) {
                    bulletSprites[n].visible = false;
                }
                return;
            }
            return;
        }
    }

    private void updateBullets() {
        for (int i = LevelData.layers[5].length; --i >= 0;) {
            updateEntity(LevelData.layers[5][i]);
        }
    }
}
