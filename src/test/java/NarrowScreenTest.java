/*
 * At a 176-pixel width the modes panel's menu is narrower than one 192-pixel cell. Each mode then
 * takes its own row, so Down selects the next mode.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A screen narrower than the modes' 192-pixel cells.
 */
public class NarrowScreenTest {
	@Test
	public void modesTakeOneColumn() throws Exception {
		Phone.start("176");
		Phone.press(Phone.LEFT_SOFT);
		Phone.settle();
		Panel panel = (Panel) Phone.top();
		assertTrue(panel.menu.size[0] < LevelState.cellWidth);
		Phone.press(Phone.DOWN);
		assertEquals(1, LevelState.selected);
	}
}
