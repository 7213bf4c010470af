/*
 * Stand-in for Domino's lotus.domino.ViewNavigator (see README): the entries of a view without
 * categories, so every entry is a document.
 */
package lotus.domino;

import java.util.List;

public class ViewNavigator {
	private final List<ViewEntry> entries;
	private int index;

	ViewNavigator(List<ViewEntry> entries) {
		this.entries = entries;
	}

	public ViewEntry getFirst() throws NotesException {
		index = 0;
		return index < entries.size() ? entries.get(index) : null;
	}

	public ViewEntry getNext() throws NotesException {
		index++;
		return index < entries.size() ? entries.get(index) : null;
	}

	public ViewEntry getFirstDocument() throws NotesException {
		return getFirst();
	}

	public ViewEntry getNextDocument() throws NotesException {
		return getNext();
	}
}
