package main;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Animator;
import unnamed.Collision;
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
  private int[] pixelBuffer;
  private Config config;
  private static boolean loading;
  private int endCounter;
  private static TileMap tileMap;
  private static LevelData entityLists;
  public static Sprite player;
  private Sprite slider;
  public static int currentLevel;
  private static int pendingTalk;
  private Animator animator;
  private Hud dialogBox;
  private short stageIndex;
  private int talkIndex;
  private String[] dialogLines;
  private int scrollTop;
  private int charsPerLine;
  private Sprite cutsceneActor;
  // camera mode bits: 1 free cursor, 2 follow player, 4 follow companion, 8 follow target
  private static byte flags;
  private static byte hudStyle;
  private static Sprite companion;
  private static Sprite target;
  private static Sprite[] bulletSprites;
  private static boolean alerted;
  private int cursorX;
  private int cursorY;
  private int cursorHold;
  private byte dirX;
  private byte dirY;
  private boolean ready;
  public static short enemy01Hp;
  public static short enemy02Hp;
  public static short enemy03Hp;
  public static short enemy04Hp;
  public static short enemy05Hp;
  static byte enemy02PatrolSpeed;
  static byte enemy02RunSpeed;
  static byte enemy03RunSpeed;
  public static byte bossState;
  public static byte lives;
  public static byte weaponType;
  public static byte alertLevel;
  public static short bossHealth;
  public static short bossHpB;
  public static short medicalBoxAmount;
  public static short medicalBoxLifetime;
  public static short generalCartridgeAmount;
  public static short generalCartridgeLifetime;
  public static short specialCartridgeAmount;
  public static short specialCartridgeLifetime;
  public static short playerMaxHp;
  public static byte dirX2;
  public static byte dirY2;
  public static byte sprite5Frame;
  public static byte sprite20Frame;
  public static short flashTime;
  public static short dizzyTime;
  private static int aimX;
  private static int aimY;
  private static int barOffset;
  private static byte chargeFrames;
  private static byte dashSpeed;
  public static short ammo;
  public static byte bombs;
  private Sprite aimTarget;
  public static short jerrycanBlastRange;
  public static short jerrycanDamage;
  public static short landmineBlastRange;
  public static short landmineDamage;
  public static short enemy04BombRange;
  public static short enemy04BombDamage;
  public static short enemy05BlastRange;
  public static short enemy05Damage;
  static byte moveStep;
  static byte playerMass;
  static byte enemy01Mass;
  static byte enemy02Mass;
  static byte enemy03Mass;
  static byte enemy04Mass;
  public static int attackRangeA;
  public static int sightRange;
  public static int chaseRange;
  public static int attackRangeB;
  public static int rangeX;
  public static int reachRange;
  public static int fleeRange;
  public static byte enemy01DropOdds;
  public static byte enemy02DropOdds;
  public static byte enemy03DropOdds;
  public static byte enemy04DropOdds;
  public static String[] enemy01DropList;
  public static String[] enemy02DropList;
  public static String[] enemy03DropList;
  public static String[] enemy04DropList;
  public static byte enemy05Speed;
  public static byte enemy01RunSpeed;
  public static int[][] unitStats;
  private static int[][] activeStats;
  private static boolean attacking;
  private static short reloadTimer;
  private static boolean paused;
  static byte waitShort;
  static byte waitMedium;
  static byte waitLong;
  static byte idleShort;
  static byte idleMedium;
  static byte fireDelay;
  static byte idleDelay;
  static byte attackDelay;
  static byte chaseDelay;
  static byte retreatDelay;
  static byte patrolDelay;
  static short castBombSpeed;
  // Fixed-point trig values at sector boundary angles (22.5 degrees either side of the axes)
  private static final int aimMinAngle;
  private static final int aimStartAngle;
  private static final int aimMaxAngle;
  private static final int aimEndAngle;
  private static final int angleHighA;
  private static final int angleLowB;
  // Fixed-point trig values at 15 degrees either side of the axes
  private static final int angleLow;
  private static final int angleMid;
  private static final int angleLow2;
  private static final int angleHigh;
  private static final int angleMid2;
  private static final int angleHigh2;
  static short detectRange;
  static short autoAimRange;
  private static byte[] directionActions;
  // Fixed-point trig values at the 45 degree diagonals
  private static final int limitLow;
  private static final int limitMid;
  private static final int limitHigh;
  public static short pullStrength;
  private static boolean chainActive;
  private static int[] aimLine;
  private static Image[] images;
  private static int shotCooldown;
  private Font font;
  private Font largeFont;
  private Animator banner;
  private static String[] splitData;
  /** labels of the touch buttons along the bottom edge */
  private static String[] menuLabels;
  private static byte[] data;
  private static int decodeIndex = 0;
  private int timePlay;
  private long splashDuration;
  private static long elapsed;
  private static MIDlet midlet;
  private Image logo;
  private byte formatVersion = 2;
  private final byte[] rc4State = new byte[256];
  private int rc4I;
  private int rc4J;
  private int h0;
  private int h1;
  private int h2;
  private int h3;
  private int h4;
  private long bitCount;
  private int bufferOffset;
  private byte[] blockBuffer;
  private int[] schedule;
  private static int unlockCount;
  private static int mixConst0 = 3169520;
  private static long mixConst1 = 3169520;
  private static int mixConst2 = -1668481104;
  private static long mixConst3 = -1510561877;
  private static int mixConst4 = 299094750;
  private static long mixConst5 = -72193853;
  private static int mixConst6 = -335660258;
  private static long mixConst7 = 456141970;
  private static int mixConst8 = -1962140332;
  private static long mixConst9 = 225118250;
  private static int mixConst10 = -1200168868;
  private static long mixConst11 = 466668252;
  private static int mixConst12 = 1207190707;
  private static long mixConst13 = 19526;
  private static int mixConst14 = 3169520;
  private static long mixConst15 = -763953063;
  private static int mixConst16 = 19526;
  private static long mixConst17 = 1491521540;
  private static int mixConst18 = -1962140332;
  private static long mixConst19 = 1207190707;

    static {
        splitData = new String[20];
        data = new byte[1203];
        decodeIndex = 0;
        unitStats = new int[6][11];
        activeStats = new int[1][11];
        aimMinAngle = MathUtil.sin(MathUtil.toFixed(360) - MathUtil.div(MathUtil.toFixed(45), MathUtil.toFixed(2)));
        aimStartAngle = MathUtil.sin(MathUtil.div(MathUtil.toFixed(45), MathUtil.toFixed(2)));
        aimMaxAngle = MathUtil.sin(MathUtil.toFixed(270) + MathUtil.div(MathUtil.toFixed(45), MathUtil.toFixed(2)));
        aimEndAngle = MathUtil.sin(MathUtil.toFixed(90) - MathUtil.div(MathUtil.toFixed(45), MathUtil.toFixed(2)));
        angleHighA = MathUtil.cos(MathUtil.toFixed(270) + MathUtil.div(MathUtil.toFixed(45), MathUtil.toFixed(2)));
        angleLowB = MathUtil.cos(MathUtil.toFixed(270) - MathUtil.div(MathUtil.toFixed(45), MathUtil.toFixed(2)));
        angleLow = MathUtil.sin(MathUtil.toFixed(345));
        angleMid = MathUtil.sin(MathUtil.toFixed(15));
        angleLow2 = MathUtil.sin(MathUtil.toFixed(285));
        angleHigh = MathUtil.sin(MathUtil.toFixed(75));
        angleMid2 = MathUtil.cos(MathUtil.toFixed(285));
        angleHigh2 = MathUtil.cos(MathUtil.toFixed(255));
        directionActions = new byte[]{17, 21, 19, 23, 16, 22, 18, 20};
        limitLow = MathUtil.sin(MathUtil.toFixed(315));
        limitMid = MathUtil.sin(MathUtil.toFixed(45));
        limitHigh = MathUtil.cos(MathUtil.toFixed(225));
        menuLabels = new String[]{"换枪", "悬挂", "菜单"};
        // Embedded data table, filled byte by byte
        data[0] = (byte) 2;
        data[1] = (byte) -31;
        data[2] = (byte) -51;
        data[3] = (byte) 28;
        data[4] = (byte) -54;
        data[5] = (byte) 88;
        data[6] = (byte) -37;
        data[7] = (byte) 114;
        data[8] = (byte) 15;
        data[9] = (byte) 70;
        data[10] = (byte) 118;
        data[11] = (byte) -18;
        data[12] = (byte) 33;
        data[13] = (byte) 7;
        data[14] = (byte) -43;
        data[15] = (byte) -73;
        data[16] = (byte) 114;
        data[17] = (byte) 18;
        data[18] = (byte) 63;
        data[19] = (byte) -61;
        data[20] = (byte) 25;
        data[21] = (byte) -37;
        data[22] = (byte) -65;
        data[23] = (byte) -37;
        data[24] = (byte) -51;
        data[25] = (byte) -112;
        data[26] = (byte) -105;
        data[27] = (byte) -110;
        data[28] = (byte) -62;
        data[29] = (byte) -115;
        data[30] = (byte) -16;
        data[31] = (byte) -73;
        data[32] = (byte) 80;
        data[33] = (byte) -80;
        data[34] = (byte) 100;
        data[35] = (byte) 32;
        data[36] = (byte) -27;
        data[37] = (byte) -70;
        data[38] = (byte) -24;
        data[39] = (byte) 7;
        data[40] = (byte) -43;
        data[41] = (byte) 95;
        data[42] = (byte) 29;
        data[43] = (byte) 82;
        data[44] = (byte) -126;
        data[45] = (byte) 89;
        data[46] = (byte) 20;
        data[47] = (byte) -123;
        data[48] = (byte) 93;
        data[49] = (byte) 42;
        data[50] = (byte) 80;
        data[51] = (byte) -98;
        data[52] = (byte) 24;
        data[53] = (byte) 36;
        data[54] = (byte) 86;
        data[55] = (byte) -99;
        data[56] = (byte) -18;
        data[57] = (byte) -117;
        data[58] = (byte) 87;
        data[59] = (byte) -72;
        data[60] = (byte) 116;
        data[61] = (byte) -6;
        data[62] = (byte) 84;
        data[63] = (byte) -40;
        data[64] = (byte) -19;
        data[65] = (byte) -38;
        data[66] = (byte) 24;
        data[67] = (byte) 7;
        data[68] = (byte) 54;
        data[69] = (byte) -85;
        data[70] = (byte) 29;
        data[71] = (byte) 9;
        data[72] = (byte) 75;
        data[73] = (byte) 100;
        data[74] = (byte) -3;
        data[75] = (byte) 114;
        data[76] = (byte) 95;
        data[77] = (byte) 79;
        data[78] = (byte) -85;
        data[79] = (byte) 83;
        data[80] = (byte) 35;
        data[81] = (byte) 30;
        data[82] = (byte) 54;
        data[83] = (byte) 112;
        data[84] = (byte) 36;
        data[85] = (byte) 94;
        data[86] = (byte) -28;
        data[87] = (byte) -119;
        data[88] = (byte) 78;
        data[89] = (byte) 28;
        data[90] = (byte) -91;
        data[91] = (byte) 112;
        data[92] = (byte) 122;
        data[93] = (byte) -59;
        data[94] = (byte) -56;
        data[95] = (byte) 7;
        data[96] = (byte) -77;
        data[97] = (byte) 28;
        data[98] = (byte) -104;
        data[99] = (byte) 100;
        data[100] = (byte) 67;
        data[101] = (byte) 39;
        data[102] = (byte) 123;
        data[103] = (byte) -98;
        data[104] = (byte) 46;
        data[105] = (byte) -121;
        data[106] = (byte) -48;
        data[107] = (byte) 23;
        data[108] = (byte) -21;
        data[109] = (byte) 106;
        data[110] = (byte) -40;
        data[111] = (byte) -84;
        data[112] = (byte) 93;
        data[113] = (byte) -15;
        data[114] = (byte) -1;
        data[115] = (byte) -57;
        data[116] = (byte) -27;
        data[117] = (byte) -23;
        data[118] = (byte) 9;
        data[119] = (byte) -35;
        data[120] = (byte) -108;
        data[121] = (byte) -15;
        data[122] = (byte) -123;
        data[123] = (byte) 30;
        data[124] = (byte) -47;
        data[125] = (byte) -8;
        data[126] = (byte) 33;
        data[127] = (byte) 114;
        data[128] = (byte) 96;
        data[129] = (byte) 110;
        data[130] = (byte) 27;
        data[131] = (byte) 124;
        data[132] = (byte) 10;
        data[133] = (byte) 36;
        data[134] = (byte) -33;
        data[135] = (byte) 36;
        data[136] = (byte) -93;
        data[137] = (byte) -6;
        data[138] = (byte) 8;
        data[139] = (byte) 39;
        data[140] = (byte) 72;
        data[141] = (byte) -45;
        data[142] = (byte) -126;
        data[143] = (byte) -79;
        data[144] = (byte) -22;
        data[145] = (byte) -82;
        data[146] = (byte) -33;
        data[147] = (byte) -103;
        data[148] = (byte) -12;
        data[149] = (byte) 51;
        data[150] = (byte) -78;
        data[151] = (byte) 17;
        data[152] = (byte) 107;
        data[153] = (byte) -81;
        data[154] = (byte) -44;
        data[155] = (byte) -32;
        data[156] = (byte) 11;
        data[157] = (byte) 125;
        data[158] = (byte) -48;
        data[159] = (byte) -35;
        data[160] = (byte) -125;
        data[161] = (byte) 106;
        data[162] = (byte) -52;
        data[163] = (byte) 73;
        data[164] = (byte) 91;
        data[165] = (byte) 82;
        data[166] = (byte) 96;
        data[167] = (byte) 33;
        data[168] = (byte) -40;
        data[169] = (byte) -120;
        data[170] = (byte) 30;
        data[171] = (byte) 86;
        data[172] = (byte) -99;
        data[173] = (byte) 32;
        data[174] = (byte) 1;
        data[175] = (byte) -124;
        data[176] = (byte) -9;
        data[177] = (byte) 57;
        data[178] = (byte) 7;
        data[179] = (byte) 111;
        data[180] = (byte) -85;
        data[181] = (byte) 93;
        data[182] = (byte) -116;
        data[183] = (byte) 61;
        data[184] = (byte) 85;
        data[185] = (byte) 22;
        data[186] = (byte) 34;
        data[187] = (byte) -79;
        data[188] = (byte) 47;
        data[189] = (byte) 101;
        data[190] = (byte) -125;
        data[191] = (byte) -78;
        data[192] = (byte) -74;
        data[193] = (byte) 73;
        data[194] = (byte) 60;
        data[195] = (byte) -18;
        data[196] = (byte) -18;
        data[197] = (byte) 96;
        data[198] = (byte) -64;
        data[199] = (byte) -4;
        data[200] = (byte) -72;
        data[201] = (byte) -27;
        data[202] = (byte) -22;
        data[203] = (byte) 21;
        data[204] = (byte) 52;
        data[205] = (byte) -65;
        data[206] = (byte) 125;
        data[207] = (byte) 73;
        data[208] = (byte) 68;
        data[209] = (byte) -45;
        data[210] = (byte) -62;
        data[211] = (byte) -19;
        data[212] = (byte) 50;
        data[213] = (byte) -93;
        data[214] = (byte) 113;
        data[215] = (byte) 38;
        data[216] = (byte) -112;
        data[217] = (byte) -7;
        data[218] = (byte) -67;
        data[219] = (byte) -9;
        data[220] = (byte) -74;
        data[221] = (byte) -87;
        data[222] = (byte) -26;
        data[223] = (byte) 75;
        data[224] = (byte) 84;
        data[225] = (byte) -74;
        data[226] = (byte) -80;
        data[227] = (byte) -75;
        data[228] = (byte) 47;
        data[229] = (byte) 66;
        data[230] = (byte) -105;
        data[231] = (byte) 20;
        data[232] = (byte) -27;
        data[233] = (byte) -13;
        data[234] = (byte) 74;
        data[235] = (byte) 93;
        data[236] = (byte) -35;
        data[237] = (byte) -4;
        data[238] = (byte) 109;
        data[239] = (byte) 19;
        data[240] = (byte) -115;
        data[241] = (byte) 103;
        data[242] = (byte) 8;
        data[243] = (byte) 91;
        data[244] = (byte) 24;
        data[245] = (byte) 9;
        data[246] = (byte) -55;
        data[247] = (byte) -32;
        data[248] = (byte) -108;
        data[249] = (byte) -62;
        data[250] = (byte) -55;
        data[251] = (byte) 27;
        data[252] = (byte) 16;
        data[253] = (byte) -28;
        data[254] = (byte) -78;
        data[255] = (byte) -6;
        data[256] = (byte) -128;
        data[257] = (byte) 52;
        data[258] = (byte) 110;
        data[259] = (byte) -50;
        data[260] = (byte) -118;
        data[261] = (byte) 46;
        data[262] = (byte) -1;
        data[263] = (byte) -54;
        data[264] = (byte) 35;
        data[265] = (byte) -92;
        data[266] = (byte) 21;
        data[267] = (byte) 51;
        data[268] = (byte) -75;
        data[269] = (byte) 14;
        data[270] = (byte) -40;
        data[271] = (byte) -53;
        data[272] = (byte) 27;
        data[273] = (byte) -10;
        data[274] = (byte) -19;
        data[275] = (byte) -6;
        data[276] = (byte) 36;
        data[277] = (byte) -118;
        data[278] = (byte) -105;
        data[279] = (byte) -7;
        data[280] = (byte) -108;
        data[281] = (byte) 50;
        data[282] = (byte) 69;
        data[283] = (byte) 72;
        data[284] = (byte) 58;
        data[285] = (byte) -118;
        data[286] = (byte) -42;
        data[287] = (byte) -109;
        data[288] = (byte) 57;
        data[289] = (byte) 31;
        data[290] = (byte) 8;
        data[291] = (byte) -121;
        data[292] = (byte) -103;
        data[293] = (byte) 61;
        data[294] = (byte) -68;
        data[295] = (byte) 34;
        data[296] = (byte) 119;
        data[297] = (byte) 111;
        data[298] = (byte) 34;
        data[299] = (byte) 124;
        data[300] = (byte) 113;
        data[301] = (byte) 45;
        data[302] = (byte) -50;
        data[303] = (byte) 24;
        data[304] = (byte) 13;
        data[305] = (byte) -114;
        data[306] = (byte) -45;
        data[307] = (byte) 92;
        data[308] = (byte) 26;
        data[309] = (byte) 89;
        data[310] = (byte) -31;
        data[311] = (byte) 0;
        data[312] = (byte) -81;
        data[313] = (byte) 88;
        data[314] = (byte) 12;
        data[315] = (byte) -20;
        data[316] = (byte) -74;
        data[317] = (byte) -98;
        data[318] = (byte) 64;
        data[319] = (byte) -111;
        data[320] = (byte) 25;
        data[321] = (byte) 80;
        data[322] = (byte) 60;
        data[323] = (byte) -73;
        data[324] = (byte) -13;
        data[325] = (byte) 2;
        data[326] = (byte) 81;
        data[327] = (byte) 66;
        data[328] = (byte) 95;
        data[329] = (byte) -103;
        data[330] = (byte) 98;
        data[331] = (byte) -71;
        data[332] = (byte) -70;
        data[333] = (byte) -9;
        data[334] = (byte) 42;
        data[335] = (byte) -59;
        data[336] = (byte) 70;
        data[337] = (byte) -30;
        data[338] = (byte) -38;
        data[339] = (byte) -31;
        data[340] = (byte) -99;
        data[341] = (byte) -118;
        data[342] = (byte) 18;
        data[343] = (byte) 73;
        data[344] = (byte) 85;
        data[345] = (byte) -7;
        data[346] = (byte) -128;
        data[347] = (byte) 127;
        data[348] = (byte) 34;
        data[349] = (byte) -27;
        data[350] = (byte) -71;
        data[351] = (byte) -84;
        data[352] = (byte) 121;
        data[353] = (byte) -122;
        data[354] = (byte) -3;
        data[355] = (byte) -103;
        data[356] = (byte) -25;
        data[357] = (byte) -9;
        data[358] = (byte) 6;
        data[359] = (byte) 68;
        data[360] = (byte) 8;
        data[361] = (byte) -83;
        data[362] = (byte) 0;
        data[363] = (byte) -12;
        data[364] = (byte) -75;
        data[365] = (byte) 123;
        data[366] = (byte) 60;
        data[367] = (byte) 20;
        data[368] = (byte) 60;
        data[369] = (byte) -86;
        data[370] = (byte) -12;
        data[371] = (byte) -70;
        data[372] = (byte) -6;
        data[373] = (byte) -28;
        data[374] = (byte) -94;
        data[375] = (byte) 74;
        data[376] = (byte) 50;
        data[377] = (byte) 26;
        data[378] = (byte) -93;
        data[379] = (byte) -92;
        data[380] = (byte) 22;
        data[381] = (byte) -14;
        data[382] = (byte) 85;
        data[383] = (byte) -4;
        data[384] = (byte) -71;
        data[385] = (byte) -5;
        data[386] = (byte) -71;
        data[387] = (byte) -2;
        data[388] = (byte) -6;
        data[389] = (byte) 34;
        data[390] = (byte) 18;
        data[391] = (byte) -76;
        data[392] = (byte) 45;
        data[393] = (byte) -11;
        data[394] = (byte) -104;
        data[395] = (byte) -50;
        data[396] = (byte) -92;
        data[397] = (byte) -86;
        data[398] = (byte) -116;
        data[399] = (byte) -50;
        data[400] = (byte) 74;
        data[401] = (byte) -72;
        data[402] = (byte) 3;
        data[403] = (byte) 47;
        data[404] = (byte) 103;
        data[405] = (byte) 94;
        data[406] = (byte) 38;
        data[407] = (byte) 103;
        data[408] = (byte) -48;
        data[409] = (byte) -48;
        data[410] = (byte) 56;
        data[411] = (byte) 107;
        data[412] = (byte) 102;
        data[413] = (byte) 82;
        data[414] = (byte) -10;
        data[415] = (byte) 80;
        data[416] = (byte) 52;
        data[417] = (byte) 46;
        data[418] = (byte) 53;
        data[419] = (byte) 64;
        data[420] = (byte) -109;
        data[421] = (byte) 36;
        data[422] = (byte) -21;
        data[423] = (byte) -84;
        data[424] = (byte) 9;
        data[425] = (byte) -42;
        data[426] = (byte) 110;
        data[427] = (byte) -14;
        data[428] = (byte) 75;
        data[429] = (byte) -34;
        data[430] = (byte) -73;
        data[431] = (byte) -31;
        data[432] = (byte) 108;
        data[433] = (byte) 60;
        data[434] = (byte) 90;
        data[435] = (byte) -19;
        data[436] = (byte) -83;
        data[437] = (byte) 86;
        data[438] = (byte) 77;
        data[439] = (byte) 124;
        data[440] = (byte) 43;
        data[441] = (byte) -27;
        data[442] = (byte) 61;
        data[443] = (byte) 127;
        data[444] = (byte) 45;
        data[445] = (byte) -112;
        data[446] = (byte) 89;
        data[447] = (byte) 16;
        data[448] = (byte) -42;
        data[449] = (byte) 11;
        data[450] = (byte) 110;
        data[451] = (byte) -73;
        data[452] = (byte) -9;
        data[453] = (byte) -43;
        data[454] = (byte) -15;
        data[455] = (byte) 95;
        data[456] = (byte) 22;
        data[457] = (byte) 7;
        data[458] = (byte) 28;
        data[459] = (byte) 2;
        data[460] = (byte) -45;
        data[461] = (byte) -39;
        data[462] = (byte) -107;
        data[463] = (byte) -73;
        data[464] = (byte) -69;
        data[465] = (byte) 49;
        data[466] = (byte) 52;
        data[467] = (byte) -128;
        data[468] = (byte) 45;
        data[469] = (byte) 110;
        data[470] = (byte) -10;
        data[471] = (byte) -64;
        data[472] = (byte) 84;
        data[473] = (byte) -45;
        data[474] = (byte) 2;
        data[475] = (byte) 27;
        data[476] = (byte) 17;
        data[477] = (byte) -61;
        data[478] = (byte) -72;
        data[479] = (byte) -30;
        data[480] = (byte) -54;
        data[481] = (byte) -107;
        data[482] = (byte) -21;
        data[483] = (byte) 23;
        data[484] = (byte) -80;
        data[485] = (byte) -128;
        data[486] = (byte) 67;
        data[487] = (byte) -70;
        data[488] = (byte) -95;
        data[489] = (byte) -48;
        data[490] = (byte) 91;
        data[491] = (byte) -6;
        data[492] = (byte) -87;
        data[493] = (byte) 5;
        data[494] = (byte) 113;
        data[495] = (byte) 47;
        data[496] = (byte) 96;
        data[497] = (byte) 29;
        data[498] = (byte) -26;
        data[499] = (byte) 83;
        data[500] = (byte) -6;
        data[501] = (byte) 119;
        data[502] = (byte) 93;
        data[503] = (byte) 105;
        data[504] = (byte) -36;
        data[505] = (byte) -109;
        data[506] = (byte) -123;
        data[507] = (byte) 106;
        data[508] = (byte) 51;
        data[509] = (byte) -24;
        data[510] = (byte) 68;
        data[511] = (byte) 113;
        data[512] = (byte) -80;
        data[513] = (byte) 54;
        data[514] = (byte) -71;
        data[515] = (byte) -51;
        data[516] = (byte) -44;
        data[517] = (byte) 52;
        data[518] = (byte) -48;
        data[519] = (byte) -67;
        data[520] = (byte) 116;
        data[521] = (byte) 3;
        data[522] = (byte) -8;
        data[523] = (byte) -102;
        data[524] = (byte) 64;
        data[525] = (byte) 41;
        data[526] = (byte) -99;
        data[527] = (byte) -25;
        data[528] = (byte) 73;
        data[529] = (byte) 122;
        data[530] = (byte) 40;
        data[531] = (byte) -42;
        data[532] = (byte) 94;
        data[533] = (byte) 122;
        data[534] = (byte) 124;
        data[535] = (byte) -65;
        data[536] = (byte) 35;
        data[537] = (byte) 3;
        data[538] = (byte) 46;
        data[539] = (byte) 63;
        data[540] = (byte) -78;
        data[541] = (byte) 24;
        data[542] = (byte) 108;
        data[543] = (byte) -71;
        data[544] = (byte) 27;
        data[545] = (byte) -117;
        data[546] = (byte) -89;
        data[547] = (byte) -35;
        data[548] = (byte) 30;
        data[549] = (byte) -76;
        data[550] = (byte) 2;
        data[551] = (byte) -53;
        data[552] = (byte) 79;
        data[553] = (byte) -87;
        data[554] = (byte) -108;
        data[555] = (byte) 31;
        data[556] = (byte) 30;
        data[557] = (byte) 53;
        data[558] = (byte) 60;
        data[559] = (byte) 89;
        data[560] = (byte) -102;
        data[561] = (byte) 26;
        data[562] = (byte) 88;
        data[563] = (byte) 47;
        data[564] = (byte) 106;
        data[565] = (byte) 59;
        data[566] = (byte) -7;
        data[567] = (byte) 43;
        data[568] = (byte) -107;
        data[569] = (byte) 50;
        data[570] = (byte) -43;
        data[571] = (byte) -10;
        data[572] = (byte) -1;
        data[573] = (byte) -125;
        data[574] = (byte) 67;
        data[575] = (byte) 10;
        data[576] = (byte) 116;
        data[577] = (byte) 69;
        data[578] = (byte) 50;
        data[579] = (byte) 90;
        data[580] = (byte) 10;
        data[581] = (byte) -73;
        data[582] = (byte) -57;
        data[583] = (byte) -88;
        data[584] = (byte) 70;
        data[585] = (byte) 36;
        data[586] = (byte) 87;
        data[587] = (byte) -2;
        data[588] = (byte) -24;
        data[589] = (byte) -78;
        data[590] = (byte) 9;
        data[591] = (byte) -120;
        data[592] = (byte) -5;
        data[593] = (byte) 98;
        data[594] = (byte) -81;
        data[595] = (byte) 18;
        data[596] = (byte) -90;
        data[597] = (byte) 84;
        data[598] = (byte) 127;
        data[599] = (byte) -3;
        data[600] = (byte) 22;
        data[601] = (byte) -72;
        data[602] = (byte) 108;
        data[603] = (byte) 18;
        data[604] = (byte) -22;
        data[605] = (byte) -104;
        data[606] = (byte) 70;
        data[607] = (byte) -74;
        data[608] = (byte) 88;
        data[609] = (byte) 32;
        data[610] = (byte) 83;
        data[611] = (byte) -5;
        data[612] = (byte) -2;
        data[613] = (byte) -110;
        data[614] = (byte) -53;
        data[615] = (byte) -35;
        data[616] = (byte) -40;
        data[617] = (byte) 33;
        data[618] = (byte) 20;
        data[619] = (byte) -22;
        data[620] = (byte) -20;
        data[621] = (byte) 8;
        data[622] = (byte) 49;
        data[623] = (byte) 82;
        data[624] = (byte) -40;
        data[625] = (byte) -66;
        data[626] = (byte) 87;
        data[627] = (byte) -87;
        data[628] = (byte) 86;
        data[629] = (byte) 81;
        data[630] = (byte) 31;
        data[631] = (byte) -37;
        data[632] = (byte) -119;
        data[633] = (byte) 67;
        data[634] = (byte) -82;
        data[635] = (byte) 31;
        data[636] = (byte) -96;
        data[637] = (byte) 88;
        data[638] = (byte) -126;
        data[639] = (byte) -16;
        data[640] = (byte) -91;
        data[641] = (byte) 19;
        data[642] = (byte) 95;
        data[643] = (byte) 108;
        data[644] = (byte) 112;
        data[645] = (byte) 71;
        data[646] = (byte) -16;
        data[647] = (byte) 1;
        data[648] = (byte) 53;
        data[649] = (byte) -82;
        data[650] = (byte) 99;
        data[651] = (byte) -15;
        data[652] = (byte) 37;
        data[653] = (byte) 9;
        data[654] = (byte) -6;
        data[655] = (byte) -73;
        data[656] = (byte) 58;
        data[657] = (byte) -101;
        data[658] = (byte) 109;
        data[659] = (byte) 39;
        data[660] = (byte) -15;
        data[661] = (byte) -56;
        data[662] = (byte) 122;
        data[663] = (byte) -44;
        data[664] = (byte) -70;
        data[665] = (byte) 112;
        data[666] = (byte) 97;
        data[667] = (byte) 61;
        data[668] = (byte) -46;
        data[669] = (byte) 84;
        data[670] = (byte) 71;
        data[671] = (byte) 0;
        data[672] = (byte) 33;
        data[673] = (byte) -41;
        data[674] = (byte) -104;
        data[675] = (byte) -82;
        data[676] = (byte) 59;
        data[677] = (byte) 72;
        data[678] = (byte) -79;
        data[679] = (byte) -25;
        data[680] = (byte) 10;
        data[681] = (byte) -28;
        data[682] = (byte) 32;
        data[683] = (byte) -111;
        data[684] = (byte) -26;
        data[685] = (byte) -40;
        data[686] = (byte) 30;
        data[687] = (byte) -21;
        data[688] = (byte) 46;
        data[689] = (byte) -16;
        data[690] = (byte) -46;
        data[691] = (byte) -18;
        data[692] = (byte) 106;
        data[693] = (byte) 111;
        data[694] = (byte) 111;
        data[695] = (byte) -66;
        data[696] = (byte) 44;
        data[697] = (byte) 13;
        data[698] = (byte) 11;
        data[699] = (byte) 8;
        data[700] = (byte) -20;
        data[701] = (byte) 89;
        data[702] = (byte) 71;
        data[703] = (byte) -91;
        data[704] = (byte) -107;
        data[705] = (byte) 25;
        data[706] = (byte) -66;
        data[707] = (byte) -2;
        data[708] = (byte) 94;
        data[709] = (byte) -124;
        data[710] = (byte) -94;
        data[711] = (byte) 105;
        data[712] = (byte) 61;
        data[713] = (byte) -79;
        data[714] = (byte) 77;
        data[715] = (byte) 89;
        data[716] = (byte) -120;
        data[717] = (byte) -11;
        data[718] = (byte) -57;
        data[719] = (byte) 57;
        data[720] = (byte) -2;
        data[721] = (byte) 89;
        data[722] = (byte) -65;
        data[723] = (byte) -51;
        data[724] = (byte) -113;
        data[725] = (byte) 39;
        data[726] = (byte) 122;
        data[727] = (byte) 60;
        data[728] = (byte) -88;
        data[729] = (byte) 3;
        data[730] = (byte) -61;
        data[731] = (byte) 60;
        data[732] = (byte) -113;
        data[733] = (byte) 14;
        data[734] = (byte) 104;
        data[735] = (byte) 109;
        data[736] = (byte) 29;
        data[737] = (byte) 28;
        data[738] = (byte) 4;
        data[739] = (byte) -81;
        data[740] = (byte) 33;
        data[741] = (byte) 16;
        data[742] = (byte) 61;
        data[743] = (byte) -29;
        data[744] = (byte) -38;
        data[745] = (byte) 116;
        data[746] = (byte) 75;
        data[747] = (byte) -4;
        data[748] = (byte) 88;
        data[749] = (byte) -105;
        data[750] = (byte) 36;
        data[751] = (byte) -122;
        data[752] = (byte) 123;
        data[753] = (byte) -21;
        data[754] = (byte) -70;
        data[755] = (byte) 84;
        data[756] = (byte) -94;
        data[757] = (byte) 88;
        data[758] = (byte) 50;
        data[759] = (byte) 115;
        data[760] = (byte) 72;
        data[761] = (byte) -47;
        data[762] = (byte) -59;
        data[763] = (byte) 20;
        data[764] = (byte) -55;
        data[765] = (byte) -77;
        data[766] = (byte) 100;
        data[767] = (byte) -126;
        data[768] = (byte) -43;
        data[769] = (byte) 72;
        data[770] = (byte) 90;
        data[771] = (byte) 55;
        data[772] = (byte) -75;
        data[773] = (byte) -75;
        data[774] = (byte) 6;
        data[775] = (byte) -74;
        data[776] = (byte) 120;
        data[777] = (byte) 60;
        data[778] = (byte) 25;
        data[779] = (byte) 64;
        data[780] = (byte) 97;
        data[781] = (byte) -9;
        data[782] = (byte) 11;
        data[783] = (byte) -94;
        data[784] = (byte) 4;
        data[785] = (byte) -100;
        data[786] = (byte) -45;
        data[787] = (byte) -110;
        data[788] = (byte) -59;
        data[789] = (byte) 41;
        data[790] = (byte) 11;
        data[791] = (byte) -96;
        data[792] = (byte) 47;
        data[793] = (byte) 61;
        data[794] = (byte) 5;
        data[795] = (byte) 2;
        data[796] = (byte) 55;
        data[797] = (byte) 87;
        data[798] = (byte) -59;
        data[799] = (byte) -4;
        data[800] = (byte) -112;
        data[801] = (byte) 52;
        data[802] = (byte) 35;
        data[803] = (byte) -77;
        data[804] = (byte) -106;
        data[805] = (byte) 9;
        data[806] = (byte) -70;
        data[807] = (byte) 38;
        data[808] = (byte) -116;
        data[809] = (byte) -2;
        data[810] = (byte) 40;
        data[811] = (byte) -113;
        data[812] = (byte) -60;
        data[813] = (byte) 60;
        data[814] = (byte) -48;
        data[815] = (byte) 106;
        data[816] = (byte) -3;
        data[817] = (byte) -74;
        data[818] = (byte) 57;
        data[819] = (byte) -105;
        data[820] = (byte) -73;
        data[821] = (byte) -52;
        data[822] = (byte) 22;
        data[823] = (byte) 91;
        data[824] = (byte) 15;
        data[825] = (byte) -98;
        data[826] = (byte) -22;
        data[827] = (byte) 124;
        data[828] = (byte) 115;
        data[829] = (byte) 4;
        data[830] = (byte) -58;
        data[831] = (byte) -57;
        data[832] = (byte) 103;
        data[833] = (byte) 33;
        data[834] = (byte) -45;
        data[835] = (byte) 31;
        data[836] = (byte) 67;
        data[837] = (byte) 54;
        data[838] = (byte) -46;
        data[839] = (byte) -118;
        data[840] = (byte) -45;
        data[841] = (byte) 44;
        data[842] = (byte) -47;
        data[843] = (byte) 110;
        data[844] = (byte) 19;
        data[845] = (byte) 16;
        data[846] = (byte) -3;
        data[847] = (byte) -89;
        data[848] = (byte) -108;
        data[849] = (byte) -19;
        data[850] = (byte) 48;
        data[851] = (byte) 39;
        data[852] = (byte) -104;
        data[853] = (byte) 17;
        data[854] = (byte) -100;
        data[855] = (byte) 91;
        data[856] = (byte) 118;
        data[857] = (byte) 7;
        data[858] = (byte) 6;
        data[859] = (byte) -71;
        data[860] = (byte) 85;
        data[861] = (byte) 37;
        data[862] = (byte) -78;
        data[863] = (byte) -28;
        data[864] = (byte) -12;
        data[865] = (byte) -24;
        data[866] = (byte) 63;
        data[867] = (byte) -14;
        data[868] = (byte) 61;
        data[869] = (byte) -74;
        data[870] = (byte) 57;
        data[871] = (byte) 77;
        data[872] = (byte) 43;
        data[873] = (byte) -53;
        data[874] = (byte) 89;
        data[875] = (byte) -29;
        data[876] = (byte) 121;
        data[877] = (byte) -40;
        data[878] = (byte) -49;
        data[879] = (byte) 110;
        data[880] = (byte) -98;
        data[881] = (byte) -82;
        data[882] = (byte) -95;
        data[883] = (byte) -20;
        data[884] = (byte) 21;
        data[885] = (byte) 18;
        data[886] = (byte) 3;
        data[887] = (byte) -91;
        data[888] = (byte) -44;
        data[889] = (byte) 9;
        data[890] = (byte) -102;
        data[891] = (byte) -13;
        data[892] = (byte) 46;
        data[893] = (byte) -66;
        data[894] = (byte) 78;
        data[895] = (byte) 61;
        data[896] = (byte) 2;
        data[897] = (byte) -110;
        data[898] = (byte) 29;
        data[899] = (byte) -95;
        data[900] = (byte) -83;
        data[901] = (byte) 19;
        data[902] = (byte) 81;
        data[903] = (byte) 65;
        data[904] = (byte) 19;
        data[905] = (byte) 68;
        data[906] = (byte) 17;
        data[907] = (byte) 124;
        data[908] = (byte) 110;
        data[909] = (byte) 90;
        data[910] = (byte) 0;
        data[911] = (byte) 116;
        data[912] = (byte) -42;
        data[913] = (byte) -122;
        data[914] = (byte) -62;
        data[915] = (byte) -121;
        data[916] = (byte) 75;
        data[917] = (byte) -67;
        data[918] = (byte) -77;
        data[919] = (byte) 52;
        data[920] = (byte) 46;
        data[921] = (byte) 102;
        data[922] = (byte) -26;
        data[923] = (byte) 21;
        data[924] = (byte) 0;
        data[925] = (byte) 84;
        data[926] = (byte) -127;
        data[927] = (byte) -29;
        data[928] = (byte) 2;
        data[929] = (byte) -64;
        data[930] = (byte) -105;
        data[931] = (byte) 73;
        data[932] = (byte) 36;
        data[933] = (byte) 86;
        data[934] = (byte) -16;
        data[935] = (byte) 87;
        data[936] = (byte) -16;
        data[937] = (byte) -118;
        data[938] = (byte) 123;
        data[939] = (byte) -5;
        data[940] = (byte) 24;
        data[941] = (byte) 113;
        data[942] = (byte) -114;
        data[943] = (byte) 126;
        data[944] = (byte) -15;
        data[945] = (byte) 84;
        data[946] = (byte) 57;
        data[947] = (byte) -122;
        data[948] = (byte) 29;
        data[949] = (byte) -52;
        data[950] = (byte) 23;
        data[951] = (byte) 97;
        data[952] = (byte) 30;
        data[953] = (byte) 19;
        data[954] = (byte) -88;
        data[955] = (byte) -15;
        data[956] = (byte) 97;
        data[957] = (byte) 105;
        data[958] = (byte) 70;
        data[959] = (byte) 35;
        data[960] = (byte) -113;
        data[961] = (byte) 56;
        data[962] = (byte) -83;
        data[963] = (byte) 98;
        data[964] = (byte) 46;
        data[965] = (byte) 32;
        data[966] = (byte) 73;
        data[967] = (byte) -110;
        data[968] = (byte) 52;
        data[969] = (byte) 8;
        data[970] = (byte) 70;
        data[971] = (byte) -74;
        data[972] = (byte) -5;
        data[973] = (byte) -122;
        data[974] = (byte) -45;
        data[975] = (byte) 42;
        data[976] = (byte) 0;
        data[977] = (byte) 64;
        data[978] = (byte) 94;
        data[979] = (byte) -96;
        data[980] = (byte) -90;
        data[981] = (byte) -52;
        data[982] = (byte) 119;
        data[983] = (byte) -68;
        data[984] = (byte) -99;
        data[985] = (byte) 101;
        data[986] = (byte) 63;
        data[987] = (byte) 105;
        data[988] = (byte) 27;
        data[989] = (byte) -89;
        data[990] = (byte) -60;
        data[991] = (byte) 23;
        data[992] = (byte) 90;
        data[993] = (byte) -110;
        data[994] = (byte) -63;
        data[995] = (byte) 101;
        data[996] = (byte) -81;
        data[997] = (byte) -73;
        data[998] = (byte) 3;
        data[999] = (byte) 111;
        data[1000] = (byte) 2;
        data[1001] = (byte) 94;
        data[1002] = (byte) 118;
        data[1003] = (byte) -85;
        data[1004] = (byte) 5;
        data[1005] = (byte) -67;
        data[1006] = (byte) -92;
        data[1007] = (byte) 23;
        data[1008] = (byte) -75;
        data[1009] = (byte) 0;
        data[1010] = (byte) -52;
        data[1011] = (byte) 127;
        data[1012] = (byte) -22;
        data[1013] = (byte) 61;
        data[1014] = (byte) 76;
        data[1015] = (byte) 13;
        data[1016] = (byte) -80;
        data[1017] = (byte) 60;
        data[1018] = (byte) 125;
        data[1019] = (byte) -113;
        data[1020] = (byte) -110;
        data[1021] = (byte) -16;
        data[1022] = (byte) -34;
        data[1023] = (byte) 108;
        data[1024] = (byte) 127;
        data[1025] = (byte) 78;
        data[1026] = (byte) -70;
        data[1027] = (byte) 36;
        data[1028] = (byte) 101;
        data[1029] = (byte) -35;
        data[1030] = (byte) 112;
        data[1031] = (byte) -73;
        data[1032] = (byte) -2;
        data[1033] = (byte) 101;
        data[1034] = (byte) -51;
        data[1035] = (byte) -43;
        data[1036] = (byte) -64;
        data[1037] = (byte) 102;
        data[1038] = (byte) 62;
        data[1039] = (byte) 96;
        data[1040] = (byte) -62;
        data[1041] = (byte) 1;
        data[1042] = (byte) -16;
        data[1043] = (byte) 65;
        data[1044] = (byte) 13;
        data[1045] = (byte) -120;
        data[1046] = (byte) -120;
        data[1047] = (byte) -94;
        data[1048] = (byte) 104;
        data[1049] = (byte) 57;
        data[1050] = (byte) 70;
        data[1051] = (byte) 3;
        data[1052] = (byte) -100;
        data[1053] = (byte) 101;
        data[1054] = (byte) 16;
        data[1055] = (byte) 65;
        data[1056] = (byte) -13;
        data[1057] = (byte) -8;
        data[1058] = (byte) -77;
        data[1059] = (byte) -41;
        data[1060] = (byte) 19;
        data[1061] = (byte) -91;
        data[1062] = (byte) -66;
        data[1063] = (byte) -123;
        data[1064] = (byte) -12;
        data[1065] = (byte) -61;
        data[1066] = (byte) -117;
        data[1067] = (byte) 29;
        data[1068] = (byte) 2;
        data[1069] = (byte) 25;
        data[1070] = (byte) -3;
        data[1071] = (byte) -70;
        data[1072] = (byte) -29;
        data[1073] = (byte) 94;
        data[1074] = (byte) 103;
        data[1075] = (byte) -59;
        data[1076] = (byte) -81;
        data[1077] = (byte) -80;
        data[1078] = (byte) -16;
        data[1079] = (byte) 99;
        data[1080] = (byte) 2;
        data[1081] = (byte) -88;
        data[1082] = (byte) -65;
        data[1083] = (byte) 117;
        data[1084] = (byte) -33;
        data[1085] = (byte) -4;
        data[1086] = (byte) 5;
        data[1087] = (byte) -16;
        data[1088] = (byte) -28;
        data[1089] = (byte) 72;
        data[1090] = (byte) -123;
        data[1091] = (byte) -105;
        data[1092] = (byte) -22;
        data[1093] = (byte) -1;
        data[1094] = (byte) -55;
        data[1095] = (byte) 13;
        data[1096] = (byte) 105;
        data[1097] = (byte) -68;
        data[1098] = (byte) -90;
        data[1099] = (byte) 4;
        data[1100] = (byte) -45;
        data[1101] = (byte) 90;
        data[1102] = (byte) 39;
        data[1103] = (byte) 117;
        data[1104] = (byte) 14;
        data[1105] = (byte) -60;
        data[1106] = (byte) 1;
        data[1107] = (byte) -98;
        data[1108] = (byte) 113;
        data[1109] = (byte) 18;
        data[1110] = (byte) 118;
        data[1111] = (byte) -74;
        data[1112] = (byte) 45;
        data[1113] = (byte) -87;
        data[1114] = (byte) -15;
        data[1115] = (byte) -42;
        data[1116] = (byte) -61;
        data[1117] = (byte) -5;
        data[1118] = (byte) -80;
        data[1119] = (byte) 1;
        data[1120] = (byte) -92;
        data[1121] = (byte) 60;
        data[1122] = (byte) -19;
        data[1123] = (byte) 127;
        data[1124] = (byte) -113;
        data[1125] = (byte) 33;
        data[1126] = (byte) -28;
        data[1127] = (byte) 39;
        data[1128] = (byte) 61;
        data[1129] = (byte) -71;
        data[1130] = (byte) -87;
        data[1131] = (byte) 119;
        data[1132] = (byte) -35;
        data[1133] = (byte) -54;
        data[1134] = (byte) 115;
        data[1135] = (byte) 59;
        data[1136] = (byte) -96;
        data[1137] = (byte) -25;
        data[1138] = (byte) -47;
        data[1139] = (byte) 66;
        data[1140] = (byte) -56;
        data[1141] = (byte) -13;
        data[1142] = (byte) 34;
        data[1143] = (byte) 101;
        data[1144] = (byte) -115;
        data[1145] = (byte) 47;
        data[1146] = (byte) -93;
        data[1147] = (byte) -121;
        data[1148] = (byte) 8;
        data[1149] = (byte) 16;
        data[1150] = (byte) 37;
        data[1151] = (byte) -97;
        data[1152] = (byte) -121;
        data[1153] = (byte) -21;
        data[1154] = (byte) -103;
        data[1155] = (byte) -53;
        data[1156] = (byte) -122;
        data[1157] = (byte) -95;
        data[1158] = (byte) -59;
        data[1159] = (byte) -115;
        data[1160] = (byte) -120;
        data[1161] = (byte) 57;
        data[1162] = (byte) 111;
        data[1163] = (byte) 3;
        data[1164] = (byte) 82;
        data[1165] = (byte) 82;
        data[1166] = (byte) -35;
        data[1167] = (byte) 63;
        data[1168] = (byte) 21;
        data[1169] = (byte) -116;
        data[1170] = (byte) -83;
        data[1171] = (byte) 32;
        data[1172] = (byte) 114;
        data[1173] = (byte) 15;
        data[1174] = (byte) 43;
        data[1175] = (byte) 126;
        data[1176] = (byte) 5;
        data[1177] = (byte) -67;
        data[1178] = (byte) 86;
        data[1179] = (byte) -18;
        data[1180] = (byte) -21;
        data[1181] = (byte) 50;
        data[1182] = (byte) -82;
        data[1183] = (byte) 20;
        data[1184] = (byte) 20;
        data[1185] = (byte) 99;
        data[1186] = (byte) -80;
        data[1187] = (byte) -112;
        data[1188] = (byte) 31;
        data[1189] = (byte) 83;
        data[1190] = (byte) 64;
        data[1191] = (byte) -61;
        data[1192] = (byte) -82;
        data[1193] = (byte) -91;
        data[1194] = (byte) -24;
        data[1195] = (byte) 7;
        data[1196] = (byte) 63;
        data[1197] = (byte) 67;
        data[1198] = (byte) 64;
        data[1199] = (byte) -48;
        data[1200] = (byte) 109;
        data[1201] = (byte) 103;
        data[1202] = (byte) 49;
    }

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
        sprite.posX = MathUtil.toPixels(addFixed);
        sprite.posY = MathUtil.toPixels(addFixed2);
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
                (tileMap = new TileMap(currentLevel)).enableFollow(originX >> 1, originY >> 1, originX >> 2, originY >> 2);
                entityLists = new LevelData();
                loadSprites(currentLevel);
                Collision2.reset();
                // 按地图对象的名称生成关卡实体
                for (int j = TileMap.objects.length - 1; j >= 0; --j) {
                    if (TileMap.objects[j].name.equals("player")) {
                        final Sprite playerSprite = Sprite.create(0, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        playerSprite.setSize(20, 35);
                        playerSprite.bytes[21] = -13;
                        playerSprite.bytes[23] = -30;
                        playerSprite.bytes[22] = 12;
                        playerSprite.bytes[24] = -9;
                        playerSprite.facing = 3;
                        playerSprite.bytes[20] = sprite20Frame;
                        playerSprite.bytes[1] = dirX2;
                        playerSprite.bytes[3] = dirY2;
                        playerSprite.bytes[5] = sprite5Frame;
                        playerSprite.shorts[0] = 100;
                        playerSprite.shorts[1] = playerMaxHp;
                        LevelData.add(3, playerSprite);
                        player = playerSprite;
                    }
                    else if (TileMap.objects[j].name.equals("jidishadai")) {
                        final Sprite marker = createCover(42, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        marker.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("shadai")) {
                        final Sprite marker = createCover(1, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        marker.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("jsq")) {
                        final Sprite sprite = createProp(46, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 3);
                        sprite.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        sprite.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        sprite.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        sprite.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        sprite.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("enemy01")) {
                        final Sprite shooter = createShooter(3, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        if ((TileMap.objects[j].flags & 0x1) != 0x0) {
                            shooter.facing = 1;
                        }
                        shooter.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        shooter.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        shooter.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        shooter.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        shooter.data[7] = TileMap.objects[j].left;
                        shooter.data[8] = TileMap.objects[j].top;
                        shooter.data[9] = enemy01RunSpeed;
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
                        boss.bytes[0] = bossState;
                        boss.bytes[1] = 0;
                        boss.bytes[2] = weaponType;
                        boss.bytes[3] = alertLevel;
                        boss.bytes[4] = 0;
                        boss.shorts[0] = bossHealth;
                        boss.shorts[1] = bossHpB;
                        LevelData.add(5, boss);
                        target = boss;
                        boss.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        boss.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        boss.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        boss.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        // 预先创建首领的子弹，初始为隐藏状态
                        bulletSprites = new Sprite[12];
                        for (int i = 0; i < bulletSprites.length; i++) {
                            bulletSprites[i] = createBeacon(47, 0, 0, (byte) 4);
                            bulletSprites[i].enabled[0] = false;
                            bulletSprites[i].visible = false;
                        }
                    }
                    else if (TileMap.objects[j].name.equals("jerrican")) {
                        final Sprite jerrican = createProp(50, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        jerrican.bytes[0] = 5;
                    }
                    else if (TileMap.objects[j].name.equals("huoyan")) {
                        createProp(41, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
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
                        final Sprite laser = createProp(51, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        laser.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("dilei")) {
                        final Sprite mine = createProp(52, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        mine.visible = false;
                    }
                    else if (TileMap.objects[j].name.equals("fwq")) {
                        slider = createProp(54, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        slider.bytes[0] = 50;
                    }
                    else if (TileMap.objects[j].name.equals("enemy05")) {
                        final Sprite enemy = Sprite.create(38, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        enemy.bytes[21] = -11;
                        enemy.bytes[23] = -30;
                        enemy.bytes[22] = 12;
                        enemy.bytes[24] = -9;
                        enemy.data[3] = TileMap.objects[j].left + TileMap.objects[j].insetLeft;
                        enemy.data[4] = TileMap.objects[j].top + TileMap.objects[j].insetTop;
                        enemy.data[5] = TileMap.objects[j].right - TileMap.objects[j].insetLeft;
                        enemy.data[6] = TileMap.objects[j].bottom - TileMap.objects[j].insetTop;
                        enemy.data[7] = enemy05Speed;
                        enemy.shorts[0] = 100;
                        enemy.shorts[1] = enemy05Hp;
                        LevelData.add(5, enemy);
                    }
                    else if (TileMap.objects[j].name.equals("weaponIcon")) {
                        final Sprite icon = createSwitch(56, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 2);
                        icon.setParam(TileMap.objects[j].param, 0);
                    }
                    else if (TileMap.objects[j].name.equals("zp")) {
                        final Sprite zp = createEnemy(57, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                    }
                    else if (TileMap.objects[j].name.equals("script")) {
                        final Sprite script = createEnemy(60, TileMap.objects[j].left, TileMap.objects[j].top, (byte) 0, TileMap.objects[j].param);
                        script.visible = false;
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
                saveProgress();
                if (currentLevel == 1) {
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
                animator = new Animator();
                for(int l = 0; l <= 1; ++l) {
                    animator.addFrame(Collision2.readImage(l));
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
                dialogBox = new Hud(1, originX - (animator.frames[0].getWidth() << 1), 100 - animator.getHeight(0), -1, -65536, 0, 0);
                dialogBox.mode = 0;
                break;
            }
            case 7: {
                if (!loading) {
                    config = new Config(tileMap, this);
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

    private final void releaseScenes() {
        if (animator != null) {
            animator.release();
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
        currentLevel++;
        Game.setState(0);
        if (currentLevel == 11) {
            currentLevel = 0;
            Game.setState(8);
        }
        saveProgress();
    }

    private static void saveProgress() {
        Game.setSavedValue(0, currentLevel);
        Game.setSavedValue(1, currentLevel);
        Game.setSavedValue(4, player.posX);
        Game.setSavedValue(5, player.posY);
        Game.setSavedValue(2, player.stats[1]);
        Game.setSavedValue(3, player.attrs[20]);
        Game.saveGame(1);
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
            if (Game.isKeyPressed(-1) || Game.isCommandPressed(Key.OK_COMMAND)) {
                Game.messageShowing = false;
                ready = false;
            }
            return;
        }
        switch (Game.state) {
            case 1:
                if (Game.isPointerIn(160, Game.screenHeight - (Game.screenHeight >> 3), 80, 20)) {
                    Game.handleCommand(Key.BACK_COMMAND, 0, 0);
                }
                if (Game.isKeyPressed(Game.MASK_RIGHT_SOFT) || Game.isCommandPressed(Key.BACK_COMMAND)) {
                    Game.handleCommand(Key.BACK_COMMAND, 0, 0);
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
                                int mapWidth = tileMap.cols * tileMap.tileWidth;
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
                                if (Collision2.matchesSequence(MapConstants.doubleTapUp)) {
                                    sprite.setAction(13, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(8448), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapDown)) {
                                    sprite.setAction(4, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(16400), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapLeft)) {
                                    sprite.setAction(29, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(32832), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapRight)) {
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
                                setStateForType(sprite.target);
                                Sprite pulled;
                                if ((pulled = sprite.target) != null && sprite.frame == 1) {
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
                                    pulled.params[0] = unitX;
                                    pulled.params[1] = unitY;
                                    int strength = MathUtil.toFixed(pullStrength >> 2);
                                    int pullX = MathUtil.mul(strength, unitX);
                                    int pullY = MathUtil.mul(strength, unitY);
                                    int scale = getTypeScale(pulled);
                                    int scaledX = MathUtil.div(pullX, scale);
                                    int scaledY = MathUtil.div(pullY, scale);
                                    pulled.attrs[18] = (byte) MathUtil.toInt(scaledX);
                                    pulled.attrs[19] = (byte) MathUtil.toInt(scaledY);
                                    pulled.params[2] = 1000;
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
                                                aimLine = new int[4];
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
                                        aimLine = null;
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
                                aimLine = null;
                                sprite.speedX = 0;
                                sprite.speedY = 0;
                                int previousFrame = sprite.frame;
                                if (sprite.animateOnce()) {
                                    sprite.status[3] = true;
                                    sprite.status[2] = true;
                                    sprite.layer = 1;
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
                                        sprite.layer = 3;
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
                                sprite.layer = 2;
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
                                if (Collision2.matchesSequence(MapConstants.doubleTapUp)) {
                                    sprite.setAction(13, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(8448), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapDown)) {
                                    sprite.setAction(4, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(16400), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapLeft)) {
                                    sprite.setAction(29, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(32832), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapRight)) {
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
                                aimLine = null;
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
                                if (Collision2.matchesSequence(MapConstants.doubleTapUp)) {
                                    sprite.setAction(13, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(8448), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapDown)) {
                                    sprite.setAction(4, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(16400), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapLeft)) {
                                    sprite.setAction(29, 0);
                                    break;
                                }
                                Collision2.recordInput(mapKeyCode(32832), 10);
                                if (Collision2.matchesSequence(MapConstants.doubleTapRight)) {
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
                                        sprite.layer = 1;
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
                                    int remaining = sprite.params[2] -= 100;
                                    int speed = sprite.params[2] <= 0 ? 0 : MathUtil.fixedFromParts(0, remaining);
                                    byte pullX = sprite.attrs[18];
                                    byte pullY = sprite.attrs[19];
                                    int length = MathUtil.sqrt(MathUtil.toFixed(pullX * pullX + pullY * pullY));
                                    int moveX = MathUtil.mul(MathUtil.mul(length, speed), sprite.params[0]);
                                    int moveY = MathUtil.mul(MathUtil.mul(length, speed), sprite.params[1]);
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
                            if (++reloadTimer >= reloadTime) {
                                if (ammo > 0) {
                                    reloadTimer = 0;
                                    paused = false;
                                    ammo -= unitStats[currentWeapon][6];
                                    unitStats[currentWeapon][8] = unitStats[currentWeapon][6];
                                }
                                if (reloadTimer > 1024) {
                                    reloadTimer = 1024;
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
                                                int shotX = Collision2.random(-4, 4) + aimX;
                                                int shotY = Collision2.random(-5, 5) + aimY;
                                                Sprite shot = createEnemy(2, shotX, shotY, (byte) 1, Collision2.random(-10, 10) + 180);
                                                shot.visible = false;
                                                shot.stats[0] = 0;
                                                createCoin(23, shotX, shotY, (byte) 3);
                                            }
                                        }
                                    }
                                    if (!Game.isKeyPressed(Game.MASK_POUND) && !Game.isPointerIn(80, Game.screenHeight - (Game.screenHeight >> 3), 80, 20)) {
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
                            if (barOffset == 0 && (Game.isKeyDown(Game.MASK_POUND) || Game.isPointerIn(80, Game.screenHeight - (Game.screenHeight >> 3), 80, 20))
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
                                            tileMap.setFlashTimer(flashTime);
                                            for (int k = LevelData.layers[5].length - 1; k >= 0; k--) {
                                                Sprite enemy = LevelData.layers[5][k];
                                                switch (enemy.type) {
                                                    case 3:
                                                    case 4:
                                                    case 5:
                                                    case 27:
                                                        if (isNearView(enemy) && enemy.stats[1] >= 0) {
                                                            if (enemy.stats[4] == 0) {
                                                                createCoin(33, enemy.posX, enemy.posY - 50, (byte) 4).target = enemy;
                                                            }
                                                            enemy.stats[4] = dizzyTime;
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
                updateLevelObjects();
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
                switch (currentLevel) {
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
                if (currentLevel == 0) {
                    startLoading();
                }
                config.tick();
                tileMap.updateShake();
                tileMap.tickFlash();
                Config.runPending();
                if (Config.pending.isEmpty()) {
                    loading = false;
                    Game.setLoadStep(1);
                    releaseScenes();
                    if (currentLevel == 0) {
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

    private void startLoading() {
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
                                config.sprites[i].frame = 1;
                            }
                        } else if (config.sprites[i].action == 11) {
                            if (config.sprites[i].frame == 0) {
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
                            switch (config.sprites[i].frame) {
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
                                player.target = config.sprites[1];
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

    private static Sprite createCover(int type, int x, int y, byte spriteDepth) {
        Sprite marker = Sprite.create(type, x, y, (byte) 2);
        marker.shortData[0] = 70;
        LevelData.add(0, marker);
        return marker;
    }

    private static Sprite createProp(int type, int x, int y, byte spriteDepth) {
        Sprite spr = Sprite.create(type, x, y, spriteDepth);
        int category = 7;
        LevelData.add(category, spr);
        return spr;
    }

    private static Sprite createShooter(int x, int y, byte spriteDepth) {
        Sprite spr = new Sprite(30, x, y, (byte) 3);
        spr.byteData[0] = 5;
        int category = 4;
        LevelData.add(category, spr);
        return spr;
    }

    private static Sprite createEnemy(int type, int x, int y, byte spriteDepth, int rotation) {
        Sprite bullet = Sprite.create(2, x, y, spriteDepth);
        bullet.intData[0] = x;
        bullet.intData[1] = y;
        bullet.intData[2] = MathUtil.sin(MathUtil.toFixed(rotation));
        bullet.intData[3] = MathUtil.cos(MathUtil.toFixed(rotation));
        byte weaponId = player.byteData[20];
        int spd = unitStats[weaponId][1];
        switch (player.facing) {
            case 0:
                bullet.setAction(3, 0);
                bullet.speedX = spd;
                break;
            case 1:
                bullet.setAction(2, 0);
                bullet.speedX = -spd;
                break;
            case 2:
                bullet.setAction(0, 0);
                bullet.speedY = -spd;
                break;
            case 3:
                bullet.setAction(1, 0);
                bullet.speedY = spd;
                break;
        }

        bullet.shortData[0] = 100;
        bullet.byteData[0] = weaponId;
        int category = 4;
        LevelData.add(category, bullet);
        return bullet;
    }

    private static void spawnProjectile(Sprite source, int type, int x, int y, byte spriteDepth, int rotation) {
        Sprite chain = null;

        Sprite chainOwner = source.target;
        if (chainOwner != null) {
            chain = Sprite.create(6, x, y, (byte) 3);
            chain.intData[0] = x;
            chain.intData[1] = y;
            chain.intData[2] = MathUtil.sin(MathUtil.toFixed(rotation));
            chain.intData[3] = MathUtil.cos(MathUtil.toFixed(rotation));
            chain.links[0] = source;
            LevelData.add(6, chain);
        }

        if (chain == null) {
            return;
        }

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
        shooter.byteData[21] = -11;
        shooter.byteData[23] = -30;
        shooter.byteData[22] = 12;
        shooter.byteData[24] = -9;
        shooter.byteData[8] = 0;
        shooter.shortData[0] = 100;

        switch (shooter.type) {
            case 3: {
                shooter.shortData[1] = enemy01Hp;
                shooter.byteData[20] = 0;
                break;
            }
            case 4: {
                shooter.byteData[20] = 0;
                shooter.shortData[1] = enemy02Hp;
                shooter.byteData[5] = enemy02PatrolSpeed;
                shooter.byteData[1] = enemy02RunSpeed;
                break;
            }
            case 5: {
                shooter.byteData[20] = 0;
                shooter.shortData[1] = enemy03Hp;
                shooter.byteData[1] = enemy03RunSpeed;
                break;
            }
            case 27: {
                shooter.byteData[20] = 0;
                shooter.shortData[1] = enemy04Hp;
                break;
            }
        }

        int category = 5;
        LevelData.add(category, shooter);
        return shooter;
    }

    private static Sprite createBeacon(int type, int x, int y, byte spriteDepth) {
        Sprite beacon = Sprite.create(47, x, y, (byte) 4);
        int category = 9;
        LevelData.add(category, beacon);
        return beacon;
    }

    private static Sprite createSwitch(int type, int x, int y, byte spriteDepth) {
        Sprite swit = Sprite.create(type, x, y, (byte) 2);

        switch (swit.type) {
            case 43: {
                swit.shortData[0] = medicalBoxAmount;
                swit.shortData[1] = medicalBoxLifetime;
                break;
            }
            case 44: {
                swit.shortData[0] = generalCartridgeAmount;
                swit.shortData[1] = generalCartridgeLifetime;
                break;
            }
            case 45: {
                swit.shortData[0] = specialCartridgeAmount;
                swit.shortData[1] = specialCartridgeLifetime;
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

    private static Sprite createEnemy(int type, int x, int y, byte spriteDepth, byte effectType) {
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

    private static Sprite spawnEntity(int type, int x, int y, byte spriteDepth) {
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
        unitStats[3][9]--;
        LevelData.add(9, spr);
        spr.target = player;

        switch (player.facing) {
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

        if (!Collision2.hasFlag(flags, 8)) {
            hudStyle = flags;
            flags = 4;
        }

        companion = spr;
    }

    private static void checkNearbyObjects() {
        if (paused) return;
        if (Game.isKeyPressed(Game.MASK_STAR) || Game.isPointerIn(0, Game.screenHeight - (Game.screenHeight >> 3), 80, 20)) {
            if (++player.byteData[20] >= activeStats.length) {
                player.byteData[20] = 0;
            } else {
                player.byteData[20] = (byte) activeStats[1][10];
            }
        }
    }

    private static int getTypeScale(Sprite sprite) {
        switch (sprite.type) {
            case 3:
                return MathUtil.toFixed(enemy01Mass);
            case 4:
                return MathUtil.toFixed(enemy02Mass);
            case 5:
                return MathUtil.toFixed(enemy03Mass);
            case 27:
                return MathUtil.toFixed(enemy04Mass);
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
                        int aim = unitStats[4][2];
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
                            byte hit = lives;
                            int aim = unitStats[4][2];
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
                        int aim = unitStats[4][2];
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
                        prop.byteData[0] -= unitStats[4][2];
                        if (aimTarget == null) {
                            aimTarget = createCoin(32, prop.posX, prop.posY - prop.boxHeight(1) / 2, (byte) 4);
                        }
                        return new int[]{newX - TileMap.cameraX, newY - TileMap.cameraY};
                }
            }
        }

        return null;
    }

    // Moves a projectile (type 2) or a blast (type 30) and applies its hits to the entities it touches.
    private final void updateObject(Sprite unit) {
	switch (unit.type) {
	case 2: {
		byte unitType = unit.byteData[0];
		int moveSpeed = unitStats[unitType][1];
		int range = unitStats[unitType][3];
		int falloff = unitStats[unitType][5];
		unit.stats[0] -= falloff;
		// Removed once its energy runs out, it gets too old or its tile is empty
		if (unit.stats[0] <= 0 || unit.motion[4] > range || tileMap.tilePixelTy(unit.posX, unit.posY) == 0) {
			if (isNearView(unit)) {
				createCoin(23, unit.posX, unit.posY, (byte) 4);
			}
			entityLists.remove(unit);
		}

		int offset;
		Sprite other;

		for (offset = LevelData.layers[0].length; --offset >= 0; ) {
			other = LevelData.layers[0][offset];
			if (unit.stats[0] <= other.stats[0] && LevelData.collides(unit, 1, other, 1)) {
				createCoin(23, unit.posX, unit.posY, (byte) 4);
				entityLists.remove(unit);
				return;
			}
		}

		for (offset = LevelData.layers[7].length; --offset >= 0; ) {
			switch ((other = LevelData.layers[7][offset]).type) {
			case 50:
			case 54:
				if (LevelData.collides(unit, 1, other, 1)) {
					other.byteData[0] -= unitStats[unitType][2];
					createCoin(23, unit.posX, unit.posY, (byte) 4);
					entityLists.remove(unit);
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
						int left = unit.posX + unit.boxLeft(1);
						int top = unit.posY + unit.boxTop(1);
						int right = left + unit.boxWidth(1);
						int bottom = top + unit.boxHeight(1);
						createCoin(25, Collision2.randomInRange(left, right), Collision2.randomInRange(top, bottom), (byte) 4);
						createCoin(24, Collision2.randomInRange(other.posX - 4, other.posX + 12),
								Collision2.randomInRange(other.posY - 38, other.posY - 16),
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
						createCoin(23, unit.posX, unit.posY, (byte) 4);
						other.stats[0] -= damage;
						other.byteData[1] = lives;
					}
					// falls through
				case 38: {
					int damage = unitStats[unitType][2];
					createCoin(23, unit.posX, unit.posY, (byte) 4);
					other.stats[1] -= damage;
					break;
				}
				default:
					break;
				}

				// Only type 2 passes through what it hits
				if (unitType != 2) {
					entityLists.remove(unit);
					return;
				}
			}
		}
		placeAtGrid(unit, moveSpeed);
		unit.step();
		return;
	}
	case 30: {
		if (!unit.isFinished()) {
			if (tileMap.tilePixelTy(unit.posX + unit.boxLeft(1), unit.posY) == 0
			    || tileMap.tilePixelTy(unit.posX, unit.posY + unit.boxTop(1)) == 0)
				entityLists.remove(unit);
		} else
			entityLists.remove(unit);

		Sprite other;
		int offset = LevelData.layers[5].length;
		while (--offset >= 0) {
			int left = unit.posX + unit.boxLeft(1);
			int top = unit.posY + unit.boxTop(1);
			int width = unit.boxWidth(1);
			int height = unit.boxHeight(1);
			other = LevelData.layers[5][offset];
			int otherLeft = other.posX + other.boxLeft(1);
			int otherTop = other.posY + other.boxTop(1);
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
				int dx = other.posX - player.posX;
				int dy = other.posY - 20 - (player.posY - 20);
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
					other.byteData[1] = lives;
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
				if (Collision.rectsOverlap(unit.posX + unit.boxLeft(1), unit.posY
							 + unit.boxTop(1), unit.boxWidth(1), unit.boxHeight(1),
						other.posX + other.boxLeft(1), other.posY
						+ other.boxTop(1), other.boxWidth(1), other
						.boxHeight(1))) {
					other.byteData[0] -= unitStats[5][2];
					entityLists.remove(unit);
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
						Sprite shot;
						(shot = createBeacon(47, unit.posX - 31, unit.posY - 74, (byte)4)).flags[0] = true;
						int dx = player.posX - unit.posX + 31;
						int dy = player.posY - unit.posY + 74;
						int distSq = dx * dx + dy * dy;
						int dirX = MathUtil.divide(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
						int dirY = MathUtil.divide(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
						shot.params[2] = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(20), dirX));
						shot.params[3] = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(20), dirY));
						shot.params[0] = player.posX;
						shot.params[1] = player.posY;
						shot.setAnim(1, 0);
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
				if (enemy01DropOdds >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random6 = Collision2.random(0, enemy01DropList.length - 1);
					createSwitch(itemTypeByName(enemy01DropList[random6]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			case 4:
			{
				if (enemy02DropOdds >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random7 = Collision2.random(0, enemy02DropList.length - 1);
					createSwitch(itemTypeByName(enemy02DropList[random7]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			case 5:
			{
				if (enemy03DropOdds >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random8 = Collision2.random(0, enemy03DropList.length - 1);
					createSwitch(itemTypeByName(enemy03DropList[random8]), unit.posX, unit.posY, (byte)2);
				}
				break;
			}
			case 27:
			{
				if (enemy04DropOdds >= Collision2.random(1, 100))
				{
					drop = 1;
				}
				else
				{
					drop = 0;
				}
				if (drop != 0)
				{
					int random9 = Collision2.random(0, enemy04DropList.length - 1);
					createSwitch(itemTypeByName(enemy04DropList[random9]), unit.posX, unit.posY, (byte)2);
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
			unit.speedX = 0;
			unit.speedY = 0;
			if (unit.atEnd())
			{
				unit.flags[3] = true;
				unit.flags[2] = true;
				unit.layer = 1;
			}
			else if (!unit.flags[3])
			{
				// knockback slowing down while the death animation plays
				int remaining = unit.params[2] -= 100;
				int speed = unit.params[2] <= 0 ? 0 : MathUtil.clamp(0, remaining);
				byte kx = unit.counters[18];
				byte ky = unit.counters[19];
				int length;
				int moveX = MathUtil.multiply(MathUtil.multiply(length = MathUtil.sqrt(MathUtil.toFixed(kx * kx + ky * ky)), speed), unit.params[0]);
				int moveY = MathUtil.multiply(MathUtil.multiply(length, speed), unit.params[1]);
				unit.speedX = MathUtil.toPixels(moveX);
				unit.speedY = MathUtil.toPixels(moveY);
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
					unit.speedX = 0;
					unit.speedY = 0;
					unit.animate();
					if (unit.target != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, directionActions);
					}
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					unit.speedX = 0;
					unit.speedY = 0;
					unit.animate();
					if (unit.counters[15]++ == waitLong)
					{
						if (unit.target != null)
						{
							unit.counters[9] = angleIndex;
							steerTowardTarget(500, unit, directionActions);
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
						if (unit.frame == 0 && unit.counters[9] == 0)
						{
							steerTowardTarget(500, unit, directionActions);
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
									unit.target = null;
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
								unit.frame = 0;
							}
						}
						break;
					}
					steerTowardTarget(500, unit, directionActions);
					break;
				case 24:
				case 25:
				case 26:
				case 27:
					if (unit.stats[4] <= 0)
					{
						unit.speedX = 0;
						unit.speedY = 0;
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
							int remaining = unit.params[2] -= 100;
							int speed = unit.params[2] <= 0 ? 0 : MathUtil.clamp(0, remaining);
							byte kx = unit.counters[18];
							byte ky = unit.counters[19];
							int length;
							int moveX = MathUtil.multiply(MathUtil.multiply(length = MathUtil.sqrt(MathUtil.toFixed(kx * kx
									+ ky * ky)), speed), unit.params[0]);
							int moveY = MathUtil.multiply(MathUtil.multiply(length, speed), unit.params[1]);
							unit.speedX = MathUtil.toPixels(moveX);
							unit.speedY = MathUtil.toPixels(moveY);
						}
					}
					else
					{
						unit.speedX = 0;
						unit.speedY = 0;
					}
					break;
				case 40:
				case 41:
					unit.animate();
					if (unit.target != null)
					{
						unit.setAnim(0, 0);
					}
					break;
				case 42:
					// patrol back and forth within params[3] .. params[3] + params[5]
					if (unit.posX < unit.params[3] && unit.facing == 1)
					{
						unit.speedX = unit.params[9];
						unit.facing = 0;
						unit.facingRight = true;
					}
					else if (unit.posX > unit.params[3] + unit.params[5] && unit.facing == 0)
					{
						unit.speedX = -unit.params[9];
						unit.facing = 1;
						unit.facingRight = false;
					}
					else if (unit.facing == 1)
					{
						unit.speedX = -unit.params[9];
					}
					else if (unit.facing == 0)
					{
						unit.speedX = unit.params[9];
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
					int sightDist = sightRange;
					int chaseDist = chaseRange;

					Sprite sprite5 = player;
					int num4 = sprite5.posX - unit.posX;
					int num5 = sprite5.posY - 25 - (unit.posY - 25);
					int distSq = num4 * num4 + num5 * num5;

					if (unit.counters[8] == 16)
					{
						if (distSq < chaseDist * chaseDist)
						{
							unit.refs[1] = player;
							unit.counters[8] = 0;
							unit.counters[8] |= 2;
							unit.counters[8] &= ~8;
						}
						else
						{
							int dirX = MathUtil.divide(MathUtil.toFixed(num4), MathUtil.sqrt(MathUtil.toFixed(distSq)));
							int dirY = MathUtil.divide(MathUtil.toFixed(num5), MathUtil.sqrt(MathUtil.toFixed(distSq)));
							if (dirX > angleLow && dirX <= angleMid)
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
							else if (dirY >= angleHigh2 && dirY <= angleMid2)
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
							else if (dirX >= angleLow2 && dirX <= angleLow)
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
							else if (dirX > angleMid && dirX <= angleHigh)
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
								unit.speedX = 6 * unit.counters[6];
								unit.speedY = 6 * unit.counters[7];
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
						if (distSq < chaseDist * chaseDist && (unit.counters[8] == 0 || (unit.counters[8] & 8) != 0))
						{
							unit.refs[1] = player;
							unit.counters[8] |= 2;
							unit.counters[8] &= ~8;
						}
						if ((unit.counters[8] & 2) != 0 && distSq > chaseDist * chaseDist)
						{
							resetState(unit);
							unit.counters[8] = 0;
						}

						if ((unit.counters[8] & 2) != 0)
						{
							if (distSq < sightDist * sightDist)
							{
								if ((unit.counters[8] & 1) == 0)
								{
									unit.target = player;
									unit.counters[8] |= 1;
								}
							}
							else if ((unit.counters[8] & 1) != 0)
							{
								unit.counters[8] &= ~1;
							}
							else if (unit.target == null)
							{
								int dirX = MathUtil.divide(MathUtil.toFixed(num4), MathUtil.sqrt(MathUtil.toFixed(distSq)));
								int dirY = MathUtil.divide(MathUtil.toFixed(num5), MathUtil.sqrt(MathUtil.toFixed(distSq)));
								if (dirX > angleLow && dirX <= angleMid)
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
								else if (dirY >= angleHigh2 && dirY <= angleMid2)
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
								else if (dirX >= angleLow2 && dirX <= angleLow)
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
								else if (dirX > angleMid && dirX <= angleHigh)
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
					byte speed = (unit.counters[8] & 8) != 0 ? unit.counters[5] : unit.counters[1];
					unit.speedX = speed * component;
					unit.speedY = speed * component2;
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
					unit.speedX = 0;
					unit.speedY = 0;
					unit.animate();
					if (unit.target != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, directionActions);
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
						unit.speedX = 0;
						unit.speedY = 0;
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
					if (unit.target != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, directionActions);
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
						unit.speedX = 0;
						unit.speedY = 0;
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
					if (unit.target != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, directionActions);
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
						unit.speedX = 0;
						unit.speedY = 0;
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
					if (unit.target != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, directionActions);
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
						unit.speedX = 0;
						unit.speedY = 0;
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
					if (unit.target != null)
					{
						unit.counters[9] = angleIndex;
						steerTowardTarget(500, unit, directionActions);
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
					unit.speedX = 0;
					unit.speedY = 0;
					if (unit.counters[10]++ == idleShort)
					{
						unit.counters[10] = idleShort;
						if (unit.frame == 0 && unit.counters[9] == 0)
						{
							steerTowardTarget(500, unit, directionActions);
							if (++unit.counters[11] == idleMedium)
							{
								unit.counters[11] = 0;
								if ((unit.counters[8] & 1) != 0)
								{
									unit.counters[10] = 0;
								}
								else
								{
									unit.counters[10] = 0;
									unit.target = null;
									if (unit.speedX == 0 && unit.speedY == 0)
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
								unit.frame = 0;
							}
						}
						break;
					}
					steerTowardTarget(500, unit, directionActions);
					break;
				case 24:
				case 25:
				case 26:
				case 27:
					if (unit.stats[4] <= 0)
					{
						unit.speedX = 0;
						unit.speedY = 0;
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
							unit.speedX = MathUtil.toPixels(num);
							unit.speedY = MathUtil.toPixels(num19);
						}
					}
					else
					{
						unit.speedX = 0;
						unit.speedY = 0;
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
									boolean reachedCover;
									if (num40 <= b3 * b3)
									{
										unit.counters[6] = 0;
										unit.counters[7] = 0;
										reachedCover = true;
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
										reachedCover = false;
									}
									// reached the cover point: lock on to the player
									if (reachedCover)
									{
										unit.stats[2] = 0;
										unit.stats[3] = 0;
										unit.target = player;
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
					unit.speedX = unit.counters[1] * component4;
					unit.speedY = unit.counters[1] * component5;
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
						int speed = unit.params[7];
						int dx = sprite12.posX - unit.posX;
						int dy = sprite12.posY - unit.posY;
						int distSq;
						if ((distSq = dx * dx + dy * dy) <= 4)
						{
							unit.flags[5] = true;
							unit.speedX = 0;
							unit.speedY = 0;
							break;
						}
						int dirX = MathUtil.divide(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
						int dirY = MathUtil.divide(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
						unit.speedX = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(speed), dirX));
						unit.speedY = MathUtil.toPixels(MathUtil.multiply(MathUtil.toFixed(speed), dirY));
						break;
					}
					unit.speedX = 0;
					unit.speedY = 0;
					if (++unit.params[8] >= 10)
					{
						createCoin(29, unit.posX, unit.posY, (byte)4);
						applyExplosion(unit, enemy05Damage, enemy05BlastRange, (byte)3);
						entityLists.remove(unit);
					}
					break;
				default:
					break;
				}
			}
			else
			{
				unit.speedX = 0;
				unit.speedY = 0;
				if (++unit.params[8] >= 10)
				{
					createCoin(29, unit.posX, unit.posY, (byte)4);
					applyExplosion(unit, enemy05Damage, enemy05BlastRange, (byte)3);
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

	private static void applyExplosion(Sprite src, int power, int radius, byte flags) {
		if (Collision2.hasFlag(flags, 1) && !player.flags[0] && LevelData.inRange(src, radius, player, 4)) {
			int force = MathUtil.toFixed(power);
			Sprite pl;
			int dx = (pl = player).posX - src.posX;
			int dy = pl.posY - src.posY;
			int distSq = dx * dx + dy * dy;

			// unit vector pointing away from the blast
			int nx = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
			int ny = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));

			pl.intState[0] = nx;
			pl.intState[1] = ny;

			int vx = MathUtil.mul(force, nx);
			int vy = MathUtil.mul(force, ny);
			int step = MathUtil.toFixed(playerMass);
			int kx = MathUtil.div(vx, step);
			int ky = MathUtil.div(vy, step);
			pl.byteState[18] = (byte)MathUtil.toInt(kx);
			pl.byteState[19] = (byte)MathUtil.toInt(ky);
			pl.byteState[17] = 0;
			pl.intState[2] = 1000;
			if (pl.type == 0) {
				switch(pl.facing) {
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
					int dx = obj.posX - src.posX;
					int dy = obj.posY - src.posY;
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
						int step = MathUtil.toFixed(playerMass);
						int kx = MathUtil.div(vx, step);
						int ky = MathUtil.div(vy, step);
						obj.byteState[18] = (byte)MathUtil.toInt(kx);
						obj.byteState[19] = (byte)MathUtil.toInt(ky);
						obj.byteState[17] = 0;
						obj.intState[2] = 1000;
						switch(player.facing) {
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
		switch(unit.facing) {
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
			int dx = (pl = player).posX - unit.posX;
			int dy = (pl.posY - 25) - (unit.posY - 25);
			int distSq;
			if((distSq = dx * dx + dy * dy) < range * range) {
				if(!unit.flags[7]) {
					unit.flags[7] = true;
					createCoin(55, unit.posX, unit.posY - unit.boxHeight(1), (byte)4);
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
					} while(!Collision.pointInRect(hit.posX, hit.posY, offX + cand.posX, offY + cand.posY, w, h));

					switch(hit.action) {
					case 0:
						hit.setAction(3, 0);
						hit.facing = 3;
						break;
					case 4:
						hit.setAction(7, 0);
						hit.facing = 2;
						break;
					case 8:
						hit.setAction(11, 0);
						hit.facing = 1;
						break;
					case 12:
						hit.setAction(15, 0);
						hit.facing = 0;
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
					int edge = (anchorX = (anchor = unit.links[0]).posX + anchor.boxX(1)) + anchor.boxWidth(1);

					if(dx > 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 1;
					}

					if(dx < 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 2;
					}

					if(dx == 0 && unit.byteState[13] == 0) {
						if(unit.posX - anchorX < edge - unit.posX) {
							unit.byteState[13] = 2;
						}else {
							unit.byteState[13] = 1;
						}
					}

					switch(unit.byteState[13]) {
						case 1:
							unit.byteState[6] = 1;
							unit.byteState[7] = 0;
							if(unit.posX + unit.byteState[21] > edge) {
								unit.links[0] = null;
								unit.byteState[4] = 0;
								unit.byteState[13] = 0;
							}
							break;
						case 2:
							unit.byteState[6] = -1;
							unit.byteState[7] = 0;
							if(unit.posX + unit.byteState[22] < anchorX) {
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
					int edge = (anchorY = (anchor = unit.links[0]).posY + anchor.boxY(1)) + anchor.boxHeight(1);

					if(dy > 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 1;
					}

					if(dy < 0 && unit.byteState[13] == 0) {
						unit.byteState[13] = 2;
					}

					if(dy == 0 && unit.byteState[13] == 0) {
						if(unit.posY - anchorY < edge - unit.posY) {
							unit.byteState[13] = 2;
						}else {
							unit.byteState[13] = 1;
						}
					}

					switch(unit.byteState[13]) {
						case 1:
							unit.byteState[6] = 0;
							unit.byteState[7] = 1;
							if(unit.posY + unit.byteState[23] > edge) {
								unit.links[0] = null;
								unit.byteState[4] = 0;
								unit.byteState[13] = 0;
								return;
							}
							break;
						case 2:
							unit.byteState[6] = 0;
							unit.byteState[7] = -1;
							if(unit.posY + unit.byteState[24] < anchorY) {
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
						int dxA = ref.posX - midX;
						int dyA = (ref.posY - 25) - aboveY;
						int distA = dxA * dxA + dyA * dyA;
						int belowY = top + h + 10;
						int dxB = ref.posX - midX;
						int dyB = (ref.posY - 25) - belowY;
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
						int dxA = ref.posX - leftX;
						int dyA = (ref.posY - 25) - centerH;
						int distA = dxA * dxA + dyA * dyA;
						int rightX = left + w + 10;
						int dxB = ref.posX - rightX;
						int dyB = (ref.posY - 25) - centerH;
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
						int dxA = ref.posX - midX;
						int dyA = (ref.posY - 25) - aboveY;
						int distA = dxA * dxA + dyA * dyA;
						int belowY = top + h + 10;
						int dxB = ref.posX - midX;
						int dyB = (ref.posY - 25) - belowY;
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
						int dxA = ref.posX - leftX;
						int dyA = (ref.posY - 25) - centerH;
						int distA = dxA * dxA + dyA * dyA;
						int rightX = left + w + 10;
						int dxB = ref.posX - rightX;
						int dyB = (ref.posY - 25) - centerH;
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
						int dxA = ref.posX - midX;
						int dyA = (ref.posY - 25) - aboveY;
						int distA = dxA * dxA + dyA * dyA;
						int belowY = top + h + 10;
						int dxB = ref.posX - midX;
						int dyB = (ref.posY - 25) - belowY;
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

	private void postUpdate(Sprite unit) {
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
		if(Game.isKeyDown(262176)) {
			Sprite[] enemies = LevelData.groups[5];
			if(enemies.length != 0) {
				int i = enemies.length;

				while(--i >= 0) {
					if(!enemies[i].flags[1]) {
						int dx = enemies[i].posX - unit.posX;
						int dy = enemies[i].posY - 25 - (unit.posY - 25);
						int distSq;
						if((distSq = dx * dx + dy * dy) < detectRange * detectRange && enemies[i].type != 38) {
							int ax = dx;
							int ay = dy;
							unit.target = enemies[i];
							dx = MathUtil.div(MathUtil.toFixed(ax), MathUtil.sqrt(MathUtil.toFixed(distSq)));
							dy = MathUtil.div(MathUtil.toFixed(ay), MathUtil.sqrt(MathUtil.toFixed(distSq)));
							if(dx > aimMinAngle && dx <= aimStartAngle) {
								if(ay >= 0) {
									unit.facing = 3;
									if(canMove(unit)) {
										unit.setAction(3, 0);
									}
								}else {
									unit.facing = 2;
									if(canMove(unit)) {
										unit.setAction(11, 0);
									}
								}
								break;
							}

							if(dy >= angleLowB && dy <= angleHighA) {
								if(ax >= 0) {
									unit.facing = 0;
									if(canMove(unit)) {
										unit.setAction(19, 0);
									}
								}else {
									unit.facing = 1;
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
					switch(unit.facing) {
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

   private void updateEntityState(Sprite mover, int dx, int dy) {
      byte shotDelay = getAngleIndex(mover);
      switch(mover.action) {
      case 0:
      case 4:
      case 8:
      case 12:
         switch(mover.action) {
         case 0:
            mover.facing = 3;
            break;
         case 4:
            mover.facing = 2;
            break;
         case 8:
            mover.facing = 1;
            break;
         case 12:
            mover.facing = 0;
            break;
         default:
            break;
         }

         mover.speedX = 0;
         mover.speedY = 0;
         mover.updateAnimation();
         if(mover.target != null) {
            mover.counters[9] = shotDelay;
            steerTowardTarget(500, mover, directionActions);
         }

         if(dx == 1) {
            mover.setAction(14, 0);
            mover.facing = 0;
         }

         if(dx == -1) {
            mover.setAction(10, 0);
            mover.facing = 1;
         }

         if(dy == 1) {
            mover.setAction(2, 0);
            mover.facing = 3;
         }

         if(dy == -1) {
            mover.setAction(6, 0);
            mover.facing = 2;
         }
         break;
      case 2:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(0, 0);
            mover.facing = 3;
         }

         if(dy == 0 && dx != 0) {
            if(dx == 1) {
               mover.setAction(14, 0);
               mover.facing = 0;
            } else {
               mover.setAction(10, 0);
               mover.facing = 1;
            }
         }

         if(dy == -1) {
            mover.setAction(6, 0);
            mover.facing = 2;
            return;
         }
         break;
      case 3:
      case 7:
      case 11:
      case 15:
         mover.speedX = 0;
         mover.speedY = 0;
         mover.updateAnimation();
         if(dx == 1) {
            mover.setAction(14, 0);
            mover.facing = 0;
         }

         if(dx == -1) {
            mover.setAction(10, 0);
            mover.facing = 1;
         }

         if(dy == 1) {
            mover.setAction(2, 0);
            mover.facing = 3;
         }

         if(dy == -1) {
            mover.setAction(6, 0);
            mover.facing = 2;
         }

         if(mover.counters[15]++ == fireDelay) {
            if(mover.target != null) {
               mover.counters[9] = shotDelay;
               steerTowardTarget(500, mover, directionActions);
            }

            mover.counters[15] = 0;
            return;
         }
         break;
      case 6:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(4, 0);
            mover.facing = 2;
         }

         if(dy == 0 && dx != 0) {
            if(dx == 1) {
               mover.setAction(14, 0);
               mover.facing = 0;
            } else {
               mover.setAction(10, 0);
               mover.facing = 1;
            }
         }

         if(dy == 1) {
            mover.setAction(2, 0);
            mover.facing = 3;
            return;
         }
         break;
      case 10:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(8, 0);
            mover.facing = 1;
         }

         if(dy != 0) {
            if(dy == 1) {
               mover.setAction(2, 0);
               mover.facing = 3;
            } else {
               mover.setAction(6, 0);
               mover.facing = 2;
            }
         }

         if(dx == 1) {
            mover.setAction(14, 0);
            mover.facing = 0;
            return;
         }
         break;
      case 14:
         mover.updateAnimation();
         if(dy == 0 && dx == 0) {
            mover.setAction(12, 0);
            mover.facing = 0;
         }

         if(dy != 0) {
            if(dy == 1) {
               mover.setAction(2, 0);
               mover.facing = 3;
            } else {
               mover.setAction(6, 0);
               mover.facing = 2;
            }
         }

         if(dx == -1) {
            mover.setAction(10, 0);
            mover.facing = 1;
            return;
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
         mover.speedX = 0;
         mover.speedY = 0;
         if(mover.counters[10]++ == idleDelay) {
            mover.counters[10] = idleDelay;
            if(mover.frame == 0 && mover.counters[9] == 0) {
               steerTowardTarget(500, mover, directionActions);
               if(++mover.counters[11] == attackDelay) {
                  mover.counters[11] = 0;
                  if((mover.counters[8] & 1) != 0) {
                     mover.counters[15] = 0;
                     mover.counters[10] = 0;
                     switch(mover.facing) {
                     case 0:
                        mover.setAction(15, 0);
                        break;
                     case 1:
                        mover.setAction(11, 0);
                        break;
                     case 2:
                        mover.setAction(7, 0);
                        break;
                     case 3:
                        mover.setAction(3, 0);
                        break;
                     default:
                        break;
                     }
                  } else {
                     mover.counters[10] = 0;
                     mover.target = null;
                     if(mover.speedX == 0 && mover.speedY == 0) {
                        switch(mover.facing) {
                        case 0:
                           mover.setAction(12, 0);
                           break;
                        case 1:
                           mover.setAction(8, 0);
                           break;
                        case 2:
                           mover.setAction(4, 0);
                           break;
                        case 3:
                           mover.setAction(0, 0);
                           break;
                        default:
                           break;
                        }
                     } else {
                        switch(mover.facing) {
                        case 0:
                           mover.setAction(14, 0);
                           break;
                        case 1:
                           mover.setAction(10, 0);
                           break;
                        case 2:
                           mover.setAction(6, 0);
                           break;
                        case 3:
                           mover.setAction(2, 0);
                           break;
                        default:
                           break;
                        }
                     }
                  }
               }
            }

            if(mover.counters[9]++ == shotDelay) {
               mover.counters[9] = shotDelay;
               if(mover.nextFrame()) {
                  mover.counters[9] = 0;
                  updateAttackAim(mover);
                  mover.frame = 0;
                  return;
               }
            }
            break;
         }

         steerTowardTarget(500, mover, directionActions);
         return;
      case 24:
      case 25:
      case 26:
      case 27:
         if(mover.stats[4] <= 0) {
            mover.speedX = 0;
            mover.speedY = 0;
            mover.updateAnimation();
            if(++mover.counters[17] >= 8) {
               mover.counters[17] = 0;
               switch(mover.facing) {
               case 0:
                  mover.setAction(12, 0);
                  break;
               case 1:
                  mover.setAction(8, 0);
                  return;
               case 2:
                  mover.setAction(4, 0);
                  return;
               case 3:
                  mover.setAction(0, 0);
                  return;
               default:
                  break;
               }
               return;
            }

            if(mover.counters[17] <= 4) {
               // knockback slows down by 100 each tick
               int speed = mover.motion[2] -= 100;
               int fixedSpeed = mover.motion[2] <= 0 ? 0 : MathUtil.fromParts(0, speed);
               byte knockX = mover.counters[18];
               byte knockY = mover.counters[19];
               int length = MathUtil.sqrt(MathUtil.toFixed(knockX * knockX + knockY * knockY));
               int stepX = MathUtil.mul(MathUtil.mul(length, fixedSpeed), mover.motion[0]);
               int stepY = MathUtil.mul(MathUtil.mul(length, fixedSpeed), mover.motion[1]);
               mover.speedX = MathUtil.toInt(stepX);
               mover.speedY = MathUtil.toInt(stepY);
               return;
            }
            break;
         }

         mover.speedX = 0;
         mover.speedY = 0;
         return;
      default:
         break;
      }
   }

   private void updateChaseState(Sprite mover) {
      switch(mover.action) {
      case 0:
      case 4:
      case 8:
      case 12:
         switch(mover.action) {
         case 0:
            mover.facing = 3;
            break;
         case 4:
            mover.facing = 2;
            break;
         case 8:
            mover.facing = 1;
            break;
         case 12:
            mover.facing = 0;
            break;
         default:
            break;
         }

         mover.speedX = 0;
         mover.speedY = 0;
         mover.updateAnimation();
         if(mover.target != null && mover.counters[26]++ == chaseDelay) {
            mover.counters[26] = 0;
            faceTarget(500, mover);
         }
         break;
      case 3:
      case 7:
      case 11:
      case 15:
         mover.speedX = 0;
         mover.speedY = 0;
         mover.updateAnimation();
         if(mover.counters[15]++ == patrolDelay) {
            mover.counters[15] = 0;
            if(mover.target != null) {
               faceTarget(500, mover);
               return;
            }
         }
         break;
      case 24:
      case 25:
      case 26:
      case 27:
         if(mover.stats[4] <= 0) {
            mover.speedX = 0;
            mover.speedY = 0;
            mover.updateAnimation();
            if(++mover.counters[17] >= 8) {
               mover.counters[17] = 0;
               switch(mover.facing) {
               case 0:
                  mover.setAction(12, 0);
                  break;
               case 1:
                  mover.setAction(8, 0);
                  return;
               case 2:
                  mover.setAction(4, 0);
                  return;
               case 3:
                  mover.setAction(0, 0);
                  return;
               default:
                  break;
               }
               return;
            }

            if(mover.counters[17] <= 4) {
               // knockback slows down by 100 each tick
               int speed = mover.motion[2] -= 100;
               int fixedSpeed = mover.motion[2] <= 0 ? 0 : MathUtil.fromParts(0, speed);
               byte knockX = mover.counters[18];
               byte knockY = mover.counters[19];
               int length = MathUtil.sqrt(MathUtil.toFixed(knockX * knockX + knockY * knockY));
               int stepX = MathUtil.mul(MathUtil.mul(length, fixedSpeed), mover.motion[0]);
               int stepY = MathUtil.mul(MathUtil.mul(length, fixedSpeed), mover.motion[1]);
               mover.speedX = MathUtil.toInt(stepX);
               mover.speedY = MathUtil.toInt(stepY);
               return;
            }
            break;
         }

         mover.speedX = 0;
         mover.speedY = 0;
         return;
      case 36:
      case 37:
      case 38:
      case 39:
         {
            mover.speedX = 0;
            mover.speedY = 0;
            int previousFrame = mover.frame;
            if(mover.nextFrame()) {
               if(++mover.counters[11] == retreatDelay) {
                  mover.counters[11] = 0;
                  switch(mover.facing) {
                  case 0:
                     mover.setAction(12, 0);
                     break;
                  case 1:
                     mover.setAction(8, 0);
                     break;
                  case 2:
                     mover.setAction(4, 0);
                     break;
                  case 3:
                     mover.setAction(0, 0);
                     break;
                  default:
                     break;
                  }

                  if((mover.counters[8] & 1) != 0 && mover.target.stats[1] >= 0) {
                     break;
                  }

                  mover.target = null;
                  return;
               }

               mover.frame = 2;
               return;
            }

            // the projectile is released when the animation reaches frame 4
            if(mover.frame == 4 && previousFrame != 4) {
               Sprite caster = mover;
               GameCanvas owner = this;
               Sprite bolt = null;
               switch(caster.action) {
               case 36:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               case 37:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               case 38:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               case 39:
                  bolt = spawnEntity(28, caster.posX, caster.posY, (byte)3);
                  break;
               default:
                  break;
               }

               Sprite victim = caster.target;
               bolt.target = victim;
               bolt.motion[0] = caster.posX;
               bolt.motion[1] = caster.posY;
               int dx = victim.posX - caster.posX;
               int dy = victim.posY - caster.posY;
               int distSq = dx * dx + dy * dy;
               int dirX = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
               int dirY = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
               bolt.motion[2] = dirX;
               bolt.motion[3] = dirY;
               // flight-time class by squared distance
               bolt.counters[0] = 7;
               if(distSq < 50000 && distSq >= 30000) {
                  bolt.counters[0] = 6;
               }

               if(distSq < 30000 && distSq >= 15000) {
                  bolt.counters[0] = 5;
               }

               if(distSq < 15000 && distSq >= 8000) {
                  bolt.counters[0] = 4;
               }

               if(distSq < 8000 && distSq >= 4000) {
                  bolt.counters[0] = 3;
               }

               if(distSq < 4000 && distSq >= 500) {
                  bolt.counters[0] = 2;
               }

               if(distSq < 500) {
                  bolt.counters[0] = 1;
               }
               return;
            }
            break;
         }
      default:
         break;
      }
   }

   private final void acquireNearestTarget(Sprite mover) {
      int bestDistance = Integer.MAX_VALUE;
      int index = LevelData.entities[5].length;

      // pick the nearest available entity of group 5 within range
      while(--index >= 0) {
         if(!LevelData.entities[5][index].flags[1]) {
            int dx = LevelData.entities[5][index].posX - mover.posX;
            int dy = LevelData.entities[5][index].posY - 25 - (mover.posY - 25);
            int distSq = dx * dx + dy * dy;
            if(distSq < autoAimRange * autoAimRange && bestDistance > distSq) {
               bestDistance = distSq;
               mover.target = LevelData.entities[5][index];
            }
         }
      }

      if(mover.target == null) {
         return;
      }

      unitStats[1][9]--;
      Sprite bolt = spawnEntity(28, mover.posX, mover.posY, (byte)3);
      Sprite victim = mover.target;
      bolt.target = victim;
      bolt.motion[0] = mover.posX;
      bolt.motion[1] = mover.posY;
      int dx = victim.posX - mover.posX;
      int dy = victim.posY - mover.posY;
      int distSq = dx * dx + dy * dy;
      int dirX = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
      int dirY = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
      bolt.motion[2] = dirX;
      bolt.motion[3] = dirY;
      bolt.counters[0] = 7;
      if(distSq < 50000 && distSq >= 30000) {
         bolt.counters[0] = 6;
      } else if(distSq < 30000 && distSq >= 15000) {
         bolt.counters[0] = 5;
      } else if(distSq < 15000 && distSq >= 8000) {
         bolt.counters[0] = 4;
      } else if(distSq < 8000 && distSq >= 4000) {
         bolt.counters[0] = 3;
      } else if(distSq < 4000 && distSq >= 500) {
         bolt.counters[0] = 2;
      } else if(distSq < 500) {
         bolt.counters[0] = 1;
      }

      mover.target = null;
   }

   private final void updateAttackAim(Sprite mover) {
      byte weapon = mover.counters[20];
      int spreadRange = MapConstants.weaponTable[weapon][4];
      int spread = Collision2.random(-spreadRange, spreadRange);
      switch(mover.action) {
      case 16:
         spawnProjectile(mover, 6, mover.posX - 13, mover.posY - 24, (byte)3, spread + 315);
         break;
      case 17:
         spawnProjectile(mover, 6, mover.posX + 1, mover.posY - 16, (byte)3, spread + 0);
         return;
      case 18:
         spawnProjectile(mover, 6, mover.posX + 15, mover.posY - 22, (byte)3, spread + 45);
         return;
      case 19:
         spawnProjectile(mover, 6, mover.posX + 25, mover.posY - 28, (byte)3, spread + 90);
         return;
      case 20:
         spawnProjectile(mover, 6, mover.posX + 17, mover.posY - 39, (byte)3, spread + 135);
         return;
      case 21:
         spawnProjectile(mover, 6, mover.posX - 2, mover.posY - 48, (byte)3, spread + 180);
         return;
      case 22:
         spawnProjectile(mover, 6, mover.posX - 18, mover.posY - 40, (byte)3, spread + 225);
         return;
      case 23:
         spawnProjectile(mover, 6, mover.posX - 22, mover.posY - 28, (byte)3, spread + 270);
         return;
      default:
         break;
      }
   }

   private static void steerTowardTarget(int maxDistance, Sprite mover, byte[] actions) {
      if(mover.target == null) {
         return;
      }

      int dx = mover.target.posX - mover.posX;
      int dy = mover.target.posY - 25 - (mover.posY - 25);
      int distSq = dx * dx + dy * dy;
      if(distSq < 500 * 500) {
         // cosine and sine of the direction toward the target
         int cos = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
         int sin = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
         if(cos > angleLow && cos <= angleMid) {
            if(dy >= 0) {
               mover.setAction(actions[0], 0);
               mover.facing = 3;
               return;
            }

            mover.setAction(actions[1], 0);
            mover.facing = 2;
            return;
         }

         if(sin >= angleHigh2 && sin <= angleMid2) {
            if(dx >= 0) {
               mover.setAction(actions[2], 0);
               mover.facing = 0;
               return;
            }

            mover.setAction(actions[3], 0);
            mover.facing = 1;
            return;
         }

         if(cos >= angleLow2 && cos <= angleLow) {
            if(dy >= 0) {
               mover.setAction(actions[4], 0);
               mover.facing = 1;
               return;
            }

            mover.setAction(actions[5], 0);
            mover.facing = 1;
            return;
         }

         if(cos > angleMid && cos <= angleHigh) {
            if(dy >= 0) {
               mover.setAction(actions[6], 0);
               mover.facing = 0;
               return;
            }

            mover.setAction(actions[7], 0);
            mover.facing = 0;
            return;
         }
      }
   }

   private static void faceTarget(int maxDistance, Sprite mover) {
      if(mover.target == null) {
         return;
      }

      int dx = mover.target.posX - mover.posX;
      int dy = mover.target.posY - mover.posY;
      int distSq = dx * dx + dy * dy;
      if(distSq < 500 * 500) {
         int cos = MathUtil.div(MathUtil.toFixed(dx), MathUtil.sqrt(MathUtil.toFixed(distSq)));
         int sin = MathUtil.div(MathUtil.toFixed(dy), MathUtil.sqrt(MathUtil.toFixed(distSq)));
         if(cos > limitLow && cos <= limitMid) {
            if(dy >= 0) {
               mover.setAction(36, 0);
               mover.facing = 3;
               return;
            }

            mover.setAction(37, 0);
            mover.facing = 2;
            return;
         }

         if(sin >= limitHigh && sin <= 90) {
            if(dx >= 0) {
               mover.setAction(39, 0);
               mover.facing = 0;
               return;
            }

            mover.setAction(38, 0);
            mover.facing = 1;
            return;
         }
      }
   }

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
            switch (sprite.facing) {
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
            switch (sprite.facing) {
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
                                        that.config = new Config(tileMap, that);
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
                                        switch (player.facing) {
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
                                if (sprite.target != null) {
                                    sprite.target.updateAnimation();
                                } else {
                                    sprite.target = createCoin(58, sprite.posX + 25, sprite.posY - 25, (byte) 4);
                                    sprite.target.setAction(0, 0);
                                }
                                if (!Game.isKeyPressed(1) && !Game.isPointerIn(sprite.posX - (sprite.boxWidth(1) >> 1) - TileMap.cameraX,
                                        sprite.posY - sprite.boxHeight(1) - TileMap.cameraY, sprite.boxWidth(1), sprite.boxHeight(1))) {
                                    continue;
                                }
                                entityLists.remove(sprite.target);
                                sprite.target = null;
                                sprite.setAction(1, 0);
                                player.visible = false;
                                continue;
                            }
                            if (sprite.target != null && sprite.target.type == 58) {
                                entityLists.remove(sprite.target);
                                sprite.target = null;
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
                                player.stats[1] = playerMaxHp;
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

    private void updateProjectiles() {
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
                                    switch (player.facing) {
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
                                    && tileMap.tilePixelTy(sprite.posX, sprite.posY) != 0) {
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
                        applyExplosion(sprite, enemy04BombDamage, enemy04BombRange, (byte) 3);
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

    private void updateEnemies() {
        for (int i = LevelData.layers[5].length; --i >= 0;) {
            updateEntity(LevelData.layers[5][i]);
        }
    }

    // Updates the effect and projectile sprites held in list 9.
    private void updateEffects()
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
                if (!TileMap.shaking) {
                    scrollViewTo(3, 1);
                }
                if (sprite.expired()) {
                    if (sprite.type == 29 && sprite.target != null && sprite.target.equals(companion)) {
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
                Sprite parent = sprite.target;
                if (parent != null) {
                    sprite.moveTo(parent.posX, parent.posY - 50);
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
                int left = sprite.posX + sprite.offsetX(1);
                int top = sprite.posY + sprite.offsetY(1);
                int sw = sprite.width(1);
                int sh = sprite.height(1);
                int k = LevelData.entities[5].length;
                while (--k >= 0) {
                    Sprite target = LevelData.entities[5][k];
                    int targetLeft = target.posX + target.offsetX(1);
                    int targetTop = target.posY + target.offsetY(1);
                    int targetWidth = target.width(1);
                    int targetHeight = target.height(1);
                    if (target.stats[1] >= 0 && Collision.rectsOverlap(left, top, sw, sh, targetLeft, targetTop, targetWidth, targetHeight)) {
                        switch (target.type) {
                        case 3:
                        case 4:
                        case 5:
                        case 27:
                            target.stats[1] = -1;
                            target.counters[17] = 0;
                            setStateForType(target);
                            target.visible = false;
                            createCoin(35, target.posX, target.posY, (byte)2);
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
                    sprite.speedX = 0;
                    sprite.speedY = -10;
                    break;
                case 1:
                    sprite.speedX = 0;
                    sprite.speedY = 10;
                    break;
                case 2:
                    sprite.speedX = -10;
                    sprite.speedY = 0;
                    break;
                case 3:
                    sprite.speedX = 10;
                    sprite.speedY = 0;
                    break;
                default:
                    break;
                }
                if (tileMap.tilePixelTy(sprite.posX, sprite.posY) == 0) {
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
                    Sprite effect = createCoin(29, sprite.posX, sprite.posY, (byte)4);
                    effect.setAnimation(2, 0);
                    effect.target = sprite;
                    entityLists.remove(sprite);
                }
                sprite.resetPath();
                continue;
            }
            case 47:
                sprite.step();
                if (sprite.flags[0]) {
                    if (sprite.posY > sprite.params[1]) {
                        entityLists.remove(sprite);
                        Sprite effect = new Sprite(29, sprite.posX, sprite.posY, (byte)0);
                        LevelData.add(9, effect);
                        effect.setAnimation(2, 0);
                    } else {
                        sprite.speedX = sprite.params[2];
                        sprite.speedY = sprite.params[3];
                        sprite.resetPath();
                    }
                }
                if (!player.flags[0] && player.stats[1] >= 0 && LevelData.collides(sprite, 2, player, 1)) {
                    player.stats[1] -= alertLevel;
                    player.counters[17] = 0;
                    switch (player.facing) {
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
                    switch (player.facing) {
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


    private void updateItems() {
        int i = LevelData.entities[2].length;
        while (--i >= 0) {
            Sprite sprite = LevelData.entities[2][i];
            sprite.step();
            if (LevelData.touches(sprite, 10, player, 4)) {
                switch (sprite.type) {
                    case 43: {
                        short value = sprite.stats[0];
                        player.stats[1] += value;
                        if (player.stats[1] > playerMaxHp) {
                            player.stats[1] = playerMaxHp;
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

    private void updateTraps() {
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
                            switch (player.facing) {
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
                            sprite.moveTo(sprite.posX, newY);
                            break;
                        }
                        case 2:
                        case 3:
                            sprite.moveTo(MathUtil.randomBelow(MathUtil.angleBetween(amplitude, cos)) + sprite.params[3] + (sprite.params[5] >> 1), sprite.posY);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 50:
                    if (sprite.counters[0] <= 0) {
                        createCoin(29, sprite.posX, sprite.posY, (byte)4);
                        applyExplosion(sprite, jerrycanDamage, jerrycanBlastRange, (byte)3);
                        entityLists.remove(sprite);
                    }
                    break;

                case 51:
                    if (isNearView(sprite)) {
                        sprite.step();
                        if (LevelData.collides(sprite, 2, player, 1) && !player.flags[0] && player.stats[1] >= 0) {
                            player.stats[1] -= 10;
                            player.counters[17] = 0;
                            switch (player.facing) {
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
                            sprite.visible = true;
                        }

                        int k = LevelData.entities[5].length;

                        while (--k >= 0) {
                            if (LevelData.touches(sprite, 12, LevelData.entities[5][k], 4)) {
                                sprite.visible = true;
                            }
                        }

                        if (sprite.visible && ++sprite.counters[0] > 10) {
                            createCoin(29, sprite.posX, sprite.posY, (byte)4);
                            applyExplosion(sprite, landmineDamage, landmineBlastRange, (byte)3);
                            entityLists.remove(sprite);
                        }
                    }
                    break;

                case 54:
                    sprite.step();
                    switch (sprite.sub) {
                        case 0:
                            if (sprite.counters[0] <= 0) {
                                createCoin(29, sprite.posX, sprite.posY, (byte)4);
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
            int screenX = player.posX - TileMap.cameraX;
            int screenY = player.posY - TileMap.cameraY;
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

            switch (player.facing) {
                case 0: {
                    int startX = screenX + 28;
                    int endX = startX;
                    int startY = screenY - 28;
                    int endY = startY;
                    boolean stopped = false;
                    int step = 0;
                    while (step < range) {
                        endX = startX + step;
                        if (tileMap.tilePixelTy(endX + TileMap.cameraX, startY + TileMap.cameraY) != 0) {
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
                        if (tileMap.tilePixelTy(endX + TileMap.cameraX, startY + TileMap.cameraY) != 0) {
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
                        if (tileMap.tilePixelTy(startX + TileMap.cameraX, endY + TileMap.cameraY) != 0) {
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
                        if (tileMap.tilePixelTy(startX + TileMap.cameraX, endY + TileMap.cameraY) != 0) {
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

	private void drawHud(Graphics graphics) {
		short health = player.stats[1];

		Graphics graphics2 = graphics;
		int clipXBackup = graphics2.getClipX();
		int clipYBackup = graphics2.getClipY();
		int clipWidthBackup = graphics2.getClipWidth();
		int clipHeightBackup = graphics2.getClipHeight();
		graphics2.drawImage(images[6], 3, 3, 0);

		int barWidth = images[7].getWidth();
		int barHeight = images[7].getHeight();
		int clampedHealth = MathUtil.fixedMin(MathUtil.toFixed(health),
				MathUtil.toFixed((int) playerMaxHp));
		graphics2.setClip(3, 3 + MathUtil.fromFixed(MathUtil
				.toFixed(barHeight)
				- MathUtil.fixedDiv(clampedHealth, MathUtil
						.toFixed(barHeight))), barWidth, barHeight);
		graphics2.drawImage(images[7], 3, 3, 0);

		graphics2.setClip(clipXBackup, clipYBackup, clipWidthBackup,
				clipHeightBackup);

		Graphics graphics3 = graphics;
		int yOffset10 = Game.screenHeight;
		int xPosition10 = 3
				+ images[10].getWidth();
		graphics3.drawImage(images[12], xPosition10, yOffset10 - 3, 36);

		int clipXBackup2 = graphics3.getClipX();
		int clipYBackup2 = graphics3.getClipY();
		int clipWidthBackup2 = graphics3.getClipWidth();
		int clipHeightBackup2 = graphics3.getClipHeight();

		if (paused == true) {
			graphics3.drawImage(images[11], 3, yOffset10 - 3, 36);
			barWidth = images[10].getWidth();
			int barHeight2 = images[10].getHeight();
			int weapon = player.values[20];

			int reloadTime = GameCanvas.unitStats[weapon][7];

			int reloadProgress = MathUtil.fixedMin(MathUtil
					.toFixed(reloadTimer), MathUtil.toFixed(reloadTime));
			graphics3.setClip(3 + MathUtil.fromFixed(MathUtil
					.toFixed(barWidth)
					- MathUtil.fixedDiv(reloadProgress, MathUtil
							.toFixed(barWidth))), yOffset10 - 3 - barHeight2,
					barWidth, barHeight2);
		}

		graphics3.drawImage(images[10], 3, yOffset10 - 3, 36);

		byte currentUnitTypeIndex = player.values[20];
		int xPosition11 = 3 + images[10].getWidth() / 2;
		int yPosition11 = yOffset10 - 3 - images[10].getHeight() / 2;
		int xPosition12 = 3 + images[10].getWidth();
		int yPosition12 = yOffset10 - 3 - images[12].getHeight();

		switch (currentUnitTypeIndex) {
			case 0 :
			{
				graphics3.drawImage(images[16], xPosition11, yPosition11, 3);
				break;
			}
			case 1 :
			{
				graphics3.drawImage(images[20], xPosition11, yPosition11, 3);
				break;
			}
			case 2 :
			{
				graphics3.drawImage(images[18], xPosition11, yPosition11, 3);
				break;
			}
			case 3 :
			{
				graphics3.drawImage(images[19], xPosition11, yPosition11, 3);
				break;
			}
			case 4 :
			{
				graphics3.drawImage(images[17], xPosition11, yPosition11, 3);
				break;
			}
			case 5 :
			{
				graphics3.drawImage(images[21], xPosition11, yPosition11, 3);
				break;
			}
		}

		graphics3.setClip(clipXBackup2, clipYBackup2, clipWidthBackup2,
				clipHeightBackup2);

		int textXPos3 = xPosition12 + 20;

		graphics3.drawImage(images[8], textXPos3, yPosition12 + 6, 0);

		drawNumber(graphics3, xPosition12 - 8, yPosition12 + 6,
				unitStats[(int) currentUnitTypeIndex][8]);
		// draw the ammo number
		drawNumber(graphics3, xPosition12 + 16, yPosition12 + 6, ammo);

		Graphics graphics6 = graphics;
		int screenWidth7 = Game.screenWidth;
		int screenHeight7 = Game.screenHeight;
		int startXoffset7 = screenWidth7 - 3;
		int startYoffset7 = screenHeight7 - 3;

		int clipXBackup3 = graphics6.getClipX();
		int clipYBackup3 = graphics6.getClipY();
		int clipWidthBackup3 = graphics6.getClipWidth();
		int clipHeightBackup3 = graphics6.getClipHeight();

		int coolDown = 0;
		byte currentUnitTypeIndex2 = player.values[20];
		coolDown = unitStats[(int) currentUnitTypeIndex2][7];

		if (paused == true) {
			graphics6.drawImage(images[15], startXoffset7, startYoffset7, 40);
			barHeight = images[14].getHeight();
			barWidth = images[14].getWidth();

			int xPosition14 = startXoffset7
					- images[14].getWidth();

			int coolDownLeft = MathUtil.fixedMin(MathUtil
					.toFixed(barOffset), MathUtil.toFixed(coolDown));
			graphics6.setClip(xPosition14 + MathUtil.fromFixed(MathUtil
					.toFixed(barWidth)
					- MathUtil.fixedDiv(coolDownLeft, MathUtil
							.toFixed(barWidth))), startYoffset7 - barHeight,
					barWidth, barHeight);
		}

		graphics6.drawImage(images[14], startXoffset7, startYoffset7, 40);
		
		int specialAmmo = unitStats[(int) player.values[20]][9];

		drawNumber(graphics6, startXoffset7-36, startYoffset7-14, specialAmmo);

		byte currentUnitTypeIndex3 = player.values[20];

		int xPosition14 = startXoffset7
				- images[14].getWidth() + 2;
		int yOffset14 = startYoffset7
				- images[14].getHeight() + 2;
		switch (currentUnitTypeIndex3) {
		case 0 :
		{
			graphics6.drawImage(images[0], xPosition14, yOffset14,
					20);

			break;
		}
		case 1 :
		{
			graphics6.drawImage(images[4], xPosition14, yOffset14,
					20);

			break;
		}

		case 2 :
		{
			graphics6.drawImage(images[2], xPosition14, yOffset14,
					20);

			break;
		}
		case 3 :
		{
			graphics6.drawImage(images[3], xPosition14, yOffset14,
					20);

			break;
		}

		case 4 :
		{
			graphics6.drawImage(images[1], xPosition14, yOffset14,
					20);

			break;
		}
		case 5 :
		{
			graphics6.drawImage(images[5], xPosition14, yOffset14,
					20);

			break;
		}

		}

		graphics6.setClip(clipXBackup3, clipYBackup3, clipWidthBackup3,
				clipHeightBackup3);

		int frameWidth = TileMap.viewWidth;
		int frameHeight = TileMap.viewHeight;
		int frameX = 0;

		graphics.setColor(9568249);
		graphics.drawRect(frameX, 0, frameWidth - 1, frameHeight - 1);
		graphics.setColor(39663);
		graphics.drawRect(frameX + 1, 1, frameWidth - 2, frameHeight - 2);
		graphics.setColor(3879020);
		graphics.drawRect(frameX + 2, 2, frameWidth - 4, frameHeight - 4);

		if ((Collision2.hasFlag(flags, 8) == true)) {
			int enemyHealthClose = GameCanvas.target.stats[0];
			int thickness = 3;
			Graphics graphics4 = graphics;
			graphics.setColor(0);
			for (int i = 0; i < thickness; i++) {
				graphics4.drawRect((TileMap.viewWidth >> 2) + i, 2 + i,
						(TileMap.viewWidth * 3 >> 2) - (i << 1), 14 - (i << 1));
			}

			int healthClose = MathUtil.fixedMin(MathUtil
					.toFixed(enemyHealthClose), MathUtil
					.toFixed((int) bossHealth));

			graphics.setColor(16711680);

			graphics.fillRect((TileMap.viewWidth >> 2) + 4, 6,
					(TileMap.viewWidth * 3 / 4) - 8, 8);

			graphics.setColor(16511494);
			graphics.fillRect((TileMap.viewWidth >> 2) + 4, 6, MathUtil
					.fromFixed(MathUtil
							.fixedDiv(healthClose, MathUtil
									.toFixed((TileMap.viewWidth * 3 / 4) - 8))),
					8);
		}

	}

	private static void drawDamageFlash(Graphics graphics) {
		if (GameCanvas.player.values[17] > 1) {
				switch (player.state) {
				case 36 :
				case 37 :
				case 38 :
				case 39 :
				{
					Collision2.drawRing(graphics, 0, 0, Game.screenWidth,
							Game.screenHeight, 4, 0xffff0000);

					Collision2.drawRing(graphics, 0, 0, Game.screenWidth,
							Game.screenHeight, 4, 0xaaff0000);
					Collision2.drawRing(graphics, 0, 0, Game.screenWidth,
							Game.screenHeight, 4, 0x60ff0000);

					break;
				}

			}
		}
	}

	private static void drawTextBox(Graphics graphics, String text) {
		Collision2.fillBar(graphics, MapConstants.screenWidth,
				MapConstants.screenHeight
						+ (MapConstants.originY >> 1) - 10,
				MapConstants.originX, 20, 0xff000000);
		Collision2.drawCenteredText(graphics, text, 0xffffffff, 0xff000000,
				MapConstants.screenWidth, MapConstants.screenHeight,
				MapConstants.originX, MapConstants.originY, 0, 3);
	}

	private static void drawAimRing(Graphics graphics) {
		if ((Collision2.frameCounter & 0x3) == 0) {
			Collision2.drawArc(graphics,
					GameCanvas.player.posX - TileMap.cameraX,
					GameCanvas.player.posY - TileMap.cameraY, 240, 240, 0, 360, 0xffff0000);
		}
	}
	private final void drawScrollView(Graphics graphics) {

		if (Collision2.hasFlag(flags, 1)) {
			int viewWidth = images[22].getWidth();
			int viewHeight = images[22].getHeight();

			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int screenWidth = TileMap.viewWidth;
			int screenHeight = TileMap.viewHeight;

			int halfViewWidth = TileMap.viewWidth / 2;
			int halfViewHeight = TileMap.viewHeight / 2;

			int mapWidthPx = tileMap.tileWidth * tileMap.cols;
			int mapHeightPx = tileMap.tileHeight * tileMap.rows;

			// Near the map edges the view stops scrolling and follows the cursor instead
			if (cursorX < halfViewWidth) {
				halfViewWidth += (cursorX - halfViewWidth);
				cursorHold = 4;
			}
			if (cursorY < halfViewHeight) {
				halfViewHeight += (cursorY - halfViewHeight);
				cursorHold = 4;
			}
			if (cursorY > mapHeightPx - halfViewHeight) {
				cursorHold = 4;
				halfViewHeight += (cursorY - (mapHeightPx - halfViewHeight));
			}
			if (cursorX > mapWidthPx - halfViewWidth) {
				cursorHold = 4;
				halfViewWidth += (cursorX - (mapWidthPx - halfViewWidth));
			}

			if (cursorHold > 4 || cursorHold == 0) {
			} else {
				cursorHold--;
			}

			int viewX = halfViewWidth;
			int viewY = halfViewHeight + ((shotCooldown));

			aimX = viewX + TileMap.cameraX;
			aimY = viewY + TileMap.cameraY;

			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			graphics.clipRect(viewX - viewWidth / 2, viewY - viewHeight / 2,
					viewWidth, viewHeight);

			tileMap.render(graphics);
			drawRays(graphics);
			graphics.drawImage(images[22], viewX, viewY, 3);

			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	private final void drawRays(Graphics graphics) {
		int index = LevelData.objectLists[7].length;
		while (--index >= 0) {
			Sprite obj;
			if ((obj = LevelData.objectLists[7][index]).type == 46) {

				Graphics graphics4 = graphics;
				Sprite ray = obj;

				switch (Collision2.frameCounter % 3) {
					case 0 : {
						graphics4.setColor(0xFFFF0000);
						break;
					}
					case 1 : {
						graphics4.setColor(0xFF00FF00);
						break;
					}
					case 2 : {
						graphics4.setColor(0xFF0000FF);
						break;
					}
				}
				int screenX = ray.posX - TileMap.cameraX;
				int screenY = ray.posY - TileMap.cameraY;

				// The ray runs until the first tile of type 0
				int length = 0;
				switch (ray.state) {
					case 0 : {
						for (int i = 0; i < TileMap.viewWidth; i++) {
							if (tileMap.tilePixelTy(ray.posX + 8 + i, ray.posY - 4) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX + 8, screenY - 4,
								screenX + 8 + length, screenY - 4);
						hitTest(ray.posX + 8, ray.posY - 4, ray.posX + 8 + length, ray.posY
								- 4);
						break;
					}
					case 1 : {
						for (int i = 0; i < TileMap.viewWidth; i++) {
							if (tileMap.tilePixelTy(ray.posX - 8 - i, ray.posY - 4) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX - 8, screenY - 4,
								screenX - 8 - length, screenY - 4);
						hitTest(ray.posX - 8, ray.posY - 4, ray.posX - 8 - length, ray.posY
								- 4);
						break;
					}
					case 2 : {
						for (int i = 0; i < TileMap.viewHeight; i++) {
							if (tileMap.tilePixelTy(ray.posX, ray.posY - 15 - i) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX, screenY - 15, screenX,
								screenY - 15 - length);
						hitTest(ray.posX, ray.posY - 15, ray.posX, ray.posY - 15 - length);
						break;
					}
					case 3 : {
						for (int i = 0; i < TileMap.viewHeight; i++) {
							if (tileMap.tilePixelTy(ray.posX, ray.posY + i) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX, screenY, screenX, screenY
								+ length);
						hitTest(ray.posX, ray.posY, ray.posX, ray.posY + length);
						break;
					}
				}

			}
		}
	}
	private static void hitTest(int x, int y, int dx, int dy) {

		if (Collision.overlaps(GameCanvas.player.posX
				+ GameCanvas.player.hitX(1), GameCanvas.player.posY
				+ GameCanvas.player.hitY(1), GameCanvas.player.hitWidth(1),
				GameCanvas.player.hitHeight(1), x, y, dx, dy)) {
			if (GameCanvas.player.flags[0] == false) {
				if (GameCanvas.player.type == 0) {
					switch (GameCanvas.player.facing)

					{

						case 0 : {
							GameCanvas.player.setAnimation(39, 0);
							break;
						}
						case 1 : {
							GameCanvas.player.setAnimation(38, 0);
							break;
						}
						case 2 : {
							GameCanvas.player.setAnimation(37, 0);
							break;
						}
						case 3 : {
							GameCanvas.player.setAnimation(36, 0);
							break;
						}
					}

				}
				GameCanvas.player.values[17] = 0;
				GameCanvas.player.stats[1] -= 5;
			}
		}

		Sprite obj;
		for (int index = LevelData.objectLists[5].length; --index >= 0;) {
			if (Collision.overlaps(
					(obj = LevelData.objectLists[5][index]).posX + obj.hitX(1),
					obj.posY + obj.hitY(1), obj.hitWidth(1), obj.hitHeight(1), x,
					y, dx, dy)) {
				if (obj.flags[0] == false) {
					switch (obj.type) {
						case 27 :
						case 3 :
						case 4 :
						case 5 : {

							switch (GameCanvas.player.facing)

							{

								case 0 : {
									obj.setAnimation(30, 0);
									break;
								}
								case 1 : {
									obj.setAnimation(28, 0);
									break;
								}
								case 2 : {
									obj.setAnimation(29, 0);
									break;
								}
								case 3 : {

									obj.setAnimation(31, 0);
									break;
								}
							}
							obj.stats[1] -= 5;

							break;
						}
						case 38 : {
							obj.stats[1] -= 5;
							break;
						}
					}
				}
			}
		}
	}
	public final void paintFrame(Graphics graphics) {

		switch (Game.state) {
			case 2 :
				graphics.setColor(0);
				graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				if (this.cutsceneActor != null) {
					this.cutsceneActor.paint(graphics);
				}

				break;
			case 4 :
			case 8 :
				drawText(graphics, scrollTop >> 1);
				break;

			case 1 : {

				if ((TileMap.shaking == true)) {
					graphics.translate(0, TileMap.shakeOffset);
				}
				if ((TileMap.shakeStopped == true)) {
					graphics.translate(TileMap.shakeOffset, 0);
				}

				if (!(TileMap.shakeStopped == true)
						&& !(TileMap.shaking == true)) {
					graphics.translate(0, 0);
				}

				if (!Collision2.hasFlag(flags, 1)) {
					// 绘制场景
					tileMap.render(graphics);

					if (player.values[20] == 1) {
						drawAimRing(graphics);
					}
					drawAim(graphics);
					drawRays(graphics);
				} else {
					drawScrollView(graphics);
				}

				drawHud(graphics);

				drawDamageFlash(graphics);

				if (Game.popup == null && hasPointerEvents()) {
					for (int i = 0; i < menuLabels.length; i++) {
						Collision2.drawCenteredText(graphics, menuLabels[i], 0xffffffff, 0xff000000,
								i * 80, Game.screenHeight - (Game.screenHeight >> 3), 80, 20, 0, 3);
					}
				}
				break;
			}
			case 6 :
			case 7 :

			{
				if (!(TileMap.shaking == true)
						&& !(TileMap.shaking == true)) {
					graphics.translate(0, 0);
				} else {
					graphics.translate(0, TileMap.shakeOffset);

				}
				tileMap.render(graphics);
				if (Game.state == 7) {
					paintSprites(graphics);
				}
				drawAim(graphics);
				drawRays(graphics);

				Config.drawOverlay(graphics);

				if (Game.state == 6) {
					drawDialogBox(graphics);
				}

				break;
			}
		}

		if ((Game.overlay != null)) {
			Game.paintScreen(graphics);
		}

		if (this.ready == true) {
			drawTextBox(graphics, "按任意键继续");
		}

	}

	public final void paintOverlay(Graphics graphics) {
		if (Game.overlay != null) {
			Game.paintScreen(bufferGraphics);

		} else {

			switch (Game.state) {
				case 2 :
					bufferGraphics.setColor(0);
					bufferGraphics.fillRect(0, 0, Game.screenWidth,
							Game.screenHeight);
					if (this.cutsceneActor != null) {
						this.cutsceneActor.paint(bufferGraphics);
					}

					break;
				case 4 :
					drawText(bufferGraphics, scrollTop >> 1);
					break;

				case 1 : {

					if ((TileMap.shaking == true)) {
						bufferGraphics.translate(0, TileMap.shakeOffset);
					}
					if ((TileMap.shakeStopped == true)) {
						bufferGraphics.translate(TileMap.shakeOffset, 0);
					}

					if (!(TileMap.shakeStopped == true)
							&& !(TileMap.shaking == true)) {
						bufferGraphics.translate(0, 0);
					}

					if (!Collision2.hasFlag(flags, 1)) {
						// 绘制场景
						tileMap.render(bufferGraphics);

						if (player.values[20] == 1) {
							drawAimRing(bufferGraphics);
						}
						drawAim(bufferGraphics);
						drawRays(bufferGraphics);
					} else {
						drawScrollView(bufferGraphics);
					}

					drawHud(bufferGraphics);

					drawDamageFlash(bufferGraphics);

					break;
				}
				case 6 :
				case 7 :

				{
					if (!(TileMap.shaking == true)
							&& !(TileMap.shaking == true)) {
						bufferGraphics.translate(0, 0);
					} else {
						bufferGraphics.translate(0, TileMap.shakeOffset);

					}
					tileMap.render(bufferGraphics);
					if (Game.state == 7) {
						paintSprites(bufferGraphics);
					}

					drawAim(bufferGraphics);
					drawRays(bufferGraphics);

					Config.drawOverlay(bufferGraphics);

					if (Game.state == 6) {
						drawDialogBox(bufferGraphics);
					}

					break;
				}
			}
		}

		if (this.ready == true) {
			drawTextBox(bufferGraphics, "按任意键继续");
		}

		Image imagePixel = bufferImage;

		int[] pixel = new int[imagePixel.getWidth() * imagePixel.getHeight()];
		imagePixel.getRGB(pixel, 0, imagePixel.getWidth(), 0, 0, imagePixel
				.getWidth(), imagePixel.getHeight());
		int length = pixel.length;
		// Turn the back buffer grey, taking the green channel as the brightness
		for (int i = 0; i < length; i++) {
			int green = (pixel[i] >> 8) & 255;

			if (pixel[i] != 16777215)
				pixel[i] = 255 << 24 | green << 16 | green << 8
						| green;

		}
		graphics.drawImage(Image.createRGBImage(pixel, Game.screenWidth,
				Game.screenHeight, true), 0, 0, Graphics.TOP | Graphics.LEFT);

	}

	private void drawText(Graphics g, int maxChars) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		int shownChars;
		if (maxChars >= dialogLines[0].length()) {
			shownChars = dialogLines[0].length();
		} else {
			shownChars = maxChars;
		}
		int lineCount = shownChars / charsPerLine + 1;

		String[] lines = new String[lineCount];

		for (int p = 0; p < lineCount; p++) {
			if (p == lineCount - 1) {
				lines[p] = dialogLines[0].substring(p * charsPerLine, (shownChars
						% charsPerLine + p * charsPerLine));

				// blinking cursor
				if (maxChars % 2 == 0) {
					lines[p] += "▌";

				}
			} else {
				lines[p] = dialogLines[0].substring(p * charsPerLine, (p + 1)
						* charsPerLine);

			}

		}
		g.setFont(this.font);
		g.setColor((0 << 16) + (193 << 8));
		for (int b = 0; b < lines.length; b++) {

			g.drawString(lines[b], 10, 30 + b * 30,
					Graphics.TOP | Graphics.LEFT);
		}

		if ((scrollTop >> 1) > dialogLines[0].length()) {

			g.setColor(255, 0, 0);
			g.setFont(this.largeFont);
			g.drawString("按确定键继续", (Game.screenWidth >> 1), (Game.screenHeight
					- 5), Graphics.HCENTER | Graphics.BOTTOM);
			
		}

	}

	private void advanceText() {
		if (dialogBox.isDone()) {
			if (stageIndex >= dialogLines.length) {
				Game.setState(7);
			} else {
				dialogBox.setText(dialogLines[stageIndex + 1]);
				stageIndex = (short) (stageIndex + 2);
			}
		}
	}

	private void drawDialogBox(Graphics g) {

		if (Game.bossState == 6) {
			Collision2.fillRect(g, screenWidth, screenHeight + originY - 100 - 30,
					originX, 100, 0xFF000000);
			animator.draw(g, 0, screenWidth, screenHeight + originY - 100 - 30,
					originX, 100, 0, 20);
			animator.draw(g, 0, screenWidth, screenHeight + originY - 100 - 30,
					originX, 100, 2, 24);
			animator.draw(g, 0, screenWidth, screenHeight + originY - 100 - 30,
					originX, 100, 1, 36);
			animator.draw(g, 0, screenWidth, screenHeight + originY - 100 - 30,
					originX, 100, 3, 40);

			int insetX = this.animator.getFrameWidth(0);
			int insetY = this.animator.getFrameHeight(0);
			int border = this.animator.getFrameHeight(1);
			Collision2.drawTiled(g, this.animator.images[1], screenWidth + insetX,
					screenHeight + (originY - 100) - 30, originX - (insetX << 1),
					border, 0);
			Collision2.drawTiled(g, this.animator.images[1], screenWidth + insetX,
					screenHeight + (originY - border) - 30, originX - (insetX << 1), border,
					1);
			Collision2.drawTiled(g, this.animator.images[1], screenWidth, screenHeight
					+ (originY - 100 + insetY) - 30, border, 100 - (insetY << 1), 6);
			Collision2.drawTiled(g, this.animator.images[1], screenWidth + originX - border,
					screenHeight + (originY - 100 + insetY) - 30, border, 100 - (insetY << 1),
					5);
			this.dialogBox.draw(g, screenWidth + insetX, screenHeight + originY - 100 - 30,
					originX - (insetX << 1), 100, 3);
			char initial;
			// skip a leading byte-order mark
			if ((initial = this.dialogLines[(this.stageIndex - 2)]
					.toUpperCase().toCharArray()[0]) == 65279) {
				initial = this.dialogLines[(this.stageIndex - 2)]
						.toUpperCase().toCharArray()[1];
			}

			switch (initial) {
			case 77: {
				banner.draw(g, 0, screenWidth, screenHeight - 30, originX,
						originY - 100, 0, 36);
				return;
			}
			case 87: {
				banner.draw(g, 1, screenWidth, screenHeight - 30, originX,
						originY - 100, 0, 40);
				break;
			}
			}

		}

	}

	private static void drawNumber(Graphics g, int x, int y, int number) {

		if (number < 0) {
			number = 0;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		if (number >= 65535) {
			return;
		}

		int digitWidth = images[9].getWidth() / 10;
		int digitHeight = images[9].getHeight();

		if (number >= 10000) {
			int digit = number / 10000;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 0;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(images[9], kLeftX - index, y, 0);
		}

		if (number >= 1000) {
			int digit = (number / 1000) % 10;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 1;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(images[9], kLeftX - index, y, 0);
		}

		if (number >= 100) {
			int digit = (number / 100) % 10;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 2;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(images[9], kLeftX - index, y, 0);
		}

		if (number >= 10) {
			int digit = (number / 10) % 10;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 3;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(images[9], kLeftX - index, y, 0);
		}

		int digit = (number) % 10;
		int index = digit * digitWidth;
		int kLeftX = x + digitWidth * 4;
		g.setClip(kLeftX, y, digitWidth, digitHeight);
		g.drawImage(images[9], kLeftX - index, y, 0);

		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	private void initRc4(final byte[] key) {

		for (int i = 0; i < 256; ++i) {
			this.rc4State[i] = (byte) i;
		}

		int j = 0;
		for (int i2 = 0; i2 < 256; ++i2) {
			j = (j + this.rc4State[i2] + key[i2 % key.length]) & 0xFF;
			final byte swap = this.rc4State[i2];
			this.rc4State[i2] = this.rc4State[j];
			this.rc4State[j] = swap;
		}

		this.rc4J = 0;
		this.rc4I = 0;
	}

	private static final int hashString(final String s) {
		final byte[] array = s.getBytes();
		int i = 147;
		try {
			int i2 = array.length;
			while (i2 > 0) {
				--i2;
				i = (i = (i = i * 147) ^ array[i2]);
			}
		} catch (Exception ex) {
		}
		return i;
	}

	public static long now() {
		if (unlockCount >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}

	public static InputStream openResource(final Class clazz, final String s) {
		if (unlockCount >= 1) {
			if (clazz != null) {
				return clazz.getResourceAsStream(s);
			}
			String path = s;
			if (!path.startsWith("/")) {
				path = new StringBuffer().append("/").append(path).toString();
			}
			return "".getClass().getResourceAsStream(path);
		}
		return null;
	}

	private String decodeString(final String s) {
		final char[] array = new char[s.length()];
		s.getChars(0, s.length(), array, 0);
		char c = '\0';
		for (int i = 0; i < array.length; ++i) {
			array[i] = (char) (array[i] - '\u0001' ^ c++);
		}
		return new String(array);
	}

	private void rc4Crypt(final byte[] input, final int inOffset, final byte[] output,
			final int outOffset, final int length) {

		int x = this.rc4I;
		int y = this.rc4J;

		for (int i = 0; i < length; ++i) {
			x = (x + 1 & 0xFF);
			y = (y + this.rc4State[x] & 0xFF);
			final byte swap = this.rc4State[x];
			this.rc4State[x] = this.rc4State[y];
			this.rc4State[y] = swap;
			final int k = this.rc4State[x] + this.rc4State[y] & 0xFF;
			output[outOffset + i] = (byte) (input[inOffset + i] ^ this.rc4State[k]);
		}

		this.rc4I = x;
		this.rc4J = y;
	}

	private final void initSha1() {

		this.h0 = 1732584193;
		this.h1 = -271733879;
		this.h2 = -1732584194;
		this.h3 = 271733878;
		this.h4 = 0;
		this.bitCount = 0;
		this.bufferOffset = 0;
		this.h4 = -1009589776;
		this.blockBuffer = new byte[64];
		this.schedule = new int[80];

	}

	private static void writeInt(final byte[] array, final int offset, final int value) {

		array[offset] = (byte) (value >>> 24);
		array[offset + 1] = (byte) (value >>> 16);
		array[offset + 2] = (byte) (value >>> 8);
		array[offset + 3] = (byte) value;
	}

	// SHA-1 compression of one 64-byte block
	private void processBlock(final byte[] array, int offset) {

		final int[] w = this.schedule;
		int word = 0;
		while (word < 16) {
			w[word] = (array[offset] << 24
					| (array[offset + 1] & 0xFF) << 16
					| (array[offset + 2] & 0xFF) << 8 | (array[offset + 3] & 0xFF));
			word++;
			offset += 4;
		}

		for (int i = 16; i < 80; ++i) {
			final int mixed = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
			w[i] = mixed << 1 | mixed >>> 31;
		}

		int a = this.h0;
		int b = this.h1;
		int c = this.h2;
		int d = this.h3;
		int e = this.h4;

		int kindex;
		for (kindex = 0; kindex < 20; ++kindex) {
			final int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e
					+ w[kindex] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		while (kindex < 40) {
			final int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e
					+ w[kindex] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
			++kindex;
		}

		while (kindex < 60) {
			final int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e
					+ w[kindex] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
			++kindex;
		}

		while (kindex < 80) {
			final int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e
					+ w[kindex] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
			++kindex;
		}

		this.h0 += a;
		this.h1 += b;
		this.h2 += c;
		this.h3 += d;
		this.h4 += e;
		this.bitCount += 512L;
	}

	private final void finishDigest(final byte[] array, final int offset) {

		final byte[] buffer = this.blockBuffer;
		if (buffer != null) {
			int pos = this.bufferOffset;
			long bitLength = this.bitCount + (this.bufferOffset << 3);
			buffer[pos++] = -128;
			if (pos > 56) {
				while (pos < 64) {
					buffer[pos++] = 0;
				}
				this.processBlock(buffer, 0);
				pos = 0;
			}
			while (pos < 56) {
				buffer[pos++] = 0;
			}
			writeInt(buffer, 56, (int) (bitLength >> 32));
			writeInt(buffer, 60, (int) bitLength);
			this.processBlock(buffer, 0);
			this.blockBuffer = null;
			this.schedule = null;
		}
		writeInt(array, offset, this.h0);
		writeInt(array, offset + 4, this.h1);
		writeInt(array, offset + 8, this.h2);
		writeInt(array, offset + 12, this.h3);
		writeInt(array, offset + 16, this.h4);

	}

	private final byte[] digest() {

		final byte[] array = new byte[20];
		this.finishDigest(array, 0);
		return array;
	}

	private final void updateDigest(final byte[] array, int offset, int length) {

		if (this.bufferOffset > 0) {
			int space;
			if (length >= (space = 64 - this.bufferOffset)) {
				System.arraycopy(array, offset,
						this.blockBuffer, this.bufferOffset, space);
				this.processBlock(this.blockBuffer, 0);
				this.bufferOffset = 0;
				offset += space;
				length -= space;
			}

		}

		while (length >= 64) {
			this.processBlock(array, offset);
			offset += 64;
			length -= 64;
		}

		System.arraycopy(array, offset, this.blockBuffer, this.bufferOffset, length);
		this.bufferOffset += length;

	}

	public static Displayable currentDisplayable() {
		return Display.getDisplay(GameCanvas.midlet).getCurrent() == null ? null
				: (GameCanvas.unlockCount < 1 ? null : Display.getDisplay(
				GameCanvas.midlet).getCurrent());
	}

	private void unlock() {
		unlockCount++;
	}

	private static int readInt(final byte[] array, final int offset) {
		return (array[offset] & 0xFF) << 24 | (array[offset + 1] & 0xFF) << 16
				| (array[offset + 2] & 0xFF) << 8 | (array[offset + 3] & 0xFF);
	}

	// RC4-decrypts the payload and verifies its trailing SHA-1 digest
	private byte[] decrypt(final byte[] key, final byte[] input) {
		final int length;
		if ((length = input.length) < 36 || input[0] != this.formatVersion) {
			throw new IllegalArgumentException();
		}

		this.initSha1();
		this.updateDigest(input, 1, 7);
		this.updateDigest(key, 0, key.length);
		this.initRc4(this.digest());
		final byte[] plain = new byte[length - 8];
		this.rc4Crypt(input, 8, plain, 0, length - 8);
		this.initSha1();
		this.updateDigest(input, 0, 8);
		this.updateDigest(plain, 0, length - 28);
		final byte[] digest = this.digest();

		for (int i = 0; i < 20; ++i) {
			if (digest[i] != plain[length - 28 + i]) {
				throw new IllegalArgumentException();
			}
		}

		final int size = readInt(plain, 0);
		final int marker = readInt(plain, 4);
		final byte[] result = new byte[size];
		if (marker == -1) {
			System.arraycopy(plain, 8, result, 0, length - 36);
			return result;
		}

		throw new IllegalArgumentException();
	}

	private byte[] loadData() {
		try {
			final byte[] key = new byte[16];
			System.arraycopy(decodeString("f82b>7a@").getBytes(), 0, key,
					0, 8);
			System.arraycopy(decodeString("fc1f6b3?").getBytes(), 0, key,
					8, 8);
			return decrypt(key, data);
		} catch (Exception ex) {
			return null;
		}
	}

	private void loadAssets() {
		try {
			data = loadData();
			int n = 0;
			for (int i = 0; i < splitData.length; ++i) {
				splitData[i] = new StringBuffer().append("")
						.append((data[n] & 0xFF) << 24 | (data[n + 1] & 0xFF) << 16
						| (data[n + 2] & 0xFF) << 8
						| (data[n + 3] & 0xFF)).toString();
				n += 4;
			}
			logo = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (logo == null) {
				GameCanvas.midlet.notifyDestroyed();
			}
		} catch (Exception ex2) {
			data = null;
			GameCanvas.midlet.notifyDestroyed();
		}
	}

	private static final void DrawEffect(final Graphics g, final String s, final int x, final int y) {
		g.setColor(0);
		g.drawString(s, x, y - 1, 20);
		g.drawString(s, x - 1, y, 20);
		g.drawString(s, x + 1, y, 20);
		g.drawString(s, x, y + 1, 20);
		g.setColor(16777215);
		g.drawString(s, x, y, 20);
	}

	public void runStartup() throws Exception {
		((GameMIDlet) GameCanvas.midlet).restartGame();
		((GameMIDlet) GameCanvas.midlet).continueGame();
	}

	private void update2() {
	}

	public GameCanvas(final MIDlet midlet) {
		super();
		this.decodeIndex = 0;
		this.formatVersion = 2;
		this.timePlay = 64;
		this.splashDuration = 2048L;
		GameCanvas.elapsed = 0L;
		GameCanvas.midlet = midlet;
		loadAssets();
		setFullScreenMode(true);
		Display.getDisplay(GameCanvas.midlet).setCurrent(this);
	}

	public void run() {
		while (elapsed < this.splashDuration) {
			if (isShown()) {
				final long now = System.currentTimeMillis();
				update2();
				repaint();
				serviceRepaints();
				final int spent;
				if ((spent = (int) (System.currentTimeMillis() - now))
						< this.timePlay) {
					try {
						Thread.sleep(this.timePlay - spent);
					} catch (Exception ex) {
					}
					elapsed += this.timePlay;
				} else {
					elapsed += this.timePlay;
				}

			} else {
				try {
					Thread.sleep(this.timePlay);
				} catch (Exception ex) {
				}
			}
		}

		this.unlock();
		try {
			this.runStartup();
		} catch (Exception ex) {
		}
	}

	public void start2() {
		new Thread(this).start();
	}

	public void paint(final Graphics graphics) {
		if (unlockCount < 1) {
			if (this.decodeIndex < 20) {
				splitData[this.decodeIndex] = this
						.decodeString(splitData[this.decodeIndex]);
				++this.decodeIndex;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.setColor(16777215);
			if (logo != null) {
				graphics.drawImage(logo, getWidth() / 2,
						getHeight() / 2, 3);
			}
			return;
		}

	}

	public static boolean checkKey16() {
	    return GameCanvas.mixConst16 != (hashString(GameCanvas.splitData[16]) - GameCanvas.elapsed);
	}

	public static boolean checkKey17() {
	    return GameCanvas.mixConst17 != (hashString(GameCanvas.splitData[17]) - GameCanvas.elapsed);
	}

	public static boolean checkKey1() {
	    return GameCanvas.mixConst1 != (hashString(GameCanvas.splitData[1]) - GameCanvas.elapsed);
	}
}
