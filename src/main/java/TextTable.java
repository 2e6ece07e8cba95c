import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;


/**
 * Texts by id from /text.txt ("id text" a line) and the menus from /menu<kind>.txt.
 */
final class TextTable {
	static String[] texts = new String[300];
	/**
	 * Tiles of image 26 for GameGraphics.drawTiles: x, y, width and height of each.
	 */
	static short[] entries = { 0, 0, 16, 16, 16, 0, 16, 16, 32, 0, 16, 16 };

	static {
		String[] lines = lines("/text.txt");
		for (int i = 0; i < lines.length; i++) {
			int space = lines[i].indexOf(' ');
			if (space > 0)
				texts[Integer.parseInt(lines[i].substring(0, space))] = lines[i].substring(space + 1).intern();
		}
	}

	/**
	 * Texts are interned as they are read, so labels can be compared with literals by ==.
	 */
	static final String get(int id) {
		return texts[id];
	}

	/**
	 * Each line "parent textId type" is an item; item 0 is the root level and not listed. Bit i of
	 * visibleMask[parent] shows item i. Returns false when the menu data is missing.
	 */
	static final boolean loadMenu(GameMenu menu, int kind) {
		String[] lines = lines("/menu" + kind + ".txt");
		if (lines == null)
			return false;
		int count = lines.length + 1;
		menu.itemIds = new int[count];
		menu.itemTypes = new byte[count];
		menu.visibleMask = new int[count];
		menu.cursorPos = new byte[count];
		for (int i = 1; i < count; i++) {
			String line = lines[i - 1];
			int a = line.indexOf(' ');
			int b = line.indexOf(' ', a + 1);
			int c = line.indexOf(' ', b + 1);
			menu.visibleMask[Integer.parseInt(line.substring(0, a))] |= 1 << i;
			menu.itemIds[i] = Integer.parseInt(line.substring(a + 1, b));
			menu.itemTypes[i] = (byte) Integer.parseInt(line.substring(b + 1, c < 0 ? line.length() : c));
		}
		return true;
	}

	/**
	 * Non-empty lines of a UTF-8 resource, or null when it is missing.
	 */
	static final String[] lines(String name) {
		InputStream in = TextTable.class.getResourceAsStream(name);
		if (in == null)
			return null;
		Vector lines = new Vector();
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;)
				data.write(b);
			String text = new String(data.toByteArray(), "UTF-8");
			for (int start = 0, end; start < text.length(); start = end + 1) {
				if ((end = text.indexOf('\n', start)) < 0)
					end = text.length();
				if (end > start)
					lines.addElement(text.substring(start, end));
			}
		} catch (IOException e) {
			throw new IllegalStateException(name);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
