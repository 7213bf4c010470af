/*
 * Stand-in for Domino's lotus.domino.DateTime (see README); files hold it as an ISO-8601 instant.
 */
package lotus.domino;

import java.time.Instant;
import java.util.Date;

public class DateTime {
	private final Date date;

	DateTime(Date date) {
		this.date = date;
	}

	static DateTime parse(String text) {
		return new DateTime(Date.from(Instant.parse(text.trim())));
	}

	public Date toJavaDate() throws NotesException {
		return date;
	}

	@Override
	public String toString() {
		return date.toInstant().toString();
	}
}
