package oul.entity.actions;

import com.hp.hpl.jena.update.Update;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* This class is the abstract base class for update actions.
* It is a subclass of the Update class and implements the IAction interface.
* To use objects of this class, call the compile method.
**/

public abstract class ActionUpdate extends Update implements IAction
{
	private static final Pattern VARIABLE = Pattern.compile("\\?(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);
	
	/**
	* Replaces each ?name of the text that has a term by that term, in one pass. Neither a longer
	* name such as ?course for ?c nor the text of a term already put in is rewritten.
	* 
	* @param text The text with the query variables.
	* @param terms The terms by variable name.
	* @return Returns the text with the terms put in.
	**/
	static String replaceVariables(String text, Map<String, String> terms){
		Matcher varMatcher = VARIABLE.matcher(text);
		StringBuffer replaced = new StringBuffer();
		while(varMatcher.find()){
			String term = terms.get(varMatcher.group(1));
			varMatcher.appendReplacement(replaced, Matcher.quoteReplacement(term != null ? term : varMatcher.group()));
		}
		varMatcher.appendTail(replaced);
		return replaced.toString();
	}
}
