/*
 * Stand-in for Domino's lotus.domino.DocumentCollection (see README).
 */
package lotus.domino;

import java.util.List;

public class DocumentCollection {
	private final List<Document> documents;
	private int index;

	DocumentCollection(List<Document> documents) {
		this.documents = documents;
	}

	public int getCount() throws NotesException {
		return documents.size();
	}

	public Document getFirstDocument() throws NotesException {
		index = 0;
		return index < documents.size() ? documents.get(index) : null;
	}

	public Document getNextDocument() throws NotesException {
		index++;
		return index < documents.size() ? documents.get(index) : null;
	}

	public void recycle() throws NotesException {
	}
}
