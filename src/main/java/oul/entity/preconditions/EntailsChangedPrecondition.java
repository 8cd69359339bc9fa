package oul.entity.preconditions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.List;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

/**
 * Runs the query over RDFS inferences of the model with the change applied, then restores the
 * model. Only the bindings that were not entailed before the change are kept.
 */
public class EntailsChangedPrecondition extends Precondition{
	private Query query;
	private String queryString;
	
	public EntailsChangedPrecondition() {}
	
	/**
	 * @param queryString A query body which has to be entailed by the graph after the change and which was not entailed by the graph before the change.
	 */
	public EntailsChangedPrecondition(String queryString) {
		this.queryString=queryString;
	}
	
	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getPreconditionType() {
		return "entailsChanged";
	}
	
	@Override
	public String getFullStringRepresentation() {
		return new StringBuilder().append("EntailsChanged(").append(queryString).append(")").toString();
	}

	@Override
	public List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd) {
		//the bindings that are entailed before the change
		List<Binding> bindingsBefore=evaluateBindings(query, ModelFactory.createRDFSModel(model), qs);
		//first, get a model representation of the change
		Model changeModel = ModelFactory.createModelForGraph(change);
		//then keep only the triples that the change really adds or removes
		changeModel=isAdd ? changeModel.difference(model) : changeModel.intersection(model);
		//now carry out the transaction on the original model
		if (isAdd) {
			// changeModel holds only triples not already in the model, and on a delete only triples
			// in it. The undo below therefore restores exactly the model before the change.
			model.add(changeModel);
		} else {
			model.remove(changeModel);
		}
		// The inference model is built after the change is applied, so its entailments reflect the
		// changed graph.
		Model m = ModelFactory.createRDFSModel(model);
		//and evaluate the query
		List<Binding> bindings=evaluateBindings(query, m, qs);
		//now undo the transaction carried out on the model
		if (isAdd) {
			// This is the inverse of the step above. The caller's model is modified in place while
			// the query runs.
			model.remove(changeModel);
		} else {
			model.add(changeModel);
		}
		//finally, return the bindings that were not entailed before the change, null if none
		if (bindings!=null && bindingsBefore!=null) {
			bindings.removeAll(bindingsBefore);
			if (bindings.isEmpty()) bindings=null;
		}
		return bindings;	
	}
	
	@Override
	public CompileMessageList compile(String prefixString) {
		// Reset so that a failed compile leaves a null query, and evaluation then returns null.
		query=null;
		try {
			query = createQuery(prefixString, queryString);
			return new CompileMessageList(new CompileMessage(this.toString(), true, ""));
		} catch (Exception ex) {
			return new CompileMessageList(new CompileMessage(this.toString(), false, ex.toString()));
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("EntailsChanged(").append(queryString).append(")").toString();
	}

}
