/*
 * Stand-in for Domino's lotus.domino.Form (see README): a form's name and the names of its fields.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Form {
	private final String name;
	final List<String> fields = new ArrayList<String>();
	private final boolean inherited;

	Form(Element element, boolean inherited) {
		this.name = element.getAttribute("name");
		this.inherited = inherited;
		for (Element field : Xml.children(element, "field")) {
			fields.add(field.getTextContent().trim());
		}
	}

	void write(StringBuilder sb) {
		if (!inherited) {
			sb.append("\t<form name=\"").append(Xml.escape(name)).append("\">");
			for (String field : fields) {
				sb.append("<field>").append(Xml.escape(field)).append("</field>");
			}
			sb.append("</form>\n");
		}
	}
}
