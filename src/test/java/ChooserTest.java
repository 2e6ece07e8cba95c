/*
 * Drives the game through Phone, which presses keys, lets frames run and reports the top screen,
 * to check the stage chooser, the unlock prompt and the text panels. Tests run in name order, and
 * each one starts on whatever screen the previous one left, so their key sequences depend on each
 * other. Changing or reordering one test shifts the cursor positions that every later test relies
 * on.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stage chooser with its tip panel and unlock prompt, and the text panels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChooserTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void a_startItemOpensTheModesWithTheTip() throws Exception {
		// From the main menu, the left soft key on the start item runs selectMode(0): 192-wide
		// cells, STAGES[0] = 3 items, and the tip shows item 0's label, text 254.
		Phone.press(Phone.LEFT_SOFT);
		Phone.settle();
		Panel panel = (Panel) Phone.top();
		assertEquals(TextTable.get(250), panel.caption);
		assertEquals(192, LevelState.cellWidth);
		assertEquals(3, panel.menu.items.length);
		assertSame(panel.menu, panel.lastChild);
		assertEquals(TextTable.get(254), panel.menu.tipPanel.lines[0]);
	}

	@Test
	public void b_paidStageAsksAndStaysLockedWhenUnpaid() throws Exception {
		Panel panel = (Panel) Phone.top();
		Phone.press(Phone.DOWN);
		assertEquals(1, LevelState.selected);
		// The locked stage holds the selection.
		Phone.press(Phone.DOWN);
		assertEquals(1, LevelState.selected);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GameEngine.pendingUnlock);
		assertEquals(8, ShootPanel.messageType);
		// The right soft key cancels the prompt, not the panel.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, GameEngine.pendingUnlock);
		assertSame(panel, Phone.top());
		// The first press opens the prompt again and the second accepts it; the refused payment
		// must leave firstUnlocked at 0.
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertTrue(Phone.printed("billing " + ShootPanel.SERVICE_NUMBER + ": unpaid, refused"));
		Phone.settle();
		assertEquals(0, GameEngine.pendingUnlock);
		assertEquals(0, SaveData.firstUnlocked);
		assertSame(panel, Phone.top());
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.top() instanceof GameMenu);
	}

	@Test
	public void c_worldGridScrollsAndRefusesUnopenedStages() throws Exception {
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		Phone.settle();
		Panel panel = (Panel) Phone.top();
		LevelState grid = panel.menu;
		assertEquals(32, LevelState.cellWidth);
		assertTrue(grid.extent[1] > grid.size[1]);
		// Cells are 32 wide, so each DOWN moves one row; with a 160-pixel grid, columns is 5, and
		// five rows down reach stage 25, whose tip reads text 257 followed by 26.
		int columns = grid.size[0] / 32;
		for (int i = 0; i < 5; i++)
			Phone.press(Phone.DOWN);
		assertEquals(5 * columns, LevelState.selected);
		assertTrue(grid.cameraPos[1] > 0);
		assertEquals(TextTable.get(257) + (5 * columns + 1), grid.tipPanel.lines[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(TextTable.get(199), UiHelper.dialogLines[0]);
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(0, ((GameMenu) Phone.top()).currentLevel);
	}

	@Test
	public void d_textPanelPages() throws Exception {
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN,
				Phone.LEFT_SOFT);
		Phone.settle();
		Panel panel = (Panel) Phone.top();
		assertEquals(TextTable.get(244), panel.caption);
		TextPanel page = (TextPanel) panel.lastChild;
		assertTrue(page.contentSize[1] > page.size[1]);
		Phone.press(Phone.DOWN);
		assertTrue(page.targetPos[1] > 0);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// Scrolling stops once the bottom of the text is in view.
		assertEquals(page.contentSize[1] - page.size[1], page.targetPos[1]);
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		assertEquals(0, page.targetPos[1]);
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(0, ((GameMenu) Phone.top()).currentLevel);
	}

	@Test
	public void e_paidStageStartsOnceTheTestPaysIt() throws Exception {
		// Only a test sets the flag: the phone-network stand-in never answers paid.
		SaveData.firstUnlocked = 1;
		// Six UPs bring the cursor back to the start item from where test d left it.
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		Phone.settle();
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		Phone.settle();
		// restore activates GameVars, whose first paint hands its Scene to GameCanvas and
		// activates that.
		assertSame(GameCanvas.instance, Phone.top());
		assertEquals(0, ZooMIDlet.currentWorld);
		assertEquals(1, ZooMIDlet.currentStage);
	}
}
