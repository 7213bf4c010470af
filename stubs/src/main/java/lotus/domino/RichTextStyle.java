/*
 * Stand-in for Domino's lotus.domino.RichTextStyle (see README): the attributes it sets.
 */
package lotus.domino;

import java.util.Map;
import java.util.TreeMap;

/**
 * Records each attribute set under a fixed name, for RichTextItem.appendStyle to merge into the
 * style of later text.
 */
public class RichTextStyle {
	public static final int YES = 1;
	public static final int COLOR_RED = 2;

	final Map<String, Integer> attributes = new TreeMap<String, Integer>();

	RichTextStyle() {
	}

	public void setBold(int bold) throws NotesException {
		attributes.put("bold", bold);
	}

	public void setColor(int color) throws NotesException {
		attributes.put("color", color);
	}

	public void setFont(int font) throws NotesException {
		attributes.put("font", font);
	}

	public void setFontSize(int size) throws NotesException {
		attributes.put("size", size);
	}
}
