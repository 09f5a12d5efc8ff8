package main;

import javax.microedition.lcdui.Canvas;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
	private int endCounter;
	public static Sprite player;
	public static int frameCount;
	public static short score;
	static byte difficulty;
	public static byte lives;
	public static byte weaponType;
	public static byte alertLevel;
	public static short bossHealth;
	public static short bossHpB;
	public static short cameraX;
	static byte angleStep;
	public static int[][] unitStats;
	private static boolean paused;
	private static final int aimMinAngle;
	private static final int aimStartAngle;
	private static final int aimMaxAngle;
	private static final int aimEndAngle;
	private static final int angleHighA;
	private static final int angleLowB;
	static short detectRange;

	private static void applyExplosion(Sprite src, int power, int radius, byte flags) {
		if (Collision2.hasFlag(flags, 1) && !player.flags[0] && LevelData.inRange(src, radius, player, 4)) {
			int force = MathUtil.toFixed(power);
			Sprite pl;
			int dx = (pl = player).x - src.x;
			int dy = pl.y - src.y;
			int distSq = dx * dx + dy * dy;

			// unit vector pointing away from the blast
			int nx = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
			int ny = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));

			pl.intState[0] = nx;
			pl.intState[1] = ny;

			int vx = MathUtil.mul(force, nx);
			int vy = MathUtil.mul(force, ny);
			int step = MathUtil.toFixed(angleStep);
			int kx = MathUtil.div(vx, step);
			int ky = MathUtil.div(vy, step);
			pl.byteState[18] = (byte)MathUtil.toInt(kx);
			pl.byteState[19] = (byte)MathUtil.toInt(ky);
			pl.byteState[17] = 0;
			pl.intState[2] = 1000;
			if (pl.type == 0) {
				switch(pl.direction) {
				case 0:
					pl.setAction(42, 0);
					break;
				case 1:
					pl.setAction(43, 0);
					break;
				case 2:
					pl.setAction(41, 0);
					break;
				case 3:
					pl.setAction(40, 0);
				}
			}

			pl.shortState[1] -= MathUtil.toInt(force);
		}

		if (Collision2.hasFlag(flags, 2)) {
			int index = LevelData.groups[5].length;

			while(--index >= 0) {
				Sprite obj;
				if ((obj = LevelData.groups[5][index]) != src && LevelData.inRange(src, radius, obj, 4)) {
					int force = MathUtil.toFixed(power);
					int dx = obj.x - src.x;
					int dy = obj.y - src.y;
					int distSq = dx * dx + dy * dy;
					switch(obj.type) {
					case 3:
					case 4:
					case 5:
					case 27:
						int nx = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
						int ny = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
						obj.intState[0] = nx;
						obj.intState[1] = ny;
						int vx = MathUtil.mul(force, nx);
						int vy = MathUtil.mul(force, ny);
						int step = MathUtil.toFixed(angleStep);
						int kx = MathUtil.div(vx, step);
						int ky = MathUtil.div(vy, step);
						obj.byteState[18] = (byte)MathUtil.toInt(kx);
						obj.byteState[19] = (byte)MathUtil.toInt(ky);
						obj.byteState[17] = 0;
						obj.intState[2] = 1000;
						switch(player.direction) {
						case 0:
							obj.setAction(30, 0);
							break;
						case 1:
							obj.setAction(28, 0);
							break;
						case 2:
							obj.setAction(29, 0);
							break;
						case 3:
							obj.setAction(31, 0);
						}

						obj.shortState[1] -= MathUtil.toInt(force);
						break;
					case 38:
						obj.shortState[1] -= power;
						break;
					case 48:
						if (obj.byteState[1] <= 0) {
							obj.shortState[0] -= MathUtil.toInt(force);
							obj.byteState[1] = lives;
						}
					}
				}
			}

			int k = LevelData.groups[7].length;
			while(--k >= 0) {
				Sprite obj = LevelData.groups[7][k];
				if (src != obj) {
					switch(obj.type) {
					case 50:
					case 54:
						if (LevelData.inRange(src, radius, obj, 4)) {
							obj.byteState[0] -= power;
						}
					}
				}
			}
		}

	}

	private static void resetHealth(Sprite unit) {
		switch(unit.type) {
		case 0:
			switch(unit.action) {
			case 2:
			case 10:
			case 18:
			case 26:
				unit.shortState[0] = 60;
				return;
			case 32:
			case 33:
			case 34:
			case 35:
				unit.shortState[0] = 50;
				return;
			default:
				unit.shortState[0] = 100;
				return;
			}
		case 3:
		case 4:
		case 5:
			switch(unit.action) {
				case 3:
				case 7:
				case 11:
				case 15:
					unit.shortState[0] = 50;
					return;
				default:
					unit.shortState[0] = 100;
			}
		}
	}

	private static void resetState(Sprite unit) {
		switch(unit.direction) {
		case 0:
			unit.setAction(12, 0);
			break;
		case 1:
			unit.setAction(8, 0);
			break;
		case 2:
			unit.setAction(4, 0);
			break;
		case 3:
			unit.setAction(0, 0);
		}

		if (unit.flags != null) {
			unit.flags[2] = false;
			unit.flags[1] = false;
			unit.flags[0] = false;
			unit.flags[3] = false;
			unit.flags[4] = false;
		}

		if (unit.byteState != null) {
			unit.byteState[26] = 0;
			unit.byteState[15] = 0;
			unit.byteState[2] = 0;
			unit.byteState[10] = 0;
			unit.byteState[4] = 0;
			unit.byteState[14] = 0;
			unit.byteState[6] = 0;
			unit.byteState[7] = 0;
			unit.byteState[11] = 0;
			unit.byteState[13] = 0;
			unit.byteState[9] = 0;
			unit.byteState[0] = 0;
		}

		if (unit.shortState != null) {
			unit.shortState[2] = 0;
			unit.shortState[3] = 0;
		}

		if (unit.links != null) {
			unit.links[0] = null;
			unit.links[1] = null;
			unit.links[3] = null;
			unit.links[2] = null;
		}

	}

	// SYSTEM
	private void updateEndTimer() {
		if(player.flags[1]) {
			if(endCounter == 20 && !Collision2.transition) {
				Collision2.transition = true;
			}

			if(++endCounter > 40) {
				Game.setState(2);
				Collision2.transition = false;
			}
		}
	}

	// EVENTS
	private void chasePlayer(Sprite unit, int range) {
		if(player.flags[1]) {
			resetState(unit);
			unit.byteState[8] = 0;
		}else {
			Sprite pl;
			int dx = (pl = player).x - unit.x;
			int dy = (pl.y - 25) - (unit.y - 25);
			int distSq;
			if((distSq = dx * dx + dy * dy) < range * range) {
				if(!unit.flags[7]) {
					unit.flags[7] = true;
					createCoin(55, unit.x, unit.y - unit.boxHeight(1), (byte)4);
				}

				if(unit.byteState[8] == 0) {
					unit.target = player;
					unit.byteState[8] |= 1;
				}

				if((unit.byteState[8] & 1) != 0) {
					Sprite hit = unit;
					Sprite cand;

					int k = LevelData.groups[0].length;

					int offX;
					int w;
					int offY;
					int h;
					// find the first wall the unit stands in
					do {
						if (--k < 0) {
							return;
						}

						offX = (cand = LevelData.groups[0][k]).boxX(2);
						offY = cand.boxY(2);
						w = cand.boxWidth(2);
						h = cand.boxHeight(2);
					} while(!Collision.pointInRect(hit.x, hit.y, offX + cand.x, offY + cand.y, w, h));

					switch(hit.action) {
					case 0:
						hit.setAction(3, 0);
						hit.direction = 3;
						break;
					case 4:
						hit.setAction(7, 0);
						hit.direction = 2;
						break;
					case 8:
						hit.setAction(11, 0);
						hit.direction = 1;
						break;
					case 12:
						hit.setAction(15, 0);
						hit.direction = 0;
					}

					hit.flags[4] = true;
				}
			}else if((unit.byteState[8] & 1) != 0) {
				switch(unit.action) {
				case 0:
				case 3:
				case 4:
				case 7:
				case 8:
				case 11:
				case 12:
				case 15:
					unit.target = null;
				}

				unit.byteState[8] = 0;
			}

		}
	}

	private static void followTarget(Sprite unit, int dx, int dy, byte type) {
		if(type == 1 || type == 2 || type == 6 || type == 5 || type == 7 || type == 8) {
			switch(unit.byteState[4]) {
				case 1:
				case 2:
					Sprite anchor;
					int anchorX;
					int edge = (anchorX = (anchor = unit.links[0]).x + anchor.boxX(1)) + anchor.boxWidth(1);

					if(dx > 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 1;
					}

					if(dx < 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 2;
					}

					if(dx == 0 && unit.byteState[13] == 0) {
						if(unit.x - anchorX < edge - unit.x) {
							unit.byteState[13] = 2;
						}else {
							unit.byteState[13] = 1;
						}
					}

					switch(unit.byteState[13]) {
						case 1:
							unit.byteState[6] = 1;
							unit.byteState[7] = 0;
							if(unit.x + unit.byteState[21] > edge) {
								unit.links[0] = null;
								unit.byteState[4] = 0;
								unit.byteState[13] = 0;
							}
							break;
						case 2:
							unit.byteState[6] = -1;
							unit.byteState[7] = 0;
							if(unit.x + unit.byteState[22] < anchorX) {
								unit.links[0] = null;
								unit.byteState[4] = 0;
								unit.byteState[13] = 0;
							}
							break;
					}
			}
		}

		if(type == 3 || type == 4 || type == 6 || type == 5 || type == 7 || type == 8) {
			switch(unit.byteState[4]) {
				case 3:
				case 4:
					Sprite anchor;
					int anchorY;
					int edge = (anchorY = (anchor = unit.links[0]).y + anchor.boxY(1)) + anchor.boxHeight(1);

					if(dy > 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 1;
					}

					if(dy < 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 2;
					}

					if(dy == 0 && unit.byteState[13] == 0) {
						if(unit.y - anchorY < edge - unit.y) {
							unit.byteState[13] = 2;
						}else {
							unit.byteState[13] = 1;
						}
					}

					switch(unit.byteState[13]) {
						case 1:
							unit.byteState[6] = 0;
							unit.byteState[7] = 1;
							if(unit.y + unit.byteState[23] > edge) {
								unit.links[0] = null;
								unit.byteState[4] = 0;
								unit.byteState[13] = 0;
								return;
							}
							break;
						case 2:
							unit.byteState[6] = 0;
							unit.byteState[7] = -1;
							if(unit.y + unit.byteState[24] < anchorY) {
								unit.links[0] = null;
								unit.byteState[4] = 0;
								unit.byteState[13] = 0;
							}
							break;
					}
			}
		}
	}

	// picks one of two points on opposite sides of the anchor's box, depending on which is closer to ref
	private static void setAimPoint(Sprite unit, Sprite anchor, int left, int top, int w, int h, Sprite ref, int extra) {
		if(anchor.type == 42) {
			switch(anchor.action) {
				case 0:
				case 3:
					{
						int midX = left + w / 2;
						int aboveY = top - 10;
						int dxA = ref.x - midX;
						int dyA = (ref.y - 25) - aboveY;
						int distA = dxA * dxA + dyA * dyA;
						int belowY = top + h + 10;
						int dxB = ref.x - midX;
						int dyB = (ref.y - 25) - belowY;
						if(distA < dxB * dxB + dyB * dyB) {
							unit.shortState[2] = (short)midX;
							unit.shortState[3] = (short)(belowY + 10);
							break;
						}
						unit.shortState[2] = (short)midX;
						unit.shortState[3] = (short)(aboveY + 10);
						break;
					}
				case 1:
				case 2:
					{
						int leftX = left - 10;
						int centerH = top + h / 2;
						int dxA = ref.x - leftX;
						int dyA = (ref.y - 25) - centerH;
						int distA = dxA * dxA + dyA * dyA;
						int rightX = left + w + 10;
						int dxB = ref.x - rightX;
						int dyB = (ref.y - 25) - centerH;
						if(distA < dxB * dxB + dyB * dyB) {
							unit.shortState[2] = (short)rightX;
							unit.shortState[3] = (short)centerH;
							break;
						}
						unit.shortState[2] = (short)leftX;
						unit.shortState[3] = (short)centerH;
						break;
					}
			}
		}

		if(anchor.type == 1) {
			switch(anchor.action) {
				case 0:
					{
						int midX = left + w / 2;
						int aboveY = top - 10;
						int dxA = ref.x - midX;
						int dyA = (ref.y - 25) - aboveY;
						int distA = dxA * dxA + dyA * dyA;
						int belowY = top + h + 10;
						int dxB = ref.x - midX;
						int dyB = (ref.y - 25) - belowY;
						if(distA < dxB * dxB + dyB * dyB) {
							unit.shortState[2] = (short)midX;
							unit.shortState[3] = (short)(belowY + 10);
							break;
						}
						unit.shortState[2] = (short)midX;
						unit.shortState[3] = (short)(aboveY + 10);
						break;
					}
				case 1:
					{
						int leftX = left - 10;
						int centerH = top + h / 2;
						int dxA = ref.x - leftX;
						int dyA = (ref.y - 25) - centerH;
						int distA = dxA * dxA + dyA * dyA;
						int rightX = left + w + 10;
						int dxB = ref.x - rightX;
						int dyB = (ref.y - 25) - centerH;
						if(distA < dxB * dxB + dyB * dyB) {
							unit.shortState[2] = (short)rightX;
							unit.shortState[3] = (short)centerH;
							break;
						}
						unit.shortState[2] = (short)leftX;
						unit.shortState[3] = (short)centerH;
						break;
					}
			}
		}

		if(anchor.type == 15) {
			switch(anchor.action) {
				case 0:
					{
						int midX = left + w / 2;
						int aboveY = top - 10;
						int dxA = ref.x - midX;
						int dyA = (ref.y - 25) - aboveY;
						int distA = dxA * dxA + dyA * dyA;
						int belowY = top + h + 10;
						int dxB = ref.x - midX;
						int dyB = (ref.y - 25) - belowY;
						if(distA < dxB * dxB + dyB * dyB) {
							unit.shortState[2] = (short)midX;
							unit.shortState[3] = (short)belowY;
							return;
						}
						unit.shortState[2] = (short)midX;
						unit.shortState[3] = (short)aboveY;
					}
			}
		}
	}

	private void tickCooldown(Sprite unit) {
		setStateForType(unit);
		unit.shortState[4]--;
	}

	private void findTarget(Sprite unit) {
		if(!(unit.type == 38)) {
			if(unit.byteState[2] == 0) {

				int i = LevelData.groups[1].length;
				while(--i >= 0) {
					Sprite cand;
					switch((cand = LevelData.groups[1][i]).type) {
					case 17:
					case 40:
						{
							int offX = cand.boxX(1);
							int offY = cand.boxY(1);
							int w = cand.boxWidth(1);
							int h = cand.boxHeight(1);
							// skip objects without a collision box
							if(offX == 0 && offY == 0 && w == 0 && h == 0) {
								break;
							}
							bounceOff(unit, cand);
							break;
						}
					}
				}

				int k = LevelData.groups[0].length;

				while(--k >= 0) {
					bounceOff(unit, LevelData.groups[0][k]);
				}
			}
		}
	}

	private void updateBehavior(Sprite unit) {
		if(Game.hasFlags(262176)) {
			Sprite[] enemies = LevelData.groups[5];
			if(enemies.length != 0) {
				int i = enemies.length;

				while(--i >= 0) {
					if(!enemies[i].flags[1]) {
						int dx = enemies[i].x - unit.x;
						int dy = enemies[i].y - 25 - (unit.y - 25);
						int distSq;
						if((distSq = dx * dx + dy * dy) < detectRange * detectRange && enemies[i].type != 38) {
							int ax = dx;
							int ay = dy;
							unit.target = enemies[i];
							dx = MathUtil.div(MathUtil.toFixed(ax), MathUtil.sqrt(MathUtil.toFixed(distSq)));
							dy = MathUtil.div(MathUtil.toFixed(ay), MathUtil.sqrt(MathUtil.toFixed(distSq)));
							if(dx > aimMinAngle && dx <= aimStartAngle) {
								if(ay >= 0) {
									unit.direction = 3;
									if(canMove(unit)) {
										unit.setAction(3, 0);
									}
								}else {
									unit.direction = 2;
									if(canMove(unit)) {
										unit.setAction(11, 0);
									}
								}
								break;
							}

							if(dy >= angleLowB && dy <= angleHighA) {
								if(ax >= 0) {
									unit.direction = 0;
									if(canMove(unit)) {
										unit.setAction(19, 0);
									}
								}else {
									unit.direction = 1;
									if(canMove(unit)) {
										unit.setAction(27, 0);
									}
								}
								break;
							}

							if(dx >= aimMaxAngle && dx <= aimMinAngle) {
								if(ay >= 0) {
									if(canMove(unit)) {
										unit.setAction(3, 0);
									}
								}else {
									if(canMove(unit)) {
										unit.setAction(11, 0);
									}
								}
								break;
							}

							if(dx > aimStartAngle && dx <= aimEndAngle) {
								if(ay >= 0) {
									if(canMove(unit)) {
										unit.setAction(3, 0);
									}
								}else {
									if(canMove(unit)) {
										unit.setAction(11, 0);
									}
								}
								break;
							}
						}else {
							unit.target = null;
						}
					}
				}
			}else {
				unit.target = null;
			}
			byte statsRow = unit.byteState[20];
			if(!paused && unit.byteState[9] <= 0 && unitStats[statsRow][8] > 0) {
				if(unit.target == null) {
					switch(unit.direction) {
					case 0:
						unit.setAction(20, 0);
						break;
					case 1:
						unit.setAction(28, 0);
						break;
					case 2:
						unit.setAction(12, 0);
						break;
					case 3:
						unit.setAction(6, 0);
					}
				}
			}

		}
	}

	private static int itemTypeByName(String name) {
		if (name.equals("Cartridge_G")) {
			return 44;
		}

		if (name.equals("Cartridge_S")) {
			return 45;
		}

		if (name.equals("MedicalBox")) {
			return 43;
		}

		return 0;
	}
}
