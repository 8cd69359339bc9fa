package oul.entity.preconditions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Conjunction of sub-conditions. Its bindings are every compatible merge of one binding from each
 * sub-condition.
 */
public class AndPrecondition extends PreconditionCollection {

	@Override
	public String getPreconditionType() {
		return "and";
	}
	
	/**
	 * @return Sub-condition-query-strings combined with " && " in a ( ) block.
	 */
	@Override
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// All but the last child are followed by " && ", so children A and B give "(A && B)". With
		// no children the final get(-1) throws.
		for(int i = 0; i<subConditions.size()-1 ; i++){ 
			sb.append(subConditions.get(i).getQueryString());
			sb.append(" && ");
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
			sb.append(" && ");
		}
		sb.append(subConditions.get(subConditions.size()-1).getFullStringRepresentation()+")");
		return sb.toString();
	}

	@Override
	public List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd) {
		List<Binding> allBindings = new LinkedList<Binding>();
		
		// A null from any sub-condition, or no agreeing pair of bindings, means not met, so the whole
		// conjunction returns null at once and the remaining children are not evaluated.
		for(Precondition subCondition: subConditions){
			List<Binding> newBindings = subCondition.evaluateCondition(model, change, qs, isAdd);
			if(newBindings==null) return null; //we don't got the answer
			
			if(allBindings.isEmpty()){ //Init with first real answer
				allBindings.addAll(newBindings); 
			}else if(!newBindings.isEmpty()){ //Try to combine all stored bindings with all new bindings; a part met with no bindings keeps them
				// Cross product: 2 stored bindings and 3 new ones give 6 pairs, and only pairs
				// whose shared variables agree are kept.
				List<Binding> tempBindings = new LinkedList<Binding>();
				for(Binding b1: allBindings){
					for(Binding b2: newBindings){
						if(combineBindings(b1, b2)!=null) tempBindings.add(combineBindings(b1, b2)); //Add combined binding to the tempBindings
					}
				}
				if(tempBindings.isEmpty()) return null; //no pair agrees, so the conjunction is not met
				allBindings = tempBindings;
			}
		}
		return allBindings;
	}
	
	/**
	 * Tries to combine variable bindings.
	 * @param b1 Binding 1.
	 * @param b2 Binding 2.
	 * @return Returns a new combined binding for b1 and b2, leaving b1 as it was, null if the bindings are conflicting an no single binding can be created (same variable with different values).
	 */
	private Binding combineBindings(Binding b1, Binding b2) {
		Binding combined = new BindingMap(b1);
		Iterator<Var> b2Iter = b2.vars();
		while(b2Iter.hasNext()){
			Var v = b2Iter.next();
			if(b1.contains(v)){ //check if the same variable is in both
				if(!b1.get(v).equals(b2.get(v))) return null; //If not return empty btw. null
			}else{
				combined.add(v, b2.get(v)); //Add binding from b2 to the combined binding
			}
		}
		return combined;
	}

	@Override
	public String toString() {
		return "And";
	}

}
