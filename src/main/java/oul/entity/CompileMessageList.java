package oul.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to hold a compile message list.
 * 
 */
public class CompileMessageList {
	private List<CompileMessage> compileMessages;

	/**
	 * Constructor of a compile message list
	 */
	public CompileMessageList() {
		this.compileMessages = new ArrayList<CompileMessage>();
	}

	/**
	 * Constructor a compile message list with a number of messages
	 * 
	 * @param compileMessages
	 *            The initial messages
	 */
	public CompileMessageList(List<CompileMessage> compileMessages) {
		// Stores the given list itself, and it may be null. addRootLocation and isCompiled then
		// fail until a message is added.
		this.compileMessages = compileMessages;
	}

	/**
	 * Constructor a compile message list with a single message
	 * 
	 * @param compileMessage
	 *            The initial message
	 */
	public CompileMessageList(CompileMessage compileMessage) {
		// The list is still null at this point; addCompileMessage creates it.
		this.addCompileMessage(compileMessage);
	}

	public List<CompileMessage> getCompileMessages() {
		return this.compileMessages;
	}

	public void addCompileMessages(CompileMessageList newMessages) {
		if (this.compileMessages == null) {
			this.compileMessages = new ArrayList<CompileMessage>();
		}
		// The other list's messages are shared, not copied, so a later addRootLocation on either
		// list changes them for both.
		this.compileMessages.addAll(newMessages.getCompileMessages());
	}

	public void addCompileMessage(CompileMessage compileMessage) {
		if (this.compileMessages == null) {
			this.compileMessages = new ArrayList<CompileMessage>();
		}
		this.compileMessages.add(compileMessage);
	}

	/**
	 * Add a root location to all messages
	 * @param rootLocation
	 *            The location to prepend
	 */
	public void addRootLocation(String rootLocation) {
		for (CompileMessage cm : this.compileMessages) {
			cm.setRootLocation(rootLocation);
		}
	}

	public boolean hasCompileMessages() {
		if (this.compileMessages == null || this.compileMessages.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public boolean isCompiled(){
		// An empty list counts as compiled.
		for (CompileMessage cm : this.compileMessages) {
			if(!cm.isCompiled()){
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (this.hasCompileMessages()) {
			for (CompileMessage cm : this.compileMessages) {
				sb.append(cm.toString());
			}
		}
		return sb.toString();
	}

}
