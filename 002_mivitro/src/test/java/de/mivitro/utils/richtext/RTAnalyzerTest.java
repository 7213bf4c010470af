/*
 * Builds a small rich-text item and captures what RTAnalyzer prints for it. The item has two
 * paragraphs and a bold run at the end. The output must list the document's items, count each
 * element type, and print every paragraph followed by its characters. Finally, setMargin must give
 * text appended afterwards a paragraph with the expected margin.
 */
package de.mivitro.utils.richtext;

import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import lotus.domino.Document;
import lotus.domino.NotesFactory;
import lotus.domino.RichTextItem;
import lotus.domino.RichTextStyle;
import lotus.domino.Session;

public class RTAnalyzerTest {

	@Test
	public void analyzesPrintsAndIndentsRichText() throws Exception {
		SampleData.copy("rt-analyzer");
		Session session = NotesFactory.createSession();
		Document doc = session.getCurrentDatabase().createDocument();
		doc.replaceItemValue("Form", "Memo");
		RichTextItem body = doc.createRichTextItem("Body");
		body.appendText("Hi");
		body.addNewLine(1);
		body.appendText("there");
		RichTextStyle bold = session.createRichTextStyle();
		bold.setBold(RichTextStyle.YES);
		// appendStyle makes "!" a third run, the bold one, inside the second paragraph.
		body.appendStyle(bold);
		body.appendText("!");

		// System.out is swapped to capture the printing and restored in finally, even if analysis
		// throws.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			RTAnalyzer.analyzeDoc(doc);
			RTAnalyzer.printParagraphs(body);
		} finally {
			System.setOut(console);
		}
		// Line breaks are normalised so the expected strings match on any platform.
		String printed = out.toString("UTF-8").replace("\r\n", "\n");

		String nl = System.lineSeparator().replace("\r\n", "\n");
		// Each item is printed as its type number and name, followed by the item's text.
		assertTrue(printed, printed.startsWith("1280 Form" + nl + "1 Body" + nl + "Hi\nthere!" + nl));
		assertTrue(printed, printed.contains("RTELEM_TYPE_TABLE: 0" + nl));
		// Two paragraphs ("Hi", "there!") and three runs ("Hi", "there", bold "!").
		assertTrue(printed, printed.contains("RTELEM_TYPE_TEXTPARAGRAPH: 2" + nl + "RTELEM_TYPE_TEXTRUN: 3" + nl));
		assertTrue(printed, printed.contains("RTELEM_TYPE_TEXTSTRING: 1" + nl));
		// Each paragraph is printed whole, then one character per line.
		assertTrue(printed, printed.endsWith("Analyzing Paragraph" + nl + "Hi" + nl + "H" + nl + "i" + nl
				+ "Analyzing Paragraph" + nl + "there!" + nl + "t" + nl + "h" + nl + "e" + nl + "r" + nl + "e" + nl + "!" + nl));

		// The bold style stays in effect, so the indented text is also a bold run, in a paragraph
		// with margin 1440.
		RTAnalyzer.setMargin(body);
		body.appendText("indented");
		assertTrue(session.createDxlExporter().exportDxl(doc).contains("<par margin=\"1440\"><run bold=\"1\">indented</run></par>"));
	}
}
