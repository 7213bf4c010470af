/*
 * Runs User.updateSignature for people from the sample address book against their mail files. The
 * tests cover several definitions with add-ons and a reply signature, a selected definition with
 * hotspots, one definition, the only-new-signatures mode, and a missing mail file. Results are
 * checked on the in-memory profile document and, where the write must reach disk, on the mail
 * file's XML.
 */
package de.mivitro.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

/**
 * User.updateSignature as SignatureConfig.updateSignature calls it for a person.
 */
public class UserTest {
	/**
	 * An empty add-on list for the tests where parts do not matter.
	 */
	private static final List<SignaturePart> NO_PARTS = Collections.emptyList();
	private static File data;
	private static SignatureConfig config;

	@BeforeClass
	public static void start() throws Exception {
		data = SampleData.copy("user");
		config = SignatureConfig.getInstance();
	}

	private static Document person(String name) throws NotesException {
		return SampleData.byKey("names.nsf", "($VIMPeople)", name);
	}

	/**
	 * Reads a rich-text item's plain text, with its CRLF line breaks.
	 */
	private static String text(Document doc, String item) throws NotesException {
		return ((RichTextItem) doc.getFirstItem(item)).getUnformattedText();
	}

	@Test
	public void severalDefinitionsAreWrittenWithWildcardsAddOnsAndTheReplySignature() throws Exception {
		Assignment assignment = AssignmentTest.assignment("A1");
		User user = new User(person("John Doe/Sales/Acme"));
		Document profile = user.getProfileDoc();

		// A1 carries definitions S1 and S2 and one current add-on, which is appended to both
		// signatures.
		user.updateSignature(assignment.getSignatureVec(), assignment.getSigantureParts(), profile);

		// The add-on line "Meet us at the fair, hall 4" follows each signature's own text, so
		// add-ons come after the definition.
		String standard = "Best regards\r\nJohn Doe\r\nSales Manager, Sales Germany\r\nPhone +49 30 1234-10 | john.doe@acme.example\r\nMeet us at the fair, hall 4\r\n";
		String reply = "Regards, John\r\nMeet us at the fair, hall 4\r\n";
		// Each definition gets an item named itwuissSignature plus its id.
		assertEquals(standard, text(profile, "itwuissSignatureS1"));
		assertEquals(reply, text(profile, "itwuissSignatureS2"));
		// The title and item-name lists are kept in the same order, so index i in one pairs with
		// index i in the other.
		assertEquals(Arrays.asList("Standard", "Reply"), profile.getItemValue("itwuissSignatureTitleList"));
		assertEquals(Arrays.asList("itwuissSignatureS1", "itwuissSignatureS2"), profile.getItemValue("itwuissSignatureItemList"));
		// The first definition becomes the standard signature and the second the reply signature,
		// and SignatureOption "3" goes with that.
		assertEquals(standard, text(profile, "Signature_Rich"));
		assertEquals(reply, text(profile, "ReplySignature_Rich"));
		assertEquals("3", profile.getItemValueString("SignatureOption"));
		assertEquals("1", profile.getItemValueString("EnableSignature"));
		// The reply text is also written into the mail database's SignatureProfile.
		assertEquals(reply, text(user.getMailDb().getProfileDocument("SignatureProfile", null), "Signature_Rich"));
		File mailFile = new File(data, "mail/jdoe.nsf");
		// On disk the XPath joins paragraph texts without line breaks, which is why CRLF is
		// stripped from the expected text.
		assertEquals(standard.replace("\r\n", ""), SampleData.profileItem(mailFile, "CalendarProfile", "Signature_Rich"));
		assertEquals(reply.replace("\r\n", ""), SampleData.profileItem(mailFile, "SignatureProfile", "Signature_Rich"));
	}

	@Test
	public void theSelectedDefinitionBecomesTheSignatureWithItsHotspotsReplaced() throws Exception {
		Document john = person("John Doe/Sales/Acme");
		Document profile = new User(john).getProfileDoc();
		// Selecting S4 is saved before the update, so updateSignature sees the selection.
		profile.replaceItemValue("itwuissSelectedSignature", "itwuissSignatureS4");
		profile.save(true);
		SignatureDefinition standard = AssignmentTest.assignment("A1").getSignatureVec().get(0);
		SignatureDefinition web = AssignmentTest.assignment("A2").getSignatureVec().get(1);

		new User(john).updateSignature(Arrays.asList(standard, web), NO_PARTS, profile);

		assertEquals("itwuissSignatureS4", profile.getItemValueString("itwuissSelectedSignature"));
		// The selected definition's text becomes Signature_Rich with ---Name--- and the URL
		// hotspot replaced.
		assertEquals("Contact John Doe at www.acme.example\r\n", text(profile, "Signature_Rich"));
		// After this call the profile must hold no ReplySignature_Rich item.
		assertFalse(profile.hasItem("ReplySignature_Rich"));
	}

	@Test
	public void oneDefinitionWithHotspotsSavesTheReplacedValues() throws Exception {
		SignatureDefinition web = AssignmentTest.assignment("A2").getSignatureVec().get(1);
		User user = new User(person("John Doe/Sales/Acme"));

		// With a single definition, the replaced values must be what is saved to the mail file,
		// not the raw placeholders.
		user.updateSignature(web, NO_PARTS, user.getProfileDoc());

		File mailFile = new File(data, "mail/jdoe.nsf");
		String saved = SampleData.profileItem(mailFile, "CalendarProfile", "Signature_Rich");
		assertTrue(saved.contains("Contact John Doe at www.acme.example"));
		assertFalse(saved.contains("---Name---"));
	}

	@Test
	public void withUpdateOnlyNewSignaturesOnlyAChangedSignatureIsRewritten() throws Exception {
		SignatureDefinition standard = AssignmentTest.assignment("A1").getSignatureVec().get(0);
		Document jane = person("Jane Roe/Acme");
		Document profile = new User(jane).getProfileDoc();
		// The flag lives on the shared configuration, so the finally block resets it for the other
		// tests.
		config.setUpdateOnlyNewSignatures(true);
		try {
			new User(jane).updateSignature(standard, NO_PARTS, profile);
			Item written = profile.getFirstItem("Signature_Rich");

			// assertSame on the item object shows that an unchanged signature was not rewritten.
			new User(jane).updateSignature(standard, NO_PARTS, profile);
			assertSame(written, profile.getFirstItem("Signature_Rich"));

			// The person document is changed in memory only; a new job title changes the computed
			// signature, so the item is replaced.
			jane.replaceItemValue("JobTitle", "Chief Executive");
			new User(jane).updateSignature(standard, NO_PARTS, profile);
			assertNotSame(written, profile.getFirstItem("Signature_Rich"));
			// The standard template puts ", " after the job title, as in "Sales Manager, Sales
			// Germany".
			assertTrue(text(profile, "Signature_Rich").contains("Chief Executive, "));
		} finally {
			config.setUpdateOnlyNewSignatures(false);
		}
	}

	@Test
	public void aPersonWhoseMailFileIsMissingGetsNoSignature() throws Exception {
		Document john = person("John Doe/Sales/Acme");
		// The copy is never saved, so names.nsf on disk keeps the original person and its mail
		// file.
		Document moved = john.getParentDatabase().createDocument();
		john.copyAllItems(moved, true);
		moved.replaceItemValue("MailFile", "mail/gone.nsf");

		assertFalse(new User(moved).hasValidMailDb());
		assertTrue(SampleData.logBody(data).contains("Kann Mail-Datenbank nicht finden für Benutzer John Doe/Sales/Acme"));
	}
}
