package oul.entity.actions;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.modify.request.UpdateVisitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

/**
* This class is a container class as well as a simple wrapper class for feedback.
* It is a subclass of the ActionUpdate class, but doesn't contain an Update reference.
* To use objects of this class, call the compile method.
**/
public class FeedbackAction extends ActionUpdate
{
	private String feedback;
	
	/**
	* Instantiates a FeedbackAction object.
	*/
	public FeedbackAction(){
		feedback = "";
	}
	
	/**
	* Instantiates a FeedbackAction object.
	* 
	* @param feedback A string to be used as the feedback.
	*/
	public FeedbackAction(String feedback){
		this.feedback = feedback;
	}
	
	/**
	* Sets the feedback. 
	* 
	* @param feedback A string to be used as the feedback.
	**/
	public void setFeedback(String feedback){
		this.feedback = feedback;
	}
	
	/**
	* Gets the feedback. 
	* 
	* @return Returns the feedback.
	**/
	public String getFeedback(){
		return feedback;
	}
	
	/**
	* Gets the feedback with query variables replaced by their bound values.
	* 
	* @param b The binding of the query variables, may be null.
	* @return Returns the feedback.
	**/
	public String getFeedback(Binding b){
		
		// The stored template is left untouched, so the same action can be rendered once for every
		// binding.
		String currFeedback = feedback;
		
		// A null binding returns the template unchanged.
		if(b != null){
			Map<String, String> terms = new HashMap<String, String>();

			Iterator<Var> vars = b.vars();
			while(vars.hasNext()){
				Var v = vars.next();
				String varName = v.getVarName();
				Node node = b.get(v);
				
				// Nodes of any other kind leave their ?name placeholder in the text.
				if(node.isURI()){
					String uri = node.getURI();
					// Only the whole name is replaced. With ?x bound to A, "?xy" stays as it is. URIs
					// are inserted without angle brackets because this text is feedback, not SPARQL.
					terms.put(varName, uri);
				}
				else if(node.isLiteral()){
					String literal = node.getLiteralValue().toString();
					terms.put(varName, literal);
				}
				else if(node.isVariable()){
					String literal = node.getLiteralValue().toString();
					terms.put(varName, literal);
				}
				else if(node.isBlank()){
					// Blank nodes appear by their internal label.
					String nodeId = node.getBlankNodeId().toString();
					terms.put(varName, nodeId);
				}
			}
			currFeedback = replaceVariables(currFeedback, terms);
		}
		
		return currFeedback;
	}
	
	/**
	* Gets the type of this IAction. 
	* 
	* @return Returns feedback as a string.
	**/
	@Override
	public String getActionType(){
		return "feedback";
	}
	
	/**
	* Gets the query string of this IAction. 
	* 
	* @return Returns the query string as a string i.e. the feedback itself.
	**/
	@Override
	public String getQueryString(){
		return feedback;
	}
	
	@Override
	/**
	* Visitor pattern for SPARQL Update actions.
	* Visits this object.
	* 
	* @param uv Reference to the UpdateVisitor object.
	**/
	public void visit(UpdateVisitor uv){
		uv.visit(this);
	}
	
	/**
	* Compiles this IAction. 
	* For feedback actions this is always correct.
	* 
	* @param prefixString String containing the prefixes.
	* @return Returns a list of compilation messages.
	**/
	@Override
	public CompileMessageList compile(String prefixString) {
		// Nothing is parsed, so compilation always succeeds.
		return new CompileMessageList(new CompileMessage(this.toString(), true, ""));
	}
	
	/**
	* Gets a short string representation of this IAction. 
	* 
	* @return Returns the string.
	**/
	@Override
	public String toString(){
		return "Feedback(" + feedback + ")";
	}

}
