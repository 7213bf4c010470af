/*
 * Stand-in for Domino's lotus.domino.RichTextNavigator (see README). It finds paragraphs (type 4)
 * and text runs (type 3); the kinds the stand-in does not hold (tables, doclinks, sections,
 * attachments, OLE objects) are never found. Strings are searched in the item's plain text.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

public class RichTextNavigator {
	public static final int RTELEM_TYPE_TABLE = 1;
	public static final int RTELEM_TYPE_TEXTRUN = 3;
	public static final int RTELEM_TYPE_TEXTPARAGRAPH = 4;
	public static final int RTELEM_TYPE_DOCLINK = 5;
	public static final int RTELEM_TYPE_SECTION = 6;
	public static final int RTELEM_TYPE_TABLECELL = 7;
	public static final int RTELEM_TYPE_FILEATTACHMENT = 8;
	public static final int RTELEM_TYPE_OLE = 9;

	private final RichTextItem item;
	/** The paragraph of each element of the type last asked for. */
	private List<Integer> found = new ArrayList<Integer>();
	private int index;
	private int stringAt = -1;

	RichTextNavigator(RichTextItem item) {
		this.item = item;
	}

	public boolean findFirstElement(int type) throws NotesException {
		found = new ArrayList<Integer>();
		for (int p = 0; p < item.paragraphs.size(); p++) {
			if (type == RTELEM_TYPE_TEXTPARAGRAPH) {
				found.add(p);
			}
			for (RichTextItem.Run run : item.paragraphs.get(p).runs) {
				if (type == RTELEM_TYPE_TEXTRUN && run.imageType == null) {
					found.add(p);
				}
			}
		}
		index = 0;
		return !found.isEmpty();
	}

	public boolean findNextElement() throws NotesException {
		if (index + 1 >= found.size()) {
			return false;
		}
		index++;
		return true;
	}

	public boolean findFirstString(String target) throws NotesException {
		stringAt = item.getUnformattedText().indexOf(target);
		return stringAt >= 0;
	}

	public boolean findNextString(String target) throws NotesException {
		if (stringAt >= 0) {
			stringAt = item.getUnformattedText().indexOf(target, stringAt + target.length());
		}
		return stringAt >= 0;
	}

	/** The paragraph of the current element. */
	int paragraph() {
		return found.isEmpty() ? 0 : found.get(index);
	}
}
