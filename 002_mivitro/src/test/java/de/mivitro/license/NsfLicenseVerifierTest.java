/*
 * Checks NsfLicenseVerifier with the licence file from the test resources. Verification must fail,
 * because only that file is present. The preferences must still be read from it into a map and
 * then written into a document's items under a given prefix.
 */
package de.mivitro.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.mivitro.SampleData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import lotus.domino.Document;

/**
 * The test resources hold a licenseFile.lic with plain preferences; public.key and sign.lic, the
 * vendor's files, are absent.
 */
public class NsfLicenseVerifierTest {

	@Test
	public void withoutTheVendorsFilesTheLicenceIsNotVerified() {
		// verifyCurrentNSF reports false rather than throwing when the verifying files are absent.
		assertFalse(new NsfLicenseVerifier().verifyCurrentNSF());
	}

	@Test
	public void thePreferencesAreReadFromTheLicenceFileAndWrittenWithThePrefix() throws Exception {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("CUSTOMER", "Acme Corp");
		// The query string after "?" stays part of the value; it is not cut off.
		expected.put("HOMEPAGE", "https://www.acme.example/?page=1");
		NsfLicenseVerifier verifier = new NsfLicenseVerifier();
		assertEquals(expected, verifier.getPreferencesMap());

		// The preferences come from the class path, so the data copy is needed only to get a
		// database in which to create the target document.
		SampleData.copy("license");
		Document doc = SampleData.database("signature.nsf").createDocument();
		// Each key is written as the prefix followed by the key, so CUSTOMER becomes lic_CUSTOMER.
		verifier.writeConfigToDocument(doc, "lic_");
		assertEquals("Acme Corp", doc.getItemValueString("lic_CUSTOMER"));
		assertEquals("https://www.acme.example/?page=1", doc.getItemValueString("lic_HOMEPAGE"));
	}
}
