import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Items of the main menu: the help messages, the sound toggle, leaving with the settings saved.
 */
public class MenuTest {
	@Test
	public void itemsDoTheirJobs() throws Exception {
		Phone.start();
		GameMenu menu = (GameMenu) Phone.top();

		// '*' and the help item show their texts; the message's left soft key closes it.
		Phone.press('*');
		assertEquals(TextTable.get(62), UiHelper.dialogTitle);
		Phone.press(Phone.LEFT_SOFT);
		assertNull(UiHelper.dialogLines);
		for (int i = 0; i < 6; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(TextTable.get(61), UiHelper.dialogTitle);
		Phone.press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);

		// Settings: the sound row shows its state and toggles it.
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		assertEquals("声音" + TextTable.get(39), GameMenu.lastSelectedLabel);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, ZooMIDlet.soundEnabled);
		assertEquals("声音" + TextTable.get(40), GameMenu.lastSelectedLabel);
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(0, ZooMIDlet.vibrationEnabled);

		// "Save and exit" keeps both in the record store and ends the MIDlet.
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertTrue(Phone.destroyed());
		byte[] saved = SaveData.store.getRecord(1);
		assertEquals(0, saved[0]);
		assertEquals(0, saved[1]);
		assertEquals(4, menu.currentLevel);
	}
}
