import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level's data resource in the layout Scene.load describes.
 */
final class DataReader {
	private final String name;
	private DataInputStream in;

	/**
	 * A missing resource throws here, before Scene.load runs.
	 */
	DataReader(String name) throws IOException {
		this.name = name;
		begin();
	}

	/**
	 * Reads from the start of the resource again.
	 */
	final void begin() throws IOException {
		InputStream stream = DataReader.class.getResourceAsStream(this.name);
		if (stream == null)
			throw new IOException(this.name);
		this.in = new DataInputStream(stream);
	}

	final byte readByte() throws IOException {
		return this.in.readByte();
	}

	final short readShort() throws IOException {
		return this.in.readShort();
	}

	final boolean readBoolean() throws IOException {
		return this.in.readBoolean();
	}
}
