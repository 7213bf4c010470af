/*
 * Stand-in for Domino's lotus.domino.View (see README): the saved documents with one of the view's
 * forms (profile documents aside), each with the values of the column formulas, sorted by the first
 * column. A key matches any value of the first column, ignoring case; a key that is not exact
 * matches a prefix.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public class View {
	private final Database database;
	private final String name;
	private final List<String> forms = new ArrayList<String>();
	private final List<String> columns = new ArrayList<String>();
	private final boolean inherited;

	View(Database database, Element element, boolean inherited) {
		this.database = database;
		this.name = element.getAttribute("name");
		this.inherited = inherited;
		for (String form : element.getAttribute("forms").split(",")) {
			forms.add(form.trim());
		}
		for (Element column : Xml.children(element, "column")) {
			columns.add(column.getTextContent().trim());
		}
	}

	void write(StringBuilder sb) {
		if (!inherited) {
			sb.append("\t<view name=\"").append(Xml.escape(name)).append("\" forms=\"").append(Xml.escape(String.join(",", forms))).append("\">");
			for (String column : columns) {
				sb.append("<column>").append(Xml.escape(column)).append("</column>");
			}
			sb.append("</view>\n");
		}
	}

	private List<ViewEntry> entries() throws NotesException {
		List<ViewEntry> entries = new ArrayList<ViewEntry>();
		for (Document doc : database.documents.values()) {
			for (String form : forms) {
				if (doc.profileName == null && form.equalsIgnoreCase(doc.getItemValueString("Form"))) {
					entries.add(new ViewEntry(doc, columns));
				}
			}
		}
		Collections.sort(entries, new Comparator<ViewEntry>() {
			public int compare(ViewEntry a, ViewEntry b) {
				return String.CASE_INSENSITIVE_ORDER.compare(a.sortKey(), b.sortKey());
			}
		});
		return entries;
	}

	public DocumentCollection getAllDocumentsByKey(Object key) throws NotesException {
		return getAllDocumentsByKey(key, false);
	}

	public DocumentCollection getAllDocumentsByKey(Object key, boolean exact) throws NotesException {
		Vector<Document> documents = new Vector<Document>();
		for (ViewEntry entry : entries()) {
			if (entry.matches(key.toString(), exact)) {
				documents.add(entry.getDocument());
			}
		}
		return new DocumentCollection(documents);
	}

	public Document getDocumentByKey(Object key, boolean exact) throws NotesException {
		return getAllDocumentsByKey(key, exact).getFirstDocument();
	}

	public ViewNavigator createViewNav() throws NotesException {
		return new ViewNavigator(entries());
	}

	public void recycle() throws NotesException {
	}
}
