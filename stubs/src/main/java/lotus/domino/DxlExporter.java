/*
 * Stand-in for Domino's lotus.domino.DxlExporter (see README): a document in the XML form that the
 * stand-in's database files hold.
 */
package lotus.domino;

public class DxlExporter {

	DxlExporter() {
	}

	public String exportDxl(Document document) throws NotesException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		document.write(sb, "");
		return sb.toString();
	}
}
