/*
 * Part of the stand-in for Domino (see README): reads and writes the plain XML files in which the
 * stand-in keeps its databases, and the same XML form of a document that DXL export and import use.
 */
package lotus.domino;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {

	private Xml() {
	}

	static Element parse(InputStream in, String source) throws NotesException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new NotesException("Cannot read " + source + ": " + e.getMessage());
		}
	}

	static Element parse(String xml) throws NotesException {
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "DXL");
	}

	/** The child elements with the given tag, or all child elements for null. */
	static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	static String escape(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
