package oul.handlerselector;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.rdf.model.Model;

import oul.entity.ChangeHandlerInstance;

/**
 * The interface for handler selectors, those determine which handlers should be executed.
 */
public interface IHandlerSelector {
    /**
     *
     * @return boolean Indicates if there are more changehandlers left than the once already returned
     * @param isAdd Indicates if the change is an addition or deletion
     * @param change Representation of the triples of the requested change
     * @param model The model
     */
    boolean hasNextHandler(boolean isAdd, Graph change, Model model);
    /**
    *
    * @return Returns the next matching handler
     */
    ChangeHandlerInstance getNextHandler();

    /**
     * Sets the list of matching handlers at the given state of the model
     * @param isAdd Indicates if the change is an addition or deletion
     * @param change Representation of the triples of the requested change
     * @param model The model
     */

    void setMatchingHandlers(boolean isAdd, Graph change, Model model);
    /**
     *
     * @return an empty instance of the class to assure that a new, clean instance of the class is created
     * which does not contain any pointers
     */
    public IHandlerSelector createNewInstance();
}
