import java.io.IOException;

/**
 * The game screen: paints the level's Scene and runs it. Each command that the Scene records scores
 * a point; the level is won when the score reaches its target and lost after IDLE_LIMIT ticks
 * without a point. Its back opens the in-game menu.
 */
final class GameCanvas extends Screen {
	static GameCanvas instance;
	static final int PLAYING = 13;
	static final int IDLE_LIMIT = 200;
	static String tipText;
	static int tipX;
	static int tipY;
	static int tipAnchor;
	static int tipFont;
	static long tipFrom;
	static long tipUntil;
	Scene scene;
	int state;
	int selectedSlot;

	final void paint(GameGraphics graphics) {
		if (this.scene == null)
			return;
		if (this.state == PLAYING && !UiHelper.overlayActive && !GameVars.menuActive) {
			this.scene.reset();
			if (++GameVars.idleTicks >= IDLE_LIMIT)
				end(3);
		}
		this.scene.paint(graphics);
		if (GameVars.hudVisible)
			graphics.drawText(3, 0xffffff, GameVars.currentScore + "/"
					+ GameVars.targetScores[ZooMIDlet.currentWorld][ZooMIDlet.currentStage], 4, 4, 20);
		long now = System.currentTimeMillis();
		if (GameVars.tooltipVisible && tipText != null && now >= tipFrom && now < tipUntil)
			graphics.drawText(tipFont, 0xffffff, tipText, tipX, tipY, tipAnchor);
	}

	final void keyPressed(int key) {
		this.scene.keyPressed(key);
		takeRecords();
	}

	final void handleKey(int command) {
		this.scene.handleKey(command);
		takeRecords();
	}

	private void takeRecords() {
		for (int[] record; (record = KeyState.next()) != null;) {
			if (record[1] == this.scene.backKey) {
				openMenu(1);
			} else if (this.state == PLAYING) {
				GameVars.idleTicks = 0;
				if (++GameVars.currentScore >= GameVars.targetScores[ZooMIDlet.currentWorld][ZooMIDlet.currentStage])
					end(2);
			}
		}
	}

	/**
	 * Won (2) opens the next stage of the world; the menu of that kind follows.
	 */
	private void end(int kind) {
		this.state = kind;
		if (kind == 2 && SaveData.opened[ZooMIDlet.currentWorld] <= ZooMIDlet.currentStage) {
			SaveData.opened[ZooMIDlet.currentWorld] = (byte) (ZooMIDlet.currentStage + 1);
			SaveData.save();
		}
		openMenu(kind);
	}

	private void openMenu(int kind) {
		GameVars.hudVisible = false;
		GameVars.tooltipVisible = false;
		GameVars.menuActive = true;
		UiHelper.pushScreen(GameMenu.createMenu(kind));
	}

	final void refresh() {
		UiHelper.repaintNow();
	}

	final void setState(int state) {
		this.state = state;
	}

	/**
	 * Starts the stage of the current world afresh, in place of every screen.
	 */
	final void restore(int stage) {
		ZooMIDlet.currentStage = stage;
		reset();
		GameVars vars = new GameVars();
		try {
			ZooMIDlet.prepare(vars);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
		ZooMIDlet.activate(vars);
	}

	final void resume() {
		GameVars.hudVisible = true;
		GameVars.tooltipVisible = true;
		GameVars.menuActive = false;
	}

	final void reset() {
		this.scene = null;
		this.state = PLAYING;
		resume();
		resetTip();
	}

	/**
	 * Slot items of the menu start that stage of the current world when it is open.
	 */
	final void applySelection() {
		if (ZooMIDlet.isUnlocked(ZooMIDlet.currentWorld, this.selectedSlot))
			restore(this.selectedSlot);
	}

	/**
	 * Text at x, y in font, ending there when above is true and hanging below it otherwise; shown
	 * after delay ms for duration ms, or for good when duration is -1.
	 */
	static final void showTip(String text, int x, int y, boolean above, int font, int delay, int duration) {
		tipText = text;
		tipX = x;
		tipY = y;
		tipAnchor = above ? 40 : 24;
		tipFont = font;
		tipFrom = System.currentTimeMillis() + delay;
		tipUntil = duration < 0 ? Long.MAX_VALUE : tipFrom + duration;
	}

	static final void resetTip() {
		tipText = null;
	}
}
