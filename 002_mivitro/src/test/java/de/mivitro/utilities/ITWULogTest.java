/*
 * Checks ITWULog on a shared copy of the data by reading the log documents back from the saved
 * signature.nsf. Each test logs under its own form name, so the item helper can select its
 * documents by form and log_DocCount. The entry limit is set through the configuration profile,
 * and the After method clears it after every test.
 */
package de.mivitro.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;

/**
 * ITWULog writes log documents into the current database; each test logs under a form of its own.
 */
public class ITWULogTest {
	private static File configDb;

	@BeforeClass
	public static void start() throws Exception {
		// Only the configuration database's file is kept, since every assertion reads log
		// documents from it.
		configDb = new File(SampleData.copy("itwu-log"), "signature.nsf");
	}

	/**
	 * The limit is read from conf_logentrycount on the current database's configuration profile;
	 * saving writes it to the file the log will read.
	 */
	private static void setLogEntryCount(String count) throws NotesException {
		Document configuration = NotesFactory.createSession().getCurrentDatabase().getProfileDocument("configuration", null);
		configuration.replaceItemValue("conf_logentrycount", count);
		configuration.save(true);
	}

	@After
	public void noLimit() throws Exception {
		// An empty count lifts the limit, so one test's limit cannot carry over into another.
		setLogEntryCount("");
	}

	/**
	 * log_DocCount numbers the documents of one log: 1 is the first, 2 is the one it rolls over
	 * into.
	 */
	private static String item(String form, int docCount, String item) throws Exception {
		return SampleData.xpath(configDb, "//document[item[@name='Form']/text='" + form + "' and item[@name='log_DocCount']/number=" + docCount
				+ "]/item[@name='" + item + "']");
	}

	@Test
	public void aLogDocumentHoldsActionsWarningsErrorsAndTheirCounts() throws Exception {
		// With "EN", each log call records its second text, as the Action and Warning assertions
		// show; "DE" records the first.
		ITWULog log = new ITWULog("logEntries", "EN");
		log.setActivity("Test", "Testing");
		log.logAction("Aktion", "Action");
		log.logWarning("Warnung", "Warning");
		log.logError("Fehler", "Failure");
		log.logSetFinalStatus();

		assertEquals("Testing", item("logEntries", 1, "log_Activity"));
		String body = item("logEntries", 1, "log_Body");
		assertTrue(body, body.matches("(?s).*Action.*Warning.*Failure.*"));
		assertTrue(item("logEntries", 1, "log_Warnings").endsWith("Warning"));
		assertTrue(item("logEntries", 1, "log_Errors").endsWith("Failure"));
		// Counts are stored as numbers, so the XPath text reads "1.0".
		assertEquals("1.0", item("logEntries", 1, "log_WarningCount"));
		assertEquals("1.0", item("logEntries", 1, "log_ErrorCount"));
		// One logged error is enough to make the final state "Error".
		assertEquals("Error", item("logEntries", 1, "State"));
	}

	@Test
	public void aLogWithoutErrorsEndsOk() throws Exception {
		ITWULog log = new ITWULog("logOk", "DE");
		log.logAction("Aktion", "Action");
		log.logSetFinalStatus();

		assertTrue(item("logOk", 1, "log_Body").endsWith("Aktion"));
		// With only an action logged, the final state is "Ok".
		assertEquals("Ok", item("logOk", 1, "State"));
	}

	@Test
	public void theLogGoesOnInANewDocumentOnceTheEntryCountIsReached() throws Exception {
		// With a limit of 3, the trace gives: "one" and "two" stay in document 1, whose state is
		// set to "Ok", and "three" starts document 2.
		setLogEntryCount("3");
		ITWULog log = new ITWULog("logRollover", "EN");
		log.logAction("eins", "one");
		log.logAction("zwei", "two");
		log.logAction("drei", "three");

		assertTrue(item("logRollover", 1, "log_Body").endsWith("two"));
		assertEquals("Ok", item("logRollover", 1, "State"));
		assertTrue(item("logRollover", 2, "log_Body").endsWith("three"));
	}

	@Test
	public void anExceptionsLinesAreCountedOnce() throws Exception {
		setLogEntryCount("100");
		ITWULog log = new ITWULog("logTrace", "EN");
		log.logAction("Start", "Start");
		Exception e = new Exception("boom");
		// Builds a trace of 59 frames to give the exception many lines.
		StackTraceElement[] trace = new StackTraceElement[59];
		for (int i = 0; i < trace.length; i++) {
			trace[i] = new StackTraceElement("Caller", "call", "Caller.java", i);
		}
		e.setStackTrace(trace);
		log.logError(e);

		assertTrue(item("logTrace", 1, "log_Errors").contains("java.lang.Exception: boom"));
		// No document with log_DocCount 2 may appear, so logging the exception must stay under the
		// limit of 100 entries.
		assertEquals("0", SampleData.xpath(configDb, "count(//document[item[@name='Form']/text='logTrace' and item[@name='log_DocCount']/number=2])"));
	}
}
