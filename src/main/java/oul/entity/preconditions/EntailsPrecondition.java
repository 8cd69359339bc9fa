/*
 * Matches a query body against the RDFS closure of the model, so triples that RDFS rules derive
 * also count. For example, with x typed A and A a subclass of B, the body "?x a B" binds x.
 * compile builds the query from the prefixes and the body, and it must run before evaluation.
 */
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

public class EntailsPrecondition extends Precondition {

	private Query query;
	private String queryString;
	
	public EntailsPrecondition() {}
	
	/**
	 * @param queryString A query body which has to be entailed by the graph.
	 */
	public EntailsPrecondition(String queryString) {
		this.queryString=queryString;
	}
	
	@Override
	public String getPreconditionType() {
		return "entails";
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getFullStringRepresentation() {
		return new StringBuilder().append("Entails(").append(queryString).append(")").toString();
	}

	@Override
	public List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd) {
		// A fresh inference model over the current model is built on every call, so earlier
		// changes to the model are always reflected. The change and isAdd are ignored.
		Model rdfsModel = ModelFactory.createRDFSModel(model);
		return evaluateBindings(query, rdfsModel, qs);
	}
	
	@Override
	public CompileMessageList compile(String prefixString) {
		// Reset so that a failed compile cannot leave a previously compiled query in use.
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
		return new StringBuilder().append("Entails(").append(queryString).append(")").toString();

	}

}
