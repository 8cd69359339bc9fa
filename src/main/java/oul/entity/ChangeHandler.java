package oul.entity;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.update.Update;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oul.entity.actions.ActionUpdate;
import oul.entity.actions.ApplyRequestAction;
import oul.entity.actions.DeleteAction;
import oul.entity.actions.InsertAction;
import oul.entity.preconditions.Precondition;

/**
 * A class to represent a change handler. A change handler consists of the following:
 * name, description and prefixes, a change request, a precondition and a set of actions
 * 
 */
public class ChangeHandler {
  private String name;
  private String description;
  private List<Prefix> prefixes;
  private ChangeRequest request;
  private Precondition precondition;
  private List<ActionUpdate> actions;

  public ChangeHandler() {
    this.name = "";
    this.description = "";
    this.request = new ChangeRequest();
    this.actions = new ArrayList<>();
    this.prefixes = new ArrayList<>();
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public List<Prefix> getPrefixes() {
    return this.prefixes;
  }

  public void setPrefixes(List<Prefix> prefixes) {
    this.prefixes = prefixes;
  }

  public void addPrefix(Prefix prefix) {
    if (this.prefixes == null) {
      this.prefixes = new ArrayList<>();
    }
    this.prefixes.add(prefix);
  }

  public ChangeRequest getRequest() {
    return this.request;
  }

  public void setRequest(ChangeRequest request) {
    this.request = request;
  }

  public Precondition getPrecondition() {
    return this.precondition;
  }

  public void setPrecondition(Precondition precondition) {
    this.precondition = precondition;
  }

  public List<ActionUpdate> getActions() {
    return this.actions;
  }

  public void setActions(List<ActionUpdate> actions) {
    this.actions = actions;
  }

  public void addAction(ActionUpdate action) {
    if (this.actions == null) {
      this.actions = new ArrayList<>();
    }
    this.actions.add(action);
  }

  /**
   * Each prefix is followed by a space, so two prefixes give "P1 P2 ". The prefix list must not be
   * null here: setPrefixes can set it to null, and only addPrefix recreates it.
   */
  public String getPrefixString() {
    StringBuilder sb = new StringBuilder();
    for (Prefix p : this.prefixes) {
      sb.append(p.getPrefixString() + " ");
    }
    return sb.toString();
  }

  /**
   * Get a query solution by matching the request condition with a change graph
   * 
   * @param change
   *          Change graph
   * @param isAdd
   *          Matching request must be an add
   * @return Query solution
   */
  public QuerySolution getRequestSolution(Graph change, boolean isAdd) {
    if (hasRequest()) {
      return request.getQuerySolution(change, isAdd);
    }
    return null;
  }

  /**
   * Get the first binding where the precondition is satisfied
   * 
   * @param model
   *          The model for querying
   * @param change
   *          The effective change of the model
   * @param requestMatches
   *          The initial bindings from the change request
   * @return The first found binding where precondition is satisfied
   */
  public Binding getPreconditionBinding(Model model, Graph change, QuerySolution requestMatches) {
    // With no precondition, an empty binding is returned and the handler counts as satisfied.
    if (precondition == null) {
      return new BindingMap(null);
    }
    List<Binding> preconditionBindings =
        precondition.evaluateCondition(model, change, requestMatches, request.isAdd());
    // A null list from the precondition means not satisfied, so null is passed on.
    if (preconditionBindings == null) {
      return null;
    }
    else if (!preconditionBindings.isEmpty()) {
      return preconditionBindings.get(0);
    }
    // An empty list also yields an empty binding rather than null.
    return new BindingMap(null);
  }

  /**
   * Get all updates
   */
  public List<Update> getUpdates(Graph change) {
    List<Update> actActions = new LinkedList<>();
    // Return all updates here
    // These are: feedback, applyRequest, updateQuery
    // Note, that inserts and deletes must be unfolded
    for (Update u : this.actions) {
      if (u instanceof ApplyRequestAction) {
        actActions.add(u);
      }
      else if (u instanceof InsertAction) {
        InsertAction insert = (InsertAction) u;
        actActions.addAll(insert.getUpdates());
      }
      else if (u instanceof DeleteAction) {
        DeleteAction delete = (DeleteAction) u;
        actActions.addAll(delete.getUpdates());
      }
      else { // Other actions
        actActions.add(u);
      }
    }
    return actActions;
  }

  public boolean hasRequest() {
    if (this.request != null && this.request.hasQueryString()) {
      return true;
    }
    return false;
  }

  public boolean hasCondition() {
    if (this.precondition != null) {
      return true;
    }
    return false;
  }

  public boolean hasActions() {
    if ((this.actions != null) && (!this.actions.isEmpty())) {
      return true;
    }
    return false;
  }

  public void clearActions() {
    if (this.actions != null) {
      this.actions.clear();
    }
  }

  /***
   * Compile all components of the change handler
   * 
   * @return a list of compile messages
   */
  public CompileMessageList compile() {
    // Every part is compiled with the same prefix string, so prefixed names used in any part
    // resolve the same way.
    String prefixString = getPrefixString();
    CompileMessageList compileMessageList = new CompileMessageList();
    if (hasRequest()) {
      CompileMessageList requestMessageList = request.compile(prefixString);
      // Each part's messages get their section name first and the handler name later, for example
      // "handler -> Request -> Request: Add ...".
      requestMessageList.addRootLocation("Request");
      compileMessageList.addCompileMessages(requestMessageList);
    }
    if (hasCondition()) {
      CompileMessageList conditionMessageList = precondition.compile(prefixString);
      conditionMessageList.addRootLocation("Condition");
      compileMessageList.addCompileMessages(conditionMessageList);
    }
    if (hasActions()) {
      for (ActionUpdate action : this.actions) {
        CompileMessageList actionMessageList = action.compile(prefixString);
        actionMessageList.addRootLocation("Actions");
        compileMessageList.addCompileMessages(actionMessageList);
      }
    }
    // The handler name is prepended only to the messages collected so far; the missing-request
    // message below already uses the handler name as its location.
    compileMessageList.addRootLocation(this.toString());
    // There must be at least a request.
    if (!hasRequest()) {
      compileMessageList.addCompileMessage(new CompileMessage(this.toString(), false,
          "Handler has no request"));
    }
    return compileMessageList;
  }

  @Override
  public String toString() {
    return this.name;
  }

}
