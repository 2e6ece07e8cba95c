import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Text messages of the game: 3 recommends the game to the typed number, 4 asks the service to send
 * that number the download link, 8 pays for the stage of GameEngine.pendingUnlock. start sends in
 * the background and then sets succeeded or failed.
 */
final class ShootPanel implements Runnable {
	static int messageType;
	static volatile boolean succeeded;
	static volatile boolean failed;
	/**
	 * Frames that the progress has shown.
	 */
	static int timer;
	static final String SERVICE_NUMBER = "10661234";
	private final int type;

	private ShootPanel(int type) {
		this.type = type;
	}

	static final void start() {
		new Thread(new ShootPanel(messageType)).start();
	}

	public final void run() {
		String number = this.type == 3 ? ZooMIDlet.phoneNumber : SERVICE_NUMBER;
		String text = this.type == 3 ? TextTable.get(203)
				: this.type == 4 ? "LINK " + ZooMIDlet.phoneNumber : "PAY " + GameEngine.pendingUnlock;
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			try {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(text);
				connection.send(message);
			} finally {
				connection.close();
			}
			succeeded = true;
		} catch (IOException e) {
			failed = true;
		}
	}

	/**
	 * The question of the unlock payment, in the caller's colour.
	 */
	static final void drawPrompt(Graphics g) {
		String[] lines = GameMenu.wrapText(TextTable.get(201), g.getFont(), UiHelper.width - 20);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 10, 40 + i * (g.getFont().getHeight() + 2), 20);
	}

	static final void drawProgress(Graphics g) {
		timer++;
		g.setColor(0);
		g.fillRect(20, 90, UiHelper.width - 40, 28);
		g.setColor(0xffffff);
		g.drawRect(20, 90, UiHelper.width - 41, 27);
		g.drawString(TextTable.get(202) + "...".substring(0, timer / 5 % 4), UiHelper.width >> 1, 96, 17);
	}
}
