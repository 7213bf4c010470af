/*
 * Stand-in for Domino's agent manager (see README): points the stand-in at a data directory and a
 * server name, makes the named database the current one, creates the agent by its class name and
 * calls its NotesMain().
 */
package lotus.domino;

public final class AgentRunner {

	private AgentRunner() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: AgentRunner DATA-DIR SERVER DATABASE AGENT-CLASS");
			System.exit(2);
		}
		System.setProperty(Session.DATA_DIRECTORY, args[0]);
		System.setProperty(Session.SERVER_NAME, args[1]);
		System.setProperty(Session.CURRENT_DATABASE, args[2]);
		AgentBase agent = (AgentBase) Class.forName(args[3]).getDeclaredConstructor().newInstance();
		agent.NotesMain();
	}
}
