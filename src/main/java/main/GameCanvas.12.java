package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Collision;
import unnamed.Collision2;
import unnamed.Config;
import unnamed.LevelData;
import unnamed.MapConstants;
import unnamed.MathUtil;
import unnamed.Sprite;
import unnamed.TileMap;

public final class GameCanvas extends Canvas implements MapConstants, Screen, Runnable {
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	private static TileMap tileMap;
	public static Sprite player;

	public static int frameCount;

	private Hud dialogBox;

	private short stageIndex;
	private String[] dialogLines;
	private int scrollTop;
	private int charsPerLine;
	private Sprite cutsceneActor;

	private static byte flags;

	private static Sprite target;
	private int cursorX, cursorY, cursorHold;
	private boolean ready;

	public static short hpSprite3;

	public static short score;

	static byte difficulty;

	public static byte bossState;

	public static byte lives;
	public static byte weaponType;

	public static byte alertLevel;

	public static short bossHealth;
	public static short bossHpB;

	public static short cameraX;

	public static short lives2;
	public static short maxSpeed;

	private static int mapOffsetX, mapOffsetY, barOffset;

	public static short ammo;

	public static int[][] unitStats;

	private static short energyTimer;
	private static boolean paused;

	private static Image[] images;

	private static int shakeOffset;

	private Font font; 
	private Font largeFont;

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
		int healthClosee2 = MathUtil.fixedMin(MathUtil.toFixed(health),
				MathUtil.toFixed((int) maxSpeed));
		graphics2.setClip(3, 3 + MathUtil.fromFixed(MathUtil
				.toFixed(barHeight)
				- MathUtil.fixedDiv(healthClosee2, MathUtil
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
			int healthValue2 = player.values[20];

			int maxHP = GameCanvas.unitStats[healthValue2][7];

			int healthClosee3 = MathUtil.fixedMin(MathUtil
					.toFixed(energyTimer), MathUtil.toFixed((int) maxHP));
			graphics3.setClip(3 + MathUtil.fromFixed(MathUtil
					.toFixed(barWidth)
					- MathUtil.fixedDiv(healthClosee3, MathUtil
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

		int maxHP2 = 0;
		byte currentUnitTypeIndex2 = player.values[20];
		maxHP2 = unitStats[(int) currentUnitTypeIndex2][7];

		if (paused == true) {
			graphics6.drawImage(images[15], startXoffset7, startYoffset7, 40);
			barHeight = images[14].getHeight();
			barWidth = images[14].getWidth();

			int xPosition14 = startXoffset7
					- images[14].getWidth();

			int healthClosee7 = MathUtil.fixedMin(MathUtil
					.toFixed(barOffset), MathUtil.toFixed((int) maxHP2));
			graphics6.setClip(xPosition14 + MathUtil.fromFixed(MathUtil
					.toFixed(barWidth)
					- MathUtil.fixedDiv(healthClosee7, MathUtil
							.toFixed(barWidth))), startYoffset7 - barHeight,
					barWidth, barHeight);
		}

		graphics6.drawImage(images[14], startXoffset7, startYoffset7, 40);
		
		int unitDamageValue = unitStats[(int) player.values[20]][9];

		drawNumber(graphics6, startXoffset7-36, startYoffset7-14, unitDamageValue);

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

		int screenWidth4 = TileMap.viewWidth;
		int screenHeight4 = TileMap.viewHeight;
		int centerX = 0;

		graphics.setColor(9568249);
		graphics.drawRect(centerX, 0, screenWidth4 - 1, screenHeight4 - 1);
		graphics.setColor(39663);
		graphics.drawRect(centerX + 1, 1, screenWidth4 - 2, screenHeight4 - 2);
		graphics.setColor(3879020);
		graphics.drawRect(centerX + 2, 2, screenWidth4 - 4, screenHeight4 - 4);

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
					GameCanvas.player.x - TileMap.cameraX,
					GameCanvas.player.y - TileMap.cameraY, 240, 240, 0, 360, 0xffff0000);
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
			int viewY = halfViewHeight + ((shakeOffset));

			mapOffsetX = viewX + TileMap.cameraX;
			mapOffsetY = viewY + TileMap.cameraY;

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
				int screenX = ray.x - TileMap.cameraX;
				int screenY = ray.y - TileMap.cameraY;

				// The ray runs until the first tile of type 0
				int length = 0;
				switch (ray.state) {
					case 0 : {
						for (int i = 0; i < TileMap.viewWidth; i++) {
							if (tileMap.tileTypeAt(ray.x + 8 + i, ray.y - 4) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX + 8, screenY - 4,
								screenX + 8 + length, screenY - 4);
						hitTest(ray.x + 8, ray.y - 4, ray.x + 8 + length, ray.y
								- 4);
						break;
					}
					case 1 : {
						for (int i = 0; i < TileMap.viewWidth; i++) {
							if (tileMap.tileTypeAt(ray.x - 8 - i, ray.y - 4) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX - 8, screenY - 4,
								screenX - 8 - length, screenY - 4);
						hitTest(ray.x - 8, ray.y - 4, ray.x - 8 - length, ray.y
								- 4);
						break;
					}
					case 2 : {
						for (int i = 0; i < TileMap.viewHeight; i++) {
							if (tileMap.tileTypeAt(ray.x, ray.y - 15 - i) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX, screenY - 15, screenX,
								screenY - 15 - length);
						hitTest(ray.x, ray.y - 15, ray.x, ray.y - 15 - length);
						break;
					}
					case 3 : {
						for (int i = 0; i < TileMap.viewHeight; i++) {
							if (tileMap.tileTypeAt(ray.x, ray.y + i) == 0) {
								break;
							} else {
								length = i;
							}
						}
						graphics4.drawLine(screenX, screenY, screenX, screenY
								+ length);
						hitTest(ray.x, ray.y, ray.x, ray.y + length);
						break;
					}
				}

			}
		}
	}
	private static void hitTest(int x, int y, int dx, int dy) {

		if (Collision.overlaps(GameCanvas.player.x
				+ GameCanvas.player.hitX(1), GameCanvas.player.y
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
					(obj = LevelData.objectLists[5][index]).x + obj.hitX(1),
					obj.y + obj.hitY(1), obj.hitWidth(1), obj.hitHeight(1), x,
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
	public final void paint2(Graphics graphics) {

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
					drawHud2(graphics);
				}

				break;
			}
		}

		if ((Game.currentScreen != null)) {
			Game.paintScreen(graphics);
		}

		if (this.ready == true) {
			drawTextBox(graphics, "按任意键继续");
		}

	}

	public final void paintOverlay(Graphics graphics) {
		if (Game.currentScreen != null) {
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
						drawHud2(bufferGraphics);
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
		int xPos;
		if (maxChars >= dialogLines[0].length()) {
			xPos = dialogLines[0].length();
		} else {
			xPos = maxChars;
		}
		int yPos = xPos / charsPerLine + 1;

		String[] dz = new String[yPos];

		for (int p = 0; p < yPos; p++) {
			if (p == yPos - 1) {
				dz[p] = dialogLines[0].substring(p * charsPerLine, (xPos
						% charsPerLine + p * charsPerLine));

				// blinking cursor
				if (maxChars % 2 == 0) {
					dz[p] += "▌";

				}
			} else {
				dz[p] = dialogLines[0].substring(p * charsPerLine, (p + 1)
						* charsPerLine);

			}

		}
		g.setFont(this.font);
		g.setColor((0 << 16) + (193 << 8));
		for (int b = 0; b < dz.length; b++) {

			g.drawString(dz[b], 10, 30 + b * 30,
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

}
