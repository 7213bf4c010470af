package de.mivitro.iss;

import java.util.Calendar;
import java.util.Date;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

/**
 *	Stellt ein Signaturzusatz (sig_addon) dar 
 */
public class SignaturePart {
	private String title;
	private String description;
	private String category;
	private Date startDate;
	private Date endDate;
	private String partUnid;
	
	/**
	 * Loads the addon document by UNID; if it is missing, getDoc logs the error and the part stays
	 * unread.
	 */
	public SignaturePart( String unid){
		this.setPartUnid(unid);
		
		Document defDoc = this.getDoc();
		if (defDoc != null)
			readDocument(defDoc);
	}
	
	public SignaturePart(Document doc){
		try {
			this.setPartUnid(doc.getUniversalID());
			readDocument(doc);
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}
	
	//Liest das Zusatzdokument aus
	private void readDocument(Document defDoc) {
		try {
			
			this.setTitle(defDoc.getItemValueString("sig_addonTitle"));
			this.setDescription(defDoc.getItemValueString("sig_addonDescription"));
			this.setCategory(defDoc.getItemValueString("sig_addonCategory"));
			
			@SuppressWarnings("unchecked")
			DateTime startDate = (DateTime) defDoc.getItemValueDateTimeArray("sig_addonStartDate").get(0);
			this.setStartDate (startDate.toJavaDate());
			@SuppressWarnings("unchecked")
			DateTime endDate = (DateTime) defDoc.getItemValueDateTimeArray("sig_addonEndtDate").get(0);
			this.setEndDate(endDate.toJavaDate());
			
		} catch 
		(Exception e) {
			// also an empty or missing date item, whose get(0) throws
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		} 
		
	}
	
	
	/**
	 * bestimmt ob der aktuelle Zusatz zur Signatur hinzugefügt werden soll.
	 * <br> anhand Startdatum und Enddatum wird festgestellt, ob der Zusatz zur Signatur jetzt hinzugefügt werden soll.  
	 * @return true=Part ist noch innerhalb seiner vorgesehenen Zeitspanne und kann hinzugefuegt werden
	 */
	public boolean isPartToAppend(){
		// A part whose dates could not be read has no time span.
		if (this.getStartDate() == null || this.getEndDate() == null)
			return false;
		//generiere Aktuelle Zeit
		Calendar currentDateCal = Calendar.getInstance();
		//generiere Start- und Endzeit aus gespeicherten Dokument 
		Calendar startDateCal = Calendar.getInstance();
		startDateCal.setTime( this.getStartDate() );
		Calendar endDateCal = Calendar.getInstance();
		endDateCal.setTime(this.getEndDate());
		
		//ADDON-Zusatz prüfen
		//Ist aktuelles Datum nach Startdatum UND aktuelles Datum vor Endatum?
		if ( currentDateCal.compareTo(startDateCal) >= 0) {
			if ( currentDateCal.compareTo(endDateCal) <= 0) {
				return true;
			}
		}
		
		return false;
	}
	
	
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}


	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}


	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}


	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}


	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}


	/**
	 * @return the partUnid
	 */
	public String getPartUnid() {
		return partUnid;
	}


	/**
	 * @param partUnid the partUnid to set
	 */
	public void setPartUnid(String partUnid) {
		this.partUnid = partUnid;
	}
	
	
	/**
	 * Gibt das Zusatz-Dokument zurück
	 * @return
	 */
	public Document getDoc(){
		Document doc = null;
		try {
			Database db = SignatureConfig.getInstance().getDb();
			doc = db.getDocumentByUNID(this.getPartUnid());
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
		return doc;
	}
	
	/**
	 * Hängt den Zusatz an eine Signatur an
	 * @param targetDoc Ziel-Dokument, wo der Zusatz hinzugefügt werden soll.
	 * @param rtItemName Richtext-Item, was den Zusatz erhalten soll
	 */
	public void appendSignaturePart(Document targetDoc, String rtItemName){
		
		Document defDoc = this.getDoc();
		
		if (defDoc != null) {
			
			RichTextItem sourceItem;
			try {
				sourceItem = (RichTextItem) defDoc.getFirstItem("sig_addonRichText");
				RichTextItem targetItem = (RichTextItem) targetDoc.getFirstItem(rtItemName);
				// A new line keeps the addon apart from the signature text above it.
				targetItem.addNewLine();
				targetItem.appendRTItem(sourceItem);
				targetItem.update();
				targetItem.recycle();
				defDoc.recycle();
			} catch 
			(NotesException e) {
				SignatureConfig.getInstance().getLog().logError(e);
				e.printStackTrace();
			}
				
		} //if defDoc != null
		
	}
	
	/**
	 * Gibt den Wert von super.toString zurück,
	 * <br>gefolgt von #TITLE= und dem Wert von getTitle
	 */
	public String toString(){
		return super.toString() + "#TITLE="+this.getTitle();
	}
	
	/**
	 * Vergleicht anhand der partUnid
	 */
	public boolean equals(Object o){
		// Compares partUnid only, as hashCode hashes it; a null partUnid on this side throws.
		if (o instanceof SignaturePart){
			if (this.getPartUnid().equals(((SignaturePart)o).getPartUnid())){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int hashCode(){
		return (this.getPartUnid() == null) ? 0 : this.getPartUnid().hashCode();
	}

}
