/*
 * Stand-in for Domino's lotus.domino.MIMEEntity (see README): a MIME part with its content type,
 * content and child parts.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

public class MIMEEntity {
	private final List<MIMEEntity> children = new ArrayList<MIMEEntity>();
	String contentType = "text/plain";
	private byte[] content;

	MIMEEntity() {
	}

	public MIMEHeader createHeader(String name) throws NotesException {
		return new MIMEHeader(this, name);
	}

	public MIMEEntity createChildEntity() throws NotesException {
		MIMEEntity child = new MIMEEntity();
		children.add(child);
		return child;
	}

	/** The content is taken as it stands: the stand-in holds every encoding as binary. */
	public void setContentFromBytes(Stream stream, String type, int encoding) throws NotesException {
		contentType = type;
		content = stream.toByteArray();
	}

	void appendImages(RichTextItem item) {
		if (content != null && contentType.startsWith("image/")) {
			item.appendImage(contentType, content);
		}
		for (MIMEEntity child : children) {
			child.appendImages(item);
		}
	}
}
