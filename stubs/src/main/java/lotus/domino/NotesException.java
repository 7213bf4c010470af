/*
 * Stand-in for Domino's lotus.domino.NotesException (see README): the checked exception of the API.
 */
package lotus.domino;

public class NotesException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotesException(String text) {
		super(text);
	}
}
