package oul.entity.actions;

import com.hp.hpl.jena.update.Update;

/**
* This class is the abstract base class for update actions.
* It is a subclass of the Update class and implements the IAction interface.
* To use objects of this class, call the compile method.
**/

public abstract class ActionUpdate extends Update implements IAction
{

	
}
