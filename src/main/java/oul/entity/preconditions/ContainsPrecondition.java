/*
 * Holds a query body that compile wraps into a SELECT query. Evaluation runs that query over the
 * model exactly as given, with no inference, and binds variables from the solution passed in.
 * compile must run first, because until then the query is null and evaluation reports the
 * condition as not met.
 */
package oul.entity.preconditions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.List;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

public class ContainsPrecondition extends Precondition {

	private Query query;
	private String queryString;
	
	public ContainsPrecondition() {}
	
	/**
	 * @param queryString Query body which is required by the condition to be satisfied.
	 */
	public ContainsPrecondition(String queryString) {
		this.queryString=queryString;
	}
	
	@Override
	public String getPreconditionType() {
		return "contains";
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getFullStringRepresentation() {
		return new StringBuilder().append("Contains(").append(queryString).append(")").toString();
	}

	@Override
	public List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd) {
		// The change and isAdd are ignored, so only the model's current contents count. A query
		// with no result rows gives null, meaning not met.
		return evaluateBindings(query, model, qs);
	}
	
	@Override
	public CompileMessageList compile(String prefixString) {
		// Cleared first so that a failed compile leaves no query from an earlier successful
		// compile, and later evaluations then report not met.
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
		return new StringBuilder().append("Contains(").append(queryString).append(")").toString();
	}

}
