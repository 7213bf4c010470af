/*
 * Checks a bundled license file against a bundled DSA signature, and reads the license file's
 * key=value lines into a map that can be copied onto a Notes document. verifyCurrentNSF loads the
 * class-path resource public.key once and caches it in publicKey. It then loads sign.lic and
 * streams licenseFile.lic through verify. getPreferencesMap parses licenseFile.lic on its own, and
 * writeConfigToDocument uses it to set one item per key. Exceptions are printed and turn into
 * false or into an empty or partial map.
 */
package de.mivitro.license;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import lotus.domino.Document;
import lotus.domino.NotesException;

public class NsfLicenseVerifier {
	private PublicKey publicKey;
	
	public boolean verifyCurrentNSF() {
		// After the first successful load, later calls skip the key loading and reuse the cached
		// publicKey.
		boolean pubKeyAvailable = ((publicKey != null) ? true : false);
		
		try {
	        if (!pubKeyAvailable) {
	        	//Den Publickey nur laden, wenn er noch nicht vorhanden ist
	            InputStream keyStream = this.getClass().getClassLoader().getResourceAsStream("public.key");         
	            byte[] keyBytes = new byte[keyStream.available()];
	            keyStream.read(keyBytes);
	            keyStream.close();
	    
	            // The key bytes are read as an X.509 SubjectPublicKeyInfo encoding of a DSA public
	            // key.
	            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
	            KeyFactory	keyFactory = KeyFactory.getInstance("DSA");
	            publicKey = keyFactory.generatePublic(pubKeySpec);
	        }
	            
            //Die Signatur aus der Ressource laden
	        InputStream signStream = this.getClass().getClassLoader().getResourceAsStream("sign.lic");
            byte[] signByteArr = new byte[signStream.available()];
            signStream.read(signByteArr);
            signStream.close();
                    
            //Den Stream für die zu prüfende Lizenzdatei öffnen
            InputStream licStream = this.getClass().getClassLoader().getResourceAsStream("licenseFile.lic");
            // The signature must cover exactly the bytes of licenseFile.lic, using SHA-1 with DSA.
            // Any exception along the way, including a missing resource, is caught below and
            // yields false.
            boolean result = verify(licStream, "SHAwithDSA", signByteArr);
            
	        licStream.close();
	        return result;

		} catch (FileNotFoundException e){
            e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Feeds the stream into the Signature in 1024-byte chunks until read returns 0 or -1, then
     * checks sigBytes against everything fed in. publicKey must already be set.
     */
    private boolean verify(InputStream dataStream, String sigAlg, byte[] sigBytes) throws Exception {
       
        Signature sig = Signature.getInstance(sigAlg);
        sig.initVerify(publicKey);
        
        byte[] dataBytes = new byte[1024];

        int nread = dataStream.read(dataBytes);
        
        while (nread > 0) {
            sig.update(dataBytes, 0, nread);
            nread = dataStream.read(dataBytes);
        }
        
        return sig.verify(sigBytes);
    }
    
    public Map<String, String> getPreferencesMap() {
    	Map<String, String> prefMap = new HashMap<String, String>();
		InputStream licStream = this.getClass().getClassLoader().getResourceAsStream("licenseFile.lic");  
		
		if (licStream != null) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(licStream));
				String line;  
				while ((line = br.readLine()) != null) {  
					// Lines starting with an apostrophe are skipped as comments, and so are lines
					// without "=". The key is the text before the first "=", trimmed and
					// upper-cased, and the value is the rest, trimmed, so "name = a=b" becomes
					// NAME -> "a=b". A later duplicate key overwrites the earlier one.
					if (!line.startsWith("'")) {
						int index = line.indexOf("=");
						if (index != -1) {
							String key = line.substring(0,index).trim().toUpperCase();
							String value = line.substring(index+1).trim();
							prefMap.put(key, value);
						}
					}
				}  
				licStream.close();
				return prefMap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return prefMap;
    }

    /**
     * Each key becomes an item named prefix plus key, so prefix "lic_" and key NAME give item
     * lic_NAME. An item that fails is printed and the loop carries on with the next key.
     */
    public void writeConfigToDocument(Document doc, String prefix) {
    	Map<String, String> prefMap = getPreferencesMap();
    	for (String key : prefMap.keySet()) {
	    	String value = prefMap.get(key);
	    	try {
	    		System.out.println(prefix + key + "::" + value);
				doc.replaceItemValue(prefix + key, value);
			} catch (NotesException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * The items are named by the upper-cased keys alone.
     */
    public void writeConfigToDocument(Document doc) {
    	writeConfigToDocument(doc, "");
    }
}
