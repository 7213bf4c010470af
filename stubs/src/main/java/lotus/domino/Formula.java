/*
 * Part of the stand-in for Domino (see README): the formula language as far as the code and its
 * data use it. A field name gives that item's values ("" for none), "text" is a literal, + joins
 * text pairwise, : joins lists, and @Name([CN] | [Abbreviate] | [Canonicalize] | [O]; expression).
 */
package lotus.domino;

import java.util.Vector;

final class Formula {
	private final String text;
	private final Document document;
	private int pos;

	private Formula(String text, Document document) {
		this.text = text;
		this.document = document;
	}

	static Vector evaluate(String formula, Document document) throws NotesException {
		Formula parser = new Formula(formula, document);
		Vector<Object> result = parser.list();
		if (parser.more()) {
			throw parser.error();
		}
		return result;
	}

	private boolean more() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return pos < text.length();
	}

	private boolean accept(char c) {
		if (more() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) throws NotesException {
		if (!accept(c)) {
			throw error();
		}
	}

	private NotesException error() {
		return new NotesException("Formula error at position " + pos + ": " + text);
	}

	private static Vector<Object> single(Object value) {
		Vector<Object> result = new Vector<Object>();
		result.add(value);
		return result;
	}

	private Vector<Object> list() throws NotesException {
		Vector<Object> result = concatenation();
		while (accept(':')) {
			result.addAll(concatenation());
		}
		return result;
	}

	private Vector<Object> concatenation() throws NotesException {
		Vector<Object> left = term();
		while (accept('+')) {
			Vector<Object> right = term();
			Vector<Object> joined = new Vector<Object>();
			for (int i = 0; i < Math.max(left.size(), right.size()); i++) {
				joined.add(String.valueOf(left.get(Math.min(i, left.size() - 1))) + right.get(Math.min(i, right.size() - 1)));
			}
			left = joined;
		}
		return left;
	}

	private Vector<Object> term() throws NotesException {
		if (accept('"')) {
			int end = text.indexOf('"', pos);
			if (end < 0) {
				throw error();
			}
			Vector<Object> result = single(text.substring(pos, end));
			pos = end + 1;
			return result;
		}
		if (accept('(')) {
			Vector<Object> result = list();
			expect(')');
			return result;
		}
		if (text.regionMatches(true, pos, "@Name", 0, 5)) {
			pos += 5;
			expect('(');
			expect('[');
			int end = text.indexOf(']', pos);
			if (end < 0) {
				throw error();
			}
			String action = text.substring(pos, end).trim();
			pos = end + 1;
			expect(';');
			Vector<Object> result = new Vector<Object>();
			for (Object value : list()) {
				result.add(name(action, new Name(String.valueOf(value))));
			}
			expect(')');
			return result;
		}
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_$".indexOf(text.charAt(pos)) >= 0)) {
			pos++;
		}
		if (start == pos) {
			throw error();
		}
		Item item = document == null ? null : document.getFirstItem(text.substring(start, pos));
		return item == null || item.values.isEmpty() ? single("") : new Vector<Object>(item.values);
	}

	private String name(String action, Name name) throws NotesException {
		if (action.equalsIgnoreCase("CN")) {
			return name.getCommon();
		} else if (action.equalsIgnoreCase("Abbreviate")) {
			return name.getAbbreviated();
		} else if (action.equalsIgnoreCase("Canonicalize")) {
			return name.getCanonical();
		} else if (action.equalsIgnoreCase("O")) {
			return name.getOrganization();
		}
		throw new NotesException("@Name([" + action + "]) is not supported");
	}
}
