/*
 * Evaluates every child in order and concatenates the bindings of each child that is met. It
 * returns null only when all children return null. The string forms join the children's strings
 * with " || " inside parentheses.
 */
package oul.entity.preconditions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.LinkedList;
import java.util.List;

public class OrPrecondition extends PreconditionCollection {

	@Override
	public String getPreconditionType() {
		return "or";
	}

	/**
	 * @return Sub-condition-query-strings combined with " || " in a ( ) block.
	 */
	@Override
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// With children A, B and C the loop appends "A || B || ", and the final step adds "C)",
		// giving "(A || B || C)". This requires at least one child.
		for(int i = 0; i<subConditions.size()-1 ; i++){ 
			sb.append(subConditions.get(i).getQueryString());
			sb.append(" || ");
		}
		sb.append(subConditions.get(subConditions.size()-1).getQueryString()+")");
		return sb.toString();
	}
	
	@Override
	public String getFullStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for(int i = 0; i<subConditions.size()-1 ; i++){ 
			sb.append(subConditions.get(i).getFullStringRepresentation());
			sb.append(" || ");
		}
		sb.append(subConditions.get(subConditions.size()-1).getFullStringRepresentation()+")");
		return sb.toString();
	}

	@Override
	public List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd) {
		List<Binding> bindings = null;
		
		// There is no short-circuit, so bindings from every branch that is met are collected.
		// Duplicates across branches are kept.
		for(Precondition precondition: subConditions){
			List<Binding> childBindings = precondition.evaluateCondition(model, change, qs, isAdd);
			if(childBindings!=null){
				// The list is created lazily so that null still means that no child was met.
				// Children returning null and then an empty list give an empty list, which means
				// met.
				if(bindings==null) bindings = new LinkedList<Binding>();
				bindings.addAll(childBindings);
			}
		}
		
		return bindings;
	}
	
	@Override
	public String toString() {
		return "Or";
	}

}
