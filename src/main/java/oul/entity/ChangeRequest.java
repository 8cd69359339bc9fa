package oul.entity;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.update.GraphStore;
import com.hp.hpl.jena.update.GraphStoreFactory;

/**
 * A class to hold a change request condition. A change request consists of ADD or REMOVE, a
 * possible UNIQUE, and a set of triple patterns relating to the change graph.
 * 
 */
public class ChangeRequest {

  private boolean isAdd;
  private boolean isUnique;
  private String queryString;
  private Query query;

  public ChangeRequest() {
  }

  public ChangeRequest(boolean isAdd, boolean isUnique, String queryString) {
    this.isAdd = isAdd;
    this.isUnique = isUnique;
    this.queryString = queryString;
  }

  public boolean isAdd() {
    return this.isAdd;
  }

  public boolean isUnique() {
    return this.isUnique;
  }

  public String getQueryString() {
    return this.queryString;
  }

  public boolean hasQueryString() {
    if (this.queryString != null && this.queryString.length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Compiles a query. The query must be well-formed
   * 
   * @param prefixString
   *          The namespaces prefixes needed for the well-formed test
   * @return A list of compile messages
   */
  public CompileMessageList compile(String prefixString) {
    // Cleared first so a failed compile does not leave an earlier query in place.
    this.query = null;
    try {
      // The request is wrapped as the WHERE body of a SELECT *, so it must be plain triple
      // patterns without braces of its own.
      this.query = QueryFactory.create(prefixString + " SELECT * WHERE {" + this.queryString + "}");
      return new CompileMessageList(new CompileMessage(this.toString(), true, ""));
    }
    catch (Exception ex) {
      return new CompileMessageList(new CompileMessage(this.toString(), false, ex.toString()));
    }
  }

  /**
   * Return the query solution for the change graph
   * 
   * @param change
   *          Change graph
   * @param isAdd
   *          Matching request must be an add
   * @return Query solution
   */
  public QuerySolution getQuerySolution(Graph change, boolean isAdd) {
    // Parsed as (!this.isAdd) == isAdd, so null is returned when the request's direction differs
    // from the change's.
    if (!this.isAdd == isAdd) {
      return null;
    }
    GraphStore g = GraphStoreFactory.create(change);
    Dataset ds = g.toDataset();
    // this.query comes from compile, which must have succeeded before matching.
    QueryExecution qe = QueryExecutionFactory.create(this.query, ds);
    ResultSet patterns = qe.execSelect();
    boolean matches = patterns.hasNext();
    if(!matches){
      qe.close();
      return null;
    }
    QuerySolution qs = patterns.nextSolution();
    // A second solution makes a unique request fail. A non-unique request keeps only the first
    // solution.
    if (patterns.hasNext()) {
      if (this.isUnique) {
        qe.close();
        return null;
      }
    }
    qe.close();
    return qs;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Request: ");
    sb.append(isAdd ? "Add " : "Remove ");
    sb.append(isUnique ? "Unique " : "");
    sb.append(queryString);
    return sb.toString();
  }
}
