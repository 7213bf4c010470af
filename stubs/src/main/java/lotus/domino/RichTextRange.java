/*
 * Stand-in for Domino's lotus.domino.RichTextRange (see README): from a navigator's position, or
 * the whole item, to the item's end.
 */
package lotus.domino;

public class RichTextRange {
	public static final int RT_REPL_ALL = 16;

	private final RichTextItem item;
	private int beginParagraph;

	RichTextRange(RichTextItem item) {
		this.item = item;
	}

	public void setBegin(RichTextNavigator navigator) throws NotesException {
		beginParagraph = navigator.paragraph();
	}

	public String getTextParagraph() throws NotesException {
		return item.paragraphText(beginParagraph);
	}

	/** Replaces the first match inside a text run, or every match with option 16; returns the count. */
	public int findandReplace(String target, String replacement, long options) throws NotesException {
		int count = 0;
		for (int p = beginParagraph; p < item.paragraphs.size(); p++) {
			for (RichTextItem.Run run : item.paragraphs.get(p).runs) {
				for (int at = run.text == null ? -1 : run.text.indexOf(target); at >= 0; at = run.text.indexOf(target, at + replacement.length())) {
					run.text = run.text.substring(0, at) + replacement + run.text.substring(at + target.length());
					count++;
					if ((options & RT_REPL_ALL) == 0) {
						return count;
					}
				}
			}
		}
		return count;
	}
}
