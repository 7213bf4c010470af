/*
 * Stand-in for Domino's lotus.domino.MIMEHeader (see README); a Content-Type header sets its
 * entity's content type.
 */
package lotus.domino;

public class MIMEHeader {
	private final MIMEEntity entity;
	private final String name;

	MIMEHeader(MIMEEntity entity, String name) {
		this.entity = entity;
		this.name = name;
	}

	public boolean setHeaderVal(String value) throws NotesException {
		if (name.equalsIgnoreCase("Content-Type")) {
			entity.contentType = value;
		}
		return true;
	}
}
