/*
 * Stand-in for Domino's lotus.domino.Database (see README). A database is one plain XML file below
 * the data directory: its views, its forms and its saved documents (profile documents among them).
 * A file may name a template on the class path (attribute "template") whose views and forms it
 * inherits; those are not written back. Saving or removing a document writes the file, which holds
 * each document as it was when it was last saved. A document without a UNID or note ID in the file
 * gets one when the file is read.
 */
package lotus.domino;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class Database {
	private final String filePath;
	private final File file;
	private String template = "";
	/** The saved documents by UNID. */
	final Map<String, Document> documents = new LinkedHashMap<String, Document>();
	/** The XML of each saved document as it was saved, by UNID. */
	private final Map<String, String> stored = new LinkedHashMap<String, String>();
	private final Map<String, Document> profiles = new HashMap<String, Document>();
	private final Map<String, View> views = new LinkedHashMap<String, View>();
	private final Map<String, Form> forms = new LinkedHashMap<String, Form>();
	private int lastNoteId;

	/** A null file gives a database that is not open. */
	Database(String filePath, File file) throws NotesException {
		this.filePath = filePath;
		this.file = file;
		if (file == null) {
			return;
		}
		Element root;
		try (InputStream in = new FileInputStream(file)) {
			root = Xml.parse(in, filePath);
		} catch (IOException e) {
			throw new NotesException("Cannot open " + filePath + ": " + e.getMessage());
		}
		template = root.getAttribute("template");
		if (!template.isEmpty()) {
			try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(template)) {
				if (in == null) {
					throw new NotesException("Template " + template + " of " + filePath + " is not on the class path");
				}
				readDesign(Xml.parse(in, template), true);
			} catch (IOException e) {
				throw new NotesException("Cannot read template " + template + ": " + e.getMessage());
			}
		}
		readDesign(root, false);
		for (Element e : Xml.children(root, "document")) {
			Document doc = new Document(this, e.hasAttribute("unid") ? e.getAttribute("unid") : null);
			doc.read(e);
			doc.noteId = e.getAttribute("noteid");
			lastNoteId = Math.max(lastNoteId, doc.noteId.isEmpty() ? 0 : Integer.parseInt(doc.noteId, 16));
			if (e.hasAttribute("profile")) {
				doc.profileName = e.getAttribute("profile");
				doc.profileKey = e.getAttribute("key");
				profiles.put(profileKey(doc.profileName, doc.profileKey), doc);
			}
			documents.put(doc.getUniversalID(), doc);
		}
		// a hand-written file may leave the note IDs out
		for (Document doc : documents.values()) {
			if (doc.noteId.isEmpty()) {
				lastNoteId += 4;
				doc.noteId = Integer.toHexString(lastNoteId).toUpperCase();
			}
			store(doc);
		}
	}

	private void store(Document doc) throws NotesException {
		StringBuilder sb = new StringBuilder();
		doc.write(sb, "\t");
		stored.put(doc.getUniversalID(), sb.toString());
	}

	private void readDesign(Element root, boolean inherited) {
		for (Element e : Xml.children(root, "view")) {
			views.put(e.getAttribute("name").toLowerCase(), new View(this, e, inherited));
		}
		for (Element e : Xml.children(root, "form")) {
			forms.put(e.getAttribute("name").toLowerCase(), new Form(e, inherited));
		}
	}

	private static String profileKey(String name, String key) {
		return (name + "\n" + (key == null ? "" : key)).toLowerCase();
	}

	private void checkOpen() throws NotesException {
		if (file == null) {
			throw new NotesException("Database " + filePath + " has not been opened yet");
		}
	}

	public String getServer() throws NotesException {
		return System.getProperty(Session.SERVER_NAME, "");
	}

	public String getFilePath() throws NotesException {
		return filePath;
	}

	public boolean isOpen() throws NotesException {
		return file != null;
	}

	public View getView(String name) throws NotesException {
		checkOpen();
		return views.get(name.toLowerCase());
	}

	public Form getForm(String name) throws NotesException {
		checkOpen();
		return forms.get(name.toLowerCase());
	}

	/** The stored profile document, else a new one that is stored when it is saved. */
	public Document getProfileDocument(String name, String key) throws NotesException {
		checkOpen();
		Document doc = profiles.get(profileKey(name, key));
		if (doc == null) {
			doc = new Document(this, null);
			doc.profileName = name;
			doc.profileKey = key == null ? "" : key;
			profiles.put(profileKey(name, key), doc);
		}
		return doc;
	}

	public Document createDocument() throws NotesException {
		checkOpen();
		return new Document(this, null);
	}

	public Document getDocumentByUNID(String unid) throws NotesException {
		checkOpen();
		Document doc = documents.get(unid);
		if (doc == null) {
			throw new NotesException("Invalid universal id " + unid + " in " + filePath);
		}
		return doc;
	}

	public Document getDocumentByID(String noteId) throws NotesException {
		checkOpen();
		for (Document doc : documents.values()) {
			if (doc.noteId.equalsIgnoreCase(noteId)) {
				return doc;
			}
		}
		return null;
	}

	boolean save(Document doc) throws NotesException {
		if (!documents.containsKey(doc.getUniversalID())) {
			lastNoteId += 4;
			doc.noteId = Integer.toHexString(lastNoteId).toUpperCase();
			documents.put(doc.getUniversalID(), doc);
		}
		store(doc);
		write();
		return true;
	}

	boolean remove(Document doc) throws NotesException {
		if (documents.remove(doc.getUniversalID()) == null) {
			return false;
		}
		stored.remove(doc.getUniversalID());
		if (doc.profileName != null) {
			profiles.remove(profileKey(doc.profileName, doc.profileKey));
		}
		write();
		return true;
	}

	private void write() throws NotesException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<database");
		if (!template.isEmpty()) {
			sb.append(" template=\"").append(Xml.escape(template)).append('"');
		}
		sb.append(">\n");
		for (View view : views.values()) {
			view.write(sb);
		}
		for (Form form : forms.values()) {
			form.write(sb);
		}
		for (String doc : stored.values()) {
			sb.append(doc);
		}
		sb.append("</database>\n");
		try {
			Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new NotesException("Cannot write " + filePath + ": " + e.getMessage());
		}
	}
}
