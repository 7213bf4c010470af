/*
 * Stand-in for Domino's lotus.domino.AgentBase (see README): the base class of Java agents, whose
 * NotesMain() the agent manager (here AgentRunner) calls.
 */
package lotus.domino;

public class AgentBase {
	private final Session session = new Session();

	public Session getSession() {
		return session;
	}

	public void NotesMain() {
	}
}
