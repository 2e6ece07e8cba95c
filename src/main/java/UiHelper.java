import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one lcdui Canvas. Its loop thread hands the queued keys to the top screen of the stack and
 * paints the stack, the soft keys' labels and any question of ask into GameGraphics' back buffer,
 * which paint shows.
 */
final class UiHelper extends Canvas implements Runnable {
	static short width;
	static short height;
	static boolean loading;
	/**
	 * A question is over the screens.
	 */
	static boolean overlayActive;
	static Vector screens = new Vector();
	private static int[] keys = new int[16];
	private static int keyCount;
	static String dialogTitle;
	/**
	 * Lines of the question that ask shows, or null.
	 */
	static String[] dialogLines;
	private static int dialogLeft;
	private static int dialogRight;
	private static int dialogIcon;
	private static int answer;
	/**
	 * Pushed at the start of the next frame.
	 */
	Screen nextScreen;

	UiHelper() {
		setFullScreenMode(true);
		width = (short) getWidth();
		height = (short) getHeight();
		GameGraphics.getInstance();
	}

	static final Screen top() {
		return (Screen) screens.lastElement();
	}

	static final void pushScreen(Screen screen) {
		screens.removeElement(screen);
		screens.addElement(screen);
	}

	static final void removeScreen(Screen screen) {
		screens.removeElement(screen);
	}

	static final int gameAction(int key) {
		return ZooMIDlet.canvas.getGameAction(key);
	}

	protected final synchronized void keyPressed(int key) {
		if (keyCount < keys.length)
			keys[keyCount++] = key;
	}

	private synchronized int takeKey() {
		if (keyCount == 0)
			return 0;
		int key = keys[0];
		System.arraycopy(keys, 1, keys, 0, --keyCount);
		return key;
	}

	public final void run() {
		for (;;)
			frame();
	}

	final void frame() {
		if (this.nextScreen != null) {
			pushScreen(this.nextScreen);
			this.nextScreen = null;
		}
		int wait = top().updateInterval * 10;
		for (int key; !screens.isEmpty() && (key = takeKey()) != 0;)
			dispatch(key);
		repaintNow();
		try {
			Thread.sleep(wait);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * A question takes only its soft keys; the unlock prompt reads KeyState.lastKey in its paint.
	 */
	private void dispatch(int key) {
		if (dialogLines != null) {
			if (key == -6 && dialogLeft != -1)
				answer = dialogLeft;
			if (key == -7 && dialogRight != -1)
				answer = dialogRight;
			return;
		}
		KeyState.lastKey = key;
		if (GameEngine.pendingUnlock != 0 && !ZooMIDlet.isUnlocked(0, GameEngine.pendingUnlock))
			return;
		Screen screen = top();
		if (key == -6)
			screen.handleKey(7);
		else if (key == -7)
			screen.handleKey(screen.backKey);
		else
			screen.keyPressed(key);
	}

	/**
	 * Shows title and text with the labels of the two commands (-1 for none) and runs frames until
	 * a soft key answers; returns the command of that key.
	 */
	static final int ask(String title, String text, int leftCommand, int rightCommand, int icon) {
		boolean over = overlayActive;
		overlayActive = true;
		dialogTitle = title;
		dialogLines = ZooMIDlet.wrapTextLines(text, 4, new short[2], width - 20);
		dialogLeft = leftCommand;
		dialogRight = rightCommand;
		dialogIcon = icon;
		answer = -1;
		while (answer == -1)
			ZooMIDlet.canvas.frame();
		dialogLines = null;
		overlayActive = over;
		return answer;
	}

	static final void repaintNow() {
		GameGraphics g = GameGraphics.getInstance();
		Graphics c = GameGraphics.canvasGraphics;
		origin(c);
		c.setColor(0);
		c.fillRect(0, 0, width, height);
		for (int i = 0; i < screens.size(); i++) {
			((Screen) screens.elementAt(i)).paint(g);
			origin(c);
		}
		if (dialogLines != null) {
			g.setColor(0x202840);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.drawRect(4, 4, width - 9, height - 29);
			int y = 8;
			if (dialogIcon != -1)
				g.drawImage(dialogIcon, 8, y, 20);
			if (dialogTitle != null) {
				g.drawText(2, 0xffd95a, dialogTitle, width >> 1, y, 17);
				y += GameGraphics.fontHeight(2) + 4;
			}
			g.setFont(4);
			g.setColor(0xffffff);
			for (int i = 0; i < dialogLines.length; i++, y += GameGraphics.fontHeight(4) + 3)
				ZooMIDlet.drawText(g, dialogLines[i], 10, y, 20);
			labels(g, dialogLeft, dialogRight);
		} else if (GameMenu.showMain && !screens.isEmpty()) {
			labels(g, 7, top().backKey);
		}
		if (loading)
			g.drawText(2, 0xffffff, TextTable.get(3), width >> 1, height >> 1, 65);
		ZooMIDlet.canvas.repaint();
		ZooMIDlet.canvas.serviceRepaints();
	}

	private static void origin(Graphics c) {
		c.translate(-c.getTranslateX(), -c.getTranslateY());
		c.setClip(0, 0, width, height);
	}

	/**
	 * The soft keys' labels in the bottom 20 pixels: the texts of their commands.
	 */
	private static void labels(GameGraphics g, int left, int right) {
		if (left != -1)
			g.drawText(3, 0xffffff, TextTable.get(left), 3, height - 3, 36);
		if (right != -1)
			g.drawText(3, 0xffffff, TextTable.get(right), width - 3, height - 3, 40);
	}

	protected final void paint(Graphics g) {
		g.drawImage(GameGraphics.buffer, 0, 0, 20);
	}
}
