import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Raw key state and the queue of commands that a Scene or Panel records for the code that
 * opened it.
 */
final class KeyState {
	/**
	 * Code of the last key pressed; code that acts on it sets it back to 0.
	 */
	static int lastKey;
	static boolean inputLocked;
	static Image title = GameGraphics.image(12);
	static Vector records = new Vector();

	static final void record(int type, int value) {
		records.addElement(new int[] { type, value });
	}

	/**
	 * Takes the oldest record, or null when there is none.
	 */
	static final int[] next() {
		if (records.isEmpty())
			return null;
		int[] record = (int[]) records.elementAt(0);
		records.removeElementAt(0);
		return record;
	}
}
