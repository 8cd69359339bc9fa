package oul.entity;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.update.Update;

import java.util.List;

/**
 * A class to hold a bound instance of a change handler. A change handler instance consists
 * of a change handler and its precondition binding.
 * 
 */
public class ChangeHandlerInstance {
  /**
   * One precondition binding from ChangeHandler.getPreconditionBinding, held alongside its
   * handler.
   */
  private Binding binding;
  private ChangeHandler changeHandler;

  public ChangeHandlerInstance(Binding binding, ChangeHandler changeHandler) {
    this.binding = binding;
    this.changeHandler = changeHandler;
  }

  public Binding getBinding() {
    return this.binding;
  }

  public ChangeHandler getChangeHandler() {
    return this.changeHandler;
  }

  /**
   * The binding is not applied here; the handler's updates are returned as they stand.
   */
  public List<Update> getUpdates(Graph change) {
    return this.changeHandler.getUpdates(change);
  }
  
}
