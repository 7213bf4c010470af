package de.mivitro.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mivitro.SampleData;
import de.mivitro.iss.SignatureConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import lotus.domino.Database;
import lotus.domino.Document;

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

		// Level1 holds Level2 ... Level5 holds Level6, which would be expanded at level 7, and then
		// Guest User: Level6 is skipped, Guest User stays.
		Database names = SampleData.database("names.nsf");
		for (int level = 1; level <= 6; level++) {
			Document group = names.createDocument();
			group.replaceItemValue("Form", "Group");
			group.replaceItemValue("ListName", "Level" + level);
			group.replaceItemValue("Members", level == 5 ? new Vector<String>(Arrays.asList("Level6", "Guest User")) : "Level" + (level + 1));
			group.save(true);
		}

		assertEquals(Arrays.asList("Guest User"), new DominoGroup().getGroupMembers("Level1", names));
	}
}
