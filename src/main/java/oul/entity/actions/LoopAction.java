package oul.entity.actions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.modify.request.UpdateVisitor;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;
import oul.entity.preconditions.Precondition;

/**
* This class is a container class which represents loops for update actions.
* It is a subclass of the ActionUpdate class.
* To use objects of this class, call the compile method.
**/
public class LoopAction extends ActionUpdate
{
	/**
	 * These fields are package-private, so classes in this package can change them without the
	 * setters.
	 */
	Precondition precondition;
	List<ActionUpdate> actions;
	
	/**
	* Instantiates a LoopAction object.
	*/
	public LoopAction()
	{
		precondition = null;
		actions = new ArrayList<ActionUpdate>();
	}
	
	/**
	* Instantiates a LoopAction object.
	* 
	* @param precondition A precondition for the loop.
	* @param actions The action updates to be executed for each binding of the precondition.
	*/
	public LoopAction(Precondition precondition, List<ActionUpdate> actions)
	{
		this.precondition = precondition;
		// The list is stored by reference. addAction and clearActions therefore change the
		// caller's list.
		this.actions = actions;
	}
	
	/**
	* Gets the precondition. 
	* 
	* @return Returns the precondition.
	**/
	public Precondition getPrecondition()
	{	
		return precondition;
	}
	
	/**
	* Gets the actions. 
	* 
	* @return Returns the actions.
	**/
	public List<ActionUpdate> getActions()
	{	
		return this.actions;
	}
	
	/**
	* Sets the precondition. 
	* 
	* @param precondition A precondition.
	**/
	public void setCondition(Precondition precondition)
	{
		this.precondition = precondition;
	}
	
	/**
	* Sets the actions. 
	* 
	* @param actions An action list.
	**/
	public void setActions(List<ActionUpdate> actions)
	{
		this.actions = actions;
	}
	
	/**
	* Adds an action to the actions. 
	* 
	* @param action An action.
	**/
	public void addAction(ActionUpdate action)
	{
		// A null list is possible after setActions(null), so the list is created lazily here.
		if(actions == null){
			actions = new ArrayList<ActionUpdate>();
		}
		actions.add(action);
	}
	
	/**
	* Gets the updates of the actions for each binding of the precondition. 
	* 
	* @return Returns the action updates as a list.
	**/
	public List<Update> getUpdates(Model model, Graph change, QuerySolution qs){
		
		List<Update> actUpdates = new LinkedList<Update>();
		
		// A null result is treated as no bindings, and the loop then yields an empty list.
		List<Binding> bindings = precondition.evaluateCondition(model, change, qs, true);
		
		if(bindings != null){
			//Iterate over the bindings to get feedback
			for(Binding currBinding : bindings){
				
				// The whole action list is rendered once per binding, in order. For bindings b1
				// and b2 and actions A and B, the result is A(b1), B(b1), A(b2), B(b2).
				actUpdates.addAll(getUpdates(actions, currBinding));
					
			}
		}
		
		return actUpdates;
	}
	
	/**
	* Gets a list of this IAction. Recursively fetches sub actions of the action.
	* 
	* @return Returns the action updates as a list.
	**/
	private List<Update> getUpdates(List<? extends Update> actions, Binding currBinding){
		// Insert and delete actions must already be compiled. Their update lists are null before
		// that, and iterating over null throws.
		List<Update> actUpdates = new ArrayList<Update>();
		
		//For each action in the loop
		for(Update currUpdate : actions){
			//If the action is a feedback
			if(currUpdate instanceof FeedbackAction){
				FeedbackAction feedbackAction = (FeedbackAction)currUpdate;
				
				String newFeedback = feedbackAction.getFeedback(currBinding);
				
				// A new FeedbackAction is created so that the loop's own action keeps its
				// unsubstituted template.
				actUpdates.add(new FeedbackAction(newFeedback));
			}
			//If the action contains sub actions
			else if(currUpdate instanceof DeleteAction){
				actUpdates.addAll(getUpdates(((DeleteAction)currUpdate).getUpdates(), currBinding));
			}
			else if(currUpdate instanceof InsertAction){
				actUpdates.addAll(getUpdates(((InsertAction)currUpdate).getUpdates(), currBinding));
			}
			//All other actions
			else{
				// Relies on toString of the update producing SPARQL that can be parsed again.
				String updateAsString = currUpdate.toString();
				Map<String, String> terms = new HashMap<String, String>();
				
				Iterator<Var> varIter = currBinding.vars();
				while(varIter.hasNext()){
					Var v = varIter.next();
					String varName = v.getVarName();
					Node node = currBinding.get(v);
					
					if(node.isURI()){
						String uri = node.getURI();
						// URIs are wrapped in angle brackets so the result stays a valid IRI term.
						terms.put(varName, "<" + uri + ">");
					}
					else if(node.isLiteral()){
						// Literals become plain quoted strings and lose any datatype or language
						// tag. A typed 42 is inserted as "42".
						String literal = escapeLiteral(node.getLiteralValue().toString());
						terms.put(varName, "\"" + literal + "\"");
					}
					else if(node.isVariable()){
						String literal = escapeLiteral(node.getLiteralValue().toString());
						terms.put(varName, "\"" + literal + "\"");
					}
				}
				updateAsString = replaceVariables(updateAsString, terms);
				
				// Parse errors from the substituted text are not caught here and propagate to the
				// caller. Unmatched ?names remain variables.
				UpdateRequest ur = UpdateFactory.create(updateAsString);
				actUpdates.addAll(ur.getUpdates());
			}
		}
		
		return actUpdates;
	}
	
	/**
	* Escapes a value so it can be placed inside a double quoted SPARQL string.
	**/
	private static String escapeLiteral(String value){
		// The backslash must be escaped first. Otherwise the backslashes added for quotes and
		// newlines would be doubled. For example, a"b\ becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	* Gets the type of this IAction. 
	* 
	* @return Returns loop as a string.
	**/
	@Override
	public String getActionType()
	{
		return "loop";
	}
	
	/**
	* Gets the query string of this IAction. 
	* 
	* @return Returns an empty string as there is no query string in a of loop. 
	* A query string would only come from subactions. 
	* If information of subactions is needed use the getActions function instead.
	**/
	@Override
	public String getQueryString()
	{
		return "";
	}
	
	
	/**
	* Visitor pattern for SPARQL Update actions.
	* Visits this object.
	* 
	* @param visitor Reference to the UpdateVisitor object.
	**/
	@Override
	public void visit(UpdateVisitor visitor)
	{
		visitor.visit(this);
	}
	
	/**
	* Compiles this IAction. 
	* 
	* @param prefixString String containing the prefixes.
	* @return Returns a list of compilation messages.
	**/
	@Override
	public CompileMessageList compile(String prefixString)
	{
		CompileMessageList messages = new CompileMessageList();
		
		// Children are compiled even without a precondition, so that their errors are still
		// reported.
		if(this.hasPrecondition()) messages.addCompileMessages(precondition.compile(prefixString));
		
		if(hasActions()){
			for(ActionUpdate action : actions){
				CompileMessageList actionMessages = action.compile(prefixString);
				messages.addCompileMessages(actionMessages);
			}
		}
		
		// This runs before the missing-precondition message is added, so only the messages
		// gathered above receive this location.
		messages.addRootLocation(this.toString());
		
		//If there is no precondition then the loop has the same semantics as an ifthen or ifthenelse
		//Therefore it is an error
		if(!hasPrecondition()) messages.addCompileMessage(new CompileMessage(this.toString(), false, "Loop action must have a precondition"));
		
		return messages;
	}
	
	/**
	* Checks if this loop has a precondition. 
	* 
	* @return Returns true if this loop has a precondition.
	**/
	public boolean hasPrecondition(){
		if(precondition != null) return true;
		else return false;
	}
	
	/**
	* Checks if this loop has updates. 
	* 
	* @return Returns true if this loop has updates.
	**/
	public boolean hasActions(){
		if(actions != null && !actions.isEmpty()) return true;
		else return false;
	}
	
	/**
	* Clears the updates. 
	**/
	public void clearActions(){
		if(actions != null) actions.clear();
	}
	
	/**
	* Gets a short string representation of this IAction. 
	* 
	* @return Returns the string.
	**/
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if(precondition != null){
			sb.append("for(" + precondition.getFullStringRepresentation() + ")");
		}
		
		// Empty when there is no precondition.
		return sb.toString();
	}

}
