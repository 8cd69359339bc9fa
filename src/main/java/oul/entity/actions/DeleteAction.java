package oul.entity.actions;

import com.hp.hpl.jena.sparql.modify.request.UpdateVisitor;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;

import java.util.List;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

/**
* This class is a container class as well as a simple wrapper class for SPARQL Update DELETE 
* queries.
* It is a subclass of the ActionUpdate class.
* To use objects of this class, call the compile method.
**/
public class DeleteAction extends ActionUpdate
{
	private String queryString;
	private List<Update> updates;
	
	/**
	* Instantiates a DeleteAction object.
	*/
	public DeleteAction()
	{
		// No body needed
	}
	
	/**
	* Instantiates a DeleteAction object.
	* 
	* @param queryString A string to be used as the query string.
	*/
	public DeleteAction(String queryString) 
	{
		this.queryString = queryString;
	}
	
	/**
	* Sets the query string. 
	* 
	* @param queryString A string to be used as the query string.
	**/
	public void setQueryString(String queryString)
	{
		this.queryString = queryString;
	}
	
	/**
	* Gets the updates list. 
	* 
	* @return Returns the updates list.
	**/
	public List<Update> getUpdates()
	{
		// Null until compile has succeeded. LoopAction reads this list to substitute bindings into
		// each update.
		return this.updates;
	}
	
	/**
	* Gets the type of this IAction. 
	* 
	* @return Returns delete as a string.
	**/
	@Override
	public String getActionType()
	{
		return "delete";
	}
	
	/**
	* Gets the query string of this IAction. 
	* 
	* @return Returns the query string.
	**/
	@Override
	public String getQueryString()
	{
		return queryString;
	}
	
	@Override
	/**
	* Visitor pattern for SPARQL Update actions.
	* Does nothing for this action.
	* 
	* @param uv Reference to the UpdateVisitor object.
	**/
	public void visit(UpdateVisitor uv)
	{
		
	}
	
	/**
	* Compiles the query string of this IAction. 
	* 
	* @param prefixString String containing the prefixes.
	* @return Returns a list of compilation messages.
	**/
	@Override
	public CompileMessageList compile(String prefixString)
	{
		// Cleared first so that a failed compile leaves null here, not the list from an earlier
		// successful compile.
		updates = null;
		try
		{
			// A malformed query string throws here. The exception is caught below and returned as
			// a failed message instead of propagating.
			UpdateRequest updateRequest = UpdateFactory.create(getSparqlQueryString(prefixString));
			updates = updateRequest.getUpdates();
			return new CompileMessageList(new CompileMessage(this.toString(), true, ""));
		}
		catch(Exception ex)
		{
			return new CompileMessageList(new CompileMessage(this.toString(), false, ex.toString()));
		}
	}

	/**
	* Builds the SPARQL query string from this IAction including prefixes. 
	* 
	* @param prefixString String containing the prefixes.
	* @return Returns the string.
	**/
	private String getSparqlQueryString(String prefixString)
	{
		// With prefixes P and body T this gives "P DELETE {T} WHERE{}". The leading space keeps
		// the prefixes and DELETE apart when P does not end in whitespace.
		return prefixString + " DELETE {" + queryString + "} WHERE{}";
	}

	/**
	* Gets a short string representation of this IAction. 
	* 
	* @return Returns the string.
	**/
	@Override
	public String toString()
	{
		// Used as the message location in compile, so it also appears in error reports.
		return "Delete(" + queryString + ")";
	}
}
