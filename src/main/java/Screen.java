/**
 * What the canvas shows. UiHelper paints its stack of screens bottom up and hands the keys to the
 * top one: the left soft key as command 7, the right soft key as backKey, any other key to
 * keyPressed.
 */
abstract class Screen {
	int screenType;
	/**
	 * Tens of milliseconds between frames while this screen is on top.
	 */
	int updateInterval = 5;
	/**
	 * Command of the right soft key; its text id is the key's label.
	 */
	int backKey = 4;
	boolean waiting;

	final void setMode(int mode) {
		this.backKey = mode;
	}

	abstract void paint(GameGraphics graphics);

	void keyPressed(int key) {
	}

	void keyReleased(int key) {
	}

	void handleKey(int command) {
	}
}
