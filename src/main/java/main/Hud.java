package main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Collision2;

/**
 * Text box of the talk dialog: the text appears letter by letter; a key
 * shows all of it, the next key closes it.
 */
public final class Hud {
    /** 0 = letter by letter, otherwise all at once */
    public int mode;

    private int width;
    private int height;
    private int textColor;
    private int markColor;
    private Font font;

    private String[] lines;
    private int shown;
    private int total;

    public Hud(int kind, int width, int height, int textColor, int markColor, int p6, int p7) {
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.markColor = markColor;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /** new text, wrapped to the width */
    public void setText(String text) {
        Vector list = new Vector();
        int start = 0;
        int lineWidth = 0;
        total = 0;
        for (int i = 0; i < text.length(); i++) {
            int w = font.charWidth(text.charAt(i));
            if (lineWidth + w > width && i > start) {
                list.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        list.addElement(text.substring(start));
        lines = new String[list.size()];
        list.copyInto(lines);
        total = text.length();
        shown = mode == 0 ? 0 : total;
    }

    /**
     * Advances the text by one frame. True when there is no text or when it
     * is all shown and a key was pressed.
     */
    public boolean isDone() {
        if (lines == null) {
            return true;
        }
        if (shown < total) {
            if (Game.isKeyPressed(-1)) {
                shown = total;
            } else {
                shown++;
            }
            return false;
        }
        return Game.isKeyPressed(-1);
    }

    /** draws the text inside the rectangle, placed by the anchor */
    public void draw(Graphics g, int x, int y, int w, int h, int anchor) {
        if (lines == null) {
            return;
        }
        int lineHeight = font.getHeight();
        int rows = Math.max(1, height / lineHeight);
        // the line holding the last shown letter, and the first line that fits above it
        int cursorLine = 0;
        int count = 0;
        while (cursorLine < lines.length - 1 && count + lines[cursorLine].length() < shown) {
            count += lines[cursorLine].length();
            cursorLine++;
        }
        int first = Math.max(0, cursorLine - rows + 1);
        int visible = Math.min(rows, lines.length - first);
        int blockWidth = 0;
        for (int i = first; i < first + visible; i++) {
            blockWidth = Math.max(blockWidth, font.stringWidth(lines[i]));
        }
        int left = x;
        if ((anchor & Graphics.RIGHT) != 0) {
            left = x + w - blockWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            left = x + ((w - blockWidth) >> 1);
        }
        int top = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            top = y + h - visible * lineHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            top = y + ((h - visible * lineHeight) >> 1);
        }
        g.setFont(font);
        g.setColor(textColor & 0xFFFFFF);
        int before = 0;
        for (int i = 0; i < first; i++) {
            before += lines[i].length();
        }
        for (int i = first; i < first + visible; i++) {
            int n = Math.min(lines[i].length(), shown - before);
            if (n <= 0) {
                break;
            }
            g.drawString(lines[i].substring(0, n), left, top + (i - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
            before += lines[i].length();
        }
        // blinking mark while waiting for a key
        if (shown >= total && (Collision2.tick & 4) == 0) {
            g.setColor(markColor & 0xFFFFFF);
            int mx = x + w - 8;
            int my = y + h - 8;
            g.fillTriangle(mx - 4, my - 3, mx + 4, my - 3, mx, my + 2);
        }
    }

    public void release() {
        lines = null;
        shown = total = 0;
    }
}
