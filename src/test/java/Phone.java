import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, in this JVM (a fresh one for each test
 * class), and presses its keys as a player would.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * What the program writes to standard output from the start on.
	 */
	static final ByteArrayOutputStream printedText = new ByteArrayOutputStream();

	static void start() throws InterruptedException {
		start("208");
	}

	static void start(String width) throws InterruptedException {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(console) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				printedText.write(b, off, len);
			}
		});
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", width, "208", "ZooMIDlet" });
		for (int i = 0; i < 100 && !(top() instanceof GameMenu); i++)
			Thread.sleep(100);
		Thread.sleep(400);
	}

	static Screen top() {
		return ZooMIDlet.canvas == null || UiHelper.screens.isEmpty() ? null : UiHelper.top();
	}

	static boolean destroyed() {
		return MIDletBridge.getMIDletContext(ZooMIDlet.instance) == null;
	}

	/**
	 * Presses each key and gives the loop time to take it and paint.
	 */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			ZooMIDlet.canvas.keyPressed(key);
			Thread.sleep(400);
		}
	}

	/**
	 * Time for a panel (which pauses 300 ms as it opens) or a new level to show.
	 */
	static void settle() throws InterruptedException {
		Thread.sleep(800);
	}

	/**
	 * Waits up to five seconds for what the program prints to hold text.
	 */
	static boolean printed(String text) throws InterruptedException {
		for (int i = 0; i < 50 && !printedText.toString().contains(text); i++)
			Thread.sleep(100);
		return printedText.toString().contains(text);
	}
}
