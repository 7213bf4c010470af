/*
 * Stand-in for Domino's lotus.domino.RichTextParagraphStyle (see README).
 */
package lotus.domino;

public class RichTextParagraphStyle {
	Integer leftMargin;

	RichTextParagraphStyle() {
	}

	/** In twips. */
	public void setLeftMargin(int margin) throws NotesException {
		leftMargin = margin;
	}

	public void recycle() throws NotesException {
	}
}
