/*
 * Wraps a definition document for one mail-in database and writes that document's rich-text
 * signature into the database's calendar profile. The constructor reads the title, server, file
 * path and enforce flag, then keeps the database only if it opens. writeSignature copies
 * sig_RichText into the profile's Signature_Rich item. It then closes that item either with the
 * trial message from appendTrialMessage or with the single newline from finalizeRTItem, sets
 * EnableSignature when enforcement is on, and saves the profile.
 */
package de.mivitro.iss;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.RichTextStyle;

/**
 * @description Klasse zur Repräsentation eines Mail-In Datenbankdokuments
 */
public class MailInDB {

	private String title; 
	private String server;
	private String filePath;
	private boolean enforceSignature;
	/**
	 * Stays null unless the database opened; writeSignature uses it as the guard for writing.
	 */
	private Database db;
	/**
	 * The definition document, kept so writeSignature can copy its rich text later.
	 */
	private Document doc;

	
	public MailInDB(Document defDoc) {
		// db stays null when the mail-in database cannot be opened, and writeSignature skips it.
		readDocument(defDoc);
	}
	
	private void readDocument(Document defDoc){
		try {
			this.setTitle(defDoc.getItemValueString("mi_Title"));
			this.setServer(defDoc.getItemValueString("mi_Server"));
			this.setFilePath(defDoc.getItemValueString("mi_FilePath"));
			this.setEnforceSignature(defDoc.getItemValueString("mi_Enforce"));

			//use the mail-in database only if it could be opened
			Database db = SignatureConfig.getInstance().getSession().getDatabase(this.getServer(), this.getFilePath(), false);
			
			if (db != null && db.isOpen()){
				this.setDb(db);
			}

			this.setDoc(defDoc);

		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}

	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public Database getDb() {
		return db;
	}
	public void setDb(Database db) {
		this.db = db;
	}

	public Document getDoc() {
		return doc;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	/**
	 * @return the enforceSignature
	 */
	public boolean isEnforceSignature() {
		return enforceSignature;
	}
	/**
	 * @param enforceSignature the enforceSignature to set
	 */
	public void setEnforceSignature(boolean enforceSignature) {
		this.enforceSignature = enforceSignature;
	}

	public void setEnforceSignature(String enforceSignatureString) {
		// Only the exact string "1" enables enforcement; null, "", "0" or any other value leaves
		// it false.
		if ((enforceSignatureString != null) && (enforceSignatureString.equals("1"))) {
			this.enforceSignature = true;
		} else {
			this.enforceSignature = false;
		}
		
	}


	/**
	 * Schreibe den Signatur-Text in das Profil-Dokument der Datenbank
	 */
	public void writeSignature() {
		Document defDoc = this.getDoc();
		if (defDoc != null){
			try {

				Database mailInDB = this.getDb();
				if (mailInDB != null) {

					// The signature goes into the CalendarProfile profile document, which is saved
					// only at the end of this block.
					Document targetDoc = mailInDB.getProfileDocument("CalendarProfile", null);
					SignatureConfig.getInstance().getLog().logAction(
							"Schreibe Signatur für Mail-In-Datenbank: " + this.getTitle(),
							"Writing signature for mail-in database: " + this.getTitle());
					
					String rtItemNameString = "Signature_Rich";
					RichTextItem sourceItem = (RichTextItem) defDoc.getFirstItem("sig_RichText");

					//Zunächst vorhandene Signatur entfernen
					if (targetDoc.hasItem(rtItemNameString)){
						// Removing the old item first means the copy below replaces the stored
						// signature instead of adding to it.
						targetDoc.removeItem(rtItemNameString);
					}
					
					//Item copieren
					RichTextItem targetItem = (RichTextItem) sourceItem.copyItemToDocument(targetDoc, rtItemNameString);
					// The item is committed here because both helpers fetch it again by name from
					// the target document.
					targetItem.update();
					if (SignatureConfig.getInstance().isTrialWeb()) {
						appendTrialMessage(targetDoc, rtItemNameString);
					} else {
						finalizeRTItem(targetDoc, rtItemNameString);
					}
					if (this.isEnforceSignature()) {
						// When enforcement is off, an existing EnableSignature value is left
						// unchanged, not cleared.
						targetDoc.replaceItemValue("EnableSignature", "1");
						SignatureConfig.getInstance().getLog().logAction(
								"Aktiviere automatische Signatur.",
								"Enforcing signature.");
					} else {
						SignatureConfig.getInstance().getLog().logAction(
								"Automatische Signatur wird nicht aktiviert.",
								"Not enforcing signature");
					}
					
					// The profile is still saved if a helper logged an error, keeping the copied
					// signature without the extra text.
					targetDoc.save(true, false);
				}
			} catch (NotesException e) {
				e.printStackTrace();
				SignatureConfig.getInstance().getLog().logError(e);
			}
		}
		
	}

	private void appendTrialMessage(Document targetDoc, String rtItemNameString) {
		try {
			SignatureConfig config = SignatureConfig.getInstance();
			RichTextItem targetItem = (RichTextItem) targetDoc.getFirstItem(rtItemNameString);
			String [] demoText = config.getDemoText();
			// The style is set once before the rule, so the rule and every demo line are bold,
			// 10-point and red.
			RichTextStyle richStyle = config.getSession().createRichTextStyle();
			richStyle.setBold(RichTextStyle.YES);
			richStyle.setFontSize(10);
			richStyle.setColor(RichTextStyle.COLOR_RED);
			targetItem.addNewLine(1);
			targetItem.appendStyle(richStyle);
			targetItem.appendText("_____________________________________________________________________________");
			targetItem.addNewLine(1);

			// Each demo text entry becomes its own line, followed by a final blank line.
			for (String line : demoText) {
				targetItem.appendText(line);
				targetItem.addNewLine(1);
			}
			targetItem.addNewLine(1);
			targetItem.update();

		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}

	private void finalizeRTItem(Document targetDoc, String rtItemNameString) {
		try {
			RichTextItem targetItem = (RichTextItem) targetDoc.getFirstItem(rtItemNameString);
			// Adds one trailing line break after the copied signature, then commits the item.
			targetItem.addNewLine(1);
			targetItem.update();
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}

	
}
