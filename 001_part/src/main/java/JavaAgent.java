import de.mivitro.iss.SignatureConfig;

import lotus.domino.AgentBase;
import lotus.domino.Session;

public class JavaAgent extends AgentBase {

    /**
     * Domino entry point for the agent; every exception is caught here.
     */
    @Override
    public void NotesMain() {

        SignatureConfig log = null;

        try {
            Session session = this.getSession();
            session.getAgentContext();

            System.out.println("UpdateSignatures starting (Sample Product)" );
            log = SignatureConfig.getInstance();
            log.updateAllSignatures();
            System.out.println("UpdateSignatures done (Sample Product)" );

        } catch (Exception e) {
            e.printStackTrace();
            // log stays null if getInstance throws, so failures before the instance exists reach
            // only the stack trace.
            if (log != null) {
                log.getLog().logError(e.getMessage());
            }
        }
    }
}
