/*
 * Stand-in for Domino's lotus.domino.Stream (see README): bytes in memory.
 */
package lotus.domino;

import java.io.ByteArrayOutputStream;

public class Stream {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	Stream() {
	}

	public int write(byte[] buffer) throws NotesException {
		bytes.write(buffer, 0, buffer.length);
		return buffer.length;
	}

	byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
