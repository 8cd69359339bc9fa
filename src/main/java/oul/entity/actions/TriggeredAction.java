/*
 * Holds one SPARQL Update with the Binding it runs under, plus a tree of child TriggeredAction
 * objects. getUpdates and getUpdateProcessors walk that tree depth first, putting a node's own
 * update before those of its children, in list order. Each processor uses only its own node's
 * binding, so children don't inherit the parent's binding. toString prints the same tree, one tab
 * deeper per level.
 */
package oul.entity.actions;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.update.GraphStore;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateProcessor;
import com.hp.hpl.jena.update.UpdateRequest;

import java.util.ArrayList;
import java.util.List;

public class TriggeredAction 
{
	private Update update;
	private Binding binding;
	private List<TriggeredAction> triggeredActions;
	
	public TriggeredAction(){
	}
	
	public TriggeredAction(Update update, Binding binding){
		this.update = update;
		this.binding = binding;
	}
	
	public Update getUpdate(){
		return this.update;
	}
	
	public void setUpdate(Update update){
		this.update = update;
	}
	
	public List<TriggeredAction> getTriggeredActions(){
		return triggeredActions;
	}
	
	public void setTriggeredActions(List<TriggeredAction> triggeredActions){
		this.triggeredActions = triggeredActions;
	}
	
	public void addTriggeredAction(TriggeredAction triggeredAction){
		// Created lazily, so the list stays null until the first child is added; the walks below
		// check for null.
		if(triggeredActions == null){
			triggeredActions = new ArrayList<TriggeredAction>();
		}
		triggeredActions.add(triggeredAction);
	}
	
	public Binding getBinding(){
		return this.binding;
	}
	
	public void setBinding(Binding binding){
		this.binding = binding;
	}
	
	public List<Update> getUpdates(){
		
		List<Update> actions = new ArrayList<Update>();
		
		// A node without an update adds nothing itself, but its children are still collected.
		if(update != null) actions.add(update);
		
		if(triggeredActions != null){
			for(TriggeredAction al : triggeredActions){
				actions.addAll(al.getUpdates());
			}
		}
		
		return actions;
	}
	
	public List<UpdateProcessor> getUpdateProcessors(GraphStore graphStore){
		
		List<UpdateProcessor> updateProcessors = new ArrayList<UpdateProcessor>();
		
		if(update != null){
			// Each update gets its own one-update request so it can be paired with this node's
			// binding, which Jena uses as the starting values of the update's variables.
			UpdateRequest updateRequest = new UpdateRequest();
			updateRequest.addUpdate(update);
			UpdateProcessor updateProcessor = UpdateFactory.create(updateRequest, graphStore, binding);
			
			updateProcessors.add(updateProcessor);
		}
		
		
		if(triggeredActions != null){
			for(TriggeredAction al : triggeredActions){
				updateProcessors.addAll(al.getUpdateProcessors(graphStore));
			}
		}
		
		return updateProcessors;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("Action: " + update + "\n");
		sb.append("Binding: " + binding + "\n");
		if(triggeredActions != null){
			sb.append("Triggered actions:\n");
			for(TriggeredAction al : triggeredActions){
				sb.append(al.toString(1) + "\n");
			}
		}
		
		return sb.toString();
	}
	
	public String toString(int nrTabs){
		StringBuilder sb = new StringBuilder();
		
		StringBuilder tabsb = new StringBuilder();
		for(int i=0; i<nrTabs; ++i){
			tabsb.append("\t");
		}
		
		sb.append(tabsb.toString() + "Action: " + update + "\n");
		sb.append(tabsb.toString() + "Binding: " + binding + "\n");
		if(triggeredActions != null){
			sb.append(tabsb.toString() + "Triggered actions:\n");
			for(TriggeredAction al : triggeredActions){
				// Children print one tab deeper; toString calls this with 1, so grandchildren get
				// 2 tabs.
				sb.append(al.toString(nrTabs + 1) + "\n");
			}
		}
		
		return sb.toString();
	}
}
