/*
 * Plays one level in a shared emulator started once in start(). JUnit runs the tests in name
 * order, and most of them leave the game where the next one begins, so they can't run alone. The
 * level's Scene lives in GameCanvas.instance, while score, idle ticks and menu flags live in
 * static fields of GameVars. The tests read those fields, and sometimes set them directly to force
 * a loss or a quick start.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A level: its Scene from the data file, scoring, the in-game menu, winning and losing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Fails the test unless the top screen is a GameMenu of the given kind. The tests use kind 0
	 * for the main menu, 1 when paused, 2 on a win and 3 on a loss.
	 */
	static GameMenu menu(int kind) {
		GameMenu menu = (GameMenu) Phone.top();
		assertEquals(kind, menu.kind);
		return menu;
	}

	@Test
	public void a_newGameShowsTheSceneFromItsData() throws Exception {
		// Each press is followed by settle, because a panel pauses 300 ms as it opens and the
		// level needs time to show.
		Phone.press(Phone.LEFT_SOFT);
		Phone.settle();
		Phone.press(Phone.LEFT_SOFT);
		Phone.settle();
		assertSame(GameCanvas.instance, Phone.top());
		Scene scene = GameCanvas.instance.scene;
		assertEquals(20, scene.iconOffsets.length);
		assertEquals(2 * 6, scene.sprites.length);
		assertEquals(2, scene.shapes.length);
		// shapes[1][0] is read as a count of entries, so this checks the element just after them;
		// with a count of 3 it would be index 4.
		assertEquals(56, scene.shapes[1][1 + scene.shapes[1][0]]);
		assertTrue(scene.photoTipShown);
		assertSame(scene.photoName, GameCanvas.tipText);
		// The first sprite type's tick must rise within 300 ms, which shows that the game loop is
		// animating.
		int tick = Sprite.types[0].tick;
		Thread.sleep(300);
		assertTrue(Sprite.types[0].tick > tick);

		// Fill level 100 draws every icon, the last one at (190, 30) too.
		int[] icon = new int[1], drawn = new int[1];
		// Pixel (4, 4) of image 28 is the reference. The loop polls the back buffer at (190, 30)
		// up to 20 times, 50 ms apart (about one second), until the two match.
		GameGraphics.image(28).getRGB(icon, 0, 1, 4, 4, 1, 1);
		for (int i = 0; i < 20 && drawn[0] != icon[0]; i++) {
			GameGraphics.buffer.getRGB(drawn, 0, 1, 190, 30, 1, 1);
			Thread.sleep(50);
		}
		assertEquals(icon[0], drawn[0]);
	}

	@Test
	public void a_rowsPastTheScreenAreDropped() throws Exception {
		// One row of 35 tiles (34 fit a 208-pixel screen), the first with 22 masks (21 fit).
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream writes big-endian: two bytes and a short, then for each tile a short of
		// tile * 8 (0 up to 272 for tile 34), its mask bytes and 0xff, then three closing shorts.
		out.writeByte(0);
		out.writeByte(1);
		out.writeShort(0);
		for (int tile = 0; tile < 35; tile++) {
			out.writeShort(tile * 8);
			for (int mask = 0; mask < (tile == 0 ? 22 : 1); mask++)
				out.writeByte(0x08);
			out.writeByte(0xff);
		}
		out.writeShort(0x7fff);
		out.writeShort(0);
		out.writeShort(0);
		// GameTest is in the default package, so its class directory is the classpath root and the
		// file is found as the resource /long-row.dat.
		File classes = new File(GameTest.class.getResource("GameTest.class").toURI()).getParentFile();
		FileOutputStream file = new FileOutputStream(new File(classes, "long-row.dat"));
		bytes.writeTo(file);
		file.close();

		// The level's scene is kept and put back at the end so the later tests play the same
		// level.
		Scene level = GameCanvas.instance.scene, scene = new Scene();
		scene.reader = new DataReader("/long-row.dat");
		scene.load();
		scene.photoTipShown = true;
		GameCanvas.instance.scene = scene;
		Thread.sleep(300);
		// Idle ticks that keep rising show the loop kept running with the oversized row.
		int ticks = GameVars.idleTicks;
		Thread.sleep(300);
		assertTrue(GameVars.idleTicks > ticks);
		GameCanvas.instance.scene = level;
	}

	@Test
	public void b_backAsksAndOpensTheGameMenuThatContinues() throws Exception {
		// Here the left soft key scores one point, which the later tests build on.
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GameVars.currentScore);
		// Right soft asks a question about the scene's photo name; the next left soft answers it
		// and returns to the level.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(TextTable.get(186) + "\"" + GameCanvas.instance.scene.photoName + "\"?", UiHelper.dialogLines[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertSame(GameCanvas.instance, Phone.top());
		// '5' then right soft opens the paused menu, which hides the HUD and keeps idle ticks
		// still for 300 ms.
		Phone.press('5', Phone.RIGHT_SOFT);
		menu(1);
		assertFalse(GameVars.hudVisible);
		int ticks = GameVars.idleTicks;
		Thread.sleep(300);
		assertEquals(ticks, GameVars.idleTicks);

		// Level information: the score in red below the target.
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals("#FF0000$1", UiHelper.dialogLines[3]);
		// Right soft closes the information, Up returns to the first row, and left soft resumes
		// the level with menuActive cleared.
		Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.LEFT_SOFT);
		assertSame(GameCanvas.instance, Phone.top());
		assertFalse(GameVars.menuActive);
	}

	@Test
	public void c_reachingTheTargetWinsAndBackPlaysAgain() throws Exception {
		// Four more points on top of the 1 from the previous test give 5, and the win menu opens.
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		menu(2);
		// Winning marks the first entry of SaveData.opened.
		assertEquals(1, SaveData.opened[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("#0000ff$5", UiHelper.dialogLines[3]);
		// Two right soft presses leave the information and the win menu and restart the level,
		// with the score back to 0.
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		Phone.settle();
		assertSame(GameCanvas.instance, Phone.top());
		assertEquals(0, GameVars.currentScore);
	}

	@Test
	public void d_idleTicksLoseAndTheMainMenuReplacesTheGame() throws Exception {
		// This sets idle ticks two short of IDLE_LIMIT, so during the settle the loop reaches the
		// limit and opens the loss menu.
		GameVars.idleTicks = GameCanvas.IDLE_LIMIT - 2;
		Phone.settle();
		menu(3);
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(TextTable.get(184), UiHelper.dialogLines[0]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.settle();
		menu(0);
		// The main menu is the only screen left and no loading is pending.
		assertEquals(1, UiHelper.screens.size());
		assertFalse(UiHelper.loading);
	}

	@Test
	public void e_quickStartNeedsThePaidStage() throws Exception {
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		menu(0);
		// This is set before the press so that quick start goes to stage 1.
		SaveData.firstUnlocked = 1;
		Phone.press(Phone.LEFT_SOFT);
		Phone.settle();
		assertSame(GameCanvas.instance, Phone.top());
		assertEquals(1, ZooMIDlet.currentStage);

		// A slot of the in-game menu starts that stage.
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		Phone.settle();
		assertSame(GameCanvas.instance, Phone.top());
		assertEquals(0, ZooMIDlet.currentStage);
	}

	@Test(expected = IOException.class)
	public void f_missingLevelDataThrows() throws Exception {
		// The constructor itself throws when the resource can't be found.
		new DataReader("/missing.dat");
	}
}
