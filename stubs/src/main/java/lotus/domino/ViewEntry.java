/*
 * Stand-in for Domino's lotus.domino.ViewEntry (see README): a document and its column values.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ViewEntry {
	private final Document document;
	private final List<Vector> columns = new ArrayList<Vector>();

	ViewEntry(Document document, List<String> formulas) throws NotesException {
		this.document = document;
		for (String formula : formulas) {
			columns.add(Formula.evaluate(formula, document));
		}
	}

	String sortKey() {
		return columns.isEmpty() ? "" : String.valueOf(columns.get(0).get(0));
	}

	boolean matches(String key, boolean exact) {
		for (Object value : columns.isEmpty() ? new Vector() : columns.get(0)) {
			String text = String.valueOf(value);
			if (exact ? text.equalsIgnoreCase(key) : text.regionMatches(true, 0, key, 0, key.length())) {
				return true;
			}
		}
		return false;
	}

	/** A column of one value gives that value, a column of several a Vector. */
	public Vector getColumnValues() throws NotesException {
		Vector result = new Vector();
		for (Vector column : columns) {
			result.add(column.size() == 1 ? column.get(0) : new Vector(column));
		}
		return result;
	}

	public String getUniversalID() throws NotesException {
		return document.getUniversalID();
	}

	public Document getDocument() throws NotesException {
		return document;
	}

	/**
	 * This does nothing here, so the entry stays usable afterwards; in Domino, using an entry
	 * after recycle throws a NotesException.
	 */
	public void recycle() throws NotesException {
	}
}
