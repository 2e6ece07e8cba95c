import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws into the back buffer that UiHelper shows each frame. Fonts 1 to 4 are lcdui fonts and
 * sprites are the images "/<id>.png", loaded on first use.
 */
final class GameGraphics {
	static Image buffer;
	static Graphics canvasGraphics;
	static long startTime;
	static final Font[] FONTS = { null, Font.getFont(0, 1, 0), Font.getFont(0, 1, 16),
			Font.getFont(0, 0, 0), Font.getFont(0, 0, 8) };
	static Image[] images = new Image[40];
	private static GameGraphics instance;
	/**
	 * Translation and clip of each saveState, seven ints a level.
	 */
	private int[] states = new int[7 * 16];
	private int depth;

	static final GameGraphics getInstance() {
		if (instance == null) {
			buffer = Image.createImage(UiHelper.width, UiHelper.height);
			canvasGraphics = buffer.getGraphics();
			instance = new GameGraphics();
		}
		return instance;
	}

	static final Image image(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/" + id + ".png");
			} catch (IOException e) {
				throw new IllegalStateException("/" + id + ".png");
			}
		}
		return images[id];
	}

	static final int fontHeight(int id) {
		return FONTS[id].getHeight();
	}

	static final int spriteWidth(int id) {
		return image(id).getWidth();
	}

	static final int spriteHeight(int id) {
		return image(id).getHeight();
	}

	final void saveState() {
		Graphics g = canvasGraphics;
		int at = 7 * this.depth++;
		this.states[at] = g.getTranslateX();
		this.states[at + 1] = g.getTranslateY();
		this.states[at + 2] = g.getClipX() + g.getTranslateX();
		this.states[at + 3] = g.getClipY() + g.getTranslateY();
		this.states[at + 4] = g.getClipWidth();
		this.states[at + 5] = g.getClipHeight();
		this.states[at + 6] = g.getColor();
	}

	/**
	 * Pops what saveState pushed: translation and colour, and the clip too when clip is true.
	 */
	final void restoreState(boolean clip) {
		Graphics g = canvasGraphics;
		int at = 7 * --this.depth;
		g.translate(this.states[at] - g.getTranslateX(), this.states[at + 1] - g.getTranslateY());
		if (clip)
			g.setClip(this.states[at + 2] - this.states[at], this.states[at + 3] - this.states[at + 1],
					this.states[at + 4], this.states[at + 5]);
		g.setColor(this.states[at + 6]);
	}

	final void translate(int x, int y) {
		canvasGraphics.translate(x, y);
	}

	final int getTranslateX() {
		return canvasGraphics.getTranslateX();
	}

	final int getTranslateY() {
		return canvasGraphics.getTranslateY();
	}

	final void setClip(int x, int y, int w, int h) {
		canvasGraphics.setClip(x, y, w, h);
	}

	final void clipRect(int x, int y, int w, int h) {
		canvasGraphics.clipRect(x, y, w, h);
	}

	/**
	 * The whole screen, wherever the origin stands.
	 */
	final void resetClip() {
		canvasGraphics.setClip(-getTranslateX(), -getTranslateY(), UiHelper.width, UiHelper.height);
	}

	final void setColor(int rgb) {
		canvasGraphics.setColor(rgb);
	}

	final void setFont(int id) {
		canvasGraphics.setFont(FONTS[id]);
	}

	final void fillRect(int x, int y, int w, int h) {
		canvasGraphics.fillRect(x, y, w, h);
	}

	final void drawRect(int x, int y, int w, int h) {
		canvasGraphics.drawRect(x, y, w, h);
	}

	final void draw(Image image, int x, int y, int anchor) {
		canvasGraphics.drawImage(image, x, y, anchor);
	}

	final void draw(String text, int x, int y, int anchor) {
		canvasGraphics.drawString(text, x, y, anchor);
	}

	final void drawImage(int id, int x, int y, int anchor) {
		draw(image(id), x, y, anchor);
	}

	final void drawImage(Object image, int x, int y, int anchor) {
		draw((Image) image, x, y, anchor);
	}

	final void drawText(int font, int rgb, String text, int x, int y, int anchor) {
		setFont(font);
		setColor(rgb);
		draw(text, x, y, anchor);
	}

	/**
	 * A line of text across width, centred when align is -1 and else from x; returns its height.
	 */
	final int drawText(int x, int y, int width, String text, int align) {
		if (align == -1)
			draw(text, x + (width >> 1), y, 17);
		else
			draw(text, x, y, 20);
		return canvasGraphics.getFont().getHeight();
	}

	/**
	 * The menu's cursor row: a bar behind the label.
	 */
	final void drawSelected(String label, int x, int y, int anchor) {
		setColor(0x604020);
		fillRect(0, y, UiHelper.width, 23);
		drawText(1, 0xffd95a, label, x, y + 2, anchor);
	}

	/**
	 * Tile index of table (x, y, width and height of a region of the image, four shorts a tile)
	 * drawn at x, y.
	 */
	final void drawTiles(int id, short[] table, int x, int y, int index) {
		int at = index << 2;
		canvasGraphics.drawRegion(image(id), table[at], table[at + 1], table[at + 2], table[at + 3], 0, x, y, 20);
	}
}
