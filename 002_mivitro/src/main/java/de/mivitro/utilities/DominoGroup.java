/*
 * Resolves group names into a flat, duplicate-free list of member names using a directory
 * database's $NamesFieldLookup view. Entries containing "/" are kept as they are; other entries
 * are looked up. Groups are expanded recursively through their Members item, and persons
 * contribute their first FullName value. Recursion stops at level 7, where the nested call returns
 * null and that group's members are dropped. Results keep first-seen order and are trimmed.
 */
package de.mivitro.utilities;

import de.mivitro.iss.SignatureConfig;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.View;

public class DominoGroup {
	
    /**
     * Wraps the single name in a Vector so it goes through the same expansion as a list.
     */
    public Vector<String> getGroupMembers(String pvGroupnames,Database pitoDirdb) throws NotesException{
    	Vector<String> v = new Vector<String>();
    	v.add(pvGroupnames);
    	return getGroupMembers(v,pitoDirdb);
    }
    
    
    public Vector<String> getGroupMembers(Vector pvGroupnames,Database pitoDirdb) throws NotesException{
		View namesview = pitoDirdb.getView("$NamesFieldLookup");
		
		Vector<String> vResult = expandGroupMembers(pvGroupnames,namesview, 1);
		
		return vResult;
	}

	private Vector<String> expandGroupMembers(Vector pvMembers, View pNamesView, int piLevel) throws NotesException{

		Vector<String> vResult = new Vector<String>();
		Vector<String> vTmpmembers = new Vector<String>();
		
		// Top-level calls start at level 1, so six levels of groups expand and a seventh returns
		// null.
		if (piLevel == 7)
			return null;
			
		for (Object member : pvMembers) {
			// prüfe, ob "/" enthalten
			if (member.toString().indexOf("/")< 0) {
				DocumentCollection docCol = pNamesView.getAllDocumentsByKey(member.toString());
				if (docCol != null && docCol.getCount()>0) {
					
					//prüfe, ob is group
					if (docCol.getFirstDocument().getFirstItem("form").getValueString().toLowerCase().equals("group")) {
						vTmpmembers.clear();
						Item tmp = docCol.getFirstDocument().getFirstItem("Members");
						if (tmp != null && tmp.getValues() != null) {
							vTmpmembers.addAll(tmp.getValues());
							
							Vector<String> tmpv = expandGroupMembers(vTmpmembers,pNamesView,piLevel+1);
							vTmpmembers.clear();
							
							// A null result from the depth limit is skipped instead of added, so
							// vTmpmembers stays a list for the members that follow.
							if (tmpv != null) {
								vTmpmembers = tmpv;
								vResult.addAll(vTmpmembers);
								vResult = removeDuplicates(vResult);
								vResult = TrimVector(vResult);
							}
						}
						else
							SignatureConfig.getInstance().getLog().logWarning("Die Gruppe "+member.toString()+" ist leer.","The group "+member.toString()+" is empty.");
					}
					
					//Prüfe, ob is Person
					if (docCol.getFirstDocument().getFirstItem("form").getValueString().toLowerCase().equals("person")) {
						// The person's name is appended to vTmpmembers and the whole list is
						// merged into the result, and duplicates are removed right after.
						vTmpmembers.add((String) docCol.getFirstDocument().getItemValue("FullName").get(0));
						
						vResult.addAll(vTmpmembers);
						vResult = removeDuplicates(vResult);
					}
				}
			}
			else
			{
				vResult.add(member.toString());
			}
		}
		vResult = removeDuplicates(vResult);
		vResult = TrimVector(vResult);

		return vResult;
	}

	
	/**
	 * LinkedHashSet keeps the first occurrence of each element in its original order, e.g. [a, b,
	 * a] becomes [a, b].
	 */
	private static <T> Vector<T> removeDuplicates(Collection<T> list) {
		return new Vector<T> (new LinkedHashSet<T> (list));
	}
	
	/**
	 * Returns a new Vector with each entry trimmed, leaving the input unchanged.
	 */
	private Vector<String> TrimVector(Vector<String> v){
		Vector<String> neuV = new Vector<String> ();
		
		for (int i=0;i<v.size();i++)
		{
			neuV.add(v.get(i).toString().trim());
		}
		return neuV;
	}
}
