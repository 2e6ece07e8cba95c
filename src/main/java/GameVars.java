/**
 * The running level's numbers, and the screen pushed for a new game: it carries the Scene that
 * ZooMIDlet.prepare loaded to the game screen on its first frame.
 */
final class GameVars extends Screen {
	/**
	 * The score that wins each stage: five plus the stage.
	 */
	static int[][] targetScores = new int[3][40];
	static int currentScore;
	/**
	 * The stage that the won and lost menus start again.
	 */
	static int savedLevel;
	/**
	 * Ticks since the last point.
	 */
	static int idleTicks;
	static boolean hudVisible;
	static boolean tooltipVisible;
	/**
	 * A panel or menu is over the game.
	 */
	static boolean menuActive;
	Scene scene;

	static {
		for (int world = 0; world < targetScores.length; world++)
			for (int stage = 0; stage < targetScores[world].length; stage++)
				targetScores[world][stage] = 5 + stage;
	}

	final void paint(GameGraphics graphics) {
		GameCanvas.instance.scene = this.scene;
		ZooMIDlet.activate(GameCanvas.instance);
	}

	/**
	 * A small triangle pointing up (direction 1) or down (3) from x, y.
	 */
	static final void drawArrow(GameGraphics graphics, int x, int y, int direction) {
		int dy = direction == 1 ? 6 : -6;
		graphics.setColor(0xffffff);
		GameGraphics.canvasGraphics.fillTriangle(x, y, x - 5, y + dy, x + 5, y + dy);
	}
}
