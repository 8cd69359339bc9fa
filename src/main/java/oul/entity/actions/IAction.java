package oul.entity.actions;

import oul.entity.CompileMessageList;

/**
* This interface defines the behaviour of action objects.
**/
public interface IAction 
{
	/**
	* Gets the type of this IAction. 
	**/
	String getActionType();
	
	/**
	* Gets the query string of this IAction. 
	**/
	String getQueryString();
	
	/**
	* Compiles this IAction. 
	**/
	CompileMessageList compile(String prefixString);
}
