package oul.entity.actions;

import com.hp.hpl.jena.sparql.modify.request.UpdateVisitor;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;

import java.util.List;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

/**
* This class is a container class as well as a simple wrapper class for SPARQL Update INSERT 
*  queries.
* It is a subclass of the ActionUpdate class.
* To use objects of this class, call the compile method.
**/
public class InsertAction extends ActionUpdate
{
	private String queryString;
	private List<Update> updates;
	
	/**
	* Instantiates an InsertAction object.
	*/
	public InsertAction()
	{
		//No action needed
	}
	
	/**
	* Instantiates an InsertAction object.
	* 
	* @param queryString A string to be used as the query string.
	*/
	public InsertAction(String queryString) 
	{
		// The query string is only parsed when compile is called.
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
		// Null until compile has succeeded. LoopAction iterates this list, so compile must run
		// first.
		return this.updates;
	}
	
	/**
	* Gets the type of this IAction. 
	* 
	* @return Returns insert as a string.
	**/
	@Override
	public String getActionType()
	{
		return "insert";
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
		// Reset first so that a failed compile does not leave updates from an earlier successful
		// compile.
		updates = null;
		try
		{
			// Parse errors are caught below and reported as a failed message rather than thrown.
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
		// With prefixes P and body T this gives "P INSERT {T} WHERE{}". The empty WHERE matches
		// once, so the template is applied once.
		return prefixString + " INSERT {" + queryString + "} WHERE{}";
	}
	
	/**
	* Gets a short string representation of this IAction. 
	* 
	* @return Returns the string.
	**/
	@Override
	public String toString()
	{		
		return "Insert(" + queryString + ")";
	}
}
