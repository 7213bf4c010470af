package de.mivitro.iss;

import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;

/**
 * Wraps one configured lookup source: a database on a server plus a view in it, used to find a
 * person document for a user name. Objects start invalid and only become valid once both the
 * database and the view are found.
 */
public class SourceDB {
	
	private String name;
	private String server;
	private String filePath;
	private String viewName;
	private String keyType;
	private Database db;
	private View lkpView;
	private boolean isValid = false;
	
	public  SourceDB(ViewEntry confDocEntry){
		try {
			Session session = NotesFactory.createSession();
			
	        // Column positions are fixed: 0 name, 2 server, 3 file path, 4 view name, 5 key type.
	        // Column 1 is not read.
	        Vector vecColValues = confDocEntry.getColumnValues();
	        this.setName((String)vecColValues.get(0));
	        this.setServer((String)vecColValues.get(2));
	        this.setFilePath((String)vecColValues.get(3));
	        this.setViewName((String)vecColValues.get(4));
	        this.setKeyType((String)vecColValues.get(5));
	        
	        // If the database is missing or not open, the object stays invalid and db and lkpView
	        // remain null.
	        Database db = session.getDatabase(this.getServer(), this.getFilePath(), false);
    		if (null != db && db.isOpen()){
    			setDb(db);
    			View lkpView = db.getView(this.getViewName());
    			if (null != lkpView){
    				setLkpView(lkpView);
    				setValid(true);
    			}
    			
    		}
		} catch (NotesException ne){
			ne.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(ne);
		}
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the viewName
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * @param viewName the viewName to set
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * @return the keyType
	 */
	public String getKeyType() {
		return keyType;
	}

	/**
	 * @param keyType the keyType to set
	 */
	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	/**
	 * @return the db
	 */
	public Database getDb() {
		return db;
	}

	/**
	 * @param db the db to set
	 */
	public void setDb(Database db) {
		this.db = db;
	}

	/**
	 * @return the lkpView
	 */
	public View getLkpView() {
		return lkpView;
	}

	/**
	 * @param lkpView the lkpView to set
	 */
	public void setLkpView(View lkpView) {
		this.lkpView = lkpView;
	}

	public void setValid(boolean b) {
		this.isValid = b;
	}

	/**
	 * @return the isValid
	 */
	public boolean isValid() {
		return isValid;
	}
	
	/**
	 * Any key type other than "canonical", in any letter case, falls back to the abbreviated name.
	 * Throws if getKeyType() is null.
	 */
	public Document getPersonDoc(Name userName) throws NotesException{
		
		String key = "";
		if (this.getKeyType().equalsIgnoreCase("canonical")){
			key = userName.getCanonical();
		} else {
			key = userName.getAbbreviated();
		}
		
		// Exact match on the first sorted column. Returns null when no document has this key.
		Document doc = getLkpView().getDocumentByKey(key,true);
		
		return doc;
	}
	

}
