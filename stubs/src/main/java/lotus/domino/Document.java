/*
 * Stand-in for Domino's lotus.domino.Document (see README): items by name, ignoring case, one item
 * a name. Its XML form is what the database file holds and what DXL export and import use.
 */
package lotus.domino;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Element;

public class Document {
	private final Database database;
	private final String unid;
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final Map<String, MIMEEntity> mimeEntities = new LinkedHashMap<String, MIMEEntity>();
	String noteId;
	String profileName;
	String profileKey;

	Document(Database database, String unid) {
		this.database = database;
		this.unid = unid != null ? unid : UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	Item put(Item item) {
		items.put(item.name.toLowerCase(), item);
		return item;
	}

	void removeItem(Item item) {
		if (items.get(item.name.toLowerCase()) == item) {
			items.remove(item.name.toLowerCase());
		}
	}

	void read(Element element) throws NotesException {
		items.clear();
		for (Element e : Xml.children(element, "item")) {
			put(Item.read(this, e));
		}
	}

	void write(StringBuilder sb, String indent) {
		sb.append(indent).append("<document unid=\"").append(unid).append('"');
		if (noteId != null) {
			sb.append(" noteid=\"").append(noteId).append('"');
		}
		if (profileName != null) {
			sb.append(" profile=\"").append(Xml.escape(profileName)).append("\" key=\"").append(Xml.escape(profileKey)).append('"');
		}
		sb.append(">\n");
		for (Item item : items.values()) {
			sb.append(indent).append("\t<item name=\"").append(Xml.escape(item.name)).append("\">");
			item.writeValue(sb);
			sb.append("</item>\n");
		}
		sb.append(indent).append("</document>\n");
	}

	public Vector getItemValue(String name) throws NotesException {
		Item item = getFirstItem(name);
		return item == null ? new Vector() : new Vector(item.values);
	}

	public String getItemValueString(String name) throws NotesException {
		Item item = getFirstItem(name);
		return item == null ? "" : item.getValueString();
	}

	public int getItemValueInteger(String name) throws NotesException {
		return (int) Math.round(getItemValueDouble(name));
	}

	public double getItemValueDouble(String name) throws NotesException {
		Vector values = getItemValue(name);
		return !values.isEmpty() && values.get(0) instanceof Number ? ((Number) values.get(0)).doubleValue() : 0;
	}

	public Vector getItemValueDateTimeArray(String name) throws NotesException {
		Vector result = new Vector();
		for (Object value : getItemValue(name)) {
			if (value instanceof DateTime) {
				result.add(value);
			}
		}
		return result;
	}

	public boolean hasItem(String name) throws NotesException {
		return items.containsKey(name.toLowerCase());
	}

	public Item getFirstItem(String name) throws NotesException {
		return items.get(name.toLowerCase());
	}

	/** A copy, so that the caller may remove items while it walks it. */
	public Vector<Item> getItems() throws NotesException {
		return new Vector<Item>(items.values());
	}

	public Item replaceItemValue(String name, Object value) throws NotesException {
		return put(new Item(this, name, Item.toValues(value)));
	}

	/**
	 * In Domino a second item of the same name stands behind the first, which every read returns;
	 * so only a missing item is created.
	 */
	public Item appendItemValue(String name, Object value) throws NotesException {
		return hasItem(name) ? getFirstItem(name) : replaceItemValue(name, value);
	}

	public RichTextItem createRichTextItem(String name) throws NotesException {
		return (RichTextItem) put(new RichTextItem(this, name));
	}

	public void removeItem(String name) throws NotesException {
		items.remove(name.toLowerCase());
	}

	public Item copyItem(Item item, String name) throws NotesException {
		return item.copyItemToDocument(this, name);
	}

	public void copyAllItems(Document target, boolean replace) throws NotesException {
		for (Item item : getItems()) {
			if (replace || !target.hasItem(item.name)) {
				item.copyItemToDocument(target, item.name);
			}
		}
	}

	/** Gives the document the fields of its form that it lacks, empty; nothing for an unknown form. */
	public boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException {
		Form form = database.getForm(getItemValueString("Form"));
		if (form != null) {
			for (String field : form.fields) {
				if (!hasItem(field)) {
					replaceItemValue(field, "");
				}
			}
		}
		return true;
	}

	/** Renders the document through its form: one paragraph a field, rich text as it stands. */
	public boolean renderToRTItem(RichTextItem target) throws NotesException {
		Form form = database.getForm(getItemValueString("Form"));
		if (form == null) {
			return false;
		}
		for (int i = 0; i < form.fields.size(); i++) {
			if (i > 0) {
				target.addNewLine(1);
			}
			Item item = getFirstItem(form.fields.get(i));
			if (item instanceof RichTextItem) {
				target.appendRTItem((RichTextItem) item);
			} else if (item != null) {
				target.appendText(item.getText());
			}
		}
		return true;
	}

	public boolean save(boolean force) throws NotesException {
		return database.save(this);
	}

	public boolean save(boolean force, boolean makeResponse) throws NotesException {
		return database.save(this);
	}

	public boolean save(boolean force, boolean makeResponse, boolean markRead) throws NotesException {
		return database.save(this);
	}

	/** False for a document that was never saved. */
	public boolean remove(boolean force) throws NotesException {
		return database.remove(this);
	}

	public String getUniversalID() throws NotesException {
		return unid;
	}

	public Database getParentDatabase() throws NotesException {
		return database;
	}

	public void recycle() throws NotesException {
	}

	public MIMEEntity createMIMEEntity(String name) throws NotesException {
		MIMEEntity entity = new MIMEEntity();
		mimeEntities.put(name, entity);
		return entity;
	}

	/** The entities write straight into the document, so there is nothing left to flush. */
	public boolean closeMIMEEntities() throws NotesException {
		return true;
	}

	/** Each MIME item becomes a rich-text item of the same name that holds its image parts. */
	public void convertToMIME() throws NotesException {
		for (Map.Entry<String, MIMEEntity> entry : mimeEntities.entrySet()) {
			entry.getValue().appendImages(createRichTextItem(entry.getKey()));
		}
		mimeEntities.clear();
	}
}
