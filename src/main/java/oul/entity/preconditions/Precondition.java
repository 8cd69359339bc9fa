package oul.entity.preconditions;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.ArrayList;
import java.util.List;

import oul.entity.CompileMessageList;

/**
 * Base of the precondition tree. For evaluation, null means not met and a list means met.
 */
public abstract class Precondition {

	/**
	 * @return Parse name for the precondition
	 */
	public abstract String getPreconditionType();
	
	/**
	 * @return Query body like 'Precondition': '#1'.
	 */
	public abstract String getQueryString();
	
	public abstract String getFullStringRepresentation();
	
	/**
	 * Evaluates the precondition.
	 * @return List of resulting bindings or null, if condition was not met
	 */
	public abstract List<Binding> evaluateCondition(Model model, Graph change, QuerySolution qs, Boolean isAdd);
	
	/**
	 * Compiles the precondition / its query.
	 */
	public abstract CompileMessageList compile(String prefixString);
	
	/**
	 * Converts a prefix and a query body into a Query for the precondition.
	 */
	protected Query createQuery(String prefixString, String queryString) {
		// The body is wrapped: prefixes P and body "?x a ?c" become "P SELECT * WHERE {?x a ?c}".
		// The body must therefore be a group pattern without its own outer braces.
		return QueryFactory.create(prefixString+" SELECT * WHERE {"+queryString+"}");
	}
	
	/**
	 * Evaluates the precondition for an initial binding.
	 * @param q Query
	 * @param m Model
	 * @param qs Initial binding for the QuerySolution
	 * @return List of resulting bindings or null, if condition was not met
	 */
	protected List<Binding> evaluateBindings(Query q, Model m, QuerySolution qs) {
		// Stays null when q is null or the query returns no rows, so a list returned from here is
		// never empty.
		List<Binding> bindings = null;
		if(q!=null){
			QueryExecution qe = QueryExecutionFactory.create(q, m);
			// The initial binding fixes variables the caller already bound, so only rows
			// consistent with them come back.
			if(qs!=null) qe.setInitialBinding(qs);
			//evaluate all bindings for the query
			ResultSet rs = qe.execSelect();
			while(rs.hasNext()) {
				if(bindings==null) bindings = new ArrayList<Binding>();
				Binding binding = rs.nextBinding(); 
				//store the binding
				bindings.add(binding);
			} 
			qe.close();
			return bindings;
		}else{
			return bindings;
		}
	}
	
}
