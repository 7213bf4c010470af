/*
 * Stand-in for Domino's lotus.domino.RichTextItem (see README): paragraphs of styled text runs and
 * images. Its plain text joins the paragraphs with CR LF.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RichTextItem extends Item {

	/** A text run, or an image when imageType is set. */
	static final class Run {
		String text;
		final Map<String, Integer> style;
		final String imageType;
		final byte[] image;

		Run(String text, Map<String, Integer> style, String imageType, byte[] image) {
			this.text = text;
			this.style = style;
			this.imageType = imageType;
			this.image = image;
		}
	}

	static final class Paragraph {
		Integer leftMargin;
		final List<Run> runs = new ArrayList<Run>();
	}

	final List<Paragraph> paragraphs = new ArrayList<Paragraph>();
	/** The style of the text appended next; never changed in place, so runs may share it. */
	private Map<String, Integer> style = new TreeMap<String, Integer>();

	RichTextItem(Document parent, String name) {
		super(parent, name, new Vector<Object>());
		paragraphs.add(new Paragraph());
	}

	static RichTextItem read(Document doc, String name, Element richText) {
		RichTextItem item = new RichTextItem(doc, name);
		item.paragraphs.clear();
		for (Element par : Xml.children(richText, "par")) {
			Paragraph paragraph = item.newParagraph();
			if (par.hasAttribute("margin")) {
				paragraph.leftMargin = Integer.valueOf(par.getAttribute("margin"));
			}
			for (Element run : Xml.children(par, null)) {
				if (run.getNodeName().equals("image")) {
					paragraph.runs.add(new Run(null, null, run.getAttribute("type"), Base64.getDecoder().decode(run.getTextContent().trim())));
				} else {
					Map<String, Integer> runStyle = new TreeMap<String, Integer>();
					for (int i = 0; i < run.getAttributes().getLength(); i++) {
						Node attribute = run.getAttributes().item(i);
						runStyle.put(attribute.getNodeName(), Integer.valueOf(attribute.getNodeValue()));
					}
					paragraph.runs.add(new Run(run.getTextContent(), runStyle, null, null));
				}
			}
		}
		if (item.paragraphs.isEmpty()) {
			item.newParagraph();
		}
		return item;
	}

	@Override
	void writeValue(StringBuilder sb) {
		sb.append("<richtext>");
		for (Paragraph paragraph : paragraphs) {
			sb.append(paragraph.leftMargin == null ? "<par>" : "<par margin=\"" + paragraph.leftMargin + "\">");
			for (Run run : paragraph.runs) {
				if (run.imageType != null) {
					sb.append("<image type=\"").append(Xml.escape(run.imageType)).append("\">")
							.append(Base64.getEncoder().encodeToString(run.image)).append("</image>");
				} else {
					sb.append("<run");
					for (Map.Entry<String, Integer> entry : run.style.entrySet()) {
						sb.append(' ').append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
					}
					sb.append('>').append(Xml.escape(run.text)).append("</run>");
				}
			}
			sb.append("</par>");
		}
		sb.append("</richtext>");
	}

	@Override
	Item copy(Document doc, String newName) {
		RichTextItem copy = new RichTextItem(doc, newName);
		copy.append(this);
		return copy;
	}

	private Paragraph last() {
		return paragraphs.get(paragraphs.size() - 1);
	}

	private Paragraph newParagraph() {
		Paragraph paragraph = new Paragraph();
		paragraphs.add(paragraph);
		return paragraph;
	}

	/** The first paragraph of the source goes on in the current one. */
	private void append(RichTextItem source) {
		List<Paragraph> sourceParagraphs = new ArrayList<Paragraph>(source.paragraphs);
		for (int i = 0; i < sourceParagraphs.size(); i++) {
			Paragraph from = sourceParagraphs.get(i);
			Paragraph to = i == 0 ? last() : newParagraph();
			if (from.leftMargin != null) {
				to.leftMargin = from.leftMargin;
			}
			for (Run run : new ArrayList<Run>(from.runs)) {
				to.runs.add(new Run(run.text, run.style, run.imageType, run.image));
			}
		}
	}

	void appendImage(String type, byte[] image) {
		last().runs.add(new Run(null, null, type, image));
	}

	String paragraphText(int index) {
		StringBuilder sb = new StringBuilder();
		for (Run run : paragraphs.get(index).runs) {
			if (run.text != null) {
				sb.append(run.text);
			}
		}
		return sb.toString();
	}

	@Override
	public int getType() throws NotesException {
		return RICHTEXT;
	}

	@Override
	public String getText() throws NotesException {
		return getUnformattedText();
	}

	public void appendText(String text) throws NotesException {
		last().runs.add(new Run(text, style, null, null));
	}

	public void addNewLine() throws NotesException {
		addNewLine(1);
	}

	public void addNewLine(int count) throws NotesException {
		for (int i = 0; i < count; i++) {
			newParagraph();
		}
	}

	/** The attributes the style sets apply to the text appended after it. */
	public void appendStyle(RichTextStyle richTextStyle) throws NotesException {
		Map<String, Integer> next = new TreeMap<String, Integer>(style);
		next.putAll(richTextStyle.attributes);
		style = next;
	}

	/** The paragraph style starts a paragraph, unless the current one is still empty. */
	public void appendParagraphStyle(RichTextParagraphStyle paragraphStyle) throws NotesException {
		Paragraph paragraph = last().runs.isEmpty() ? last() : newParagraph();
		paragraph.leftMargin = paragraphStyle.leftMargin;
	}

	public void appendRTItem(RichTextItem source) throws NotesException {
		append(source);
	}

	/** Changes are made in place, so there is nothing to commit. */
	public void update() throws NotesException {
	}

	/** The stand-in keeps no unused space, so there is nothing to compact. */
	public void compact() throws NotesException {
	}

	/** The stand-in neither encrypts nor signs items: false is the state an item always has. */
	public void setEncrypted(boolean encrypted) throws NotesException {
	}

	/** See setEncrypted. */
	public void setSigned(boolean signed) throws NotesException {
	}

	public String getUnformattedText() throws NotesException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paragraphs.size(); i++) {
			sb.append(i > 0 ? "\r\n" : "").append(paragraphText(i));
		}
		return sb.toString();
	}

	/** Tabs stripped on request, lines wrapped at lineLength and the text cut at maxLength; 0 means no limit. */
	public String getFormattedText(boolean tabStrip, int lineLength, int maxLength) throws NotesException {
		String text = getUnformattedText();
		if (tabStrip) {
			text = text.replace("\t", "");
		}
		if (lineLength > 0) {
			StringBuilder sb = new StringBuilder();
			for (String line : text.split("\r\n", -1)) {
				for (; line.length() > lineLength; line = line.substring(lineLength)) {
					sb.append(line, 0, lineLength).append("\r\n");
				}
				sb.append(line).append("\r\n");
			}
			text = sb.substring(0, sb.length() - 2);
		}
		return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	public RichTextNavigator createNavigator() throws NotesException {
		return new RichTextNavigator(this);
	}

	public RichTextRange createRange() throws NotesException {
		return new RichTextRange(this);
	}
}
