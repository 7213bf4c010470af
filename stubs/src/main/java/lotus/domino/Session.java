/*
 * Stand-in for Domino's lotus.domino.Session (see README). There is one server: its name, its data
 * directory and the current database come from the system properties below, which AgentRunner and
 * the tests set. Every server name means this server. Open databases are shared by all sessions.
 */
package lotus.domino;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Session {
	public static final String DATA_DIRECTORY = "domino.data";
	public static final String SERVER_NAME = "domino.server";
	public static final String CURRENT_DATABASE = "domino.database";

	private static final Map<String, Database> DATABASES = new HashMap<String, Database>();
	private boolean convertMIME;

	Session() {
	}

	public AgentContext getAgentContext() throws NotesException {
		return new AgentContext(this);
	}

	public Database getCurrentDatabase() throws NotesException {
		return getDatabase(getServerName(), System.getProperty(CURRENT_DATABASE));
	}

	public String getServerName() throws NotesException {
		return System.getProperty(SERVER_NAME, "");
	}

	public Database getDatabase(String server, String path) throws NotesException {
		return getDatabase(server, path, true);
	}

	/**
	 * A missing file gives null, or with createOnFail a database that is not open.
	 */
	public Database getDatabase(String server, String path, boolean createOnFail) throws NotesException {
		String filePath = path.replace('\\', '/');
		synchronized (DATABASES) {
			Database db = DATABASES.get(filePath.toLowerCase());
			if (db == null) {
				File file = new File(System.getProperty(DATA_DIRECTORY, "."), filePath);
				if (!file.isFile()) {
					return createOnFail ? new Database(filePath, null) : null;
				}
				db = new Database(filePath, file);
				DATABASES.put(filePath.toLowerCase(), db);
			}
			return db;
		}
	}

	public Name createName(String name) throws NotesException {
		return new Name(name);
	}

	public DateTime createDateTime(Calendar calendar) throws NotesException {
		return new DateTime(calendar.getTime());
	}

	public RichTextStyle createRichTextStyle() throws NotesException {
		return new RichTextStyle();
	}

	public RichTextParagraphStyle createRichTextParagraphStyle() throws NotesException {
		return new RichTextParagraphStyle();
	}

	public Stream createStream() throws NotesException {
		return new Stream();
	}

	public boolean isConvertMIME() throws NotesException {
		return convertMIME;
	}

	public void setConvertMIME(boolean convertMIME) throws NotesException {
		this.convertMIME = convertMIME;
	}

	public DxlExporter createDxlExporter() throws NotesException {
		return new DxlExporter();
	}

	public DxlImporter createDxlImporter() throws NotesException {
		return new DxlImporter();
	}

	public Vector evaluate(String formula, Document document) throws NotesException {
		return Formula.evaluate(formula, document);
	}

	/** The open databases are shared by all sessions and stay open. */
	public void recycle() throws NotesException {
	}
}
