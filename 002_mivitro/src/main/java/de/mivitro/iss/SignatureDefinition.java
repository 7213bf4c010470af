package de.mivitro.iss;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.MIMEHeader;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.RichTextRange;
import lotus.domino.RichTextStyle;
import lotus.domino.Session;
import lotus.domino.Stream;

/**
 *	This class represents a Signature Definition
 *
 */
public class SignatureDefinition {
	/**
	 * Holds one signature definition read from the signature database; equality and hash code
	 * depend only on defUnid.
	 */
	private String title;
	private String type;
	private String templateForm;
	private String templateSourceDB;
	private boolean enforceSignature;
	private String defUnid;
	private lotus.domino.Database db;
	private String id;
	private boolean qrCodeEnabled = false;
	private boolean qrPositionTop = false;
	private int qrCodeSize = 200;
	private String qrCodeType = "url";
	private Map<String,Wildcard> qrCodeWildcards = new HashMap<String,Wildcard>();
	private String qrUrl = "";
	private boolean calculateHotspots = false;
	private boolean isReplySignature = false;
	
	
	/**
	 * Loads the definition document by UNID from the configured database; if no document is found,
	 * readDocument gets null and the NullPointerException is not caught.
	 */
	public SignatureDefinition(String unid){
		this.db = SignatureConfig.getInstance().getDb();
		this.defUnid = unid;
		
		Document defDoc = this.getDoc();
		readDocument(defDoc);
	}
	
	/**
	 * Builds from an already opened document; defUnid stays null here, so getDoc and
	 * calculateSignature will not find the document unless setDefUnid is called.
	 */
	public SignatureDefinition(Document defDoc){
		this.db = SignatureConfig.getInstance().getDb();
		readDocument(defDoc);
	}
	
	/**
	 * Reads every setting from the definition document; a NotesException is logged and leaves the
	 * rest of the fields at their defaults.
	 */
	@SuppressWarnings("unchecked")
	private void readDocument(Document defDoc) {
		
		try {
			//allow hotspots in this signature?
			if (defDoc.getItemValueString("sig_CalculateHotspots").equals("1")) {
				this.setCalculateHotspots (true);
			} else {
				this.setCalculateHotspots (false);
			}
			//Is it a "reply" signature?
			if (defDoc.getItemValueString("sig_IsReplySignature").equals("1")) {
				this.setReplySignature (true);
			} else {
				this.setReplySignature (false);
			}
			this.setId(defDoc.getItemValueString("ID"));
			this.setTitle( defDoc.getItemValueString("sig_Title") );
			// Type must be read before the Form checks below; isTypeForm calls equals on it.
			this.setType( defDoc.getItemValueString("sig_Typ") );
			
			//for type form read the source db of the person document
			if (this.getType().equalsIgnoreCase("Form")){
				this.setTemplateSourceDB(defDoc.getItemValueString("sig_SourceDb"));
			}
			//enforce signature
			this.setEnforceSignature(defDoc.getItemValueString("sig_Enforce"));//overloaded method, String param
			
			//QR-Code
			if (defDoc.hasItem("qr_EnableQRCode")) {
				if (defDoc.getItemValueString("qr_EnableQRCode").equals("1")){
					//QR-CODE is enabled
					this.setQrCodeEnabled(true);
					
					//Position
					if (defDoc.hasItem("qr_Position")) {
						if (defDoc.getItemValueString("qr_Position").equalsIgnoreCase("TOP")){
							this.setQrPositionTop(true);
						}
					}
					//Size
					if (defDoc.hasItem("qr_Size")) {
						// The number is truncated toward zero, so 0.9 becomes 0 and the default of
						// 200 pixels is kept.
						int size = (int) defDoc.getItemValueDouble("qr_Size");
						
						if (size > 0) {
							this.setQrCodeSize(size);
						}
					}
					//Type
					if (defDoc.hasItem("qr_Type")) {
						// An empty qr_Type keeps the default "url".
						if (defDoc.getItemValueString("qr_Type").length() > 0){
							this.setQrCodeType(defDoc.getItemValueString("qr_Type"));
						}
					}
					//URL
					if (defDoc.hasItem("qr_URL")) {
						this.setQrUrl(defDoc.getItemValueString("qr_URL"));
					}
					
					//Wildcards
					Vector<Wildcard> wildcardVec = SignatureConfig.getInstance().getWildcardsVec();
					// For each vCard field, the item holds a wildcard name; only names found in
					// the configured wildcards get an entry, so an unknown name is dropped without
					// any message.
					for (String field : new String[]{"qr_LastName","qr_FirstName","qr_Title","qr_Org","qr_Street","qr_ZIPCode","qr_City","qr_Country","qr_Phone","qr_Mobile","qr_EMail"}){
						String wildcardName = defDoc.getItemValueString(field);
						
						if (wildcardName.length() > 0) {
							//search wildcard object
							for (Wildcard wildcard : wildcardVec) {
								// The first wildcard with a matching name wins if names repeat.
								if (wildcard.getName().equals(wildcardName)) {
									//found
									this.qrCodeWildcards.put(field, wildcard);
									break;
								}
							}
						}
					}
					
				}
			}
			//Template Form
			if (this.isTypeForm() == true){	
				this.setTemplateForm( defDoc.getItemValueString("sig_Maske") );
			}
		} catch 
		(NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		} 
	}
	
		
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}


	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}


	/**
	 * @return the template form
	 */
	public String getTemplateForm() {
		return templateForm;
	}


	/**
	 * @param templateForm the template form to set
	 */
	public void setTemplateForm(String templateForm) {
		this.templateForm = templateForm;
	}


	/**
	 * @return the defUnid
	 */
	public String getDefUnid() {
		return defUnid;
	}


	/**
	 * @param defUnid the defUnid to set
	 */
	public void setDefUnid(String defUnid) {
		this.defUnid = defUnid;
	}


	/**
	 * @return the db
	 */
	public lotus.domino.Database getDb() {
		return db;
	}


	/**
	 * @param db the db to set
	 */
	public void setDb(lotus.domino.Database db) {
		this.db = db;
	}

	public boolean isTypeForm(){
		if (this.getType().equals("Form")){
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Stores whether QR-Code is enabled for this signature definition
	 * @param qrCodeEnabled
	 */
	public void setQrCodeEnabled(boolean qrCodeEnabled) {
		this.qrCodeEnabled = qrCodeEnabled;
	}
	/**
	 * Determine if QR-Code is enabled for this signature definition
	 * @return
	 */
	public boolean isQrCodeEnabled() {
		return qrCodeEnabled;
	}
	/**
	 * checks whether QR-Code is TOP or BOTTOM
	 * @return
	 */
	public boolean isQrPositionTop() {
		return qrPositionTop;
	}
	/**
	 * Stores QR-Code Postion
	 * @param qrPositionTop
	 */
	public void setQrPositionTop(boolean qrPositionTop) {
		this.qrPositionTop = qrPositionTop;
	}
	/**
	 * Returns the QR-Code height and width in pixel
	 * @return
	 */
	public int getQrCodeSize() {
		return qrCodeSize;
	}
	/**
	 * Store's the QR-Code height and width in pixel
	 * @param qrCodeSize
	 */
	public void setQrCodeSize(int qrCodeSize) {
		this.qrCodeSize = qrCodeSize;
	}
	/**
	 * Returns the type of this QR-Code, currently URL and VCARD are supported
	 * @return
	 */
	public String getQrCodeType() {
		return qrCodeType;
	}	
	/**
	 * Stores the QR-Code Type (URL or VCARD)
	 * @param qrCodeType
	 */
	public void setQrCodeType(String qrCodeType) {
		this.qrCodeType = qrCodeType;
	}
	/**
	 * Stores the Wildcard definitions
	 * @param qrCodeWildcards
	 */
	public void setQrCodeWildcards(Map<String, Wildcard> qrCodeWildcards) {
		this.qrCodeWildcards = qrCodeWildcards;
	}
	/**
	 * Returns the Wildcards.
	 *  <br> The key is the field name, e.g. qr_LastName, the value is the corresponding Wildcard object
	 * @return
	 */
	public Map<String, Wildcard> getQrCodeWildcards() {
		return qrCodeWildcards;
	}
	/**
	 * Returns the entered URL for the QR-Code
	 * @return
	 */
	public String getQrUrl() {
		return qrUrl;
	}
	/**
	 * Stores the entered URL for the QR-Code
	 * @param qrUrl
	 */
	public void setQrUrl(String qrUrl) {
		this.qrUrl = qrUrl;
	}
	/**
	 * Stores the name of the source database whose person document fills the template form.
	 * @param templateSourceDB
	 */
	public void setTemplateSourceDB(String templateSourceDB) {
		this.templateSourceDB = templateSourceDB;
	}
	/**
	 * returns the name of the source database whose person document fills the template form
	 * @return
	 */
	public String getTemplateSourceDB() {
		return templateSourceDB;
	}

	/**
	 * returns this signature definition as a Notes document from the signature database
	 * @return
	 */
	public lotus.domino.Document getDoc() {
		Document doc = null;
		try {
			doc = this.getDb().getDocumentByUNID(this.getDefUnid());
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
		return doc;
	}

	/**
	 * Returns whether the signature is enforced
	 * @return
	 */
	public boolean isEnforceSignature() {
		return enforceSignature;
	}

	/**
	 * Stores whether the signature is enforced
	 * @param enforceSignature
	 */
	public void setEnforceSignature(boolean enforceSignature) {
		this.enforceSignature = enforceSignature;
	}
	
	/**
	 * Stores from a string whether the signature is enforced<br>
	 * Allowed values for enabled are: "1"
	 * @param enforceSignatureString
	 */
	public void setEnforceSignature(String enforceSignatureString) {
		if ((enforceSignatureString != null) && (enforceSignatureString.equals("1"))) {
			this.enforceSignature = true;
		} else {
			this.enforceSignature = false;
		}
	}
	
	/**
	 * Writes the signature into rtItemName of targetDoc, either by copying sig_RichText and
	 * replacing wildcards, or by rendering the template form with values from the person document.
	 */
	@SuppressWarnings("unchecked")
	public void calculateSignature(User currentUser, Document targetDoc, String rtItemName){
		Document defDoc = this.getDoc();
		
		if (defDoc != null) {
			RichTextItem sourceItem;
			try {
				if ( this.isTypeForm() == false ){
					sourceItem = (RichTextItem) defDoc.getFirstItem("sig_RichText");
					
					// Any old item is removed first; otherwise the copy would sit next to an item
					// with the same name.
					if (targetDoc.hasItem(rtItemName)){
						targetDoc.removeItem(rtItemName);
					}
					RichTextItem targetItem = (RichTextItem) sourceItem.copyItemToDocument(targetDoc, rtItemName);
					
					//Range suchen und ersetzen
					RichTextRange range = targetItem.createRange(); 
					
					//hole alle Wildcards
					SignatureConfig config = SignatureConfig.getInstance();
					Vector<Wildcard> wildcardsVec = config.getWildcardsVec();
					String currentWildcardVal;
					for (Wildcard wildcard : wildcardsVec) {
						// Formulas are only evaluated for wildcards that appear in the text; the
						// text is read again for each wildcard, so a value inserted earlier can
						// contain a later wildcard string.
						if (targetItem.getText().contains(wildcard.getWildcardString())){
							try {
								currentWildcardVal = wildcard.evaluateFormula(currentUser);
								
								// A failure in one wildcard is logged and the loop moves on, so
								// that wildcard stays in the text unreplaced.
								range.findandReplace(wildcard.getWildcardString(), currentWildcardVal, RichTextRange.RT_REPL_ALL);
								targetItem.update();
							} catch 
							(Exception e) {
								e.printStackTrace();
								SignatureConfig.getInstance().getLog().logError(e);
							}
							
						}
					}
					targetItem.update();
					
					//create and append QR-Code
					this.appendQRCode(targetItem, currentUser);
					
					
				} else {// signature type is a Form
					String formName = this.getTemplateForm();
					Document personDoc = null;
					//used specific template source db?
					if (this.getTemplateSourceDB().equals("")){
						personDoc = currentUser.getPersonDocMap().get("$names.nsf");
					} else {//yes, please use a specific person document
						personDoc = currentUser.getPersonDocMap().get(this.getTemplateSourceDB());
					}
					
					if (this.getDb().getForm(formName) != null) {
						//prepare a temp document
						Document tmpDoc = this.getDb().createDocument();
						tmpDoc.replaceItemValue("Form", formName);
						// First pass gives the form's fields to the temp document so they can be
						// filled by name from the person document.
						tmpDoc.computeWithForm(true, false);
						
						//Inhalte der Maske holen
						Vector<Item> itemsVec = tmpDoc.getItems();
						for (Item formItem : itemsVec) {
							//Form Feld und $-Felder überspringen
							if ((formItem.getName().startsWith("$") == false) && (formItem.getName().equals("Form") == false)){
								//calculate the values from the source db
								Item personDocItem = personDoc.getFirstItem(formItem.getName());
								
								if (personDocItem != null){
									//simply copy the values from item to item (Text to Text, Lists to Lists)
									formItem.setValues(personDocItem.getValues());
								}
							}
						}
						// Second pass recomputes computed fields from the copied values before
						// rendering.
						tmpDoc.computeWithForm(true, false);
						// The temp document is saved before rendering and removed afterwards.
						tmpDoc.save(true);
						//render to targetDocument
						RichTextItem targetItem = targetDoc.createRichTextItem(rtItemName);
						tmpDoc.renderToRTItem(targetItem);

						targetItem.update();
						
						//cleanup
						tmpDoc.remove(true);
						tmpDoc.recycle();
						
						//create and append QR-Code
						this.appendQRCode(targetItem, currentUser);
					} else {
						SignatureConfig.getInstance().getLog().logError("Die Vorlage-Maske '"+formName+"' ist nicht vorhanden!", "The template form '"+formName+"' is not available!");
						return;
					}
					
				}
			} catch 
			(NotesException e) {
				e.printStackTrace();
				SignatureConfig.getInstance().getLog().logError(e);
			} 
		}
		
	}

	
	
	/**
	 * Creates a QR-Code and appends it to the target item
	 * @param targetItem
	 * @param currentUser
	 */
	public void appendQRCode(RichTextItem targetItem, User currentUser){
		// Does nothing unless QR codes are enabled; an empty content, or a type that is neither
		// url nor vcard, is logged and nothing is appended.
		if (this.isQrCodeEnabled() == true) {
			try {
				SignatureConfig.getInstance().getLog().logAction("Schreibe QRCode","Writing QRCode");
				
				Session session = SignatureConfig.getInstance().getSession();
				Document targetDoc = targetItem.getParent();
				String rtItemName = targetItem.getName();
				int size = this.getQrCodeSize();
				String content = "";
				
				//which type?
				if (this.getQrCodeType().equalsIgnoreCase("url")) {
					content = this.getQrUrl();
				} else if (this.getQrCodeType().equalsIgnoreCase("vcard")) {
					content = this.getVCardString(currentUser);	
				} else {
					SignatureConfig.getInstance().getLog().logError("Ungültiger QRCode Typ: "+this.getQrCodeType() , "Unknown QRCode type: "+this.getQrCodeType() );
					return;
				}
				
				if (content.equalsIgnoreCase("") == false) {
					//create real barcode
					QRCodeWriter qrWriter = new QRCodeWriter();
					Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();

					hints.put(EncodeHintType.CHARACTER_SET, "UTF8");
					// The width and height are both qrCodeSize pixels, so the image is square,
					// e.g. 200 x 200 by default.
					BitMatrix bits = qrWriter.encode(content,
							BarcodeFormat.QR_CODE, size, size, hints);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					MatrixToImageWriter.writeToStream(bits, "GIF", stream);

					Stream notesStream = session.createStream();
					notesStream.write(stream.toByteArray());

					//create a totally new document to create a new MIME entity
					Boolean before = session.isConvertMIME();
					session.setConvertMIME(true);
					Document tmpDoc = this.getDb().createDocument();
					tmpDoc.replaceItemValue("Form", "tmpQRCodeDoc");
					MIMEEntity tmpMime = tmpDoc.createMIMEEntity("itwuissTmpItem");
					MIMEHeader header = tmpMime.createHeader("Content-Type");
					header.setHeaderVal("multipart/mixed");

					MIMEEntity child = tmpMime.createChildEntity();
					// The GIF bytes become a child part of a multipart/mixed entity; convertToMIME
					// then turns it into rich text that can be appended.
					child.setContentFromBytes(notesStream, "image/gif",
							1730);
					tmpDoc.closeMIMEEntities();
					tmpDoc.convertToMIME();
					session.setConvertMIME(before);

					RichTextItem tmpRTItem = (RichTextItem) tmpDoc
							.getFirstItem("itwuissTmpItem");

					//Handle top position
					targetItem = (RichTextItem) targetDoc.getFirstItem(rtItemName);
					if (this.isQrPositionTop()) {
						// For the top position the signature is backed up into the temp document,
						// the item is rebuilt with the QR code first and the backup is appended
						// after it; the temp document must still exist at that point.
						RichTextItem backupSigItem = (RichTextItem) targetItem.copyItemToDocument(tmpDoc, "tmpBackupSignature");
						
						//recreate the signature item so the QR-Code comes first
						targetDoc.removeItem(rtItemName);
						targetItem = targetDoc.createRichTextItem(rtItemName);
						
						//insert our QR-Code
						targetItem.appendRTItem(tmpRTItem);
						//now recopy our backup signature
						targetItem.appendRTItem(backupSigItem);
						targetItem.update();
						 
					}else { //place bottom position
						targetItem.appendRTItem(tmpRTItem);
						targetItem.update();
					}
					
					//cleanup and discard temp document
					tmpDoc.remove(true);

				} else {
					SignatureConfig.getInstance().getLog().logError("QRCode konnte für User " + currentUser +  " nicht erstellt werden, da kein Inhalt vorhanden ist", "QRCode creation faild for User" + currentUser + ",because there is no content");
				}
				
				
			} catch 
			(IllegalArgumentException e){
				SignatureConfig.getInstance().getLog().logError("QRCode konnte für User " + currentUser + " nicht erstellt werden", "QRCode creation faild for User" + currentUser);
			} catch 
			(WriterException e) {
					e.printStackTrace();
					SignatureConfig.getInstance().getLog().logError(e);
			} catch 
			(IOException e) {
					e.printStackTrace();
					SignatureConfig.getInstance().getLog().logError(e);
			} catch 
			(NotesException e) {
					e.printStackTrace();
					SignatureConfig.getInstance().getLog().logError(e);
			} 
		}
	}
	
	/**
	 * Creates a vCard string
	 */
	public String getVCardString (User currentUser) {
		String result = "";
		Map<String, Wildcard> qrWildcardMap = this.getQrCodeWildcards();
		
		try {
			result = "BEGIN:VCARD\nVERSION:2.1\n";
			//Pflichtfelder
				result = result + "N:" + evalQrPart("qr_LastName",currentUser) + ";" + evalQrPart("qr_FirstName",currentUser) + "\n";
				//Zusatzfelder
				if (qrWildcardMap.containsKey("qr_Title")) {
					result = result + "TITLE:" + evalQrPart("qr_Title",currentUser) + "\n";
				}
				if (qrWildcardMap.containsKey("qr_Org")) {
					result = result + "ORG:" + evalQrPart("qr_Org",currentUser) + "\n";
				}
				// One mapped address part brings in the whole ADR line; parts that are not mapped
				// come out empty, e.g. "ADR;WORK:;;Main St;;;;".
				if (qrWildcardMap.containsKey("qr_Street") || qrWildcardMap.containsKey("qr_ZIPCode") || qrWildcardMap.containsKey("qr_City") || qrWildcardMap.containsKey("qr_Country")) {
					String qrStreet = evalQrPart("qr_Street",currentUser);
					String qrCity = evalQrPart("qr_City",currentUser);
					String qrZIP = evalQrPart("qr_ZIPCode",currentUser);
					String qrCountry = evalQrPart("qr_Country",currentUser);
					result = result + "ADR;WORK:;;"+qrStreet+";"+qrCity+";;"+qrZIP+";"+qrCountry +"\n";
				}
				if (qrWildcardMap.containsKey("qr_Phone")) {
					result = result + "TEL;VOICE:" + evalQrPart("qr_Phone",currentUser) + "\n";
				}
				if (qrWildcardMap.containsKey("qr_Mobile")) {
					result = result + "TEL;CELL:" + evalQrPart("qr_Mobile",currentUser) + "\n";
				}
				if (qrWildcardMap.containsKey("qr_EMail")) {
					result = result + "EMAIL;INTERNET;WORK:" + evalQrPart("qr_EMail",currentUser) + "\n";
				}
				// Any qrUrl that is not empty is added as URL, even when the type is vcard.
				if (this.qrUrl.length() > 0) {
					result = result + "URL:" + this.qrUrl + "\n";
				}
				
			result = result + "END:VCARD";
		} catch (NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
			// no vCard from a part of it: appendQRCode logs the empty content and appends nothing
			result = "";
		}
		
		return result;
	}

	/**
	 * Evaluates a wildcard single QR-Code part and returns a result
	 * @param name
	 * @param currentUser
	 * @return
	 * @throws NotesException
	 */
	private String evalQrPart(String name, User currentUser) throws NotesException {
		String result = "";
		
		if (this.getQrCodeWildcards().containsKey(name)) {
			result = this.getQrCodeWildcards().get(name).evaluateFormula(currentUser);
		}
		
		return result;
	}
	
	
	
	/**
	 * Appends the trial message lines to the rich text item
	 * @param targetDoc
	 * @param rtItemNameString
	 */
	@SuppressWarnings("unchecked")
	public void appendTrialMessage (Document targetDoc, String rtItemNameString) {
		try {
			SignatureConfig config = SignatureConfig.getInstance();
			RichTextItem targetItem = (RichTextItem) targetDoc.getFirstItem (rtItemNameString);
			String[] demoText = config.getDemoText();
			
			RichTextStyle richStyle = config.getSession().createRichTextStyle();
			richStyle.setBold(RichTextStyle.YES);
			richStyle.setFontSize(10);
			richStyle.setColor(RichTextStyle.COLOR_RED);
			targetItem.addNewLine(1);
			targetItem.appendStyle(richStyle);
			targetItem.appendText("_____________________________________________________________________________");
			targetItem.addNewLine(1);
			for (String s : demoText){
				targetItem.appendText(s);
				targetItem.addNewLine(1);
			}
			targetItem.addNewLine(1);
			targetItem.update();
		} catch 
		(NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}
	
	/**
	 * Appends a final line at the end of the richtext rt item
	 * @param targetDoc
	 * @param rtItemNameString
	 */
	public void finalizeRTItem (Document targetDoc, String rtItemNameString) {
		// Adds a single trailing new line to the existing item; the item must already exist.
		try {
			RichTextItem targetItem = (RichTextItem) targetDoc.getFirstItem(rtItemNameString);
			targetItem.addNewLine(1);
			targetItem.update();
		} catch 
		(NotesException e) {
			e.printStackTrace();
			SignatureConfig.getInstance().getLog().logError(e);
		}
	}
	

	
	@Override
	public int hashCode() {
		// Hash covers defUnid only, to match equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((defUnid == null) ? 0 : defUnid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SignatureDefinition))
			return false;
		SignatureDefinition other = (SignatureDefinition) obj;
		if (defUnid == null) {
			if (other.defUnid != null)
				return false;
		} else if (!defUnid.equals(other.defUnid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return super.toString() + "#TITLE="+this.getTitle()+"#ID="+this.getId();
	}

	/**
	 * @return should the signature applying engine calculate hotspots?
	 */
	public boolean isCalculateHotspots() {
		return calculateHotspots;
	}

	/**
	 * @param calculateHotspots should the signature applying engine calculate hotspots?
	 */
	public void setCalculateHotspots (boolean calculateHotspots) {
		this.calculateHotspots = calculateHotspots;
	}

	/**
	 * @return the isReplySignature
	 */
	public boolean isReplySignature () {
		return isReplySignature;
	}

	/**
	 * @param isReplySignature the isReplySignature to set
	 */
	public void setReplySignature (boolean isReplySignature) {
		this.isReplySignature = isReplySignature;
	}
	
	
}
