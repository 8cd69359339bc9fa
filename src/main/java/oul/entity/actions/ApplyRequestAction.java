package oul.entity.actions;

import com.hp.hpl.jena.sparql.modify.request.UpdateVisitor;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

/**
* This class is a placeholder action for applying the request.
* It is a subclass of the ActionUpdate class, but doesn't contain an Update reference.
* To use objects of this class, call the compile method.
**/
public class ApplyRequestAction extends ActionUpdate
{
	/**
	* Gets the type of this IAction. 
	* 
	* @return Returns apply request as a string.
	**/
	@Override
	public String getActionType()
	{
		// The returned type string is the only thing that marks this placeholder apart from the
		// other actions.
		return "applyRequest";
	}
	
	/**
	* Gets the query string of this IAction. 
	* In this case returns the empty string.
	* 
	* @return Returns the empty string.
	**/
	@Override
	public String getQueryString()
	{
		// There is no SPARQL text behind this marker, so an empty string rather than null is
		// returned.
		return "";
	}
	
	/**
	* Visitor pattern for SPARQL Update actions.
	* This object only exists for keeping the action order in the KB.
	* Since no corresponding Update exists, only an error message is printed.
	* 
	* @param visitor Reference to the UpdateVisitor object.
	**/
	@Override
	public void visit(UpdateVisitor visitor)
	{
		System.err.println("The method visit in ApplyThisUpdate should never have been called");
	}
	
	/**
	* Compiles this IAction. 
	* For ApplyRequestAction objects this is always correct.
	* 
	* @param prefixString String containing the prefixes.
	* @return Returns a list of compilation messages.
	**/
	@Override
	public CompileMessageList compile(String prefixString)
	{
		// Nothing is parsed, so compilation always succeeds and the prefix string is ignored.
		return new CompileMessageList(new CompileMessage(this.toString(), true, ""));
	}
	
	/**
	* Gets a short string representation of this update action. 
	* 
	* @return Returns the string.
	**/
	@Override
	public String toString()
	{
		return "Apply request";
	}
}
