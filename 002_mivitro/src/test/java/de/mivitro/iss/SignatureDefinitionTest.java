/*
 * Checks how SignatureDefinition.calculateSignature writes a definition into a rich-text item. The
 * tests cover Form-type definitions filled from a person document and QR codes placed above or
 * below the text. Results are read back by exporting the target document as DXL and decoding the
 * embedded GIF with a QR reader. Two failure paths are also checked: an unknown code type and a
 * missing template form, which must each be logged without writing anything.
 */
package de.mivitro.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import lotus.domino.Document;
import lotus.domino.RichTextItem;

/**
 * SignatureDefinition.calculateSignature: Form-type definitions and QR codes.
 */
public class SignatureDefinitionTest {
	private static File data;
	private static SignatureConfig config;
	private static User john;

	@BeforeClass
	public static void start() throws Exception {
		data = SampleData.copy("signature-definition");
		config = SignatureConfig.getInstance();
		// The person document is found in names.nsf by its abbreviated name and shared by every
		// test.
		john = new User(SampleData.byKey("names.nsf", "($VIMPeople)", "John Doe/Sales/Acme"));
	}

	private static String dxl(Document doc) throws Exception {
		return config.getSession().createDxlExporter().exportDxl(doc);
	}

	/**
	 * Takes the first GIF image only; the offset 24 is the length of the opening tag <image
	 * type="image/gif">, so the substring starts at the Base64 data.
	 */
	private static String qrCodeText(String dxl) throws Exception {
		String image = dxl.substring(dxl.indexOf("<image type=\"image/gif\">") + 24, dxl.indexOf("</image>"));
		// The Base64 text is decoded to GIF bytes, read as an image, binarised, and handed to the
		// QR reader, which returns the encoded text.
		BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image))));
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void aFormDefinitionRendersThePersonsFieldsWithAVCardBelow() throws Exception {
		// Entry 0 of assignment A2 is definition S3, as AssignmentTest shows.
		SignatureDefinition card = AssignmentTest.assignment("A2").getSignatureVec().get(0);
		Document target = config.getDb().createDocument();

		card.calculateSignature(john, target, "sig_RichText");

		// The person's fields are joined with CRLF line breaks in the rich text.
		assertEquals("John\r\nDoe\r\nSales Manager", ((RichTextItem) target.getFirstItem("sig_RichText")).getUnformattedText());
		String dxl = dxl(target);
		// The image must appear after the last text line in the DXL, which means the code is
		// placed below the text.
		assertTrue(dxl.indexOf("<image") > dxl.indexOf("Sales Manager"));
		String vCard = "BEGIN:VCARD\nVERSION:2.1\nN:Doe;John\nTITLE:Sales Manager\nORG:Acme\nADR;WORK:;;Main Street 1;Berlin;;;\n"
				+ "TEL;VOICE:+49 30 1234-10\nEMAIL;INTERNET;WORK:john.doe@acme.example\nURL:https://www.acme.example\nEND:VCARD";
		// The same vCard is expected from getVCardString and from decoding the image, which ties
		// the QR content to the vCard builder.
		assertEquals(vCard, card.getVCardString(john));
		assertEquals(vCard, qrCodeText(dxl));
	}

	@Test
	public void aUrlCodeOnTopStandsBeforeTheText() throws Exception {
		// Entry 1 of A2 is definition S4, the one whose code holds the URL and sits on top.
		SignatureDefinition web = AssignmentTest.assignment("A2").getSignatureVec().get(1);
		Document target = config.getDb().createDocument();

		web.calculateSignature(john, target, "sig_RichText");

		String dxl = dxl(target);
		// Here the order is reversed: the image comes before the text, which still holds its
		// hotspot placeholder.
		assertTrue(dxl.indexOf("<image") < dxl.indexOf("Contact ---Name---"));
		assertEquals("https://www.acme.example", qrCodeText(dxl));
	}

	@Test
	public void anUnknownCodeTypeIsLoggedAndNothingIsAppended() throws Exception {
		SignatureDefinition web = AssignmentTest.assignment("A2").getSignatureVec().get(1);
		// Only the code type is changed; everything else about the definition stays as in the
		// sample.
		web.setQrCodeType("barcode");
		Document target = config.getDb().createDocument();
		// The item already holds text, so a missing image can only mean that appendQRCode added
		// nothing.
		target.createRichTextItem("sig_RichText").appendText("text");

		web.appendQRCode((RichTextItem) target.getFirstItem("sig_RichText"), john);

		assertFalse(dxl(target).contains("<image"));
		assertTrue(SampleData.logBody(data).contains("Ungültiger QRCode Typ: barcode"));
	}

	@Test
	public void aMissingTemplateFormIsLoggedAndNothingIsWritten() throws Exception {
		SignatureDefinition card = AssignmentTest.assignment("A2").getSignatureVec().get(0);
		// A template form that is not in the database makes calculateSignature log the name and
		// leave the target without the item.
		card.setTemplateForm("Missing");
		Document target = config.getDb().createDocument();

		card.calculateSignature(john, target, "sig_RichText");

		assertFalse(target.hasItem("sig_RichText"));
		assertTrue(SampleData.logBody(data).contains("Die Vorlage-Maske 'Missing' ist nicht vorhanden!"));
	}
}
