package oul.handlerselector;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingUtils;

import java.util.ArrayList;
import java.util.List;

import oul.core.HandlerController;
import oul.entity.ChangeHandler;
import oul.entity.ChangeHandlerInstance;

/**
 * One of these will be chosen when in the Main class, multiple handlers have to be executed.
 */
public class MultipleHandlerSelector implements IHandlerSelector {
    /**
     * Filled by setMatchingHandlers and read in controller order; index is the position of the
     * next handler getNextHandler returns.
     */
    private List<ChangeHandlerInstance> matchingHandlers = new ArrayList<ChangeHandlerInstance>();
    private int index = 0;

    @Override
    /* checks if there are matching handlers left */
    public boolean hasNextHandler(boolean isAdd, Graph change, Model model) {
        // The arguments are ignored. This only reports what the last setMatchingHandlers call
        // found, and it is always false when nothing matched.
        if(matchingHandlers.size()>index){
            return true;
        }
        return false;
    }
    @Override
    /* gets one easily for execution */
    public ChangeHandlerInstance getNextHandler(){
        // Only call after hasNextHandler returned true. Past the end, get throws
        // IndexOutOfBoundsException.
        index++;
        return matchingHandlers.get(index-1) ;
    }
    @Override
    /* determines all the matching handlers */
    public void setMatchingHandlers(boolean isAdd, Graph change, Model model){
        matchingHandlers.clear();
        for(ChangeHandler currChangeHandler : HandlerController.getInstance().getChangeHandlers())
        {
            QuerySolution qs = currChangeHandler.getRequestSolution(change, isAdd);
            Binding binding = currChangeHandler.getPreconditionBinding(model, change, qs);

            // A handler matches only when both its request solution and its precondition binding
            // are non-null. The request variables are then merged into the binding.
            if(qs != null && binding != null){
                BindingUtils.addToBinding(binding, qs);
                matchingHandlers.add(new ChangeHandlerInstance(binding, currChangeHandler));
            }
        }
    }
    @Override
    /* make and empty instance to set pointers to null */
    public IHandlerSelector createNewInstance(){
        return new MultipleHandlerSelector();
    }
}
