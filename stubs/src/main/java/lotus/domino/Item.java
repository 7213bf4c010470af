/*
 * Stand-in for Domino's lotus.domino.Item (see README): a named list of text, number (Double) or
 * date-time values; RichTextItem is the rich-text kind.
 */
package lotus.domino;

import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Element;

public class Item {
	public static final int RICHTEXT = 1;
	static final int NUMBERS = 768;
	static final int DATETIMES = 1024;
	static final int TEXT = 1280;

	final Document parent;
	final String name;
	Vector<Object> values;

	Item(Document parent, String name, Vector<Object> values) {
		this.parent = parent;
		this.name = name;
		this.values = values;
	}

	static Vector<Object> toValues(Object value) {
		Vector<Object> result = new Vector<Object>();
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				result.addAll(toValues(element));
			}
		} else if (value instanceof Number) {
			result.add(((Number) value).doubleValue());
		} else if (value instanceof DateTime) {
			result.add(value);
		} else if (value != null) {
			result.add(value.toString());
		}
		return result;
	}

	static Item read(Document doc, Element element) throws NotesException {
		String name = element.getAttribute("name");
		for (Element richText : Xml.children(element, "richtext")) {
			return RichTextItem.read(doc, name, richText);
		}
		Vector<Object> values = new Vector<Object>();
		for (Element value : Xml.children(element, null)) {
			String text = value.getTextContent();
			if (value.getNodeName().equals("number")) {
				values.add(Double.valueOf(text));
			} else if (value.getNodeName().equals("datetime")) {
				values.add(DateTime.parse(text));
			} else {
				values.add(text);
			}
		}
		return new Item(doc, name, values);
	}

	void writeValue(StringBuilder sb) {
		for (Object value : values) {
			String tag = value instanceof Number ? "number" : value instanceof DateTime ? "datetime" : "text";
			sb.append('<').append(tag).append('>').append(Xml.escape(value)).append("</").append(tag).append('>');
		}
	}

	Item copy(Document doc, String newName) {
		return new Item(doc, newName, new Vector<Object>(values));
	}

	public String getName() throws NotesException {
		return name;
	}

	public int getType() throws NotesException {
		boolean numbers = !values.isEmpty();
		boolean dates = !values.isEmpty();
		for (Object value : values) {
			numbers &= value instanceof Number;
			dates &= value instanceof DateTime;
		}
		return numbers ? NUMBERS : dates ? DATETIMES : TEXT;
	}

	/** The values as text, separated by semicolons. */
	public String getText() throws NotesException {
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			double number = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
			sb.append(number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(value));
		}
		return sb.toString();
	}

	public String getValueString() throws NotesException {
		return !values.isEmpty() && values.get(0) instanceof String ? (String) values.get(0) : "";
	}

	/** Null for an item without values. */
	public Vector getValues() throws NotesException {
		return values.isEmpty() ? null : new Vector<Object>(values);
	}

	public void setValues(Vector values) throws NotesException {
		this.values = toValues(values);
	}

	/** The length of the value as the database file holds it. */
	public int getValueLength() throws NotesException {
		StringBuilder sb = new StringBuilder();
		writeValue(sb);
		return sb.length();
	}

	public Document getParent() throws NotesException {
		return parent;
	}

	public void remove() throws NotesException {
		parent.removeItem(this);
	}

	public Item copyItemToDocument(Document doc, String newName) throws NotesException {
		return doc.put(copy(doc, newName));
	}

	public void recycle() throws NotesException {
	}
}
