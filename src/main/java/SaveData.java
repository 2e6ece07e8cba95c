import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game in record 1 of the store "roboshootsave": sound, vibration, the two paid stages
 * and the highest open stage of each world, a byte each.
 */
final class SaveData {
	static RecordStore store;
	static int firstUnlocked;
	static int secondUnlocked;
	static byte[] opened = new byte[3];
	/**
	 * Read once; a menu opened later keeps what was changed since.
	 */
	private static boolean loaded;

	static final void load() {
		if (loaded || store == null)
			return;
		loaded = true;
		try {
			if (store.getNumRecords() == 0)
				return;
			byte[] data = store.getRecord(1);
			ZooMIDlet.soundEnabled = data[0];
			ZooMIDlet.vibrationEnabled = data[1];
			firstUnlocked = data[2];
			secondUnlocked = data[3];
			System.arraycopy(data, 4, opened, 0, opened.length);
		} catch (RecordStoreException e) {
		}
	}

	static final void save() {
		byte[] data = { (byte) ZooMIDlet.soundEnabled, (byte) ZooMIDlet.vibrationEnabled, (byte) firstUnlocked,
				(byte) secondUnlocked, opened[0], opened[1], opened[2] };
		try {
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		} catch (RecordStoreException e) {
		}
	}
}
