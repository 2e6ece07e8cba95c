import javax.microedition.lcdui.Image;

/**
 * An animated sprite type of a Scene: its image is a row of equal frames.
 */
final class Sprite {
	static final Sprite[] types = { new Sprite(2, 4), new Sprite(3, 2) };
	final int image;
	final int frames;
	/**
	 * Advanced by update once per sprite of this type each tick.
	 */
	int tick;

	Sprite(int image, int frames) {
		this.image = image;
		this.frames = frames;
	}

	final void init() {
		this.tick = 0;
	}

	final void update() {
		this.tick++;
	}

	/**
	 * Frame is the sprite's first frame and extra the ticks that each frame shows; flipped mirrors
	 * it.
	 */
	final void draw(GameGraphics g, int frame, int x, int y, boolean flipped, int extra) {
		Image strip = GameGraphics.image(this.image);
		int width = strip.getWidth() / this.frames;
		int shown = (frame + this.tick / extra) % this.frames;
		GameGraphics.canvasGraphics.drawRegion(strip, shown * width, 0, width, strip.getHeight(),
				flipped ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y, 20);
	}
}
