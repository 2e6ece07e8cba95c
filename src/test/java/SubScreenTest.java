/*
 * Drives the main menu's two sub-screens in one shared emulator. The tests run in name order, so
 * the second starts from the menu the first left. Digits typed on the friend screen collect in
 * ZooMIDlet.phoneNumber. Sending goes through the sms Connection, whose printed outbox and billing
 * lines Phone.printed reads back.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu's "推荐好友" and "更多精彩" screens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubScreenTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void friendNumberIsSentToTheOutboxAndTheServiceAnswersUnpaid() throws Exception {
		// Five downs move from the first row to the sixth, which opens sub-screen 2.
		for (int i = 0; i < 5; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT_SOFT);
		assertFalse(GameMenu.showMain);
		assertEquals(2, ((GameMenu) Phone.top()).subScreen);

		// Ten digits offer no sending.
		Phone.press('1', '3', '8', '0', '0', '1', '3', '8', '0', '0', Phone.LEFT_SOFT);
		assertEquals("1380013800", ZooMIDlet.phoneNumber);
		assertFalse(GameMenu.linkRequested);

		// The eleventh digit, deleted and typed again; a twelfth is not taken.
		Phone.press('9', '*', '5', '7');
		assertEquals("13800138005", ZooMIDlet.phoneNumber);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(Phone.printed("outbox 13800138005: " + TextTable.get(203)));
		// The connection bills every number that isn't eleven digits long, so the service number
		// is refused with an IOException.
		assertTrue(Phone.printed("billing " + ShootPanel.SERVICE_NUMBER + ": unpaid, refused"));
		Thread.sleep(300);
		// After the refusal the sending flag is cleared and failed stays false.
		assertFalse(SpriteBase.sending);
		assertFalse(ShootPanel.failed);

		// Back clears the number and shows the menu again.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameMenu.showMain);
		assertEquals("", ZooMIDlet.phoneNumber);
	}

	@Test
	public void moreScreenGoesBackOrConfirmsAndExits() throws Exception {
		// One Up from the friend row reaches the row above it, and SELECT opens sub-screen 1.
		Phone.press(Phone.UP, Phone.SELECT);
		assertEquals(1, ((GameMenu) Phone.top()).subScreen);
		assertFalse(GameMenu.showMain);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameMenu.showMain);
		assertFalse(Phone.destroyed());
		Phone.press(Phone.SELECT, Phone.LEFT_SOFT);
		assertTrue(Phone.printed("http://wap.publisher.example"));
		assertTrue(Phone.destroyed());
	}
}
