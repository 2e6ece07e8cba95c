import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the canvas, the game screen and the main menu; and what the menus call.
 */
public final class ZooMIDlet extends MIDlet {
	static ZooMIDlet instance;
	static UiHelper canvas;
	static int soundEnabled = 1;
	static int vibrationEnabled = 1;
	static String phoneNumber = "";
	static int phoneNumberLength = 11;
	static int currentWorld;
	static int currentStage;
	/**
	 * Stages of each world. World 0 holds the three modes of the start item.
	 */
	static final int[] STAGES = { 3, 36, 36 };

	protected final void startApp() {
		if (canvas != null)
			return;
		instance = this;
		canvas = new UiHelper();
		GameCanvas.instance = new GameCanvas();
		activate(GameMenu.createMenu(0));
		new Thread(canvas).start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/**
	 * Shows the canvas with screen alone on it from the next frame.
	 */
	static final void activate(Screen screen) {
		Display.getDisplay(instance).setCurrent(canvas);
		UiHelper.screens.removeAllElements();
		canvas.nextScreen = screen;
	}

	static final void saveSettings() {
		SaveData.save();
	}

	static final void exitGame() {
		saveSettings();
		instance.notifyDestroyed();
	}

	static final void showInfo() {
		showText(244, 245);
	}

	static final void showCredits() {
		showText(246, 247);
	}

	static final void showMore() {
		showText(248, 249);
	}

	/**
	 * A panel with the text, paged by the keys, until its back.
	 */
	static final void showText(int caption, int text) {
		Panel panel = new Panel(TextTable.get(caption), -1);
		panel.color = 0x5878a0;
		TextPanel page = new TextPanel();
		page.setText(TextTable.get(text), UiHelper.width - 12);
		panel.addChild(page);
		UiHelper.pushScreen(panel);
		while (waitCommand() != panel.backKey)
			;
		UiHelper.removeScreen(panel);
	}

	/**
	 * The chooser of a world's stages. Select on an open stage starts it; on a paid stage of world
	 * 0 not yet paid it sets GameEngine.pendingUnlock, and SpriteBase shows the unlock prompt.
	 */
	static final void selectMode(int world) {
		Panel panel = new Panel(TextTable.get(250 + world), -1);
		panel.color = 0x5878a0;
		LevelState grid = new LevelState();
		TextPanel tip = new TextPanel();
		LevelState.cellWidth = world == 0 ? 192 : 32;
		LevelState.selected = 0;
		grid.items = new Object[STAGES[world]][];
		for (int stage = 0; stage < grid.items.length; stage++) {
			grid.items[stage] = new Object[] { GameGraphics.image(world == 0 ? 16 + stage : 19),
					world == 0 ? TextTable.get(254 + stage) : TextTable.get(257) + (stage + 1) };
			if (world != 0 && !isUnlocked(world, stage))
				panel.lockedMask |= 1L << stage;
		}
		tip.placement = 1;
		tip.setText((String) grid.items[0][1], UiHelper.width);
		grid.tipPanel = tip;
		panel.menu = grid;
		panel.addChild(tip);
		panel.addChild(grid);
		UiHelper.pushScreen(panel);
		while (waitCommand() != panel.backKey) {
			if (isUnlocked(world, LevelState.selected)) {
				currentWorld = world;
				GameCanvas.instance.restore(LevelState.selected);
				return;
			}
			// The key that opens the prompt must not also answer it.
			KeyState.lastKey = 0;
			GameEngine.pendingUnlock = LevelState.selected;
		}
		UiHelper.removeScreen(panel);
	}

	/**
	 * Runs frames until a command is recorded, and returns it.
	 */
	static final int waitCommand() {
		int[] record;
		while ((record = KeyState.next()) == null)
			canvas.frame();
		return record[1];
	}

	/**
	 * Stages 1 and 2 of world 0 open when paid; those of the other worlds as they are won.
	 */
	static final boolean isUnlocked(int world, int stage) {
		if (stage >= STAGES[world])
			return false;
		if (world != 0)
			return stage <= SaveData.opened[world];
		return stage == 0 || (stage == 1 ? SaveData.firstUnlocked : SaveData.secondUnlocked) != 0;
	}

	/**
	 * Loads the Scene of the current stage into vars, and zeroes the score.
	 */
	static final void prepare(GameVars vars) throws IOException {
		Scene scene = new Scene();
		scene.reader = new DataReader("/level.dat");
		scene.photoName = TextTable.get(250 + currentWorld) + " " + (currentStage + 1);
		scene.load();
		vars.scene = scene;
		GameVars.savedLevel = currentStage;
		GameVars.currentScore = 0;
		GameVars.idleTicks = 0;
	}

	/**
	 * Wraps text in font to maxWidth; size gets the width of the longest line and the height of
	 * the lines.
	 */
	static final String[] wrapTextLines(String text, int font, short[] size, int maxWidth) {
		Font lcdFont = GameGraphics.FONTS[font];
		String[] lines = GameMenu.wrapText(text, lcdFont, maxWidth);
		size[0] = 0;
		for (int i = 0; i < lines.length; i++)
			size[0] = (short) Math.max(size[0], lcdFont.stringWidth(lines[i]));
		size[1] = (short) (lines.length * lcdFont.getHeight());
		return lines;
	}

	/**
	 * A line that starts with "#RRGGBB" is drawn in that colour, and the colour stays.
	 */
	static final void drawText(GameGraphics g, String line, int x, int y, int anchor) {
		if (line.length() >= 7 && line.charAt(0) == '#') {
			g.setColor(Integer.parseInt(line.substring(1, 7), 16));
			line = line.substring(7);
		}
		g.draw(line, x, y, anchor);
	}
}
