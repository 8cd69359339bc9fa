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
 * Recomputes the matching handlers on every check and always returns the first match.
 */
public class RematchHandlerSelector implements IHandlerSelector {
    private List<ChangeHandlerInstance> matchingHandlers = new ArrayList<ChangeHandlerInstance>();

    @Override
    /* checks if there are matching handlers left */
    public boolean hasNextHandler(boolean isAdd, Graph change, Model model){
        // The matches are recomputed against the current model on every call. Because
        // getNextHandler never advances, a caller looping on this stops only once no handler
        // matches anymore.
        setMatchingHandlers(isAdd, change, model);
        if(matchingHandlers.size()>0){
            return true;
        }
        return false;
    }

    @Override
    /* gets one easily for execution */
    public ChangeHandlerInstance getNextHandler() {
        // Always the first match in controller order. Only call right after hasNextHandler
        // returned true, because an empty list throws IndexOutOfBoundsException.
        return matchingHandlers.get(0);
    }

    @Override
    /* determines all the matching handlers */
    public void setMatchingHandlers(boolean isAdd, Graph change, Model model) {
        matchingHandlers.clear();
        for (ChangeHandler currChangeHandler : HandlerController.getInstance().getChangeHandlers()) {
            QuerySolution qs = currChangeHandler.getRequestSolution(change, isAdd);
            Binding binding = currChangeHandler.getPreconditionBinding(model, change, qs);

            // A handler matches only when both its request solution and its precondition binding
            // are non-null. The request variables are merged into that binding.
            if (qs != null && binding != null) {
                BindingUtils.addToBinding(binding, qs);
                matchingHandlers.add(new ChangeHandlerInstance(binding, currChangeHandler));
            }
        }
    }


    @Override
    /* make and empty instance to set pointers to null */
    public IHandlerSelector createNewInstance() {
        return new RematchHandlerSelector();
    }
}
