/*
 * Runs SignatureConfig jobs on one shared copy of the sample data while the licence is refused.
 * The tests cover resetting a user's mail file, copying signatures into mail-in databases,
 * previewing, and updating single or multiple users. Each job is checked through its effect on the
 * files on disk or through the text it writes to the log document.
 */
package de.mivitro.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import lotus.domino.Document;

/**
 * The jobs of SignatureConfig that run with the licence refused.
 */
public class SignatureConfigTest {
	/**
	 * Static, so all tests share one data copy and one configuration; a test's saved changes stay
	 * visible to tests that run later.
	 */
	private static File data;
	private static SignatureConfig config;

	@BeforeClass
	public static void start() throws Exception {
		data = SampleData.copy("signature-config");
		config = SignatureConfig.getInstance();
	}

	@Test
	public void resetUserClearsTheSignatureItemsOfTheMailFile() throws Exception {
		// The profile is seeded and saved first, so that resetUser has signature items and options
		// to clear.
		Document profile = SampleData.database("mail/jdoe.nsf").getProfileDocument("CalendarProfile", null);
		profile.createRichTextItem("itwuissSignatureS1").appendText("old");
		profile.createRichTextItem("Signature_Rich").appendText("old");
		profile.createRichTextItem("ReplySignature_Rich").appendText("old");
		profile.replaceItemValue("EnableSignature", "1");
		profile.replaceItemValue("ReplySignatureOption", "3");
		profile.save(true);

		// The user is named in abbreviated form; the mail file checked below is the one that
		// belongs to this name.
		config.resetUser("John Doe/Sales/Acme");

		File mailFile = new File(data, "mail/jdoe.nsf");
		// The XPath matches both the itwuiss-prefixed items and both Signature_Rich variants, so a
		// count of 0 means every seeded rich-text item is gone.
		assertEquals("0", SampleData.xpath(mailFile, "count(//item[starts-with(@name, 'itwuiss') or contains(@name, 'Signature_Rich')])"));
		// EnableSignature must still exist, but with empty text; the comparison yields "true" only
		// when its text equals ''.
		assertEquals("true", SampleData.xpath(mailFile, "//document[@profile='CalendarProfile']/item[@name='EnableSignature']/text = ''"));
		assertEquals("0", SampleData.profileItem(mailFile, "CalendarProfile", "ReplySignatureOption"));
	}

	@Test
	public void updateMailInDBsCopiesTheSignatureIntoEachMailInDatabase() throws Exception {
		assertTrue(config.updateMailInDBs());

		File mailIn = new File(data, "mailin/info.nsf");
		String signature = "//document[@profile='CalendarProfile']/item[@name='Signature_Rich']/richtext/par";
		// The expected signature has two paragraphs, and the first one holds the mail-in address
		// line.
		assertEquals("Acme Info Desk | info@acme.example", SampleData.xpath(mailIn, signature + "[1]"));
		assertEquals("2", SampleData.xpath(mailIn, "count(" + signature + ")"));
		assertEquals("1", SampleData.profileItem(mailIn, "CalendarProfile", "EnableSignature"));
	}

	@Test
	public void previewWithTheLicenceRefusedIsAPreviewDocumentWithoutSignature() throws Exception {
		Document preview = config.previewSignature("John Doe/Sales/Acme");

		assertEquals("preview", preview.getItemValueString("Form"));
		assertEquals(1, preview.getItems().size());
	}

	@Test
	public void updateSpecificUserWithTheLicenceRefusedFindsNoSignature() throws Exception {
		// createName turns the abbreviated name into the canonical form that appears in the log
		// line.
		assertFalse(config.updateSpecificUser(config.getSession().createName("Jane Roe/Acme")));

		assertTrue(SampleData.logBody(data).contains("Keine Signatur konfiguriert für Benutzer CN=Jane Roe/O=Acme"));
	}

	@Test
	public void updateMultipleUserExpandsGroupsAndSkipsOtherMailSystems() throws Exception {
		// Everyone is a group, so the job expands it and logs a start line for each member,
		// including the one whose mail system is not Notes.
		assertFalse(config.updateMultipleUser(new Vector<String>(Arrays.asList("Everyone"))));

		String log = SampleData.logBody(data);
		for (String member : new String[] { "John Doe", "Jane Roe", "Guest User" }) {
			assertTrue(member, log.contains("Starte Update für Benutzer: " + member));
		}
		assertTrue(log.contains("Kein Signatur Update durchgeführt, da Notes nicht das Mail-System ist für diesen Benutzer ist (Other Internet Mail)."));
	}
}
