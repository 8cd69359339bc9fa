/*
 * Negates a single child condition. The result is met, with an empty binding list, only when the
 * child returns null. Any list from the child, even an empty one, makes the result not met. The
 * child's bindings never pass upward, so no variables escape a negation. Compiling is delegated to
 * the child, and its messages are tagged with this node's location.
 */
package oul.entity.preconditions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.ArrayList;
import java.util.List;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

public class NotPrecondition extends Precondition {

	private Precondition subCondition;
	
	public NotPrecondition() {
		super();
	}
	
	public NotPrecondition(Precondition subCondition) {
		this.subCondition=subCondition;
	}
	
	public void setPrecondition(Precondition subCondition) {
		this.subCondition=subCondition;
	}
	
	public Precondition getSubCondition() {
		return subCondition;
	}
	
	public boolean hasSubCondition() {
		if(subCondition!=null) return true;
		else return false;
	}

	@Override
	public String getPreconditionType() {
		return "not";
	}

	@Override
	public String getQueryString() {
		// Prefixes the child's string with "!", so a child "?x a ?y" gives "!?x a ?y".
		return new StringBuilder().append("!").append(subCondition.getQueryString()).toString();
	}
	
	@Override
	public String getFullStringRepresentation() {
		return new StringBuilder().append("!").append(subCondition.getFullStringRepresentation()).toString();
	}

	@Override
	public List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd) {
		// Worked cases: a child yielding one binding gives null, and a child yielding null gives
		// an empty list. An And treats that empty list as met without adding constraints.
		List<Binding> bindings=subCondition.evaluateCondition(model, change, qs, isAdd);
		//TODO: is this the right way to handle negation?
		if(bindings==null) return new ArrayList<Binding>();
		else return null;
	}
	
	@Override
	public CompileMessageList compile(String prefixString) {
		// Without a child, compile reports a failure message instead of compiling anything.
		if(hasSubCondition()) {
			CompileMessageList preconditionList = subCondition.compile(prefixString);
			preconditionList.addRootLocation(this.toString());
			return preconditionList;
		} else {
			return new CompileMessageList(new CompileMessage(this.toString(), false, "Not precondition contains no child condition."));
		}
	}
	
	@Override
	public String toString() {
		return "Not";
	}

}
