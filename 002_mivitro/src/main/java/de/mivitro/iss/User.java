/*
 * Models one mail user built from a directory person document: it opens the user's mail database,
 * reads the signature item names currently selected in its calendar profile, and gathers the
 * user's person documents from the configured source databases. The two updateSignature variants
 * render signature definitions into a temporary document in the configuration database, append the
 * signature parts, finish the rich text, and copy it into items of a target document. They then
 * set the signature options and, for reply signatures, rewrite the mail database's
 * SignatureProfile. Hotspot wildcards are resolved by exporting the target as DXL, substituting
 * values and importing it again. Every step relies on the SignatureConfig singleton for the
 * session, log, configuration database and mode flags.
 */
package de.mivitro.iss;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.DxlImporter;
import lotus.domino.Item;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;

public class User {

	/**
	 * Opened through the session with the create flag false, so a missing file yields no new
	 * database; updateReplySignatureProfile needs this to be set.
	 */
	private Database mailDb;
	/**
	 * True only when the mail database was found and open, false when it is missing or closed, and
	 * left null when a NotesException ends the constructor early.
	 */
	private Boolean validMailDb;
	/**
	 * Calendar profile of the mail database; it stays null when the database could not be opened,
	 * and resetUser writes to it.
	 */
	private Document profileDoc;
	// Signaturname des standardmäßig ausgewählten Dokuments
	private String selectedSignatureItem = "";
	// Signaturname des standardmäßig ausgewählten Dokuments für Antworten
	private String selectedReplySignatureItem = "";
	// Server und Pfad der Benutzer-Mailfile
	private String dbServerPath;
	// Dokumente in denen der Username vorkommt
	private Map<String, Document> personDocMap = new HashMap<String, Document>();

	
	/**
	 * Resolves the mail database from the MailServer and MailFile items, then reads the stored
	 * selections and fills the person map only when that database is open; every failure is logged
	 * and not rethrown.
	 */
	public User(Document personDoc) {
		String mailServer;
		String mailFilePath;
		Name userName;
		try {
			mailServer = personDoc.getItemValueString("MailServer");
			mailFilePath = personDoc.getItemValueString("MailFile");
			// The first FullName value is turned into a Name; it is used here only for the log
			// messages.
			userName = SignatureConfig.getInstance().getSession().createName((String) personDoc.getItemValue("FullName").get(0));
			mailDb = SignatureConfig.getInstance().getSession().getDatabase(mailServer, mailFilePath, false);
			if (mailDb != null){
				if (mailDb.isOpen()) {
					SignatureConfig.getInstance().getLog().logAction("Mail-Datenbank: " + mailFilePath + " auf Server " + mailServer,
										"Mail database: " + mailFilePath + " on server " + mailServer);
					// Stored as "server:path", for example "srv/Org:mail/user.nsf" for server
					// srv/Org and path mail/user.nsf.
					dbServerPath = mailDb.getServer() + ":" + mailDb.getFilePath();
					profileDoc = mailDb.getProfileDocument("CalendarProfile", null);
					if (profileDoc != null) {
						// A missing item reads as an empty string, and updateSignature then falls
						// back to the first matching definition instead of this selection.
						this.setSelectedSignatureItem(profileDoc.getItemValueString("itwuissSelectedSignature"));
						this.setSelectedReplySignatureItem(profileDoc.getItemValueString("itwuissSelectedReplySignature"));
					}
					// Source databases are queried only for users whose mail database opened;
					// otherwise the map stays empty.
					initPersonDocMap(personDoc);
					validMailDb = true;
				} else {
					SignatureConfig.getInstance().getLog().logError("Kann Mail-Datenbank nicht \u00f6ffnen f\u00fcr Benutzer " + userName.getAbbreviated(),
								"Could not open mail database for user " + userName);
					validMailDb = false;
				}
			} else {
				SignatureConfig.getInstance().getLog().logError("Kann Mail-Datenbank nicht finden f\u00fcr Benutzer " + userName.getAbbreviated(),
								"Could not find mail database for user " + userName);
				validMailDb = false;
			}
		} catch (NotesException e) {
			// The exception is both printed and logged, and the object is left partly built.
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}		
	}
	
	/**
	 * Keys the map by database name: "$names.nsf" holds the directory document passed in, and each
	 * valid source database adds its own lookup result under its getName(); a source database with
	 * the same name replaces the earlier entry.
	 */
	private void initPersonDocMap(Document personDoc) throws NotesException {
		Session session = SignatureConfig.getInstance().getSession();
		// The Name is built again from the first FullName value, since the constructor's copy is
		// local.
		Name userName = session.createName((String) personDoc.getItemValue("FullName").get(0));
		// Namens-Datenbank hinzufügen
		getPersonDocMap().put("$names.nsf", personDoc);
		Map<String, SourceDB> sourceDBMap = SignatureConfig.getInstance().getSourceDBMap();
		for (String key : sourceDBMap.keySet()) {
			SourceDB sourceDb = sourceDBMap.get(key);
			if (sourceDb.isValid()) {
				// Whatever getPersonDoc returns is stored unchecked, so a map value may be
				// whatever that lookup yields for a user it does not know.
				Document sourceDoc = sourceDb.getPersonDoc(userName);
				getPersonDocMap().put(sourceDb.getName(), sourceDoc);				
			}
		}
	}
	
	public Database getMailDb() {
		return mailDb;
	}

	public Document getProfileDoc() {
		return profileDoc;
	}

	public String getSelectedSignatureItem() {
		return selectedSignatureItem;
	}

	public void setSelectedSignatureItem(String selectedSignatureItem) {
		this.selectedSignatureItem = selectedSignatureItem;
	}

	public String getDbServerPath() {
		return dbServerPath;
	}

	public void setDbServerPath(String dbServerPath) {
		this.dbServerPath = dbServerPath;
	}

	public void setPersonDocMap(Map<String, Document> personDocMap) {
		this.personDocMap = personDocMap;
	}

	public Map<String, Document> getPersonDocMap() {
		return personDocMap;
	}
	
	/**
	 * Writes one rich-text item per definition, named from the definition id, then chooses which
	 * of them feeds Signature_Rich and ReplySignature_Rich, preferring the stored selections and
	 * otherwise the first definition of each kind.
	 */
	public void updateSignature(List<SignatureDefinition> sigDefList, List<SignaturePart> partsList, Document targetDoc) {
		try {
			// Clears every itwuiss* item first, including the old selection and list items, so all
			// of them are rebuilt below from this definition list alone.
			removeSignatureItems(targetDoc);
			targetDoc.save(true, false);		
			boolean isFirst = true;
			boolean isFirstReply = true;
			boolean isSelectedValid = false;
			boolean isSelectedReplyValid = false;
			boolean isEnforceSignature = false;
			boolean hasReplySignature = false;
			String firstId = "";
			String firstReplyId = "";
			String targetItemName;
			// Filled in step, so the same index in both vectors pairs a title with its item name.
			Vector<String> sigTitleList = new Vector<String>();
			Vector<String> sigItemList = new Vector<String>();
			
			for (SignatureDefinition sigDef : sigDefList) {
				if (sigDef.isReplySignature()) {
					hasReplySignature = true;
					SignatureConfig.getInstance().getLog().logAction("Setze Antwortsignatur: " + sigDef.getTitle(), "Insert reply signature: " + sigDef.getTitle());			
				} else {
					SignatureConfig.getInstance().getLog().logAction("Setze Signatur: " + sigDef.getTitle(), "Insert signature: " + sigDef.getTitle());			
				}
				// A scratch document in the configuration database collects the rendered signature
				// in sig_RichText before it is copied into the target.
				Document tmpDoc = SignatureConfig.getInstance().getDb().createDocument();
				tmpDoc.replaceItemValue("Form", "rendertort");
				// For example, a definition with id "7" writes item itwuissSignature7.
				targetItemName = "itwuissSignature" + sigDef.getId();
				sigTitleList.add(sigDef.getTitle());
				sigItemList.add(targetItemName);
				sigDef.calculateSignature(this, tmpDoc, "sig_RichText");
				for (SignaturePart sigPart : partsList) {
					SignatureConfig.getInstance().getLog().logAction("Erg\u00e4nze Signatur-Zusatz: " + sigPart.getTitle(), "Appending signature part: " + sigPart.getTitle());			
					sigPart.appendSignaturePart(tmpDoc, "sig_RichText");
				}
				// In trial mode the trial message is appended instead of finalizeRTItem being
				// called.
				if (SignatureConfig.getInstance().isTrialWeb()){
					sigDef.appendTrialMessage(tmpDoc, "sig_RichText");
				} else {
					sigDef.finalizeRTItem(tmpDoc, "sig_RichText");
				}
				// When the update-only-new flag is off, the item is replaced on every run; when
				// on, it is replaced only if the new rendering differs.
				if (!SignatureConfig.getInstance().isUpdateOnlyNewSignatures()) {
					// Die Signatur wird immer aktualisiert
					targetDoc.removeItem(targetItemName);
					RichTextItem rtField = targetDoc.createRichTextItem(targetItemName);
					rtField.setEncrypted(false);
					rtField.setSigned(false);
					rtField.compact();
					// The scratch document is saved before its item is appended and is deleted
					// right after, so it does not remain in the configuration database.
					tmpDoc.save(true);
					rtField.appendRTItem((RichTextItem) tmpDoc.getFirstItem("sig_RichText"));
					rtField.update();
					targetDoc.save(true);
					rtField.compact();
					targetDoc.save(true);
					tmpDoc.remove(true);
					tmpDoc.recycle();
				} else {
					// Die Signatur wird nur aktualisiert, falls Änderungen vorhanden sind
					Document helpDoc = SignatureConfig.getInstance().getDb().createDocument();
					RichTextItem rtFieldHelp = helpDoc.createRichTextItem(targetItemName);
					// The rendering goes into an item of a helper document that is never saved; it
					// serves only for the comparison below.
					tmpDoc.renderToRTItem(rtFieldHelp);
					if (targetDoc.hasItem(targetItemName)) {  //Wenn das Feld schon Inhalt hat, dann sind Unterschiede zu prüfen
						RichTextItem origRTItem = (RichTextItem) targetDoc.getFirstItem(targetItemName);
						String unformatetOrig = origRTItem.getUnformattedText();        //Im Doc
						String rtHelpString = rtFieldHelp.getUnformattedText(); //generiert
						int origlength = origRTItem.getValueLength();
						int newitemlenght = rtFieldHelp.getValueLength();
						// When plain text and length both match, the unsaved tmpDoc is only recycled.
						if (!unformatetOrig.equals(rtHelpString) || (origlength!=newitemlenght)) { //Wenn ungleich, dann neues generieren
							targetDoc.removeItem(targetItemName);
							RichTextItem rtField = targetDoc.createRichTextItem(targetItemName);
							rtField.setEncrypted(false);
							rtField.setSigned(false);
							rtField.compact();
							tmpDoc.save(true);
							rtField.appendRTItem((RichTextItem) tmpDoc.getFirstItem("sig_RichText"));
							rtField.update();
							targetDoc.save(true);
							rtField.compact();
							targetDoc.save(true);
							tmpDoc.remove(true);
							tmpDoc.recycle();
						} else {
							tmpDoc.recycle();
						}
					} else {
						//Wenn das Feld noch leer war, wird einfach das generierte verwendet.
						targetDoc.removeItem(targetItemName);
						RichTextItem rtField = targetDoc.createRichTextItem(targetItemName);
						rtField.setEncrypted(false);
						rtField.setSigned(false);
						rtField.compact();
						tmpDoc.save(true);
						rtField.appendRTItem((RichTextItem) tmpDoc.getFirstItem("sig_RichText"));
						rtField.update();
						targetDoc.save(true);
						rtField.compact();
						targetDoc.save(true);
						tmpDoc.remove(true);
						tmpDoc.recycle();
					}
					helpDoc.recycle();	
				}
				// Only the first non-reply definition sets the fallback selection; later
				// definitions leave firstId unchanged.
				if (isFirst && !sigDef.isReplySignature()) {
					targetDoc.replaceItemValue("itwuissSelectedSignature", targetItemName);
					firstId = sigDef.getId();
					isFirst = false;
				}
				if (isFirstReply && sigDef.isReplySignature()) {
					targetDoc.replaceItemValue("itwuissSelectedReplySignature", targetItemName);
					firstReplyId = sigDef.getId();
					isFirstReply = false;
				}
				// A stored reply selection counts only if it names the item of a reply definition
				// in this run and is not empty.
				if (sigDef.isReplySignature() && targetItemName.equals(this.getSelectedReplySignatureItem()) && 
							!this.getSelectedReplySignatureItem().isEmpty()) {
					isSelectedReplyValid = true;
				}
				// The standard selection counts only if it matches a standard (non-reply)
				// definition's item name, as the reply selection counts only for a reply one.
				if (!sigDef.isReplySignature() && targetItemName.equals(this.getSelectedSignatureItem()) && this.getSelectedSignatureItem().length() > 0) {
					isSelectedValid = true;
				}				
				// One enforcing definition is enough to enable the signature for the whole
				// document.
				if (sigDef.isEnforceSignature()) {
					isEnforceSignature = true;
				}
				if (sigDef.isCalculateHotspots()) {
					// Hotspots are recalculated on the whole target document after each definition
					// that asks for it, so earlier items are processed again.
					calculateHotspots(targetDoc);
				}
			}
			targetDoc.replaceItemValue("itwuissSignatureTitleList", sigTitleList);
			targetDoc.replaceItemValue("itwuissSignatureItemList",	sigItemList);
			String sourceReplyItemName;
			if (isSelectedReplyValid) {
				sourceReplyItemName = this.getSelectedReplySignatureItem();
			} else {
				// With no reply definition firstReplyId stays empty, giving "itwuissSignature",
				// but this name is used only when hasReplySignature is true.
				sourceReplyItemName = "itwuissSignature" + firstReplyId;
			}
			String sourceStandardItemName;
			if (isSelectedValid) {
				sourceStandardItemName = this.getSelectedSignatureItem();
			} else {
				// With no standard definition this name matches no written item, and the hasItem
				// check below then leaves Signature_Rich untouched.
				sourceStandardItemName = "itwuissSignature" + firstId;
			}
			// For example, definitions 3 (reply) and 5 (standard) with no valid stored selection
			// copy itwuissSignature3 to ReplySignature_Rich and itwuissSignature5 to
			// Signature_Rich.
			if (hasReplySignature) {
		    	RichTextItem sourceItem = (RichTextItem) targetDoc.getFirstItem(sourceReplyItemName);
		    	targetDoc.removeItem("ReplySignature_Rich");
		    	targetDoc.copyItem(sourceItem, "ReplySignature_Rich");
		    	targetDoc.replaceItemValue("itwuissSelectedReplySignature", sourceReplyItemName);
		    	// True marks the multi-definition case, so the chosen item name is also stored in
		    	// the SignatureProfile.
		    	updateReplySignatureProfile(sourceItem, isEnforceSignature, true);
			}
	    	if (targetDoc.hasItem(sourceStandardItemName)) {
		    	RichTextItem sourceItem = (RichTextItem) targetDoc.getFirstItem(sourceStandardItemName);
		    	targetDoc.removeItem("Signature_Rich");
		    	targetDoc.copyItem(sourceItem, "Signature_Rich");
		    	targetDoc.replaceItemValue("itwuissSelectedSignature", sourceStandardItemName);
	    	}
			// Setze erzwinge Signatur, falls gefordert
	    	if (isEnforceSignature) {
				targetDoc.replaceItemValue("EnableSignature", "1");
				SignatureConfig.getInstance().getLog().logAction("Aktiviere automatische Signatur.", "Enforcing signature.");
	    	} else {
				SignatureConfig.getInstance().getLog().logAction("Automatische Signatur wird nicht aktiviert.", "Not enforcing signature");				
	    	}
			// Setze Signatur-Option auf RichText
			targetDoc.replaceItemValue("SignatureOption", "3");
			SignatureConfig.getInstance().getLog().logAction("Setze Typ der Signatur auf RichText.", "Setting signature type.");
			if (hasReplySignature) {
				targetDoc.replaceItemValue("ReplySignatureOption", "3");
				SignatureConfig.getInstance().getLog().logAction("Setze Typ der Antwortsignatur auf RichText.", "Setting reply signature type to RichText.");
			}
			targetDoc.save(true);
			// Runs after the save and only logs warnings; it changes nothing.
			checkSignatureItem(targetDoc);
			// Only the log message depends on whether the target is a preview or a profile
			// document.
			if (targetDoc.getItemValueString("Form").equals("preview")) {
				SignatureConfig.getInstance().getLog().logAction("Vorschau-Dokument gespeichert.", "Saved preview document.");
			} else {
				SignatureConfig.getInstance().getLog().logAction("Profil-Dokument gespeichert.", "Saved profile document.");	
			}
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}
	
    /**
     * updateReplySignatureProfile: aktualisiert das Reply-Signature Profil
     * 
     * @param pForceSignature
     * @param pIsMultiSignature
     * @throws NotesException
     */
    public Document updateReplySignatureProfile(RichTextItem pSourceItem, boolean pForceSignature, boolean pIsMultiSignature) throws NotesException {
    	// Puts the given rich text into the mail database's SignatureProfile as its only
    	// signature, clearing the plain-text signature items, and saves it.
    	SignatureConfig.getInstance().getLog().logAction("Aktualisiere Signaturprofil.", "Updating signature profile.");	
		// Depends on mailDb from the constructor, so it is usable only for users whose mail
		// database was found.
		Document replySignatureProfile = mailDb.getProfileDocument("SignatureProfile", null);
    	if (replySignatureProfile.hasItem("Signature_Rich")) {
    		replySignatureProfile.removeItem("Signature_Rich");
    	}
    	// The enforce flag becomes "1" or "0".
    	replySignatureProfile.replaceItemValue("EnableSignature", (pForceSignature) ? "1" : "0");
    	replySignatureProfile.replaceItemValue("SignatureOption", "3");
    	replySignatureProfile.replaceItemValue("Signature_1", "");
    	replySignatureProfile.replaceItemValue("Signature_2", "");
    	replySignatureProfile.replaceItemValue("Signature", "");
    	replySignatureProfile.copyItem(pSourceItem, "Signature_Rich");
    	if (pIsMultiSignature) {
    		// In the multi-definition case the source item name, such as itwuissSignature3,
    		// records which reply signature was chosen.
    		replySignatureProfile.replaceItemValue("itwuissSelectedReplySignature", pSourceItem.getName());
    	}
    	// Saved with force, as a non-response, and marked read.
    	replySignatureProfile.save(true, true, true);
    	SignatureConfig.getInstance().getLog().logAction("Signaturprofil aktualisiert.", "Signature profile updated.");	
    	return replySignatureProfile;
    }
	
    /**
     * calculateHotspots: rechnet die Hotspots aus
     * 
     * @param targetDoc
     * @throws NotesException
     */
    public void calculateHotspots(Document targetDoc) throws NotesException {
        // Substitutes each wildcard that appears in the document's DXL with its value for this
        // user and copies the resulting items back into the target document.
        String dxl;
        Database db = targetDoc.getParentDatabase();
        Document tmpDoc = db.createDocument();
        // Works on an unsaved copy so that the export and import do not touch the target itself.
        targetDoc.copyAllItems(tmpDoc, true);
        SignatureConfig config = SignatureConfig.getInstance();
        Session session = config.getSession();
        DxlExporter exporter = session.createDxlExporter();
        dxl = exporter.exportDxl(tmpDoc);
        
        // Vektor mit Wildcards
        Vector<Wildcard> wildcards = config.getWildcardsVec();
		for (Wildcard wildcard : wildcards) {
			// WCs ersetzen
			if (dxl.contains(wildcard.getHotspotWildcardString())) {
				String wildcardValue = wildcard.evaluateFormula(this);
				// Both the hotspot wildcard string and the value are taken literally, so a '$' or
				// '\' in the value is copied as it is.
				dxl = dxl.replace(wildcard.getHotspotWildcardString(), wildcardValue);
			}				
		}
		DxlImporter importer = session.createDxlImporter();
		// The import replaces a note with the same identity or otherwise creates a new one in the
		// same database.
		importer.setDocumentImportOption(DxlImporter.DXLIMPORTOPTION_REPLACE_ELSE_CREATE);
		importer.importDxl(dxl, db);
		String noteID = importer.getFirstImportedNoteID();
		// The first imported note ID is used to open the rebuilt document.
		Document importedDoc = db.getDocumentByID(noteID);
		// Its items, now carrying the values, replace those of the target; the imported note is
		// then deleted and the copy is recycled unsaved.
		importedDoc.copyAllItems(targetDoc, true);
		importedDoc.remove(true);
		importedDoc.recycle();
		tmpDoc.recycle();
    }
	
	/*
	 * Prüft, ob eine Signatur vorhanden ist. Gibt eine Warnung aus, falls nicht.
	 */
	private void checkSignatureItem(Document targetDoc) throws NotesException {
		// Whitespace-only text counts as empty after the trim, and both a blank and a missing
		// Signature_Rich produce only a log warning.
		if (targetDoc.hasItem("Signature_Rich")) {
			RichTextItem rtItem = (RichTextItem) targetDoc.getFirstItem("Signature_Rich");
			String itemText = rtItem.getUnformattedText().trim();
			if (itemText == null || itemText.length() == 0) {
				SignatureConfig.getInstance().getLog().logWarning("WARNUNG! Das Signatur-Feld enth\u00e4lt keinen Text!", "WARNING! The signature item does not contain any text!");
			}
		} else {
			SignatureConfig.getInstance().getLog().logWarning("WARNUNG! Es ist kein Signatur-Feld vorhanden!", "WARNING! The signature item does not exist!");
		}
	}

	
	
	
	/**
	 * Single-definition variant. It writes directly into Signature_Rich or ReplySignature_Rich
	 * instead of per-id items. It sets no SignatureOption, and it recalculates hotspots before the
	 * final save.
	 */
	public void updateSignature(SignatureDefinition sigDef, List<SignaturePart> partsList, Document targetDoc) {
		// Writes the single definition straight into Signature_Rich or ReplySignature_Rich, with
		// the same render, compare and write steps as the list variant.
		try {
			removeSignatureItems(targetDoc);
			targetDoc.save(true, false);
			String rtiName;
			// The definition kind alone chooses the target item.
			if (sigDef.isReplySignature()) {
				rtiName = "ReplySignature_Rich";
				SignatureConfig.getInstance().getLog().logAction("Setze Antwortsignatur: " + sigDef.getTitle(), "Insert reply signature: " + sigDef.getTitle());			
			} else {
				rtiName = "Signature_Rich";
				SignatureConfig.getInstance().getLog().logAction("Setze Signatur: " + sigDef.getTitle(), "Insert signature: " + sigDef.getTitle());			
			}
			Document tmpDoc = SignatureConfig.getInstance().getDb().createDocument();
			tmpDoc.replaceItemValue("Form", "rendertort");
			sigDef.calculateSignature(this, tmpDoc, "sig_RichText");
			for (SignaturePart sigPart : partsList) {
				SignatureConfig.getInstance().getLog().logAction("Erg\u00e4nze Signatur-Zusatz: " + sigPart.getTitle(), "Appending signature part: " + sigPart.getTitle());			
				sigPart.appendSignaturePart(tmpDoc, "sig_RichText");
			}
			if (SignatureConfig.getInstance().isTrialWeb()){
				sigDef.appendTrialMessage(tmpDoc, "sig_RichText");
			} else {
				sigDef.finalizeRTItem(tmpDoc, "sig_RichText");
			}
			if (!SignatureConfig.getInstance().isUpdateOnlyNewSignatures()) {
				// Die Signatur wird immer aktualisiert
				targetDoc.removeItem(rtiName);
				RichTextItem rtField = targetDoc.createRichTextItem(rtiName);
				rtField.setEncrypted(false);
				rtField.setSigned(false);
				rtField.compact();
				tmpDoc.save(true);
				rtField.appendRTItem((RichTextItem) tmpDoc.getFirstItem("sig_RichText"));
				rtField.update();
				targetDoc.save(true);
				rtField.compact();
				targetDoc.save(true);
				tmpDoc.remove(true);
				tmpDoc.recycle();
				// Update Signatur-Profil, falls Antwortsignatur
				if (sigDef.isReplySignature()) {
		    		// False keeps itwuissSelectedReplySignature out of the SignatureProfile, since
		    		// there is no choice among items here.
		    		updateReplySignatureProfile(rtField, sigDef.isEnforceSignature(), false);
				}
			} else {
				// Die Signatur wird nur aktualisiert, falls Änderungen vorhanden sind
				Document helpDoc = SignatureConfig.getInstance().getDb().createDocument();
				RichTextItem rtFieldHelp = helpDoc.createRichTextItem(rtiName);
				// Rendered into the helper item only for the comparison; helpDoc is never saved.
				tmpDoc.renderToRTItem(rtFieldHelp);
				if (targetDoc.hasItem(rtiName)) {  //Wenn das Feld schon Inhalt hat, dann sind Unterschiede zu prüfen
					RichTextItem origRTItem = (RichTextItem) targetDoc.getFirstItem(rtiName);
					String unformatetOrig = origRTItem.getUnformattedText();        //Im Doc
					String rtHelpString = rtFieldHelp.getUnformattedText(); //generiert
					int origlength = origRTItem.getValueLength();
					int newitemlenght = rtFieldHelp.getValueLength();
					// A change in either the plain text or the stored length causes a rewrite, as
					// in the list variant.
					if (!unformatetOrig.equals(rtHelpString) || (origlength!=newitemlenght)) { //Wenn ungleich, dann neues generieren
						targetDoc.removeItem(rtiName);
						RichTextItem rtField = targetDoc.createRichTextItem(rtiName);
						rtField.setEncrypted(false);
						rtField.setSigned(false);
						rtField.compact();
						tmpDoc.save(true);
						rtField.appendRTItem((RichTextItem) tmpDoc.getFirstItem("sig_RichText"));
						rtField.update();
						targetDoc.save(true);
						rtField.compact();
						targetDoc.save(true);
						tmpDoc.remove(true);
						tmpDoc.recycle();
						// Update Signatur-Profil, falls Antwortsignatur
						if (sigDef.isReplySignature()) {
				    		updateReplySignatureProfile(rtField, sigDef.isEnforceSignature(), false);
						}
					} else {
						// When the rendering is unchanged, the SignatureProfile is not updated
						// either.
						tmpDoc.recycle();
					}
				} else {
					//Wenn das Feld noch leer war, wird einfach das generierte verwendet.
					targetDoc.removeItem(rtiName);
					RichTextItem rtField = targetDoc.createRichTextItem(rtiName);
					rtField.setEncrypted(false);
					rtField.setSigned(false);
					rtField.compact();
					tmpDoc.save(true);
					rtField.appendRTItem((RichTextItem) tmpDoc.getFirstItem("sig_RichText"));
					rtField.update();
					targetDoc.save(true);
					rtField.compact();
					targetDoc.save(true);
					tmpDoc.remove(true);
					tmpDoc.recycle();
					// Update Signatur-Profil, falls Antwortsignatur
					if (sigDef.isReplySignature()) {
			    		updateReplySignatureProfile(rtField, sigDef.isEnforceSignature(), false);
					}
				}
				helpDoc.recycle();	
			}
			 // Setze Antwort-Signatur-Option auf RichText
			if (sigDef.isReplySignature()) {
				targetDoc.replaceItemValue("ReplySignatureOption", "3");
				SignatureConfig.getInstance().getLog().logAction("Setze Typ der Antwortsignatur auf RichText.", "Setting reply signature type to RichText.");
			}
			// Setze erzwinge Signatur, falls gefordert
	    	if (sigDef.isEnforceSignature()) {
				targetDoc.replaceItemValue("EnableSignature", "1");
				SignatureConfig.getInstance().getLog().logAction("Aktiviere automatische Signatur.", "Enforcing signature.");
	    	} else {
				SignatureConfig.getInstance().getLog().logAction("Automatische Signatur wird nicht aktiviert.", "Not enforcing signature");				
	    	}
			// Hotspots are resolved after all items are written and before the last save, so the
			// saved document holds the substituted values.
			if (sigDef.isCalculateHotspots()) {
				calculateHotspots(targetDoc);
			}			
			targetDoc.save(true);
			if (targetDoc.getItemValueString("Form").equals("preview")) {
				SignatureConfig.getInstance().getLog().logAction("Vorschau-Dokument gespeichert.", "Saved preview document.");
			} else {
				SignatureConfig.getInstance().getLog().logAction("Profil-Dokument gespeichert.", "Saved profile document.");	
			}
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}
	
	/*
	 * entfernt alle itwuiss*-Items
	 */
	private void removeSignatureItems(Document targetDoc) {
		// Removes every item whose name starts with "itwuiss", covering the per-id signature
		// items, the selections and the title and item lists.
		try {
			for (Object obj : targetDoc.getItems()) {
				Item item = (Item) obj;
				if (item.getName().startsWith("itwuiss")){
					item.remove();
				}
			}
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}

	/*
	 * entfernt alle vorhandenen Signaturen und setzt die Signatur-Optionen auf "deaktiviert"
	 */
	public void resetUser() {
		// Works on the calendar profile; it clears the itwuiss* items, Signature_Rich and
		// ReplySignature_Rich, blanks EnableSignature and sets ReplySignatureOption to "0", while
		// SignatureOption and the SignatureProfile stay as they are.
		Document targetDoc = this.getProfileDoc();
		SignatureConfig.getInstance().getLog().logAction("L\u00f6sche alle itwuiss* Felder.", "Removing all itwuiss* items.");		
		removeSignatureItems(targetDoc);
		try {
		   	targetDoc.removeItem("Signature_Rich");
			SignatureConfig.getInstance().getLog().logAction("L\u00f6sche Feld Signature_Rich.", "Removing Item Signature_Rich.");		
			targetDoc.replaceItemValue("EnableSignature", "");
			SignatureConfig.getInstance().getLog().logAction("Setze EnableSignature-Feld zur\u00fcck.", "Clearing Item EnableSignature.");		
			targetDoc.removeItem("ReplySignature_Rich");
			SignatureConfig.getInstance().getLog().logAction("L\u00f6sche Feld ReplySignature_Rich.", "Removing Item ReplySignature_Rich.");		
			targetDoc.replaceItemValue("ReplySignatureOption", "0");
			SignatureConfig.getInstance().getLog().logAction("Setze ReplySignatureOption-Feld zur\u00fcck.", "Clearing Item ReplySignatureOption.");		
			targetDoc.save(true);
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}

	/**
	 * May return null when the constructor stopped on a NotesException.
	 */
	public Boolean hasValidMailDb() {
		return validMailDb;
	}

	public String getSelectedReplySignatureItem() {
		return selectedReplySignatureItem;
	}

	public void setSelectedReplySignatureItem(String selectedReplySignatureItem) {
		this.selectedReplySignatureItem = selectedReplySignatureItem;
	}

}
