/*
 * Wraps one assignment definition document and ties it to its signature definitions, the users it
 * targets and the add-on parts it should carry. Either constructor sets the UNID and then runs
 * readDocument, which copies the item values into fields and builds one SignatureDefinition per
 * matching entry in the lookup view. expandGroup turns the stored user names into a flat list of
 * names according to the type code. getSigantureParts resolves the stored categories into the
 * parts to append. Every method reads the database, session and log from the SignatureConfig
 * singleton, so that singleton must be set up before any Assignment is built.
 */
package de.mivitro.iss;

import de.mivitro.utilities.DominoGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * @description Klasse zur Repräsentation eines Assignment-Dokuments
 * 
 */
public class Assignment {

	/**
	 * Raw sig_Usertype code, compared as text by isPerson, isGroup and isOrg; for example "2"
	 * makes isGroup true and the other two false.
	 */
	private String type;
	/**
	 * Raw sig_UserName values: the group names for a group, the organization name as the first
	 * element for an organization, and otherwise the user names expanded as they are.
	 */
	private Vector userNames;
	/**
	 * Only readDocument fills this, one entry per lookup-view hit, appended to whatever the vector
	 * already holds.
	 */
	private Vector<SignatureDefinition> signatureVec = new Vector<SignatureDefinition>();
	private String docUnid;
	private String assignmentID;
	
	private Vector<String> partsCategories = new Vector<String>();


	/**
	 * Looks the document up by UNID through getDoc before reading it, so the UNID must be set
	 * first.
	 */
	public Assignment(String unid) {
		this.setDocUnid(unid);
		Document doc = getDoc();
		readDocument(doc);
	}


	public Assignment(Document doc) {
		try {
			this.setDocUnid(doc.getUniversalID());
			readDocument(doc);
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}

	private void readDocument(Document defDoc) {
		try {

			// ID is the key used below to find the related signature definitions.
			this.setAssignmentID(defDoc.getItemValueString("ID"));
			this.setType(defDoc.getItemValueString("sig_Usertype"));
			this.setUserNames(defDoc.getItemValue("sig_UserName"));
			this.setPartsCategories(defDoc.getItemValue("sig_addonCategory"));

			//get all related signature definitions
			View lkpView = SignatureConfig.getInstance().getDb().getView(
					"lkpsignaturesbyassignment");
			if (lkpView != null) {
				// The lookup uses an exact match on the assignment ID, so partial IDs do not pick
				// up other assignments' definitions.
				DocumentCollection docCol = lkpView.getAllDocumentsByKey(getAssignmentID(), true);
				Document doc = docCol.getFirstDocument();
				String sigDefUnid="";
	 			while (doc != null) {
					// The next document is fetched before the current one is recycled, the usual
					// order for freeing Domino handles while walking a collection.
					Document nextDoc = docCol.getNextDocument();
					
					sigDefUnid = doc.getUniversalID();
					SignatureDefinition sigDef = new SignatureDefinition(sigDefUnid);
					this.signatureVec.add(sigDef);
					
					doc.recycle();
					doc = nextDoc;
				}

			} else {
				// A missing view is raised as an unchecked exception, which the NotesException
				// handler below does not catch, so it reaches the caller.
				throw new RuntimeException(
						"View 'lkpsignaturesbyassignment' could not be opened!");
			}

		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}

	/**
	 * Returns null when the lookup throws, after logging the error.
	 */
	public Document getDoc() {
		Document doc = null;
		try {
			Database db = SignatureConfig.getInstance().getDb();
			doc = db.getDocumentByUNID(this.getDocUnid());
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
		return doc;
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	
	public boolean isOrg() {
		return this.getType().equals("3");
	}

	
	public boolean isGroup() {
		return this.getType().equals("2");
	}
	
	public boolean isPerson() {
		return this.getType().equals("1");
	}

	/**
	 * @return the userNames
	 */
	public Vector getUserNames() {
		return userNames;
	}

	/**
	 * @param userNames
	 *            the userNames to set
	 */
	public void setUserNames(Vector userNames) {
		this.userNames = userNames;
	}

	/**
	 * @return the signatureVec
	 */
	public Vector<SignatureDefinition> getSignatureVec() {
		return signatureVec;
	}

	/**
	 * @param signatureVec
	 *            the signatureVec to set
	 */
	public void setSignatureVec(Vector<SignatureDefinition> signatureVec) {
		this.signatureVec = signatureVec;
	}

	/**
	 * @return the docUnid
	 */
	public String getDocUnid() {
		return docUnid;
	}

	/**
	 * @param docUnid
	 *            the docUnid to set
	 */
	public void setDocUnid(String docUnid) {
		this.docUnid = docUnid;
	}
	
	public void setAssignmentID(String assignmentID) {
		this.assignmentID = assignmentID;
	}


	public String getAssignmentID() {
		return assignmentID;
	}

	
	
	//Verknüpfte Parts, die an Signatur gehängt werden sollen (manuelle verknüpfung)
	public Vector<String> getPartsCategories() {
		return partsCategories;
	}


	public void setPartsCategories(Vector<String> partsCategories) {
		this.partsCategories = partsCategories;
	}


	/**
	 * expand a group into a vector of userNames
	 * 
	 * @return Vector<String> usernames
	 */
	public Vector<String> expandGroup() {
		// Kept as the return value when a NotesException is caught, so a failure yields an empty
		// or partly filled vector rather than null.
		Vector<String> resultVec = new Vector<String>();
		DominoGroup groups = new DominoGroup();
		SignatureConfig config = SignatureConfig.getInstance();
		Session session = config.getSession();
		try {
			// The address book is opened on the same server as the configuration database.
			Database namesDb = session.getDatabase(config.getDb().getServer(), "names.nsf");
			if (this.isGroup()){
				resultVec = groups.getGroupMembers(getUserNames(), namesDb);
			} else if (this.isOrg()) {
				// Only the first user name is used for an organization; its Name keyword becomes
				// the view key.
				String orgString = (String) getUserNames().get(0);
				Name orgName = session.createName(orgString);
				String key = orgName.getKeyword();
				
				//get all persons filed under the organization keyword
				View lkpOrgView = namesDb.getView("PeopleCat");
				DocumentCollection docCol = lkpOrgView.getAllDocumentsByKey(key, true);
				Document doc = docCol.getFirstDocument();
	 			while (doc != null) {
					Document nextDoc = docCol.getNextDocument();
					// Each person contributes the first value of their FullName item.
					resultVec.add((String) doc.getItemValue("FullName").get(0));
					doc.recycle();
					doc = nextDoc;
				}
	 			docCol.recycle();
			} else {
				// For a person, or any other type code, the stored vector itself is returned, not
				// a copy.
				resultVec = this.getUserNames();
			}
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}

		return resultVec;
	}


	/**
	 * liefert eine Liste der Parts, welche an die Signature angehängt werden sollen.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<SignaturePart> getSigantureParts (){
		ArrayList<SignaturePart> partsList = new ArrayList<SignaturePart>();
		
		try {
			Database db = SignatureConfig.getInstance().getDb();
		
			View lkpView = db.getView("lkpsigaddonbycategory");
			// With no categories the loop does nothing and an empty list is returned.
			Vector<String> catVec = this.getPartsCategories();

	 		for (String partsCategory : catVec) {
	 			// Each category is looked up separately, so a document filed under two stored
	 			// categories is wrapped and added once per category.
	 			DocumentCollection docCol = lkpView.getAllDocumentsByKey(partsCategory, true);
	 			Document doc = docCol.getFirstDocument();
	 			while (doc != null) {
					Document nextDoc = docCol.getNextDocument();
					SignaturePart part = new SignaturePart(doc);
					// Documents whose part is not marked for appending are read but dropped.
					if (part.isPartToAppend()){
						partsList.add(part);
					}
					doc.recycle();
					doc = nextDoc;
				}
	 			docCol.recycle();
			}
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
			// Unlike expandGroup, a failure here returns null, so callers must handle null as well
			// as an empty list.
			return null;
		}
 		
		return partsList;
	}

	
}
