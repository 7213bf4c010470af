package de.mivitro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

/**
 * Test helper: a fresh copy of the sample data directory (stubs/data) for each test class, with the
 * Domino stand-in pointed at it and signature.nsf as the current database.
 */
public final class SampleData {

	private SampleData() {
	}

	public static File copy(String name) throws IOException {
		Path source = Paths.get("..", "stubs", "data");
		Path target = Paths.get("target", name);
		if (Files.exists(target)) {
			try (Stream<Path> old = Files.walk(target)) {
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		try (Stream<Path> files = Files.walk(source)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Files.copy(path, target.resolve(source.relativize(path).toString()));
			}
		}
		System.setProperty(Session.DATA_DIRECTORY, target.toString());
		System.setProperty(Session.SERVER_NAME, "CN=Server1/O=Acme");
		System.setProperty(Session.CURRENT_DATABASE, "signature.nsf");
		return target.toFile();
	}

	public static Database database(String path) throws NotesException {
		return NotesFactory.createSession().getDatabase("", path);
	}

	public static Document byKey(String database, String view, String key) throws NotesException {
		return database(database).getView(view).getDocumentByKey(key, true);
	}

	/** An XPath expression's value on a database file as it stands on disk. */
	public static String xpath(File file, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(file.getPath()));
	}

	/** The text of an item of the profile document, read from the file. */
	public static String profileItem(File file, String profile, String item) throws Exception {
		return xpath(file, "//document[@profile='" + profile + "']/item[@name='" + item + "']");
	}

	/** The text of the log document's log_Body in the configuration database file. */
	public static String logBody(File data) throws Exception {
		return xpath(new File(data, "signature.nsf"), "//document[item[@name='Form']/text='log']/item[@name='log_Body']");
	}
}
