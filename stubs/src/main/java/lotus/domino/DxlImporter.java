/*
 * Stand-in for Domino's lotus.domino.DxlImporter (see README): reads documents in the form that
 * DxlExporter writes and saves them in the database.
 */
package lotus.domino;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class DxlImporter {
	static final int DXLIMPORTOPTION_CREATE = 2;
	public static final int DXLIMPORTOPTION_REPLACE_ELSE_CREATE = 6;

	private int documentImportOption = DXLIMPORTOPTION_CREATE;
	private String firstImportedNoteID;

	DxlImporter() {
	}

	public void setDocumentImportOption(int option) throws NotesException {
		documentImportOption = option;
	}

	/** With REPLACE_ELSE_CREATE a note with the same UNID is replaced; otherwise a note is created. */
	public void importDxl(String dxl, Database database) throws NotesException {
		Element root = Xml.parse(dxl);
		List<Element> notes = root.getNodeName().equals("document") ? Collections.singletonList(root) : Xml.children(root, "document");
		firstImportedNoteID = null;
		for (Element note : notes) {
			String unid = note.getAttribute("unid");
			Document doc = database.documents.get(unid);
			if (doc == null || documentImportOption != DXLIMPORTOPTION_REPLACE_ELSE_CREATE) {
				doc = new Document(database, doc == null && !unid.isEmpty() ? unid : null);
			}
			doc.read(note);
			doc.save(true);
			if (firstImportedNoteID == null) {
				firstImportedNoteID = doc.noteId;
			}
		}
	}

	public String getFirstImportedNoteID() throws NotesException {
		return firstImportedNoteID;
	}
}
