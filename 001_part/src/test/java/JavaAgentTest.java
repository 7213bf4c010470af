import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import lotus.domino.AgentRunner;

/**
 * JavaAgent as the agent manager runs it, on a copy of the sample data; the licence is refused.
 */
public class JavaAgentTest {

	private static String xpath(Path file, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(file.toString()));
	}

	@Test
	public void theAgentLogsTheLicenceRefusalAndWritesNoSignature() throws Exception {
		Path source = Paths.get("..", "stubs", "data");
		Path data = Paths.get("target", "agent-data");
		if (Files.exists(data)) {
			try (Stream<Path> old = Files.walk(data)) {
				old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		try (Stream<Path> files = Files.walk(source)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Files.copy(path, data.resolve(source.relativize(path).toString()));
			}
		}

		AgentRunner.main(new String[] { data.toString(), "CN=Server1/O=Acme", "signature.nsf", "JavaAgent" });

		String errors = xpath(data.resolve("signature.nsf"), "//document[item[@name='Form']/text='log']/item[@name='log_Errors']");
		assertTrue(errors, errors.contains("Lizenz ungültig! Bitte kontaktieren Sie ExampleVendor."));
		for (String mailFile : new String[] { "mail/jdoe.nsf", "mail/jroe.nsf", "mailin/info.nsf" }) {
			assertEquals(mailFile, "0", xpath(data.resolve(mailFile), "count(//item[@name='Signature_Rich'])"));
		}
	}
}
