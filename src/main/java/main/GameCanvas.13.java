package main;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import unnamed.Animator;
import unnamed.Collision2;
import unnamed.MapConstants;
import unnamed.Sprite;

final public class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {

	public static int state;
	private Animator animator;
	private Hud hudBar;
	private short stageIndex;
	private String[] bossNames;
	public static short score;
	private Sprite sprite;
	private static Image[] arrayImages;
	private Animator animator0;
	private static String[] splitData;
	private static byte[] data;
	private int decodeIndex;
	private int timePlay;
	private long splashDuration;
	private static long elapsed;
	private static MIDlet midlet;
	private Image logo;
	private byte formatVersion;
	private final byte[] rc4State;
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
	private static long key1 = 3169520;
	private static int key16 = 19526;
	private static long key17 = 1491521540;

	private void drawHud2(Graphics g) {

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
			this.hudBar.draw(g, screenWidth + insetX, screenHeight + originY - 100 - 30,
					originX - (insetX << 1), 100, 3);
			char initial;
			// skip a leading byte-order mark
			if ((initial = this.bossNames[(this.stageIndex - 2)]
					.toUpperCase().toCharArray()[0]) == 65279) {
				initial = this.bossNames[(this.stageIndex - 2)]
						.toUpperCase().toCharArray()[1];
			}

			switch (initial) {
			case 77: {
				animator0.draw(g, 0, screenWidth, screenHeight - 30, originX,
						originY - 100, 0, 36);
				return;
			}
			case 87: {
				animator0.draw(g, 1, screenWidth, screenHeight - 30, originX,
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
		int TOP = g.getClipX();
		int LEFT = g.getClipY();
		int RIGHT = g.getClipWidth();
		int BOTTOM = g.getClipHeight();

		if (number >= 65535) {
			return;
		}

		int digitWidth = arrayImages[9].getWidth() / 10;
		int digitHeight = arrayImages[9].getHeight();

		if (number >= 10000) {
			int digit = number / 10000;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 0;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(arrayImages[9], kLeftX - index, y, 0);
		}

		if (number >= 1000) {
			int digit = (number / 1000) % 10;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 1;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(arrayImages[9], kLeftX - index, y, 0);
		}

		if (number >= 100) {
			int digit = (number / 100) % 10;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 2;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(arrayImages[9], kLeftX - index, y, 0);
		}

		if (number >= 10) {
			int digit = (number / 10) % 10;
			int index = digit * digitWidth;
			int kLeftX = x + digitWidth * 3;
			g.setClip(kLeftX, y, digitWidth, digitHeight);
			g.drawImage(arrayImages[9], kLeftX - index, y, 0);
		}

		int digit = (number) % 10;
		int index = digit * digitWidth;
		int kLeftX = x + digitWidth * 4;
		g.setClip(kLeftX, y, digitWidth, digitHeight);
		g.drawImage(arrayImages[9], kLeftX - index, y, 0);

		g.setClip(TOP, LEFT, RIGHT, BOTTOM);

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
		this.rc4State = new byte[256];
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
	    return GameCanvas.key16 != (hashString(GameCanvas.splitData[16]) - GameCanvas.elapsed);
	}

	public static boolean checkKey17() {
	    return GameCanvas.key17 != (hashString(GameCanvas.splitData[17]) - GameCanvas.elapsed);
	}

	public static boolean checkKey1() {
	    return GameCanvas.key1 != (hashString(GameCanvas.splitData[1]) - GameCanvas.elapsed);
	}

}
