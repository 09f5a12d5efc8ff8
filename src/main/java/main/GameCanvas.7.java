package main;

import javax.microedition.lcdui.Canvas;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas
    implements MapConstants, Screen, Runnable {

private static TileMap tileMap;

private static LevelData entityLists;

public static Sprite player;

public static int frameCount;

private static byte flags;
private static byte hudStyle;

private static Sprite target;
private static Sprite[] bulletSprites;

private static boolean alerted;

public static short score;

static byte difficulty;
public static byte bossState;
public static byte weaponType;
public static byte alertLevel;
public static byte lives;

public static short bossHpB;
public static short bossHealth;
public static short cameraX;
public static short cameraY;
public static short lives2;

public static byte dirX2;
public static byte dirY2;

public static short targetX;
public static short targetY;

public static int attackRangeA;
public static int sightRange;
public static int chaseRange;
public static int attackRangeB;
public static int reachRange;
public static int fleeRange;

public static byte chanceSoundA;
public static byte chanceSoundB;
public static byte chanceSoundC;
public static byte chanceSoundD;

public static String[] messagesA;
public static String[] messagesB;
public static String[] messagesC;
public static String[] messagesD;

static byte waitShort;
static byte waitMedium;
static byte waitLong;
static byte waitShortB;
static byte waitMediumB;

private static final int angleLow;
private static final int angleMid;
private static final int angleLow2;
private static final int angleHigh;
private static final int angleMid2;
private static final int angleHigh2;
private static byte[]    keyBytes;

private final void updateEntity(Sprite unit)
{
	// kind 48 is the boss; it only acts while the boss fight (flags bit 8) is running
	if (unit.kind == 48)
	{
		if (!isNearView(unit))
			return;
		if (target == null)
		{
			target = unit;
		}
		if (Collision2.getbit(flags, 8))
		{
			if (--unit.counters[1] <= 0)
			{
				unit.counters[1] = 0;
				unit.visible = true;
			}
			else if ((Collision2.frame & 3) == 0)
			{
				unit.visible = false;
			}
			else
			{
				unit.visible = true;
			}

			if (Collision2.getbit(flags, 8))
			{
				switch (unit.state)
				{
				case 0:
					if (unit.stats[0] < 0)
					{
						unit.counters[4] = bossState;
						unit.setAnim(4, 0);
					}
					else if (--unit.counters[4] < 0)
					{
						int random;
						if ((random = Collision2.random(0, 100)) < 30)
						{
							unit.setAnim(1, 0);
						}
						else if (random < 60)
						{
							unit.setAnim(2, 0);
						}
						else
						{
							unit.setAnim(3, 0);
						}
						unit.counters[4] = 0;
					}
					break;
				case 1:
					if (unit.atEnd())
					{
						LevelData.add(9, Sprite.create(49, player.posX, player.posY, (byte)2));
						unit.counters[4] = bossState;
						unit.setAnim(0, 0);
					}
					break;
				case 2:
					if (unit.atEnd())
					{
						alerted = true;
						int bx = unit.posX - 31 + Collision2.random(-20, 20);
						for (int i = 0; i < bulletSprites.length; i++)
						{
							bulletSprites[i].posX = bx;
							bulletSprites[i].posY = unit.posY - 74;
							bulletSprites[i].setAnim(1, 0);
							bulletSprites[i].visible = true;
						}
						unit.counters[4] = bossState;
						unit.setAnim(0, 0);
					}
					break;
				case 3:
					if (unit.atEnd())
					{
						Sprite sprite2;
						(sprite2 = createBeacon(47, unit.posX - 31, unit.posY - 74, (byte)4)).flags[0] = true;
						sprite2.params = new int[4];
						int num = player.posX - unit.posX + 31;
						int num2 = player.posY - unit.posY + 74;
						int value = num * num + num2 * num2;
						int num3 = MathUtil.divide(MathUtil.toFixed(num), MathUtil.sqrt(MathUtil.toFixed(value)));
						int number = MathUtil.divide(MathUtil.toFixed(num2), MathUtil.sqrt(MathUtil.toFixed(value)));
						sprite2.params[2] = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(20), num3));
						sprite2.params[3] = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(20), number));
						sprite2.params[0] = player.posX;
						sprite2.params[1] = player.posY;
						sprite2.setAnim(1, 0);
						unit.counters[4] = bossState;
						unit.setAnim(0, 0);
					}
					break;
				case 4:
				{
					if (--unit.counters[4] > 0)
					{
						if (!TileMap.shaking)
						{
							scrollViewTo(3, 1);
						}
						if (Collision2.frame % 2 == 0)
						{
							unit.visible = false;
						}
						else
						{
							unit.visible = true;
						}
					}
					else
					{
						flags = hudStyle;
						hudStyle = 8;
						entityLists.remove(unit);
					}
					unit.animate();
					break;
				}
				default:
					break;
				}
			}
			return;
		}
		// the boss fight starts once the player walks into the trigger area
		if (Collision.overlaps(player.posX, player.posY, unit.params[3], unit.params[4], unit.params[5], unit.params[6]))
		{
			hudStyle = flags;
			flags = 8;
		}
	}
	else
	{
		if ((unit.stats[1] < 0) && !unit.flags[1])
		{
			if (unit.kind != 38)
			{
				switch (unit.state)
				{
				case 0:
				case 1:
				case 2:
				case 3:
				case 17:
				case 40:
				case 41:
				case 42:
					unit.setAnim(28, 0);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 21:
					unit.setAnim(30, 0);
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 23:
					unit.setAnim(28, 0);
					break;
				case 12:
				case 13:
				case 14:
				case 15:
				case 19:
					unit.setAnim(29, 0);
					break;
				case 16:
					unit.setAnim(28, 0);
					break;
				case 18:
					unit.setAnim(29, 0);
					break;
				case 20:
					unit.setAnim(31, 0);
					break;
				case 22:
					unit.setAnim(30, 0);
					break;
				case 24:
					unit.setAnim(28, 0);
					break;
				case 25:
					unit.setAnim(29, 0);
					break;
				case 26:
					unit.setAnim(30, 0);
					break;
				case 27:
					unit.setAnim(31, 0);
					break;
				}
			}
			unit.flags[1] = true;
			// a dying enemy may drop a random item of its kind's list
			int drop = 0;
			switch (unit.kind)
			{
			case 3:
			{
				if (chanceSoundA >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random6 = Collision2.random(0, messagesA.length - 1);
					createSwitch(itemTypeByName(messagesA[random6]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			case 4:
			{
				if (chanceSoundB >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random7 = Collision2.random(0, messagesB.length - 1);
					createSwitch(itemTypeByName(messagesB[random7]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			case 5:
			{
				if (chanceSoundC >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random8 = Collision2.random(0, messagesC.length - 1);
					createSwitch(itemTypeByName(messagesC[random8]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			case 27:
			{
				if (chanceSoundD >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random9 = Collision2.random(0, messagesD.length - 1);
					createSwitch(itemTypeByName(messagesD[random9]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			}
		}
		switch (unit.state)
		{
		case 28:
		case 29:
		case 30:
		case 31:
			unit.velX = 0;
			unit.velY = 0;
			if (unit.atEnd())
			{
				unit.flags[3] = true;
				unit.flags[2] = true;
				unit.phase = 1;
			}
			else if (!unit.flags[3])
			{
				// knockback slowing down while the death animation plays
				int speed = unit.params[2] -= 100;
				int num2 = unit.params[2] <= 0 ? 0 : MathUtil.clamp(0, speed);
				byte kx = unit.counters[18];
				byte ky = unit.counters[19];
				int length;
				int number = MathUtil.multiply(MathUtil.multiply(length = MathUtil.sqrt(MathUtil.toFixed(kx * kx + ky * ky)), num2), unit.params[0]);
				int num = MathUtil.multiply(MathUtil.multiply(length, num2), unit.params[1]);
				unit.velX = MathUtil.toPixels(number);
				unit.velY = MathUtil.toPixels(num);
			}
			break;
		}

		if (unit.flags[2])
		{
			if (++unit.counters[27] < 30)
			{
				if ((Collision2.frame & 1) == 0)
				{
					unit.visible = false;
				}
				else
				{
					unit.visible = true;
				}
			}
			else
			{
				entityLists.remove(unit);
			}
		}
		switch (unit.kind)
		{
		case 3:
		{
			if (unit.stats[1] >= 0)
			{
				if (unit.stats[4] <= 0)
				{
					chasePlayer(unit, attackRangeA);
				}
				else
				{
					tickCooldown(unit);
				}
				resetHealth(unit);

				byte angleIndex = getAngleIndex(unit);
				switch (unit.state)
				{
				case 0:
				case 4:
				case 8:
				case 12:
					switch (unit.state)
					{
					case 0:
						unit.facing = 3;
						break;
					case 4:
						unit.facing = 2;
						break;
					case 8:
						unit.facing = 1;
						break;
					case 12:
						unit.facing = 0;
						break;
					}
					unit.velX = 0;
					unit.velY = 0;
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, keyBytes);
					}
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					unit.velX = 0;
					unit.velY = 0;
					unit.animate();
					if (unit.counters[15]++ == waitLong)
					{
						if (unit.lockedOn != null)
						{
							unit.counters[9] = angleIndex;
							steerTowardTarget(500, unit, keyBytes);
						}
						unit.counters[15] = 0;
					}
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					if (unit.counters[10]++ == waitShort)
					{
						unit.counters[10] = waitShort;
						if (unit.stage == 0 && unit.counters[9] == 0)
						{
							steerTowardTarget(500, unit, keyBytes);
							if (++unit.counters[11] == waitMedium)
							{
								unit.counters[11] = 0;
								if (unit.counters[8] != 0)
								{
									unit.counters[10] = 0;
									if (unit.flags[4])
									{
										switch (unit.facing)
										{
										case 0:
											unit.setAnim(12, 0);
											break;
										case 1:
											unit.setAnim(8, 0);
											break;
										case 2:
											unit.setAnim(4, 0);
											break;
										case 3:
											unit.setAnim(0, 0);
											break;
										}
									}
								}
								else
								{
									unit.counters[10] = 0;
									unit.lockedOn = null;
									switch (unit.facing)
									{
									case 0:
										unit.setAnim(12, 0);
										break;
									case 1:
										unit.setAnim(8, 0);
										break;
									case 2:
										unit.setAnim(4, 0);
										break;
									case 3:
										unit.setAnim(0, 0);
										break;
									}
								}
							}
						}
						if (unit.counters[9]++ == angleIndex)
						{
							unit.counters[9] = angleIndex;
							if (unit.atEnd())
							{
								unit.counters[9] = 0;
								updateAttackAim(unit);
								unit.stage = 0;
							}
						}
						break;
					}
					steerTowardTarget(500, unit, keyBytes);
					break;
				case 24:
				case 25:
				case 26:
				case 27:
					if (unit.stats[4] <= 0)
					{
						unit.velX = 0;
						unit.velY = 0;
						unit.animate();
						if (++unit.counters[17] >= 8)
						{
							unit.counters[17] = 0;
							switch (unit.facing)
							{
							case 0:
								unit.setAnim(12, 0);
								break;
							case 1:
								unit.setAnim(8, 0);
								break;
							case 2:
								unit.setAnim(4, 0);
								break;
							case 3:
								unit.setAnim(0, 0);
								break;
							}
						}
						else if (unit.counters[17] <= 4)
						{
							int speed = unit.params[2] -= 100;
							int num2 = unit.params[2] <= 0 ? 0 : MathUtil.clamp(0, speed);
							byte kx = unit.counters[18];
							byte ky = unit.counters[19];
							int length;
							int num = MathUtil.multiply(MathUtil.multiply(length = MathUtil.sqrt(MathUtil.toFixed(kx * kx
									+ ky * ky)), num2), unit.params[0]);
							int num19 = MathUtil.multiply(MathUtil.multiply(length, num2), unit.params[1]);
							unit.velX = MathUtil.toPixels(num);
							unit.velY = MathUtil.toPixels(num19);
						}
					}
					else
					{
						unit.velX = 0;
						unit.velY = 0;
					}
					break;
				case 40:
				case 41:
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.setAnim(0, 0);
					}
					break;
				case 42:
					// patrol back and forth within params[3] .. params[3] + params[5]
					if (unit.posX < unit.params[3] && unit.facing == 1)
					{
						unit.velX = unit.params[9];
						unit.facing = 0;
						unit.facingRight = true;
					}
					else if (unit.posX > unit.params[3] + unit.params[5] && unit.facing == 0)
					{
						unit.velX = -unit.params[9];
						unit.facing = 1;
						unit.facingRight = false;
					}
					else if (unit.facing == 1)
					{
						unit.velX = -unit.params[9];
					}
					else if (unit.facing == 0)
					{
						unit.velX = unit.params[9];
					}
					unit.animate();
					tileMap.resolveMovement(unit);
					break;
				default:
					break;
				}
			}
			break;
		}
		case 4:
		{
			byte component = 0;
			byte component2 = 0;
			if (unit.stats[1] >= 0)
			{
				if (unit.stats[4] <= 0)
				{
					int num20 = sightRange;
					int num21 = chaseRange;

					Sprite sprite5 = player;
					int num4 = sprite5.posX - unit.posX;
					int num5 = sprite5.posY - 25 - (unit.posY - 25);
					int num6 = num4 * num4 + num5 * num5;

					if (unit.counters[8] == 16)
					{
						if (num6 < num21 * num21)
						{
							unit.refs[1] = player;
							unit.counters[8] = 0;
							unit.counters[8] |= 2;
							unit.counters[8] &= ~8;
						}
						else
						{
							int num7 = MathUtil.divide(MathUtil.toFixed(num4), MathUtil.sqrt(MathUtil.toFixed(num6)));
							int num8 = MathUtil.divide(MathUtil.toFixed(num5), MathUtil.sqrt(MathUtil.toFixed(num6)));
							if (num7 > angleLow && num7 <= angleMid)
							{
								if (num5 >= 0)
								{
									unit.counters[6] = 0;
									unit.counters[7] = 1;
									followTarget(unit, num4, num5, (byte)2);
								}
								else
								{
									unit.counters[6] = 0;
									unit.counters[7] = -1;
									followTarget(unit, num4, num5, (byte)1);
								}
							}
							else if (num8 >= angleHigh2 && num8 <= angleMid2)
							{
								if (num4 >= 0)
								{
									unit.counters[6] = 1;
									unit.counters[7] = 0;
									followTarget(unit, num4, num5, (byte)4);
								}
								else
								{
									unit.counters[6] = -1;
									unit.counters[7] = 0;
									followTarget(unit, num4, num5, (byte)3);
								}
							}
							else if (num7 >= angleLow2 && num7 <= angleLow)
							{
								if (num5 >= 0)
								{
									unit.counters[6] = -1;
									unit.counters[7] = 1;
									followTarget(unit, num4, num5, (byte)7);
								}
								else
								{
									unit.counters[6] = -1;
									unit.counters[7] = -1;
									followTarget(unit, num4, num5, (byte)5);
								}
							}
							else if (num7 > angleMid && num7 <= angleHigh)
							{
								if (num5 >= 0)
								{
									unit.counters[6] = 1;
									unit.counters[7] = 1;
									followTarget(unit, num4, num5, (byte)8);
								}
								else
								{
									unit.counters[6] = 1;
									unit.counters[7] = -1;
									followTarget(unit, num4, num5, (byte)6);
								}
							}
							else
							{
								unit.velX = 6 * unit.counters[6];
								unit.velY = 6 * unit.counters[7];
							}
						}
					}
					else if (player.flags[1])
					{
						resetState(unit);
						unit.counters[8] = 0;
					}
					else
					{
						if (num6 < num21 * num21 && (unit.counters[8] == 0 || (unit.counters[8] & 8) != 0))
						{
							unit.refs[1] = player;
							unit.counters[8] |= 2;
							unit.counters[8] &= ~8;
						}
						if ((unit.counters[8] & 2) != 0 && num6 > num21 * num21)
						{
							resetState(unit);
							unit.counters[8] = 0;
						}

						if ((unit.counters[8] & 2) != 0)
						{
							if (num6 < num20 * num20)
							{
								if ((unit.counters[8] & 1) == 0)
								{
									unit.lockedOn = player;
									unit.counters[8] |= 1;
								}
							}
							else if ((unit.counters[8] & 1) != 0)
							{
								unit.counters[8] &= ~1;
							}
							else if (unit.lockedOn == null)
							{
								int num9 = MathUtil.divide(MathUtil.toFixed(num4), MathUtil.sqrt(MathUtil.toFixed(num6)));
								int num10 = MathUtil.divide(MathUtil.toFixed(num5), MathUtil.sqrt(MathUtil.toFixed(num6)));
								if (num9 > angleLow && num9 <= angleMid)
								{
									if (num5 >= 0)
									{
										unit.counters[6] = 0;
										unit.counters[7] = 1;
										followTarget(unit, num4, num5, (byte)2);
									}
									else
									{
										unit.counters[6] = 0;
										unit.counters[7] = -1;
										followTarget(unit, num4, num5, (byte)1);
									}
								}
								else if (num10 >= angleHigh2 && num10 <= angleMid2)
								{
									if (num4 >= 0)
									{
										unit.counters[6] = 1;
										unit.counters[7] = 0;
										followTarget(unit, num4, num5, (byte)4);
									}
									else
									{
										unit.counters[6] = -1;
										unit.counters[7] = 0;
										followTarget(unit, num4, num5, (byte)3);
									}
								}
								else if (num9 >= angleLow2 && num9 <= angleLow)
								{
									if (num5 >= 0)
									{
										unit.counters[6] = -1;
										unit.counters[7] = 1;
										followTarget(unit, num4, num5, (byte)7);
									}
									else
									{
										unit.counters[6] = -1;
										unit.counters[7] = -1;
										followTarget(unit, num4, num5, (byte)5);
									}
								}
								else if (num9 > angleMid && num9 <= angleHigh)
								{
									if (num5 >= 0)
									{
										unit.counters[6] = 1;
										unit.counters[7] = 1;
										followTarget(unit, num4, num5, (byte)8);
									}
									else
									{
										unit.counters[6] = 1;
										unit.counters[7] = -1;
										followTarget(unit, num4, num5, (byte)6);
									}
								}
							}
						}
					}
					component = unit.counters[6];
					component2 = unit.counters[7];
					byte num24 = (unit.counters[8] & 8) != 0 ? unit.counters[5] : unit.counters[1];
					unit.velX = num24 * component;
					unit.velY = num24 * component2;
				}
				else
				{
					tickCooldown(unit);
				}
				resetHealth(unit);

				byte angleIndex = getAngleIndex(unit);
				switch (unit.state)
				{
				case 0:
				case 4:
				case 8:
				case 12:
					switch (unit.state)
					{
					case 0:
						unit.facing = 3;
						break;
					case 4:
						unit.facing = 2;
						break;
					case 8:
						unit.facing = 1;
						break;
					case 12:
						unit.facing = 0;
						break;
					}
					unit.velX = 0;
					unit.velY = 0;
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, keyBytes);
					}
					if ((unit.counters[8] & 8) == 0)
					{
						if (component == 1)
						{
							unit.setAnim(14, 0);
							unit.facing = 0;
						}
						if (component == -1)
						{
							unit.setAnim(10, 0);
							unit.facing = 1;
						}
						if (component2 == 1)
						{
							unit.setAnim(2, 0);
							unit.facing = 3;
						}
						if (component2 == -1)
						{
							unit.setAnim(6, 0);
							unit.facing = 2;
						}
						break;
					}
					if (component == 1)
					{
						unit.setAnim(13, 0);
						unit.facing = 0;
					}
					if (component == -1)
					{
						unit.setAnim(9, 0);
						unit.facing = 1;
					}
					if (component2 == 1)
					{
						unit.setAnim(1, 0);
						unit.facing = 3;
					}
					if (component2 == -1)
					{
						unit.setAnim(5, 0);
						unit.facing = 2;
					}
					break;
				case 1:
					unit.animate();
					if (component2 == 0 && component == 0 || (unit.counters[8] & 8) == 0)
					{
						unit.velX = 0;
						unit.velY = 0;
						unit.setAnim(0, 0);
						unit.facing = 3;
					}
					if (component2 == 0 && component != 0)
					{
						if (component == 1)
						{
							unit.setAnim(13, 0);
							unit.facing = 0;
						}
						else
						{
							unit.setAnim(9, 0);
							unit.facing = 1;
						}
					}
					if (component2 == -1)
					{
						unit.setAnim(5, 0);
						unit.facing = 2;
					}
					break;
				case 2:
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, keyBytes);
					}
					if (component2 == 0 && component == 0)
					{
						unit.setAnim(0, 0);
						unit.facing = 3;
					}
					if (component2 == 0 && component != 0)
					{
						if (component == 1)
						{
							unit.setAnim(14, 0);
							unit.facing = 0;
						}
						else
						{
							unit.setAnim(10, 0);
							unit.facing = 1;
						}
					}
					if (component2 == -1)
					{
						unit.setAnim(6, 0);
						unit.facing = 2;
					}
					break;
				case 5:
					unit.animate();
					if (component2 == 0 && component == 0 || (unit.counters[8] & 8) == 0)
					{
						unit.velX = 0;
						unit.velY = 0;
						unit.setAnim(4, 0);
						unit.facing = 2;
					}
					if (component2 == 0 && component != 0)
					{
						if (component == 1)
						{
							unit.setAnim(13, 0);
							unit.facing = 0;
						}
						else
						{
							unit.setAnim(9, 0);
							unit.facing = 1;
						}
					}
					if (component2 == 1)
					{
						unit.setAnim(1, 0);
						unit.facing = 3;
					}
					break;
				case 6:
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, keyBytes);
					}
					if (component2 == 0 && component == 0)
					{
						unit.setAnim(4, 0);
						unit.facing = 2;
					}
					if (component2 == 0 && component != 0)
					{
						if (component == 1)
						{
							unit.setAnim(14, 0);
							unit.facing = 0;
						}
						else
						{
							unit.setAnim(10, 0);
							unit.facing = 1;
						}
					}
					if (component2 == 1)
					{
						unit.setAnim(2, 0);
						unit.facing = 3;
					}
					break;
				case 9:
					unit.animate();
					if (component2 == 0 && component == 0 || (unit.counters[8] & 8) == 0)
					{
						unit.velX = 0;
						unit.velY = 0;
						unit.setAnim(8, 0);
						unit.facing = 1;
					}
					if (component2 != 0)
					{
						if (component2 == 1)
						{
							unit.setAnim(1, 0);
							unit.facing = 3;
						}
						else
						{
							unit.setAnim(5, 0);
							unit.facing = 2;
						}
					}
					if (component == 1)
					{
						unit.setAnim(13, 0);
						unit.facing = 0;
					}
					break;
				case 10:
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, keyBytes);
					}
					if (component2 == 0 && component == 0)
					{
						unit.setAnim(8, 0);
						unit.facing = 1;
					}
					if (component2 != 0)
					{
						if (component2 == 1)
						{
							unit.setAnim(2, 0);
							unit.facing = 3;
						}
						else
						{
							unit.setAnim(6, 0);
							unit.facing = 2;
						}
					}
					if (component == 1)
					{
						unit.setAnim(14, 0);
						unit.facing = 0;
					}
					break;
				case 13:
					unit.animate();
					if (component2 == 0 && component == 0 || (unit.counters[8] & 8) == 0)
					{
						unit.velX = 0;
						unit.velY = 0;
						unit.setAnim(12, 0);
						unit.facing = 0;
					}
					if (component2 != 0)
					{
						if (component2 == 1)
						{
							unit.setAnim(1, 0);
							unit.facing = 3;
						}
						else
						{
							unit.setAnim(5, 0);
							unit.facing = 2;
						}
					}
					if (component == -1)
					{
						unit.setAnim(9, 0);
						unit.facing = 1;
					}
					break;
				case 14:
					unit.animate();
					if (unit.lockedOn != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, keyBytes);
					}
					if (component2 == 0 && component == 0)
					{
						unit.setAnim(12, 0);
						unit.facing = 0;
					}
					if (component2 != 0)
					{
						if (component2 == 1)
						{
							unit.setAnim(2, 0);
							unit.facing = 3;
						}
						else
						{
							unit.setAnim(6, 0);
							unit.facing = 2;
						}
					}
					if (component == -1)
					{
						unit.setAnim(10, 0);
						unit.facing = 1;
					}
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					unit.velX = 0;
					unit.velY = 0;
					if (unit.counters[10]++ == waitShortB)
					{
						unit.counters[10] = waitShortB;
						if (unit.stage == 0 && unit.counters[9] == 0)
						{
							steerTowardTarget(500, unit, keyBytes);
							if (++unit.counters[11] == waitMediumB)
							{
								unit.counters[11] = 0;
								if ((unit.counters[8] & 1) != 0)
								{
									unit.counters[10] = 0;
								}
								else
								{
									unit.counters[10] = 0;
									unit.lockedOn = null;
									if (unit.velX == 0 && unit.velY == 0)
									{
										switch (unit.facing)
										{
										case 0:
											unit.setAnim(12, 0);
											break;
										case 1:
											unit.setAnim(8, 0);
											break;
										case 2:
											unit.setAnim(4, 0);
											break;
										case 3:
											unit.setAnim(0, 0);
											break;
										}
									}
									else
									{
										switch (unit.facing)
										{
										case 0:
											unit.setAnim(14, 0);
											break;
										case 1:
											unit.setAnim(10, 0);
											break;
										case 2:
											unit.setAnim(6, 0);
											break;
										case 3:
											unit.setAnim(2, 0);
											break;
										}
									}
								}
							}
						}
						if (unit.counters[9]++ == angleIndex)
						{
							unit.counters[9] = angleIndex;
							if (unit.atEnd())
							{
								unit.counters[9] = 0;
								updateAttackAim(unit);
								unit.stage = 0;
							}
						}
						break;
					}
					steerTowardTarget(500, unit, keyBytes);
					break;
				case 24:
				case 25:
				case 26:
				case 27:
					if (unit.stats[4] <= 0)
					{
						unit.velX = 0;
						unit.velY = 0;
						unit.animate();
						if (++unit.counters[17] >= 8)
						{
							unit.counters[17] = 0;
							switch (unit.facing)
							{
							case 0:
								unit.setAnim(12, 0);
								break;
							case 1:
								unit.setAnim(8, 0);
								break;
							case 2:
								unit.setAnim(4, 0);
								break;
							case 3:
								unit.setAnim(0, 0);
								break;
							}
						}
						else if (unit.counters[17] <= 4)
						{
							int speed = unit.params[2] -= 100;
							int num2 = unit.params[2] <= 0 ? 0 : MathUtil.clamp(0, speed);
							byte kx = unit.counters[18];
							byte ky = unit.counters[19];
							int length;
							int num = MathUtil.multiply(MathUtil.multiply(length = MathUtil.sqrt(MathUtil.toFixed(kx * kx
									+ ky * ky)), num2), unit.params[0]);
							int num19 = MathUtil.multiply(MathUtil.multiply(length, num2), unit.params[1]);
							unit.velX = MathUtil.toPixels(num);
							unit.velY = MathUtil.toPixels(num19);
						}
					}
					else
					{
						unit.velX = 0;
						unit.velY = 0;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		case 5:
		{
			byte component4 = 0;
			byte component5 = 0;

			if (unit.stats[1] >= 0)
			{
				if (unit.stats[4] <= 0)
				{
					int num22 = attackRangeB;
					int num23 = reachRange;
					Sprite sprite5 = player;

					if (sprite5.flags[1])
					{
						resetState(unit);
						unit.counters[8] = 0;
					}
					else
					{
						int num6 = sprite5.posX - unit.posX;
						int num5 = sprite5.posY - 25 - (unit.posY - 25);
						int num4;
						if ((num4 = num6 * num6 + num5 * num5) < num22 * num22)
						{
							if (unit.counters[8] == 0)
							{
								unit.refs[2] = player;
								unit.counters[8] |= 4;
								unit.counters[14] = 0;
								int x1 = unit.posX;
								int y1 = unit.posY - 25;
								int x2 = sprite5.posX;
								int y2 = sprite5.posY - 25;
								// look for cover between this enemy and the player
								int i = LevelData.buckets[0].length;
								int num27 = 0;
								while (--i >= 0)
								{
									Sprite sprite7;
									int posX = (sprite7 = LevelData.buckets[0][i]).posX + sprite7.hitX(1);
									int posY = sprite7.posY + sprite7.hitY(1);
									int hitW = sprite7.hitW(1);
									int hitH = sprite7.hitH(1);
									if (Collision.lineCrossesRect(posX, posY, hitW, hitH, x1, y1, x2, y2))
									{
										unit.counters[14] = 1;
										unit.refs[3] = sprite7;
										setAimPoint(unit, sprite7, posX, posY, hitW, hitH, sprite5, 25);
										continue;
									}
									num27++;
								}
								// nothing in between: take the nearest cover within reach
								if (num27 == LevelData.buckets[0].length)
								{
									int j = LevelData.buckets[0].length;
									int num30 = Integer.MAX_VALUE;
									while (--j >= 0)
									{
										Sprite sprite9;
										int num31 = (sprite9 = LevelData.buckets[0][j]).posX + sprite9.hitX(1) + sprite9.hitW(1) / 2;
										int num32 = sprite9.posY + sprite9.hitY(1) + sprite9.hitH(1) / 2;
										int num33 = unit.posX - num31;
										int num34 = unit.posY - 25 - num32;
										int num35;
										if ((num35 = num33 * num33 + num34 * num34) < num23 * num23 && num35 < num30)
										{
											num30 = num35;
											unit.refs[3] = sprite9;
										}
									}
									if (num30 != Integer.MAX_VALUE)
									{
										unit.counters[14] = 1;
										Sprite sprite9;
										int coverX = (sprite9 = unit.refs[3]).posX + sprite9.hitX(1);
										setAimPoint(unit, sprite9, coverX, sprite9.posY + sprite9.hitY(1), sprite9.hitW(1), sprite9.hitH(1), sprite5, 25);
									}
								}
							}
						}
						else if (unit.counters[8] != 0)
						{
							resetState(unit);
							unit.counters[8] &= ~4;
							unit.counters[8] &= ~1;
						}
						if ((unit.counters[8] & 4) != 0)
						{
							switch (unit.counters[14])
							{
							case 1:
							{
								short num36 = unit.stats[2];
								short num37 = unit.stats[3];
								if (num36 != 0 && num37 != 0)
								{
									int dx = num36 - unit.posX;
									int dy = num37 - (unit.posY - 10);
									int num40 = dx * dx + dy * dy;
									byte b3 = unit.counters[1] < 5 ? (byte)5 : unit.counters[1];
									boolean flag3;
									if (num40 <= b3 * b3)
									{
										unit.counters[6] = 0;
										unit.counters[7] = 0;
										flag3 = true;
									}
									else
									{
										int num9 = MathUtil.divide(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(num40)));
										int num10 = MathUtil.divide(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(num40)));
										if (num9 >= angleLow && num9 <= angleMid)
										{
											if (dy >= 0)
											{
												unit.counters[6] = 0;
												unit.counters[7] = 1;
												followTarget(unit, dx, dy, (byte)2);
											}
											else
											{
												unit.counters[6] = 0;
												unit.counters[7] = -1;
												followTarget(unit, dx, dy, (byte)1);
											}
										}
										else if (num10 >= angleHigh2 && num10 <= angleMid2)
										{
											if (dx >= 0)
											{
												unit.counters[6] = 1;
												unit.counters[7] = 0;
												followTarget(unit, dx, dy, (byte)4);
											}
											else
											{
												unit.counters[6] = -1;
												unit.counters[7] = 0;
												followTarget(unit, dx, dy, (byte)3);
											}
										}
										else if (num9 >= angleLow2 && num9 < angleLow)
										{
											if (dy >= 0)
											{
												unit.counters[6] = -1;
												unit.counters[7] = 1;
												followTarget(unit, dx, dy, (byte)7);
											}
											else
											{
												unit.counters[6] = -1;
												unit.counters[7] = -1;
												followTarget(unit, dx, dy, (byte)5);
											}
										}
										else if (num9 > angleMid && num9 <= angleHigh)
										{
											if (dy >= 0)
											{
												unit.counters[6] = 1;
												unit.counters[7] = 1;
												followTarget(unit, dx, dy, (byte)8);
											}
											else
											{
												unit.counters[6] = 1;
												unit.counters[7] = -1;
												followTarget(unit, dx, dy, (byte)6);
											}
										}
										flag3 = false;
									}
									// reached the cover point: lock on to the player
									if (flag3)
									{
										unit.stats[2] = 0;
										unit.stats[3] = 0;
										unit.lockedOn = player;
										unit.counters[8] |= 1;
										unit.counters[8] &= ~4;
										switch (unit.facing)
										{
										case 0:
											unit.setAnim(15, 0);
											break;
										case 1:
											unit.setAnim(11, 0);
											break;
										case 2:
											unit.setAnim(7, 0);
											break;
										case 3:
											unit.setAnim(3, 0);
											break;
										}
									}
								}
								break;
							}
							case 2:
								unit.counters[1] = -1;
								break;
							}
						}
						if ((unit.counters[8] & 1) != 0)
						{
							int x1 = unit.posX;
							int y1 = unit.posY - 25;
							int x2 = sprite5.posX;
							int y2 = sprite5.posY - 25;
							Sprite sprite11;
							if (!Collision.lineCrossesRect((sprite11 = unit.refs[3]).posX + sprite11.hitX(1), sprite11.posY + sprite11.hitY(1), sprite11.hitW(1), sprite11.hitH(1),
									x1, y1, x2, y2))
							{
								resetState(unit);
								unit.counters[8] &= ~4;
								unit.counters[8] &= ~1;
							}
						}
					}
					component4 = unit.counters[6];
					component5 = unit.counters[7];
					unit.velX = unit.counters[1] * component4;
					unit.velY = unit.counters[1] * component5;
				}
				else
				{
					tickCooldown(unit);
				}
				resetHealth(unit);
				updateEntityState(unit, component4, component5);
			}
			break;
		}
		case 27:
		{
			if (unit.stats[1] >= 0)
			{
				if (unit.stats[4] <= 0)
				{
					chasePlayer(unit, fleeRange);
				}
				else
				{
					tickCooldown(unit);
				}
				resetHealth(unit);
				updateChaseState(unit);
			}
			break;
		}
		case 38:
		{
			unit.animate();
			Sprite sprite12 = player;

			if (unit.stats[1] > 0)
			{
				switch (unit.state)
				{
				case 0:
					if (Collision.overlaps(sprite12.posX, sprite12.posY, unit.params[3], unit.params[4], unit.params[5], unit.params[6]))
					{
						unit.setAnim(1, 0);
					}
					break;
				case 1:
					if (!unit.flags[5] && !unit.flags[1])
					{
						int num47 = unit.params[7];
						int num48 = sprite12.posX - unit.posX;
						int num49 = sprite12.posY - unit.posY;
						int value2;
						if ((value2 = num48 * num48 + num49 * num49) <= 4)
						{
							unit.flags[5] = true;
							unit.velX = 0;
							unit.velY = 0;
							break;
						}
						int num27 = MathUtil.divide(MathUtil.toFixed(num48), MathUtil.sqrt(MathUtil.toFixed(value2)));
						int num28 = MathUtil.divide(MathUtil.toFixed(num49), MathUtil.sqrt(MathUtil.toFixed(value2)));
						unit.velX = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(num47), num27));
						unit.velY = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(num47), num28));
						break;
					}
					unit.velX = 0;
					unit.velY = 0;
					if (++unit.params[8] >= 10)
					{
						createCoin(29, unit.posX, unit.posY, (byte)4);
						applyExplosion(unit, targetY, targetX, (byte)3);
						entityLists.remove(unit);
					}
					break;
				default:
					break;
				}
			}
			else
			{
				unit.velX = 0;
				unit.velY = 0;
				if (++unit.params[8] >= 10)
				{
					createCoin(29, unit.posX, unit.posY, (byte)4);
					applyExplosion(unit, targetY, targetX, (byte)3);
					entityLists.remove(unit);
				}
			}
			break;
		}
		default:
			break;
		}
		postUpdate(unit);
		tileMap.resolveMovement(unit);
	}
}

}
