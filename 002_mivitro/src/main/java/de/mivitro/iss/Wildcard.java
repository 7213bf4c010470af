/*
 * Holds a named placeholder with a Notes formula and an optional source database name, renders it
 * as two marker strings, and evaluates the formula for the current user. evaluateFormula picks a
 * document from the user's person-document map, keyed by the source database name or by
 * "$names.nsf" when that name is null or empty. It returns the first element of the session's
 * evaluate result, cast to String.
 */
package de.mivitro.iss;

import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.NotesException;

public class Wildcard {
	private String name;
	private String formula;
	private String sourceDBName;
	
	public Wildcard(String name, String formula, String sourceDBName) {
		setName(name);
		setFormula(formula);
		setSourceDBName(sourceDBName);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	/**
	 * For the name "X" this returns "<<X>>", and the hotspot variant returns "---X---".
	 */
	public String getWildcardString() {
		return "<<" + getName() + ">>";
	}	
	public String getHotspotWildcardString() {
		return "---" + getName() + "---";
	}
	
	public void setSourceDBName(String sourceDBName) {
		this.sourceDBName = sourceDBName;
	}
	public String getSourceDBName() {
		return sourceDBName;
	}
	public String evaluateFormula(User currentUser) throws NotesException{
		Document personDoc;
		if (getSourceDBName() == null || getSourceDBName().equals(""))
			personDoc = currentUser.getPersonDocMap().get("$names.nsf");
		else
			personDoc = currentUser.getPersonDocMap().get(getSourceDBName());
		
		Vector result = SignatureConfig.getInstance().getSession().evaluate(getFormula(), personDoc);
		String sResult = (String) result.get(0);
		
		return sResult;
	}

}
