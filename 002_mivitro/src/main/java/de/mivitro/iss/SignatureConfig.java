/*
 * Builds one process-wide configuration from the current Domino database and uses it to write mail
 * signatures for users. The constructor checks the license, reads flags from the "configuration"
 * profile document, and loads wildcards and source databases from lookup views. Each public update
 * or preview entry point first calls initSignatureMap, which builds per-user lists of signature
 * definitions and parts from assignment documents. It then passes person documents to
 * updateSignature, which hands the writing to a User object. A failed license check sets blocked,
 * which makes initSignatureMap and updateAllSignatures do nothing, so every per-user lookup later
 * finds no signatures.
 */
package de.mivitro.iss;

import de.mivitro.license.NsfLicenseVerifier;
import de.mivitro.utilities.DominoGroup;
import de.mivitro.utilities.ITWULog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * Singleton created only through getInstance. Its maps and lists are never cleared, so they live
 * as long as the instance and are shared by every caller.
 */
public final class SignatureConfig {
	
	/**
	 * This flag and the next one are set only by readLicense from LICENSETYPE. When both stay
	 * false, isFullVersion reports a full version, and that includes a missing or unrecognised
	 * license type.
	 */
	private boolean isTrialWeb = false;
	private boolean isTrialCustomer = false;
	/**
	 * Default deadline. readLicense replaces it when TRIALDEADLINE parses. It is checked only when
	 * isTrialCustomer is set.
	 */
	private java.util.Calendar testVersionDeadline = getCalendar(1, 1, 2011);
	/**
	 * German and English texts are picked by getDemoText from the language field.
	 */
	private String[] demoText = {	"Diese Signatur wurde mit der kostenlosen Testversion von ExampleProduct erzeugt.\n",
			"Mehr Informationen unter http://www.product-de.example/" };
	private String[] demoTextEN = {	"This signature was created with the trial version of ExampleProduct.\n",
									"For more information go to http://www.product.example/" };
	/**
	 * Default limit, replaced by MAXUSERS. In the web trial the limit always applies. For a full
	 * version, 0 means unlimited, because updateAllSignatures and logConfig only enforce or log
	 * the limit when it is non-zero.
	 */
	private int maxUsers = 20;
	/**
	 * Starts as "DE" and is replaced by the license LANGUAGE preference before any license error
	 * is logged.
	 */
	private String language = "DE";
	
	private boolean isSourceDBsEnabled = false;
	private boolean isMailInDBsEnabled = false;
	private boolean isOutOfOfficeEnabled = false;
	private static SignatureConfig instance;
	private boolean isMultiSignatureEnabled;
	/**
	 * Filled once by initWildcardsVec in the constructor, in the order of the lookup view.
	 */
	private Vector<Wildcard> wildcardsVec = new Vector<Wildcard>();
	/**
	 * Keyed by the user names that Assignment.expandGroup returns. updateSignature looks them up
	 * with the canonical name, so both must use the same form for a user to match.
	 */
	private Map<String, List<SignatureDefinition>> signaturesMap = new HashMap<String, List<SignatureDefinition>>();
	/**
	 * Built in parallel with signaturesMap. Every user key added to one map is added to the other
	 * in the same pass.
	 */
	private Map<String, List<SignaturePart>> sigPartsMap = new HashMap<String, List<SignaturePart>>();
	
	// speichern der verschiedenen Signaturen und Signatur-Elemente um Speicher zu sparen
	private List<SignatureDefinition> sigDefList = new ArrayList<SignatureDefinition>();
	/**
	 * Through contains and indexOf, equal parts from different assignments resolve to the first
	 * instance stored here.
	 */
	private List<SignaturePart> sigPartList = new ArrayList<SignaturePart>();
	/**
	 * Keyed by SourceDB name. Only sources that report isValid are stored, and a later entry with
	 * the same name replaces an earlier one.
	 */
	private Map<String, SourceDB> sourceDBMap = new HashMap<String, SourceDB>();
	private Database db;
	private ITWULog log;
	private Session session;
	/**
	 * Preferences from the license verifier. readLicense reads LANGUAGE, LICENSETYPE,
	 * TRIALDEADLINE, MAXUSERS and ORG from it.
	 */
	private Map<String, String> licensePrefMap;
	/**
	 * Set when readLicense returns false. Nothing in the shown code clears it again.
	 */
	private boolean blocked = false;
	private boolean updateOnlyNewSignatures = false; 
	private boolean updateOnlyOnHomeMailServer;
	private boolean verboseLog;
	
	
	
	/**
	 * The order of steps matters. The log must exist before readLicense, which logs its errors.
	 * The session and database must exist before readLicense because the ORG check needs the
	 * server name. A license failure only sets blocked, and the remaining setup still runs. A
	 * NotesException skips the rest, but the partly set-up instance is still returned; getInstance
	 * builds a new one on its next call while the instance has no database.
	 */
	private SignatureConfig() {		
		try {
			ITWULog newLog = new ITWULog("log", language);
			setLog(newLog);
			this.session = NotesFactory.createSession();
			this.db = session.getCurrentDatabase();
			if (!readLicense()) {
				this.blocked = true;
			}
			// Each flag below is true only when the profile item's text is exactly "1". A missing
			// profile document or a missing item leaves the flag false.
			Document configDoc = db.getProfileDocument("configuration", null);
			if (configDoc != null && configDoc.hasItem("conf_MultiSignature")) {
                this.isMultiSignatureEnabled = configDoc.getItemValueString("conf_MultiSignature").equals("1");
            }
			else {
				this.isMultiSignatureEnabled = false;
			}
			if (configDoc != null && configDoc.hasItem("conf_updateOnlyNewSignatures")) {
                this.updateOnlyNewSignatures = configDoc.getItemValueString("conf_updateOnlyNewSignatures").equals("1");
            }
			else {
				this.updateOnlyNewSignatures = false;
			}
			if (configDoc != null && configDoc.hasItem("conf_VerboseLog")) {
				this.verboseLog = configDoc.getItemValueString("conf_VerboseLog").equals("1");
			}
			else {
				this.verboseLog = false;
			}
			if (configDoc != null && configDoc.hasItem("conf_UpdateOnMailServer")) {
				this.updateOnlyOnHomeMailServer = configDoc.getItemValueString("conf_UpdateOnMailServer").equals("1");
			}
			else {
				this.updateOnlyOnHomeMailServer = false;
			}
			// Both loaders run once per instance. Their results are never reloaded, even if the
			// lookup views change later.
			this.initWildcardsVec(this.db);
			this.initSourceDBMap(this.db);
			logConfig();
		}
		catch (NotesException e) {
			e.printStackTrace();
			this.getLog().logError(e);
		}
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one instance. A setup that failed before
	 * it had the session and the current database is tried again on the next call.
	 */
	public static synchronized SignatureConfig getInstance() {
		if(instance == null || instance.getDb() == null) {
			instance = new SignatureConfig();
		}
		return instance;
	}

	/**
	 * Reads each row of the lkpwildcards view in order. Column 0 is cast to the name, column 1 to
	 * the formula and column 2 to the source database name, so those columns must hold text
	 * values. If the view is missing, the list stays empty.
	 */
	private void initWildcardsVec(Database db) throws NotesException {
		View lkpView = db.getView("lkpwildcards");
		String name = "";
		String formula = "";
		String sourceDBName = "";
		Wildcard wildcard = null;
		if (lkpView != null) {
			ViewNavigator nav = lkpView.createViewNav();
			ViewEntry entry = nav.getFirst();
			ViewEntry nextEntry;
			while (entry != null) {
				// The next entry is fetched before the current one is recycled. Recycling first
				// would leave the navigator without a current position to move on from.
				nextEntry = nav.getNext();
			
				Vector values = entry.getColumnValues();
				name = (String) values.get(0);
				formula = (String) values.get(1);
				sourceDBName = (String) values.get(2);
				wildcard = new Wildcard(name, formula, sourceDBName);
				this.wildcardsVec.add(wildcard);
				entry.recycle();
				entry = nextEntry;
			}
			lkpView.recycle();
		}		
	}

	/**
	 * Turns each row of lkpsourcedb into a SourceDB. Valid ones are kept under their name. Invalid
	 * ones are only logged, using column 0 as the label, so an unreachable source database does
	 * not stop setup.
	 */
	private void initSourceDBMap(Database db) throws NotesException {
		View lkpView = db.getView("lkpsourcedb");
		if (lkpView != null) {
			ViewNavigator nav = lkpView.createViewNav();
			ViewEntry entry = nav.getFirst();
			ViewEntry nextEntry;
			while (entry != null) {
				nextEntry = nav.getNext();
			
				SourceDB newDB = new SourceDB(entry);				
				if (newDB.isValid()) {					
					this.getSourceDBMap().put(newDB.getName(), newDB);					
				}
				else {
					String quellenName = entry.getColumnValues().get(0).toString();
					this.getLog().logError("Quelldatenbank "
                            + quellenName
                            + " kann nicht geöffnet werden.",
                            "Can not open "
                            + quellenName
                            + " source database.");
				}
				entry.recycle();
				entry = nextEntry;
			}
			lkpView.recycle();
		}
	}
	
	/**
	 * Returns false on any license problem, and the constructor then sets blocked. The language is
	 * applied before verification, so even an invalid-license message uses the licensed language.
	 * After a successful verification, the license type, deadline, user limit and organization
	 * checks run in that order. The first failure returns false, and fields set by earlier steps
	 * keep their new values.
	 */
	private boolean readLicense() {
		NsfLicenseVerifier license = new NsfLicenseVerifier();
		this.licensePrefMap = license.getPreferencesMap();
		if (this.licensePrefMap.containsKey("LANGUAGE")) {
			String language = this.licensePrefMap.get("LANGUAGE");
			this.language = language;
			this.getLog().setLanguage(language);
		}
		
		if (license.verifyCurrentNSF()) {
			if (this.licensePrefMap.containsKey("LICENSETYPE")) {
				String licenseType = this.licensePrefMap.get("LICENSETYPE");
				// Values are matched case-insensitively. An unknown type leaves both trial flags
				// as they were, so it counts as a full version.
				if (licenseType.equalsIgnoreCase("full")) {
					this.isTrialWeb = false;
					this.isTrialCustomer = false;
				}
				else if (licenseType.equalsIgnoreCase("webtrial")) {
					this.isTrialWeb = true;
					this.isTrialCustomer = false;
				}
				else if (licenseType.equalsIgnoreCase("customertrial")) {
					this.isTrialWeb = false;
					this.isTrialCustomer = true;
				}
			}
			if (this.licensePrefMap.containsKey("TRIALDEADLINE")) {
				String deadlineString = this.licensePrefMap.get("TRIALDEADLINE");
				java.util.Calendar cal = java.util.Calendar.getInstance();
				// Expects day.month.four-digit-year. The parsed time is midnight at the start of
				// that day, in the default time zone.
				java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd.MM.yyyy");
				try {
					cal.setTime(dateFormat.parse(deadlineString));
					this.testVersionDeadline = (java.util.Calendar) cal;
				} catch (ParseException e) {
					this.getLog().logError("\n******************************************************************************************** \n" +
							"Lizenzfehler: Ungültiges Ablaufdatum hinterlegt! \n" +
							"Bitte kontaktieren Sie ExampleVendor. \n" +
							"********************************************************************************************",
							"\n******************************************************************************************** \n" +
							"License error: Invalid deadline found! \n" +
							"Please contact ExampleVendor. \n" +
							"********************************************************************************************");
					return false;
				}
			}
			if (this.licensePrefMap.containsKey("MAXUSERS")) {
				String maxUserString = this.licensePrefMap.get("MAXUSERS");
				try {
					// A non-numeric value fails the license. Zero is accepted, and for a full
					// version it means no limit.
					this.setMaxUsers(Integer.parseInt(maxUserString));
				}
				catch (NumberFormatException e) {
					this.getLog().logError("\n******************************************************************************************** \n" +
							"Lizenzfehler: Keine gültige Benutzerzahl hinterlegt! \n" +
							"Bitte kontaktieren Sie ExampleVendor. \n" +
							"********************************************************************************************",
							"\n******************************************************************************************** \n" +
							"License error: No valid number of users found! \n" +
							"Please contact ExampleVendor. \n" +
							"********************************************************************************************");
					return false;					
				}
			}			
			// The organization is checked only for a full version. Trial licenses skip this block.
			if (this.isFullVersion() && licensePrefMap.containsKey("ORG")) {
				String orgString = licensePrefMap.get("ORG");
				String serverOrg = "";
				
				try	{
					Name serverName = this.session.createName(this.db.getServer());
					serverOrg = serverName.getOrganization();
				}
				catch (NotesException e) {
					// If the server name cannot be read, serverOrg stays empty, and any non-empty
					// ORG value then fails to match.
					e.printStackTrace();
					this.getLog().logError(e);
				}
				// For a list such as "OrgA, OrgB", each entry is trimmed and compared
				// case-insensitively with the trimmed server organization. A server organization
				// of "orgb" matches the second entry.
				if (orgString.contains(",")) {
					boolean isOrginList = false;
					String[] orgStringArr = orgString.split(",");
					for (int i = 0; i < orgStringArr.length; i++) {
						if (orgStringArr[i].trim().toLowerCase().equalsIgnoreCase(serverOrg.trim())) {
							isOrginList = true;
							break;
						}
					}
					if (!isOrginList) {
						this.getLog().logError("\n******************************************************************************************** \n" +
								"Lizenzfehler: Die aktuelle Lizenz gilt nur für die Organisation " + orgString + "! \n" +
								"Bitte kontaktieren Sie ExampleVendor. \n" +
								"********************************************************************************************",
								"\n******************************************************************************************** \n" +
                                "License error: This license is only valid for the organization " + orgString + "! \n" +
                                "Please contact ExampleVendor. \n" +
                                "********************************************************************************************");
						return false;
					}
				}
				else {
					// A single value is compared case-insensitively but without trimming, so stray
					// spaces around it make the check fail.
					if (!orgString.equalsIgnoreCase(serverOrg)) {
						this.getLog().logError("\n******************************************************************************************** \n" +
								"Lizenzfehler: Die aktuelle Lizenz gilt nur für die Organisation " + orgString + "! \n" +
								"Bitte kontaktieren Sie ExampleVendor. \n" +
								"********************************************************************************************",
								"\n******************************************************************************************** \n" +
								"License error: This license is only valid for the organization " + orgString + "! \n" +
								"Please contact ExampleVendor. \n" +
								"********************************************************************************************");
						return false;
					}
				}					
			}
			return true;
		}
		else {
			this.getLog().logError("\n******************************************************************************************** \n" +
					"Lizenz ungültig! Bitte kontaktieren Sie ExampleVendor. \n" +
					"********************************************************************************************",
					"\n******************************************************************************************** \n" +
					"Invalid license! Please contact ExampleVendor. \n" +
					"********************************************************************************************");
			return false;
		}
	}
	

	/**
	 * Writes the effective license and configuration to the log once, after setup. The user limit
	 * of a full version is logged only when it is non-zero.
	 */
	private void logConfig() {
		ITWULog thisLog = this.getLog();
		if (this.isTrialWeb()) {
			thisLog.logAction("Demoversion Web", "Trial web version");
			thisLog.logAction("Max. Anzahl Benutzer: " + this.getMaxUsers(),
					"Max. number of users: " + this.getMaxUsers());
		}
		if (this.isTrialCustomer()) {
			thisLog.logAction("Demoversion Kunde", "Trial customer version");
			thisLog.logAction("Ablaufdatum der Demoversion: " + this.getTestVersionDeadline().getTime().toLocaleString(),
					"Deadline customer trial: " + this.getTestVersionDeadline().getTime().toLocaleString());
		}
		if (this.isMultiSignatureEnabled()) {
			thisLog.logAction("Mehrfach-Signatur: aktiviert", "Multi signature: enabled");
		}
		else {
			thisLog.logAction("Mehrfach-Signatur: deaktiviert", "Multi signature: disabled");			
		}
		if (this.isFullVersion() && this.getMaxUsers() != 0) {
			thisLog.logAction("Vollversion, lizensierte Anzahl Benutzer: " + this.getMaxUsers(),
					"Full version, number of user licenses: " +this.getMaxUsers());
		}
		if (this.updateOnlyOnHomeMailServer) {
			thisLog.logAction("Update nur auf dem Home Mail Server: aktiviert", "Update only on home mail server: enabled");
		}
		// The only warning here is for verbose logging being off. Its enabled state is not logged.
		if (!this.verboseLog) {
			thisLog.logWarning("Ausführliches Log: deaktiviert", "Verbose log: disabled");			
		}
		
	}

	public boolean isUpdateOnlyNewSignatures() {
		return updateOnlyNewSignatures;
	}

	public void setUpdateOnlyNewSignatures(boolean updateOnlyNewSignatures) {
		this.updateOnlyNewSignatures = updateOnlyNewSignatures;
	}


	public boolean isMultiSignatureEnabled() {
		return isMultiSignatureEnabled;
	}

	public void setMultiSignatureEnabled(boolean isMultiSignatureEnabled) {
		this.isMultiSignatureEnabled = isMultiSignatureEnabled;
	}

	public boolean isSourceDBsEnabled() {
		return isSourceDBsEnabled;
	}

	public boolean isMailInDBsEnabled() {
		return isMailInDBsEnabled;
	}

	public boolean isOutOfOfficeEnabled() {
		return isOutOfOfficeEnabled;
	}

	public boolean isTrialWeb() {
		return isTrialWeb;
	}
	
	public boolean isTrialCustomer() {
		return isTrialCustomer;
	}
	
	/**
	 * True whenever neither trial flag is set. updateAllSignatures uses this with a non-zero
	 * maxUsers to decide whether the user limit applies.
	 */
	public boolean isFullVersion() {
		if (!this.isTrialCustomer && !this.isTrialWeb) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public java.util.Calendar getTestVersionDeadline() {
		return this.testVersionDeadline;
	}

	/**
	 * Case-sensitive: only exactly "DE" selects German. Any other language, including "de", gets
	 * the English text.
	 */
	public String[] getDemoText() {
		if (this.getLanguage().equals("DE")) {
			return demoText;
		}
		else {
			return demoTextEN;
		}
	}
	
	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public int getMaxUsers() {
		return this.maxUsers;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return this.language;
	}

	/**
	 * This getter and the map getters below return the live fields. Changes made by a caller are
	 * seen by this instance.
	 */
	public Vector<Wildcard> getWildcardsVec() {
		return wildcardsVec;
	}

	public Session getSession() {
		return this.session;
	}
	
	public Database getDb() {
		return this.db;
	}

	public Map<String, List<SignatureDefinition>> getSignaturesMap() {
		return this.signaturesMap;
	}
	
	public Map<String, List<SignaturePart>> getPartsMap() {
		return this.sigPartsMap;
	}
	
	public Map<String, SourceDB> getSourceDBMap() {
		return sourceDBMap;
	}


	public ITWULog getLog() {
		return log;
	}

	public void setLog(ITWULog log) {
		this.log = log;
	}

	/**
	 * Skipped entirely when blocked. For each document in lkpassignmentsbyid, it loads the
	 * Assignment, expands its group into user names, and collects its signature definitions and
	 * parts. Each user's lists are merged in view order without duplicates. Example: a user in
	 * assignment A1 with signatures S1 and S2, and in assignment A2 with S2 and S3, ends up with
	 * [S1, S2, S3]. The first element is the one written when multi-signature is off. Repeated
	 * calls add no duplicates, because of the contains checks.
	 */
	public void initSignatureMap() {
		if (!this.blocked) {
			String assUNIDtext;
			getLog().logAction("Initialisiere Signaturen", "Initialize signatures");
			try {
				View lkpView = getDb().getView("lkpassignmentsbyid");
				ViewNavigator navi = lkpView.createViewNav();
				ViewEntry entry = navi.getFirstDocument();
				ViewEntry nextEntry;
				while (entry != null) {
					nextEntry = navi.getNextDocument();		        
					assUNIDtext = entry.getUniversalID();
					Assignment thisAssignment = new Assignment(assUNIDtext);
					Vector<String> userNameVec = thisAssignment.expandGroup();			
					Vector<SignatureDefinition> sigDefVec = thisAssignment.getSignatureVec();
					List<SignatureDefinition> tmpList = new ArrayList<SignatureDefinition>();		
			        Iterator<SignatureDefinition> sigDefIterator = sigDefVec.iterator();
			        while (sigDefIterator.hasNext()) {
			        	SignatureDefinition sigDef = sigDefIterator.next();
			        	// An equal definition seen in an earlier assignment is swapped for the
			        	// stored instance, so all users share one object per distinct definition.
			        	if (!this.sigDefList.contains(sigDef)) {
			        		this.sigDefList.add(sigDef);
			        	}
			        	else {
			        		sigDef = this.sigDefList.get(this.sigDefList.indexOf(sigDef));
			        	} 
						tmpList.add(sigDef);
			        }
			        
			        List<SignaturePart> asgPartsList = thisAssignment.getSigantureParts();
			        List<SignaturePart> tmpPartList = new ArrayList<SignaturePart>();			        
			        Iterator<SignaturePart> sigPartIterator = asgPartsList.iterator();
			        while (sigPartIterator.hasNext()) {
			        	SignaturePart sigPart = sigPartIterator.next();
			        	if (!this.sigPartList.contains(sigPart)) {
			        		this.sigPartList.add(sigPart);
			        	}
			        	else {
			        		sigPart = this.sigPartList.get(this.sigPartList.indexOf(sigPart));
			        	}
			        	tmpPartList.add(sigPart);
			        }
			        
			        Iterator<String> userNameIterator = userNameVec.iterator();
			        while (userNameIterator.hasNext()) {
			        	String userName = userNameIterator.next();			        
					   // Zuordnung der Nutzer und Signaturen
			        	if (this.signaturesMap.containsKey(userName)) {
			        		List<SignatureDefinition> targetList = this.signaturesMap.get(userName);
			        		Iterator<SignatureDefinition> tmpListIterator = tmpList.iterator();
			        		while (tmpListIterator.hasNext()) {
			        			SignatureDefinition sigDefinition = tmpListIterator.next();
			        			if (!targetList.contains(sigDefinition)) {
			        				targetList.add(sigDefinition);
			        			}
			        		}
			        		this.signaturesMap.put(userName, targetList);
			        	}			        	
			        	else {
			        		List<SignatureDefinition> newList = new ArrayList<SignatureDefinition>();
			        		newList.addAll(tmpList);
			        		this.signaturesMap.put(userName, newList);			        		
			        	}
					        
					    // Zuordnung der Nutzer und Signatur-Parts	        		        
			        	if (this.sigPartsMap.containsKey(userName)) {
			        		List<SignaturePart> targetList = this.sigPartsMap.get(userName);
			        		Iterator<SignaturePart> partsListIterator = tmpPartList.iterator();
			        		while (partsListIterator.hasNext()) {
			        			SignaturePart thisPart = partsListIterator.next();
			        			if (!targetList.contains(thisPart)) {
			        				targetList.add(thisPart);
			        			}
			        		}
			        		this.sigPartsMap.put(userName, targetList);
			        	}			        	
			        	else {
			        		List<SignaturePart> newPartList = new ArrayList<SignaturePart>();
			        		newPartList.addAll(tmpPartList);
			        		this.sigPartsMap.put(userName, newPartList);			        		
			        	}
			        }		             
			        entry.recycle();
			        entry = nextEntry;
			     }
			 } 
			catch (NotesException e) {
				e.printStackTrace();
				this.getLog().logError(e);
			}
		}
	}
	
	/**
	 * Skipped entirely when blocked. It builds the signature map, stops the whole run if an
	 * expired customer trial is found, and walks the People view of names.nsf. It checks the user
	 * limit before each person and counts only successful updates. Mail-in databases are processed
	 * after the loop, even when the loop ended early at the limit. An error on one person is
	 * logged inside the loop and does not stop the others.
	 */
	public void updateAllSignatures() {
		if (!this.blocked) {
			this.getLog().setActivity("Signaturen-Update", "Signature Update");
			this.getLog().logAction("Starte Update aller Signaturen...", "Begin update all signatures...");
			try {				
				Name serverName = this.session.createName(this.db.getServer());
				Database namesDb = getNamesDb();
				this.initSignatureMap();
				View personView;
				Document personDoc;
				int userCount = 0;
				if (this.isTrialCustomer()) {
					java.util.Calendar today = java.util.Calendar.getInstance();
					// The deadline is midnight at the start of its day, and today includes the
					// current time. So a trial counts as expired from the first moment of the
					// deadline day.
					if (this.getTestVersionDeadline().before(today)) {
						this.getLog().logError("\n******************************************************************************************** \n"
										+ "Demoversion: Das Ablaufdatum ist erreicht. \n"
										+ "Bitte kontaktieren sie uns unter http://www.vendor.example/kontakt.html um eine Vollversion zu erhalten. \n"
										+ "********************************************************************************************",
								"\n******************************************************************************************** \n"
										+ "Trial version: The deadline of this trial version has been exceeded. \n"
										+ "Please contact us at http://www.vendor.example/kontakt.html to acquire a full version. \n"
										+ "********************************************************************************************");
						return;
					}
				}
				personView = namesDb.getView("People");
				ViewNavigator navi = personView.createViewNav();
				ViewEntry entry = navi.getFirstDocument();
				ViewEntry nextEntry;
				while (entry != null) {
					nextEntry = navi.getNextDocument();
					try {
						if (this.isTrialWeb()) {
							// Example: with maxUsers 3, after three successful updates the next
							// person ends the loop. People who are skipped or whose update fails
							// do not count.
							if (userCount >= this.getMaxUsers()) {
								this.getLog().logError("\n******************************************************************************************** \n"
												+ "Demoversion: Maximale Anzahl User ist erreicht. \n"
												+ "Bitte kontaktieren sie uns unter http://www.vendor.example/kontakt.html um eine Vollversion zu erhalten. \n"
												+ "********************************************************************************************",
										"\n******************************************************************************************** \n"
                                                + "Trial version: The maximum number of users has been exceeded. \n"
                                                + "Please contact us at http://www.vendor.example/kontakt.html to acquire a full version. \n"
                                                + "********************************************************************************************");
								break;
							}
						} else if (this.isFullVersion() && this.getMaxUsers() != 0) {
                            if (userCount >= this.getMaxUsers()) {
                                this.getLog()
                                        .logError(
                                                "\n******************************************************************************************** \n"
                                                        + "Lizenz ausgeschöpft: Maximale Anzahl User ist erreicht. \n"
                                                        + "Bitte kontaktieren sie uns unter http://www.vendor.example/kontakt.html um eine erweiterte Lizenz zu erhalten. \n"
                                                        + "********************************************************************************************",
                                                "\n******************************************************************************************** \n"
                                                        + "License exceeded: The maximum number of users has been exceeded. \n"
                                                        + "Please contact us at http://www.vendor.example/kontakt.html to acquire an extended license. \n"
                                                        + "********************************************************************************************");
                                break;
                            }
                        }
						
						personDoc = entry.getDocument();
						// Only the first FullName value is used as the user's name. An empty item,
						// or an empty first value, causes the entry to be skipped.
						Vector userNameVec = personDoc.getItemValue("FullName");
						String userName = null;
				        if (userNameVec.isEmpty()) {
				        	userName = null;
				        } else {				        	
				            userName = (String) userNameVec.get(0);
				        }
				        if (userName == null || userName.length() == 0) {
				        	this.getLog().logAction("Personeneintrag ohne FullName wird ignoriert: " + personDoc.getItemValueString("LastName") + ", " + personDoc.getItemValueString("FirstName"), 
				        			"Ignoring person entry without full name: " + personDoc.getItemValueString("LastName") + ", " + personDoc.getItemValueString("FirstName"));
				        	personDoc.recycle();
				        	personDoc = null;
				        	entry.recycle();
							// The entry is advanced here because continue bypasses the recycle and
							// advance at the bottom of the loop. Without this, the loop would
							// repeat the same entry.
							entry = nextEntry;
							continue;
						} else {				        
				        Name name = this.session.createName(userName);
				        // The canonical form is the key updateSignature uses to look up the user's
				        // signatures.
				        userName = name.getCanonical();
				        this.getLog().logAction("***  Aktualisiere Signaturen für Benutzer: " + name.getAbbreviated() + "  ***",
                                "***  Updating signatures for user " + name.getAbbreviated() + "  ***");
				        if (this.updateOnlyOnHomeMailServer) {
				        	if (personDoc.hasItem("MailServer")) {
				        		String homeMailServerText = personDoc.getItemValueString("MailServer");
				        		Name homeMailServerName = this.session.createName(homeMailServerText);
				        		// The home mail server and the current server are compared as
				        		// canonical names, ignoring case. Only people whose home server is
				        		// this server are updated.
				        		if (homeMailServerName.getCanonical().equalsIgnoreCase(serverName.getCanonical())) {
				        			if (this.updateSignature(personDoc, userName, false, null)) {
										// The counter grows only when a limit actually applies,
										// which matches the conditions checked at the top of the
										// loop.
										if (this.isTrialWeb() || (this.isFullVersion() && this.getMaxUsers() != 0)) {
											userCount++;
                                        }
									}
				        		}
				        		else {
				        			this.getLog().logAction(name.getAbbreviated() + " wird auf diesem Server nicht aktualisiert. (MailServer <> CurrentServer)",
                                            "Ignoring " + name.getAbbreviated() + " on this server. (MailServer <> CurrentServer)");
				        		}
				        	}
				        	else {				        		
					        	this.getLog().logAction("Personeneintrag ohne MailServer wird ignoriert: " + personDoc.getItemValueString("LastName") + ", " + personDoc.getItemValueString("FirstName"),
                                        "Ignoring person entry without mail server: " + personDoc.getItemValueString("LastName") + ", " + personDoc.getItemValueString("FirstName"));
				        	}
				        }
				        else {
							if (this.updateSignature(personDoc, userName, false, null)) {
								if (this.isTrialWeb() || (this.isFullVersion() && this.getMaxUsers() != 0)) {
									userCount++;
                                }
							}
				        }
				        personDoc.recycle();
				        personDoc = null;
						}
					}
					catch (Exception e) {
						this.getLog().logError(e);
						e.printStackTrace();
					}
					entry.recycle();
					entry = nextEntry;
				}
				// Runs after all people are processed, or after the user limit stopped the loop.
				// It does not run when the trial deadline has passed.
				updateMailInDBs();
			}
			catch (Exception e) {
				e.printStackTrace();
				this.getLog().logError(e);
			}
			this.getLog().logAction("Update der Signaturen beendet.", "Finished update signatures.");
		}
	}
	
	/**
	 * Opens names.nsf on the same server as the current database. It returns null if opening
	 * throws.
	 */
	public Database getNamesDb() {
		Session session = this.getSession();
		Database namesDb = null;
		try {
			namesDb = session.getDatabase(this.getDb().getServer(), "names.nsf", false);
		}
		catch (NotesException e) {
			e.printStackTrace();
			this.getLog().logError(e);
		}
		return namesDb;
	}
	
	/**
	 * Finds the person by abbreviated name in ($VIMPeople) with an exact key. updateSignature then
	 * writes into a new "preview" document in the current database instead of the user's profile.
	 * If blocked, the map stays empty, so no signature is written. Returns the document, or null
	 * if an error occurs before it is created.
	 */
	public Document previewSignature(String userName) {
		this.getLog().setActivity("Signatur-Vorschau", "Preview Signature");
		this.getLog().logAction("Starte VORSCHAU für Benutzer: " + userName,
                "Starting PREVIEW for user: " + userName);

		Document resultDoc = null;
		Database namesDb = getNamesDb();
		this.initSignatureMap();
		try {
			View personView = namesDb.getView("($VIMPeople)");			
			Name notesName = this.session.createName(userName);			
			Document personDoc = personView.getDocumentByKey(notesName.getAbbreviated(), true);
			resultDoc = this.getDb().createDocument();
			resultDoc.replaceItemValue("Form", "preview");			
			this.updateSignature(personDoc, notesName.getCanonical(), true, resultDoc);
			// Each item named in the item list is copied to a numbered item, with its title taken
			// from the same position in the title list. Example: the list [X, Y] gives
			// itwuissSignature_1 from X and itwuissSignature_2 from Y, with titles 0 and 1. Both
			// lists must be the same length. The document is saved only in this branch.
			if (this.isMultiSignatureEnabled()) {
				int count = 0;
				Vector<String> itemNames = resultDoc.getItemValue("itwuissSignatureItemList");
				Vector<String> itemTitles = resultDoc.getItemValue("itwuissSignatureTitleList");
				for (String itemName : itemNames) {
					count++;
					Item thisItem = resultDoc.getFirstItem(itemName);
					thisItem.copyItemToDocument(resultDoc, "itwuissSignature_" + count);					
			        resultDoc.replaceItemValue("itwuissSignatureTitle_" + count, itemTitles.get(count - 1));				
				}				
				resultDoc.save(true, false);
			}
		}
		catch (Exception e) {
			this.getLog().logError(e);
			e.printStackTrace();
		}
		this.getLog().logAction("VORSCHAU beendet für Benutzer: " + userName,
                "Finished PREVIEW for user: " + userName);
		return resultDoc;
	}
	
	/**
	 * Returns updateSignature's result for the one named user, or false if any exception is
	 * caught.
	 */
	public boolean updateSpecificUser(Name notesName) {
		boolean result = false;
		this.getLog().setActivity("Signatur einzeln berechnen", "Update specific user");
		
		try {
			this.getLog().logAction("Starte Update für Benutzer: " +  notesName.getCommon(),
					"Starting update for user: " + notesName.getCommon());
	             
			Database namesDb = this.getNamesDb();
		        this.initSignatureMap();
			
			View personView = namesDb.getView("($VIMPeople)");
			Document personDoc = personView.getDocumentByKey(notesName.getAbbreviated(), true);
			result = this.updateSignature(personDoc, notesName.getCanonical(), false, null);
		}		    
		catch (Exception e) {
			this.getLog().logError(e);
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Each entry is expanded through DominoGroup against names.nsf, so groups and single names are
	 * both accepted. Every member is looked up and updated. The returned value is only the result
	 * for the last member processed. Example: three members where only the last update fails
	 * returns false.
	 */
	public boolean updateMultipleUser(Vector<String> notesNameVec) {
		boolean result = false;
		this.getLog().setActivity("Signatur einzeln berechnen", "Update specific user");
		
		try {
			
	        this.initSignatureMap();
			Iterator<String> notesIterator = notesNameVec.iterator();
			while (notesIterator.hasNext()) {
				DominoGroup dominoGroup = new DominoGroup();
				String nameString = notesIterator.next();
				Database namesDb = session.getDatabase(this.getDb().getServer(), "names.nsf");
				Vector<String> resultVec = dominoGroup.getGroupMembers(nameString, namesDb);
				Iterator<String> namesIterator = resultVec.iterator();
				while (namesIterator.hasNext()) {
					String notesNameString = namesIterator.next();
					Name notesName = session.createName(notesNameString);
					this.getLog().logAction("Starte Update für Benutzer: " +  notesName.getCommon(),
                            "Starting update for user: " + notesName.getCommon());
					View personView = namesDb.getView("($VIMPeople)");
					Document personDoc = personView.getDocumentByKey(notesName.getAbbreviated(), true);
					result = this.updateSignature(personDoc, notesName.getCanonical(), false, null);
				}
			}
		}		    
		catch (Exception e) {
			this.getLog().logError(e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true only when a signature was written. That requires a person document, and a
	 * MailSystem of "1" or "6" (Notes or POP or IMAP by parseMailSystem). The user must be in
	 * signaturesMap under exactly this name string, must have a valid mail database, and must have
	 * at least one definition. For a real update, the targetDoc argument is replaced by the user's
	 * profile document. Only preview writes to the document passed in.
	 */
	private boolean updateSignature(Document personDoc, String userName, boolean isPreview, Document targetDoc) throws NotesException {
		if (personDoc == null) {
			this.getLog().logError("Für Benutzer " + userName + " ist kein Personendokument im Names vorhanden, somit kann keine Signatur erstellt werden!",
                    "For user " + userName
                            + " does not exist a person document in Names, therefore no signature can be created!");
			return false;			
		}
		else {
			String mailSystem = personDoc.getItemValueString("MailSystem");
			if (mailSystem.equals("1") || mailSystem.equals("6")) {
				if (this.getSignaturesMap().containsKey(userName)) {
					List<SignatureDefinition> userSigDefList = this.getSignaturesMap().get(userName);
					// Never null when the previous lookup found the user, because initSignatureMap
					// fills both maps for the same names.
					List<SignaturePart> userPartsList = this.getPartsMap().get(userName);
					User thisUser = new User(personDoc);												
					if (!thisUser.hasValidMailDb()) {
						return false;
					}
					if (userSigDefList.size() < 1) {
						this.getLog().logWarning("Keine Signatur konfiguriert für Benutzer " + userName + ", aber eine Zuordnung ist konfiguriert!",
                                "No signature configured for user " + userName + ", but an assignment ist configured!");
					}
					else {
						if (!isPreview) {
							targetDoc = thisUser.getProfileDoc();
						}
						// With multi-signature on, all definitions are written. Otherwise only the
						// first one is, which is the definition from the earliest assignment in
						// view order.
						if (this.isMultiSignatureEnabled) {							
							thisUser.updateSignature(userSigDefList, userPartsList, targetDoc);
						}
						else {
							thisUser.updateSignature(userSigDefList.get(0), userPartsList, targetDoc);
						}						
						return true;
					}
				}
				else {
					this.getLog().logAction("Keine Signatur konfiguriert für Benutzer " + userName,
                            "No signature configured for user " + userName);
				}
			}
			else {				
				// parseMailSystem returns null for unknown codes, and that appears in the log text
				// as the word null.
				getInstance().getLog().logAction("Kein Signatur Update durchgeführt, da Notes nicht das Mail-System ist für diesen Benutzer ist ("+ this.parseMailSystem(mailSystem) + ").",
                        "No signature update. Mail system: " + this.parseMailSystem(mailSystem));
			}
		}		
		return false;
	}


	/**
	 * Looks up the person by abbreviated name in ($VIMPeople) and lets User clear its signature
	 * fields. It does not use the signature map or the blocked flag.
	 */
	public void resetUser(String userName) {
		this.getLog().setActivity("Benutzer zurücksetzen", "Reset User");
		this.getLog().logAction("Bereinige alle Signatur-Felder für Benutzer: " + userName,
                "Clearing all signature fields for user: " + userName);		
	       
		Database namesDb = this.getNamesDb();
	  		            
	      	        
	    try {
			View personView = namesDb.getView("($VIMPeople)");
			Name notesName = this.session.createName(userName);
			Document personDoc = personView.getDocumentByKey(notesName.getAbbreviated(), true);
			User thisUser = new User(personDoc);
			thisUser.resetUser();
	    }
        catch (Exception e) {
			e.printStackTrace();
			this.getLog().logError(e);
		}
	}

	/**
	 * The month is given as 1 to 12 and converted to Calendar's 0-based value. Example: month 3
	 * sets MONTH to 2. Every time field is zeroed, so the result is midnight at the start of that
	 * day.
	 */
	private static Calendar getCalendar(int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Calls writeSignature for each document in lkpmailin, in view order. It always returns true.
	 * Notes errors propagate to the caller, which in updateAllSignatures is the outer catch.
	 */
	public boolean updateMailInDBs() throws NotesException {
		
		View lkpView = this.getDb().getView("lkpmailin");
		
		ViewNavigator navi = lkpView.createViewNav();
        ViewEntry entry = navi.getFirstDocument();
        ViewEntry nextEntry;

        while (entry != null) {
            nextEntry = navi.getNextDocument();

        	MailInDB mailIn = new MailInDB(entry.getDocument());
        	mailIn.writeSignature();

        	entry.recycle();
            entry = nextEntry;
        }
		return true;
	}
	
	/**
	 * Turns a MailSystem code into a readable label used only in log messages. Codes not listed
	 * here give null.
	 */
	private String parseMailSystem(String mailsystemnr) {
		if (mailsystemnr.equals("1")) {
			 return "Notes";
		}
		else if (mailsystemnr.equals("2")) {
			 return "cc:Mail";
		}
		else if (mailsystemnr.equals("5")) {
			 return "Other Internet Mail";
		}
		else if (mailsystemnr.equals("6")) {
			 return "POP or IMAP";
		}
		else if (mailsystemnr.equals("4")) {
			 return "X.400";
		}
		else if (mailsystemnr.equals("3")) {
			 return "Other";
		}
		else if (mailsystemnr.equals("100")) {
			 return "None";
		}
		else {
			return null;
		}
	}
	
}
