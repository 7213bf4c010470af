/*
 * Stand-in for Domino's lotus.domino.NotesFactory (see README).
 */
package lotus.domino;

public class NotesFactory {

	public static Session createSession() throws NotesException {
		return new Session();
	}
}
