/*
 * Checks Assignment objects built from assignment documents looked up by their id. The tests cover
 * how person, group and organisation assignments expand to canonical names, which signature
 * definitions they carry, and which add-on parts they keep. The assignment helper is also used by
 * the other signature tests to reach the same sample definitions.
 */
package de.mivitro.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.mivitro.SampleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Assignments as initSignatureMap reads them: whom they name, which definitions and add-ons they bring.
 */
public class AssignmentTest {
	private static final String JOHN = "CN=John Doe/OU=Sales/O=Acme";
	private static final String JANE = "CN=Jane Roe/O=Acme";

	@BeforeClass
	public static void start() throws Exception {
		// copy sets the data directory, server and current database properties, so it has to come
		// before SignatureConfig is first obtained.
		SampleData.copy("assignment");
		SignatureConfig.getInstance();
	}

	/**
	 * The view lookup is an exact-match key lookup; Assignment is then built from the UNID of the
	 * found document.
	 */
	static Assignment assignment(String id) throws Exception {
		return new Assignment(SampleData.byKey("signature.nsf", "lkpassignmentsbyid", id).getUniversalID());
	}

	/**
	 * Keeps the definitions' order, so the assertions below also check the order getSignatureVec
	 * returns.
	 */
	private static List<String> ids(List<SignatureDefinition> definitions) {
		List<String> ids = new ArrayList<String>();
		for (SignatureDefinition definition : definitions) {
			ids.add(definition.getId());
		}
		return ids;
	}

	@Test
	public void aGroupAssignmentExpandsNestedGroups() throws Exception {
		Assignment group = assignment("A2");

		// The expanded names come back flat and canonical, in the order the assertion lists them.
		assertEquals(Arrays.asList(JOHN, JANE), group.expandGroup());
		assertEquals(Arrays.asList("S3", "S4"), ids(group.getSignatureVec()));
	}

	@Test
	public void anOrganisationAssignmentListsItsPeople() throws Exception {
		Assignment organisation = assignment("A3");

		assertEquals(Arrays.asList(JOHN, JANE), organisation.expandGroup());
		assertEquals(Arrays.asList("S1"), ids(organisation.getSignatureVec()));
	}

	@Test
	public void aPersonAssignmentKeepsItsNamesAndOnlyCurrentAddOns() throws Exception {
		Assignment person = assignment("A1");

		assertEquals(Arrays.asList(JOHN), person.expandGroup());
		assertEquals(Arrays.asList("S1", "S2"), ids(person.getSignatureVec()));
		List<SignaturePart> parts = person.getSigantureParts();
		assertEquals(1, parts.size());
		assertEquals("Fair 2026", parts.get(0).getTitle());
		// An add-on that cannot be found is logged by getDoc and never appended.
		assertFalse(new SignaturePart("0123456789ABCDEF0123456789ABCDEF").isPartToAppend());
	}
}
