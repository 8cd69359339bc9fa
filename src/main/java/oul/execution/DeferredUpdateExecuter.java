package oul.execution;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.ResultBinding;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.modify.submission.UpdateClear;
import com.hp.hpl.jena.sparql.modify.submission.UpdateCreate;
import com.hp.hpl.jena.sparql.modify.submission.UpdateDelete;
import com.hp.hpl.jena.sparql.modify.submission.UpdateDeleteData;
import com.hp.hpl.jena.sparql.modify.submission.UpdateInsert;
import com.hp.hpl.jena.sparql.modify.submission.UpdateInsertData;
import com.hp.hpl.jena.sparql.modify.submission.UpdateModify;
import com.hp.hpl.jena.sparql.modify.submission.UpdateModifyBase;
import com.hp.hpl.jena.update.GraphStoreFactory;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateProcessor;
import com.hp.hpl.jena.update.UpdateRequest;

import java.util.List;

import oul.entity.ChangeHandlerInstance;
import oul.entity.actions.ApplyRequestAction;
import oul.entity.actions.LoopAction;
import oul.entity.actions.TriggeredAction;
import oul.handlerselector.IHandlerSelector;

/**
 * Handles the first operation of the request in two phases. First it builds a tree of
 * TriggeredAction nodes for that operation and for everything its handlers trigger. Only then does
 * it run the collected updates, so the model is not changed while handlers are still being
 * matched.
 */
public class DeferredUpdateExecuter implements IUpdateExecuter {

	/**
	 * Collects all actions triggered by the first operation of the request first,
	 * and only then executes them on the model, returning their combined feedback.
	 * 
	 * @param handlerSelector change handler selection policy
	 * @param request request that needs to be executed
	 * @param model model/ontology that the request needs to be executed on
	 */
	@Override
	public String execute(IHandlerSelector handlerSelector, UpdateRequest request, OntModel model) {
		String feedback = "";
		// Only operation 0 is looked at. The binding starts as null, so insert and delete
		// templates are read without variable bindings.
		TriggeredAction actionList = findActions(
				handlerSelector, 
				request.getOperations().get(0), 
				model, 
				null);

		// The count comes from the collected tree, not from the processors run below, and it is
		// set before any of them runs.
		actionCount = actionList.getUpdates().size();
		// All processors share one graph store built over the model. They run in the order
		// getUpdateProcessors returns, and their feedback is joined in that same order.
		for(UpdateProcessor uProc : actionList.getUpdateProcessors(GraphStoreFactory.create(model))){
			uProc.execute();
			feedback += uProc.getFeedback();
		}

		return feedback;
	}
	
	private int actionCount = 0;

	@Override
	public int getActionCount(){
		return actionCount;
	}

	/**
	 * Checks whether one or more ChangeHandlers were triggered by executing
	 * the update provided.
	 * @param handlerSelector The selector that supplies the handlers of given changes
	 * @param action The request (or lower) to perform and select handlers for
	 * @param model Used to check for which handlers may be matching
	 * @param binding the binding that can possibly be used to bind graph pattern
	 * @return Whether or not one or more handlers are triggered when executing the request
	 *  - TRUE if handlers to process exist
	 *  - FALSE if no handlers exist or no change data could be derived from the request
	 */
	@Override
	public Boolean hasMatchedChangeHandlers(
			IHandlerSelector handlerSelector, 
			Update action, 
			Model model,
			Binding binding){
		
		UpdateDataVisitor updateDataVis = new UpdateDataVisitor();
		Graph change;
		Boolean isAdd;

		UpdateData data = getUpdateData(action, binding, updateDataVis);
		// A null result means the update type is not one that getUpdateData knows, so there is no
		// change data to match.
		if(data == null){
			return false;
		}

		change = null;
		isAdd = false;
		// Add data wins. When an update carries both parts, only the inserted graph is matched. If
		// it carries neither, change stays null and isAdd stays false.
		if(data.getAddData() != null){
			change = data.getAddData();
			isAdd = true;
		}else if(data.getDeleteData() != null){
			change = data.getDeleteData();
		}
		
		// The selector is primed with this change first, and hasNextHandler is then asked with the
		// same three arguments.
		handlerSelector.setMatchingHandlers(isAdd, change, model);
		return handlerSelector.hasNextHandler(isAdd, change, model);
	}

	// Recursively collects the given update together with all actions
	// triggered by it, without executing anything.
	private static TriggeredAction findActions(
			IHandlerSelector handlerSelector, 
			Update action, 
			Model model,
			Binding binding){
		
		UpdateDataVisitor updateDataVis = new UpdateDataVisitor();
		UpdateData data = getUpdateData(action, binding, updateDataVis);
		Graph change;
		Boolean isAdd;
		// Update types with no change data still become a leaf node that holds the update and its
		// binding, just with no triggered children.
		if(data == null){
			return new TriggeredAction(action, binding);
		}

		change = null;
		isAdd = false;
		if(data.getAddData() != null){
			change = data.getAddData();
			isAdd = true;
		}else if(data.getDeleteData() != null){
			change = data.getDeleteData();
		}
		TriggeredAction al = new TriggeredAction(action, binding);
		handlerSelector.setMatchingHandlers(isAdd, change, model);
		collectUpdates(handlerSelector, model, binding, change, isAdd, al);
		return al;
	}


	/**
	 * Drains the given selector, adding one child subtree per matching handler. Because this
	 * consumes the selector, nested searches must use a fresh instance, which is why
	 * executeActions calls createNewInstance().
	 */
	private static void collectUpdates(
			IHandlerSelector handlerSelector, 
			Model model, 
			Binding binding,
			Graph change, 
			Boolean isAdd, 
			TriggeredAction al){
		
		while(handlerSelector.hasNextHandler(isAdd, change, model)){
			ChangeHandlerInstance handler = handlerSelector.getNextHandler();
			
			al.addTriggeredAction(
					executeActions(
							handlerSelector, 
							change, 
							model, 
							binding, 
							handler, 
							isAdd));
		}
	}


	/**
	 * Returns the add and delete data for the known update types, or null for any other type.
	 * Submission-style UpdateDelete and UpdateInsert switch to getDataModify when a binding is
	 * present. Request-style UpdateModify always receives the binding, even when it is null.
	 */
	private static UpdateData getUpdateData(Update action, Binding binding,
			UpdateDataVisitor updateDataVis) {
		
		UpdateData data = null;
		if(action instanceof UpdateDeleteData){
			data =  updateDataVis.getData((UpdateDeleteData)action);
		}else if(action instanceof UpdateInsertData){
			data =  updateDataVis.getData((UpdateInsertData)action);
		}else if(action instanceof UpdateDelete){
			if(binding == null){
				data =  updateDataVis.getData((UpdateDelete)action);
			}else{
				data =  updateDataVis.getDataModify((UpdateModifyBase)action, binding);
			}
		}else if(action instanceof UpdateInsert){
			if(binding == null){				
				data =  updateDataVis.getData((UpdateInsert)action);
			}else{
				data =  updateDataVis.getDataModify((UpdateModifyBase)action, binding);
			}
		}else if(action instanceof UpdateModify){
			data =  updateDataVis.getData((UpdateModify)action);
		}else if(action instanceof UpdateClear){
			data =  updateDataVis.getData((UpdateClear)action);
		}else if(action instanceof UpdateCreate){
			data =  updateDataVis.getData((UpdateCreate)action);
		}else if(action instanceof com.hp.hpl.jena.sparql.modify.request.UpdateModify){
			data =  updateDataVis.getData((com.hp.hpl.jena.sparql.modify.request.UpdateModify)action, binding);
		}
		
		return data;
	}
	
	/**
	 * Builds the subtree for one handler. The node records the caller's binding, but everything
	 * the handler triggers is searched with the handler's own binding.
	 */
	private static TriggeredAction executeActions(
			IHandlerSelector handlerSelector, 
			Graph change, 
			Model model, 
			Binding binding,
			ChangeHandlerInstance handler, 
			Boolean isAdd){
		
		TriggeredAction al = new TriggeredAction();
		al.setBinding(binding);
		binding = handler.getBinding(); //Use new binding
		
		List<Update> updates = handler.getUpdates(change);
		for(Update update : updates){
			if(update instanceof ApplyRequestAction){
				// The original change is queued again as a plain data update rather than executed,
				// so it runs in tree order together with the other collected updates.
				if(isAdd){
					//Feedback now in form of new operation which can be executed later (unlike Immediate)
					UpdateInsertData updateData = new UpdateInsertData();
					updateData.setData(change);
					al.addTriggeredAction(new TriggeredAction(updateData, binding));
				}else{
					UpdateDeleteData updateData = new UpdateDeleteData();
					updateData.setData(change);
					al.addTriggeredAction(new TriggeredAction(updateData, binding));
				}
			}else if(update instanceof LoopAction){
				// When the handler has no binding, LoopAction receives a null QuerySolution
				// instead of a ResultBinding.
				QuerySolution qs = null;
				if(binding != null){
					qs = new ResultBinding(model, binding);
				}
				List<Update> updateList = ((LoopAction)update).getUpdates(model, change, qs);
				for(Update u : updateList){
					// Each generated update gets its own handler search with a fresh selector, so
					// the iteration in collectUpdates is left undisturbed.
					al.addTriggeredAction(
							findActions(
									handlerSelector.createNewInstance(), 
									u, model, binding));
				}
			}else{
				al.addTriggeredAction(
						findActions(
								handlerSelector.createNewInstance(), 
								update, 
								model, 
								binding));
			}
		}
		
		return al;
	}
}
