/*
 * Stand-in for Domino's lotus.domino.Name (see README): parses canonical (CN=.../OU=.../O=.../C=..),
 * abbreviated (John Doe/Sales/Acme, a two-letter last part after the organisation is the country)
 * and flat names.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Breaks a Domino user name into common name, units, organisation and country once, in the
 * constructor, then rebuilds the canonical or abbreviated form from those parts on each call; a
 * flat name, with neither slash nor equals sign, comes back unchanged from both.
 */
public class Name {
	private final String name;
	private final boolean hierarchical;
	private String common = "";
	private final List<String> units = new ArrayList<String>();
	private String organization = "";
	private String country = "";

	Name(String name) {
		this.name = name;
		String[] parts = name.split("/");
		hierarchical = name.contains("=") || parts.length > 1;
		if (name.contains("=")) {
			for (String part : parts) {
				int eq = part.indexOf('=');
				String value = part.substring(eq + 1).trim();
				String key = eq < 0 ? "CN" : part.substring(0, eq).trim().toUpperCase();
				if (key.equals("CN")) {
					common = value;
				} else if (key.equals("OU")) {
					units.add(value);
				} else if (key.equals("O")) {
					organization = value;
				} else if (key.equals("C")) {
					country = value;
				}
			}
		} else if (hierarchical) {
			int end = parts.length;
			if (end > 2 && parts[end - 1].trim().length() == 2) {
				country = parts[--end].trim();
			}
			organization = parts[--end].trim();
			common = parts[0].trim();
			for (int i = 1; i < end; i++) {
				units.add(parts[i].trim());
			}
		} else {
			common = name.trim();
		}
	}

	private String join(String cn, String ou, String o, String c) {
		StringBuilder sb = new StringBuilder();
		if (!common.isEmpty()) {
			sb.append('/').append(cn).append(common);
		}
		for (String unit : units) {
			sb.append('/').append(ou).append(unit);
		}
		if (!organization.isEmpty()) {
			sb.append('/').append(o).append(organization);
		}
		if (!country.isEmpty()) {
			sb.append('/').append(c).append(country);
		}
		return sb.length() == 0 ? "" : sb.substring(1);
	}

	public String getCanonical() throws NotesException {
		return hierarchical ? join("CN=", "OU=", "O=", "C=") : name;
	}

	public String getAbbreviated() throws NotesException {
		return hierarchical ? join("", "", "", "") : name;
	}

	public String getCommon() throws NotesException {
		return common;
	}

	public String getOrganization() throws NotesException {
		return organization;
	}

	/** Country, organisation and the units from the top down, separated by backslashes. */
	public String getKeyword() throws NotesException {
		List<String> parts = new ArrayList<String>(units);
		Collections.reverse(parts);
		parts.add(0, organization);
		parts.add(0, country);
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!part.isEmpty()) {
				sb.append(sb.length() > 0 ? "\\" : "").append(part);
			}
		}
		return sb.toString();
	}
}
