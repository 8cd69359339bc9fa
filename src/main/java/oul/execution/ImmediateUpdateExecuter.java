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
import com.hp.hpl.jena.update.UpdateExecutionFactory;
import com.hp.hpl.jena.update.UpdateProcessor;
import com.hp.hpl.jena.update.UpdateRequest;

import java.util.List;

import oul.entity.ChangeHandlerInstance;
import oul.entity.actions.ApplyRequestAction;
import oul.entity.actions.FeedbackAction;
import oul.entity.actions.LoopAction;
import oul.handlerselector.IHandlerSelector;

/**
 * Applies each triggered update as soon as it is reached. Later handlers, and the searches nested
 * under them, therefore see the model already changed.
 */
public class ImmediateUpdateExecuter implements IUpdateExecuter {
	
	/**
	 * Execute the update on the dataset. Depending on the update type and situation
	 * some feedback may be returned.
	 * @param handlerSelector
	 * @param request
	 * @param model
	 */
	@Override
	public String execute(
			IHandlerSelector handlerSelector, 
			UpdateRequest request, 
			OntModel model) {

		// Note: Only the first operation of the request is executed.
		String feedback = findActions(
				handlerSelector, 
				request.getOperations().get(0), 
				model,
				null);

		// A null result means no change data or no matching handler was found, and nothing was
		// executed. The top-level operation is only ever applied through its handlers.
		feedback = feedback == null ? "" : feedback;//Ensure non-null feedback

		return feedback;
	}
	
	
	
	/**
	 * Counts the updates run by executeUpdate, leaving out FeedbackAction updates. It is never
	 * reset, so it keeps growing across execute calls on the same instance.
	 */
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
		if(data == null){
			return null;
		}

		change = null;
		isAdd = false;
		if(data.getAddData() != null){
			change = data.getAddData();
			isAdd = true;
		}else if(data.getDeleteData() != null){
			change = data.getDeleteData();
		}
		
		handlerSelector.setMatchingHandlers(isAdd, change, model);
		return handlerSelector.hasNextHandler(isAdd, change, model);
	}

	// Recursive call to find all actions triggered by executing the given update,
	// execute them one by one and return their combined feedback.
	// Returns null if no change data or no matching handler was found.
	private String findActions(
			IHandlerSelector handlerSelector, 
			Update action, 
			Model model, 
			Binding binding){
		
		String feedback = "";
		UpdateDataVisitor updateDataVis = new UpdateDataVisitor();
		UpdateData data = getUpdateData(action, binding, updateDataVis);
		Graph change;
		Boolean isAdd;
		if(data == null){
			return null;
		}

		change = null;
		isAdd = false;
		if(data.getAddData() != null){
			change = data.getAddData();
			isAdd = true;
		}else if(data.getDeleteData() != null){
			change = data.getDeleteData();
		}
		
		handlerSelector.setMatchingHandlers(isAdd, change, model);
		// A null result means no handler matched, which lets executeAction run the update itself.
		// An empty string instead means handlers ran but produced no feedback.
		if(!handlerSelector.hasNextHandler(isAdd, change, model)){
			return null;
		}else{
			while(handlerSelector.hasNextHandler(isAdd, change, model)){
				ChangeHandlerInstance handler = handlerSelector.getNextHandler();
				// Each handler's updates are executed before the next handler is fetched.
				feedback += executeActions(
						handlerSelector, 
						change, 
						model, 
						handler,
						isAdd);
			}
		}
		return feedback;
	}



	private UpdateData getUpdateData(Update action, Binding binding,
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



	private String executeActions(
			IHandlerSelector handlerSelector, 
			Graph change, 
			Model model, 
			ChangeHandlerInstance handler, 
			Boolean isAdd){
		
		StringBuilder feedback = new StringBuilder();
		List<Update> updates = handler.getUpdates(change);
		
		// The handler's binding replaces the caller's binding for every update this handler
		// produces.
		Binding binding = handler.getBinding();
		for(Update update : updates){
			if(update instanceof ApplyRequestAction){
				// The original change is applied directly as INSERT DATA or DELETE DATA. No
				// handler search is done here, so this change cannot trigger the same handlers
				// again.
				if(isAdd){
					UpdateInsertData updateData = new UpdateInsertData();
					updateData.setData(change);
					feedback.append(
						executeUpdate(
							updateData, 
							model, 
							binding));
				}else{
					UpdateDeleteData updateData = new UpdateDeleteData();
					updateData.setData(change);
					feedback.append(
						executeUpdate(
							updateData, 
							model, 
							binding));
				}
			}else if(update instanceof LoopAction){
				QuerySolution qs = new ResultBinding(model, binding);
				List<Update> updateList = ((LoopAction)update).getUpdates(model, change, qs);
				for(Update u : updateList){
					feedback.append(
							executeAction(handlerSelector, u, model, binding));
				}
			}else{
				feedback.append(
						executeAction(handlerSelector, update, model, binding));
			}
		}
		
		return feedback.toString();
	}
	
	// Executes the update directly if it triggers no handlers, otherwise
	// returns the feedback of the triggered actions.
	private String executeAction(
			IHandlerSelector handlerSelector, 
			Update update, 
			Model model, 
			Binding binding){
		
		// A fresh selector is used so that the iteration of the outer findActions is not
		// disturbed.
		String triggeredFeedback = findActions(
				handlerSelector.createNewInstance(), 
				update, 
				model, 
				binding);
		
		// When no handler matched, the update is executed as given. Otherwise only its handlers'
		// actions are run, and the update itself is not.
		if(triggeredFeedback == null){
			return executeUpdate(
					update, 
					model, 
					binding);
		}else{
			return triggeredFeedback;
		}
	}

	private String executeUpdate(
			Update update, 
			Model model,
			Binding binding){
		
		// Each update gets a new graph store over the same model, so its effects are visible to
		// every later handler match and update.
		UpdateProcessor uProc = UpdateExecutionFactory.create(
				update, 
				GraphStoreFactory.create(model),
				binding);
		
		uProc.execute();
		
		if(!(update instanceof FeedbackAction)){
			actionCount++;
		}
		
		return uProc.getFeedback();
	}
}
