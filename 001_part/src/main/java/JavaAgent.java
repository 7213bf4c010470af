import de.mivitro.iss.SignatureConfig;

import lotus.domino.AgentBase;
import lotus.domino.Session;

public class JavaAgent extends AgentBase {

    /**
     * Domino entry point for the agent; every exception is caught here.
     */
    @Override
    public void NotesMain() {

        SignatureConfig config = null;

        try {
            Session session = this.getSession();
            session.getAgentContext();

            System.out.println("UpdateSignatures starting (Sample Product)" );
            config = SignatureConfig.getInstance();
            config.updateAllSignatures();
            System.out.println("UpdateSignatures done (Sample Product)" );

        } catch (Exception e) {
            e.printStackTrace();
            // config stays null if getInstance throws, so failures before the instance exists reach
            // only the stack trace.
            if (config != null) {
                config.getLog().logError(e.getMessage());
            }
        }
    }
}
