/*
 * Contract for running the first operation of an update request against a model, firing matching
 * change handlers, and reporting feedback text and how many actions ran.
 */
package oul.execution;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateRequest;

import oul.handlerselector.IHandlerSelector;

public interface IUpdateExecuter {

	String execute(
			IHandlerSelector handlerSelector,
			UpdateRequest request, 
			OntModel model);

	int getActionCount();

	/**
	 * When no change data can be derived, the deferred implementation returns false but the
	 * immediate one returns null, so callers must handle both.
	 */
	Boolean hasMatchedChangeHandlers(
			IHandlerSelector handlerSelector,
			Update action, 
			Model model,
			Binding binding);

}
