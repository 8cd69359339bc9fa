/*
 * Base for conditions that combine an ordered list of children. compile compiles each child,
 * gathers all their messages and tags them with this node's location. It also adds a failure
 * message unless there are at least two children.
 */
package oul.entity.preconditions;

import java.util.ArrayList;

import oul.entity.CompileMessage;
import oul.entity.CompileMessageList;

public abstract class PreconditionCollection extends Precondition {

	protected ArrayList<Precondition> subConditions;
	
	public PreconditionCollection() {
		super();
		subConditions = new ArrayList<Precondition>();
	}
	
	/**
	 * This is the live list, so changes made through it alter this condition.
	 */
	public ArrayList<Precondition> getSubConditions() {
		return subConditions;
	}
	
	public void addSubCondition(Precondition subCondition) {
		subConditions.add(subCondition);
	}
	
	public void clearConditions() {
		if(subConditions!=null){
			subConditions.clear();
		}
	}
	
	@Override
	public CompileMessageList compile(String prefixString) {
		CompileMessageList compileMessageList = new CompileMessageList();
		for(Precondition childCondition : subConditions) {
			compileMessageList.addCompileMessages(childCondition.compile(prefixString));
		}
		compileMessageList.addRootLocation(this.toString());
		// The threshold is more than one child. A single child therefore still yields a failure,
		// while that child's own messages are kept.
		if(!this.hasSubConditions()) {
			compileMessageList.addCompileMessage(new CompileMessage(this.toString(), false, "Condition must have at least 2 child-conditions"));
		}
		return compileMessageList;
	}
	
	public boolean hasSubConditions() {
		if(subConditions!=null && subConditions.size()>1) {
			return true;
		} else {
			return false;
		}
	}
	
}
