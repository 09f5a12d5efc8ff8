package main;

import javax.microedition.lcdui.Canvas;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.LevelData;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements unnamed.MapConstants, Screen, Runnable {

    private static TileMap mapData;
    private static LevelData spriteData;

    public static Sprite player;

    public static int frameCount;

    public static short score;

    public static byte hitCooldown;

    public static byte alertLevel;

    public static short lives;
    public static short lives2;

    public static short cameraX;

    public static int[][] unitStats;

    // Moves a projectile (type 2) or a blast (type 30) and applies its hits to the entities it touches.
    private final void updateUnit(Sprite unit) {
	switch (unit.type) {
	case 2: {
		byte unitType = unit.byteData[0];
		int dropChance = unitStats[unitType][1];
		int naming = unitStats[unitType][3];
		int dmg2 = unitStats[unitType][5];
		unit.stats[0] -= dmg2;
		// Removed once its energy runs out, it gets too old or its tile is empty
		if (unit.stats[0] <= 0 || unit.motion[4] > naming || mapData.tileTypeAt(unit.x, unit.y) == 0) {
			if (isNearView(unit)) {
				createCoin(23, unit.x, unit.y, (byte) 4);
			}
			spriteData.remove(unit);
		}

		int offset;
		Sprite other;

		for (offset = LevelData.layers[0].length; --offset >= 0; ) {
			other = LevelData.layers[0][offset];
			if (unit.stats[0] <= other.stats[0] && LevelData.collides(unit, 1, other, 1)) {
				createCoin(23, unit.x, unit.y, (byte) 4);
				spriteData.remove(unit);
				return;
			}
		}

		for (offset = LevelData.layers[7].length; --offset >= 0; ) {
			switch ((other = LevelData.layers[7][offset]).type) {
			case 50:
			case 54:
				if (LevelData.collides(unit, 1, other, 1)) {
					other.byteData[0] -= unitStats[unitType][2];
					createCoin(23, unit.x, unit.y, (byte) 4);
					spriteData.remove(unit);
					return;
				}
				break;
			default:
				break;
			}
		}

		for (offset = LevelData.layers[5].length; --offset >= 0; ) {
			other = LevelData.layers[5][offset];
			if (LevelData.collides(unit, 1, other, 1)) {
				switch (other.type) {
				case 3:
				case 4:
				case 5:
				case 27:
					if (unit.stats[0] <= other.stats[0]) {
						other.target = player;
						int left = unit.x + unit.boxLeft(1);
						int top = unit.y + unit.boxTop(1);
						int right = left + unit.boxWidth(1);
						int bottom = top + unit.boxHeight(1);
						createCoin(25, Collision2.randomInRange(left, right), Collision2.randomInRange(top, bottom), (byte) 4);
						createCoin(24, Collision2.randomInRange(other.x - 4, other.x + 12),
								Collision2.randomInRange(other.y - 38, other.y - 16),
								(byte) 4).setAnimation(Collision2.randomInRange(0, 1), 0);
						int damage = unitStats[unitType][2];
						other.stats[1] -= damage;
						other.byteData[17] = 0;
						setStateForType(other);
						other.motion[0] = unit.motion[2];
						other.motion[1] = unit.motion[3];
						// Knock-back scaled by the damage and the target's type
						int force = MathUtil.toFixed(damage);
						int forceX = MathUtil.mul(force, unit.motion[2]);
						int forceY = MathUtil.mul(force, unit.motion[3]);
						int scale = getTypeScale(other);
						int accX = MathUtil.div(forceX, scale);
						int accY = MathUtil.div(forceY, scale);
						other.byteData[18] = (byte) MathUtil.toInt(accX);
						other.byteData[19] = (byte) MathUtil.toInt(accY);
						other.motion[2] = 1000;
						other.stats[4] = 0;
					}
					break;
				case 48:
					if (other.byteData[1] <= 0) {
						int damage = unitStats[unitType][2];
						createCoin(23, unit.x, unit.y, (byte) 4);
						other.stats[0] -= damage;
						other.byteData[1] = hitCooldown;
					}
					// falls through
				case 38: {
					int damage = unitStats[unitType][2];
					createCoin(23, unit.x, unit.y, (byte) 4);
					other.stats[1] -= damage;
					break;
				}
				default:
					break;
				}

				// Only type 2 passes through what it hits
				if (unitType != 2) {
					spriteData.remove(unit);
					return;
				}
			}
		}
		placeAtGrid(unit, dropChance);
		unit.step();
		return;
	}
	case 30: {
		if (!unit.isFinished()) {
			if (mapData.tileTypeAt(unit.x + unit.boxLeft(1), unit.y) == 0
			    || mapData.tileTypeAt(unit.x, unit.y + unit.boxTop(1)) == 0)
				spriteData.remove(unit);
		} else
			spriteData.remove(unit);

		Sprite other;
		int offset = LevelData.layers[5].length;
		while (--offset >= 0) {
			int left = unit.x + unit.boxLeft(1);
			int top = unit.y + unit.boxTop(1);
			int width = unit.boxWidth(1);
			int height = unit.boxHeight(1);
			other = LevelData.layers[5][offset];
			int otherLeft = other.x + other.boxLeft(1);
			int otherTop = other.y + other.boxTop(1);
			int otherWidth = other.boxWidth(1);
			int otherHeight = other.boxHeight(1);
			if (other.stats[1] < 0
			    || !Collision.rectsOverlap(left, top, width, height,
				otherLeft, otherTop, otherWidth, otherHeight))
				continue;

			switch (other.type) {
			case 3:
			case 4:
			case 5:
			case 27: {
				createCoin(31, Collision2.randomInRange(otherLeft, otherLeft + otherWidth),
						Collision2.randomInRange(otherTop, otherTop + otherHeight), (byte) 4);
				int damage = unitStats[5][2];
				other.stats[1] -= damage;
				other.byteData[17] = 0;
				setStateForType(other);
				// Push the target away from the player
				int dx = other.x - player.x;
				int dy = other.y - 20 - (player.y - 20);
				int distSq = dx * dx + dy * dy;
				int dirX = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
				int dirY = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
				other.motion[0] = dirX;
				other.motion[1] = dirY;
				int force = MathUtil.toFixed(damage);
				int forceX = MathUtil.mul(force, dirX);
				int forceY = MathUtil.mul(force, dirY);
				int scale = getTypeScale(other);
				int accX = MathUtil.div(forceX, scale);
				int accY = MathUtil.div(forceY, scale);
				other.byteData[18] = (byte) MathUtil.toInt(accX);
				other.byteData[19] = (byte) MathUtil.toInt(accY);
				other.motion[2] = 1000;
				other.stats[4] = 0;
				break;
			}
			case 38: {
				int damage = unitStats[5][2];
				other.stats[1] -= damage;
				break;
			}
			case 48:
				if (other.byteData[1] <= 0) {
					int damage = unitStats[5][2];
					other.stats[0] -= damage;
					other.byteData[1] = hitCooldown;
				}
				break;
			default:
				break;
			}
		}

		offset = LevelData.layers[7].length;
		while (--offset >= 0) {
			other = LevelData.layers[7][offset];

			switch (other.type) {
			default:
				break;
			case 50:
			case 54:
				if (Collision.rectsOverlap(unit.x + unit.boxLeft(1), unit.y
							 + unit.boxTop(1), unit.boxWidth(1), unit.boxHeight(1),
						other.x + other.boxLeft(1), other.y
						+ other.boxTop(1), other.boxWidth(1), other
						.boxHeight(1))) {
					other.byteData[0] -= unitStats[5][2];
					spriteData.remove(unit);
					return;
				}
				break;
			}
		}
		return;
	}
	default:
		break;
	}
}
}
