/*
 * Runs JavaAgent through AgentRunner against a fresh copy of the sample data. It then reads the
 * saved XML files directly to check two things: that the log document records the licence refusal,
 * and that none of the three mail files holds a Signature_Rich item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import de.mivitro.SampleData;
import lotus.domino.AgentRunner;

/**
 * JavaAgent as the agent manager runs it, on a copy of the sample data; the licence is refused.
 */
public class JavaAgentTest {

	@Test
	public void theAgentLogsTheLicenceRefusalAndWritesNoSignature() throws Exception {
		File data = SampleData.copy("agent-data");

		// The four arguments are the data directory, the server, the current database and the
		// agent class name, in the order AgentRunner.main checks for.
		AgentRunner.main(new String[] { data.getPath(), "CN=Server1/O=Acme", "signature.nsf", "JavaAgent" });

		String errors = SampleData.xpath(new File(data, "signature.nsf"), "//document[item[@name='Form']/text='log']/item[@name='log_Errors']");
		assertTrue(errors, errors.contains("Lizenz ungültig! Bitte kontaktieren Sie ExampleVendor."));
		for (String mailFile : new String[] { "mail/jdoe.nsf", "mail/jroe.nsf", "mailin/info.nsf" }) {
			assertEquals(mailFile, "0", SampleData.xpath(new File(data, mailFile), "count(//item[@name='Signature_Rich'])"));
		}
	}
}
