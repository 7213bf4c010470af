/*
 * Stand-in for Domino's lotus.domino.AgentContext (see README).
 */
package lotus.domino;

public class AgentContext {
	private final Session session;

	AgentContext(Session session) {
		this.session = session;
	}

	public Database getCurrentDatabase() throws NotesException {
		return session.getCurrentDatabase();
	}
}
