/*
 * Writes bilingual log entries into a Notes log document that has rich-text body, error and
 * warning items plus counters. The German text is chosen when the language is "DE" and the English
 * text otherwise. One constructor wraps an existing document; the other creates a new log document
 * in the current database through initLog. Settings come from the database's "configuration"
 * profile: whether actions are logged, and a maximum line count. When both are set,
 * checkLogEntryCount counts message lines and, on reaching the maximum, closes the document with a
 * final State and starts a continuation document. Each written entry saves the document
 * immediately.
 */
package de.mivitro.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

import lotus.domino.AgentContext;
import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.RichTextItem;
import lotus.domino.RichTextStyle;
import lotus.domino.Session;

public class ITWULog {
	private Document mDoc;
	private Date mDate;
	private String activity;
	private String language;
	
	/**
	 * These defaults apply when the profile lacks the items: actions are logged, and maxLogCount 0
	 * means no rollover.
	 */
	private boolean isVerboseLog = true;
	private int maxLogCount = 0;
	private int entryCount = 0;
	/**
	 * Sequence number stored in log_DocCount; it starts at 1 and grows after each document initLog
	 * creates.
	 */
	private int logDocCount = 1;
	/**
	 * Set only when the first document is created, so continuation documents reuse its time in
	 * log_Created.
	 */
	private DateTime curDate;
	private String formName;
	
	

	public ITWULog(Document pDoc) {
		mDoc = pDoc;
		
		try {
			// Keeping the form name lets a rollover document created by initLog use the same form.
			if (pDoc.hasItem("form"))
				formName = pDoc.getFirstItem("form").getText(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		readConfig();
	}

	public ITWULog(String psFormName, String language) {
		formName = psFormName;
		
		// A null language falls back to English.
		if (language == null)
			setLanguage("EN");
		else
			setLanguage(language);
		
		readConfig();
		
		initLog();
	}
	
	private void initLog() {
		try {
			Session s = NotesFactory.createSession();
			AgentContext ag = s.getAgentContext();
			Database db = ag.getCurrentDatabase();
			
			mDoc = db.createDocument();
			mDoc.replaceItemValue("Form", formName);
			mDoc.replaceItemValue("log_AgentServer", s.getServerName());
			mDoc.replaceItemValue("log_DocCount", logDocCount);
			
			// Only the first document captures the current time.
			if (logDocCount == 1) {
				Calendar cal = Calendar.getInstance();
				curDate = s.createDateTime(cal);
			}
			
			mDoc.replaceItemValue("log_Created", curDate);  
			// On a new document this creates log_ErrorCount as 0, so logSetFinalStatus reports Ok
			// until an error is logged.
			mDoc.appendItemValue("log_ErrorCount", 0);			
			
			RichTextItem logRTItem = mDoc.createRichTextItem("log_Body");
			RichTextItem errorRTItem = mDoc.createRichTextItem("log_Errors");
			RichTextItem warningRTItem = mDoc.createRichTextItem("log_Warnings");
			RichTextStyle rtStyle = s.createRichTextStyle();
			
			// The style is appended at the start of all three rich-text items, so text appended
			// later uses it.
			rtStyle.setFont(4);
			rtStyle.setFontSize(9);
			
			logRTItem.appendStyle(rtStyle);
			errorRTItem.appendStyle(rtStyle);
			warningRTItem.appendStyle(rtStyle);
			// With raiseError false, form validation failures do not throw before the first save.
			mDoc.computeWithForm(false, false);
			mDoc.save(true);
			logDocCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readConfig() {
		try {
			Session s = NotesFactory.createSession();
			AgentContext ag = s.getAgentContext();
			Database db = ag.getCurrentDatabase();
			Document configDoc = db.getProfileDocument("configuration", null);
			
			if (configDoc != null) {
				if (configDoc.hasItem("conf_VerboseLog"))
					isVerboseLog = configDoc.getItemValueString("conf_VerboseLog").equals("1");
					
				// The text is parsed as a Double and truncated, so "25.7" gives 25. An unparsable
				// value throws, is printed, and leaves maxLogCount unchanged.
				if (configDoc.hasItem("conf_logentrycount") && !configDoc.getFirstItem("conf_logentrycount").getText().equals("")) {
					Double temp = new Double(configDoc.getFirstItem("conf_logentrycount").getText());
					maxLogCount = temp.intValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private void checkLogEntryCount(String entry) {
		
		// Lines are counted by splitting on any line break. For example, with maxLogCount 3, a
		// one-line entry sets the count to 1, and a following two-line entry brings it to 3 and
		// triggers rollover. When the count is 0 the lines are added without a check, so the first
		// entry of a document never triggers rollover.
		if (isVerboseLog && maxLogCount != 0) {		
			if (entryCount == 0)
			{
				String [] lines = entry.split("\r\n|\r|\n");
				entryCount += lines.length;
			} else {
				String [] lines = entry.split("\r\n|\r|\n");
				entryCount += lines.length;
				
				if (entryCount >= maxLogCount) {
					entryCount = 0;

					// The old document gets its final State before initLog replaces mDoc, so the
					// entry that triggered rollover is written into the new document.
					logSetFinalStatus();
					initLog(); 
				} 
			}
		}
	}
	
	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity, String activityEN) {
		String act;
		
		// Any value other than exactly "DE" selects the English text.
		if (getLanguage().equals("DE"))
			act = activity;
		else
			act = activityEN;

		checkLogEntryCount(act);
		this.activity = act;
		
		try {
			// The activity counts toward the line limit but replaces log_Activity instead of being
			// appended to log_Body.
			mDoc.replaceItemValue("log_Activity", act);
			mDoc.save(true);
		} catch (NotesException e) {
			e.printStackTrace();
		}
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void logSetFinalStatus() {
		try {
			// State is Error when log_ErrorCount is above 0, otherwise Ok.
			if (mDoc.getItemValueInteger("log_ErrorCount") > 0)
				mDoc.replaceItemValue("State", "Error");
			else
				mDoc.replaceItemValue("State", "Ok");
			
			mDoc.save(true);
		} catch (NotesException e) {
			e.printStackTrace();
		}
	}
	
	public void logAction(String psMessage, String psMessageEN) {
		// With verbose logging off, actions are neither written nor counted.
		if (isVerboseLog) {
			String message;
			
			if (getLanguage().equals("DE"))
				message = psMessage;
			else
				message = psMessageEN;
		
			checkLogEntryCount(message);		
			
			try {
				mDate = new Date();
				// Each entry is prefixed with the local date-time and three spaces.
				message = mDate.toLocaleString() + "   " + message;
				
				RichTextItem logItem = (RichTextItem) mDoc.getFirstItem("log_Body");
			
				logItem.appendText(message);
				logItem.addNewLine(1);
				logItem.update();
			
				mDoc.save(true);
			} catch (NotesException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void logError(String psMessage, String psMessageEN) {
		String message;
		
		if (getLanguage().equals("DE"))
			message = psMessage;
		else
			message = psMessageEN;
		
		checkLogEntryCount(message);
	
		try {
			mDate = new Date();
			message = mDate.toLocaleString() + "   " + message;

			RichTextItem logItem = (RichTextItem) mDoc.getFirstItem("log_Body");
			RichTextItem errorItem = (RichTextItem) mDoc.getFirstItem("log_Errors");
			
			// A missing counter starts at 1; otherwise it is read and incremented.
			if (!mDoc.hasItem("log_ErrorCount"))
				mDoc.replaceItemValue("log_ErrorCount", 1);
			else
				mDoc.replaceItemValue("log_ErrorCount", new Integer(mDoc.getItemValueInteger("log_ErrorCount")+1));
			
			Session session = NotesFactory.createSession(); 
			RichTextStyle rtStyleRed = session.createRichTextStyle();
			rtStyleRed.setColor(RichTextStyle.COLOR_RED);
			RichTextStyle rtStyleBlack = session.createRichTextStyle();
			rtStyleBlack.setColor(0);
			
			// The red style goes before the text and black after it, so only this entry is red in
			// log_Body. log_Errors receives the same text without that colouring.
			logItem.appendStyle(rtStyleRed);
			logItem.appendText(message);
			logItem.addNewLine(1);
			logItem.appendStyle(rtStyleBlack);
			logItem.update();

			errorItem.appendText(message);
			errorItem.addNewLine(1);
			errorItem.update();
			
			mDoc.save(true);
		} catch (NotesException e) {
			e.printStackTrace();
		}
		
	}

	public void logWarning(String psMessage, String psMessageEN) {
		String message;
		
		if (getLanguage().equals("DE"))
			message = psMessage;
		else
			message = psMessageEN;
		
		checkLogEntryCount(message);
	
		try {
			mDate = new Date();
			message = mDate.toLocaleString() + "   " + message;
			
			RichTextItem logItem = (RichTextItem) mDoc.getFirstItem("log_Body");
			RichTextItem warningItem = (RichTextItem) mDoc.getFirstItem("log_Warnings");
			
			if (!mDoc.hasItem("log_WarningCount"))
				mDoc.replaceItemValue("log_WarningCount", 1);
			else
				mDoc.replaceItemValue("log_WarningCount", new Integer(mDoc.getItemValueInteger("log_WarningCount")+1));
			
			Session session = NotesFactory.createSession(); 
			RichTextStyle rtStyleYellow = session.createRichTextStyle();
			rtStyleYellow.setColor(12);
			RichTextStyle rtStyleBlack = session.createRichTextStyle();
			rtStyleBlack.setColor(0);
			
			// The style applied before the text is reset to colour 0 after it, so only this entry
			// carries the other colour.
			logItem.appendStyle(rtStyleYellow);
			logItem.appendText(message);
			logItem.addNewLine(1);
			logItem.appendStyle(rtStyleBlack);
			logItem.update();
			
			warningItem.appendText(message);
			warningItem.addNewLine(1);
			warningItem.update();
			
			mDoc.save(true);
		} catch (NotesException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The same text serves as both the German and the English message.
	 */
	public void logError(String psMessage) {
		logError(psMessage, psMessage);
	}

	/**
	 * The lines of the stack trace are counted once, inside logError.
	 */
	public void logError(Exception e) {
		// The full stack trace, including any cause lines, is rendered into one string and logged
		// as a single multi-line error.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		
		logError(sw.toString());
	}
}
