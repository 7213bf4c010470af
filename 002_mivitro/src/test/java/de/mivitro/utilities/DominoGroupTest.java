package de.mivitro.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;
import de.mivitro.iss.SignatureConfig;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DominoGroupTest {

	@Test
	public void groupsExpandToNestedFlatAndHierarchicalMembers() throws Exception {
		File data = SampleData.copy("domino-group");
		SignatureConfig.getInstance();

		assertEquals(Arrays.asList("CN=John Doe/OU=Sales/O=Acme", "CN=Jane Roe/O=Acme", "Guest User"),
				new DominoGroup().getGroupMembers("Everyone", SampleData.database("names.nsf")));
		assertTrue(SampleData.logBody(data).contains("Die Gruppe Empty ist leer."));
		// A person named by its common name stands for its first FullName value alone.
		assertEquals(Arrays.asList("CN=Jane Roe/O=Acme"),
				new DominoGroup().getGroupMembers("Jane Roe", SampleData.database("names.nsf")));
	}
}
