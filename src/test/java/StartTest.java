import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start: the main menu, its cursor, a submenu and back, and leaving at the root.
 */
public class StartTest {
	@Test
	public void mainMenuFromTheStart() throws Exception {
		Phone.start();
		GameMenu menu = (GameMenu) Phone.top();
		assertEquals(0, menu.kind);
		assertEquals(208, UiHelper.width);
		assertSame("开始", GameMenu.lastSelectedLabel);
		assertEquals(8, menu.backKey);

		// The cursor stops at both ends of the eight rows.
		Phone.press(Phone.UP);
		assertEquals(0, menu.cursorPos[0]);
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertSame("更多关卡", GameMenu.lastSelectedLabel);
		for (int i = 0; i < 7; i++)
			Phone.press(Phone.DOWN);
		assertEquals(7, menu.cursorPos[0]);

		// Select on a submenu item opens it; the right soft key comes back.
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		assertEquals(3, menu.currentLevel);
		assertSame("丛林", GameMenu.lastSelectedLabel);
		assertEquals(4, menu.backKey);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, menu.currentLevel);
		assertSame("更多关卡", GameMenu.lastSelectedLabel);

		// At the root the right soft key asks; "no" keeps the menu, "yes" saves and ends.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(TextTable.get(185), UiHelper.dialogLines[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertNull(UiHelper.dialogLines);
		assertSame(menu, Phone.top());
		assertFalse(Phone.destroyed());
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertTrue(Phone.destroyed());
		assertEquals(1, SaveData.store.getNumRecords());
	}
}
