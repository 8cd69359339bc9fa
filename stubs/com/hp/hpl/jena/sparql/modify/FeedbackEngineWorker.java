/*
 * Stand-in for the part of the modified ARQ's update worker that runs this project's actions: ARQ
 * 2.8.6's UpdateEngineWorker does the SPARQL operations, and this subclass adds the visits of
 * FeedbackAction and LoopAction.
 */
package com.hp.hpl.jena.sparql.modify ;

import com.hp.hpl.jena.sparql.engine.binding.Binding ;
import com.hp.hpl.jena.update.GraphStore ;
import com.hp.hpl.jena.update.UpdateException ;

import oul.entity.actions.FeedbackAction ;
import oul.entity.actions.LoopAction ;

class FeedbackEngineWorker extends UpdateEngineWorker
{
    private final Binding initialBinding ;
    private final StringBuilder feedback ;

    FeedbackEngineWorker(GraphStore graphStore, Binding initialBinding, StringBuilder feedback)
    {
        super(graphStore, initialBinding) ;
        this.initialBinding = initialBinding ;
        this.feedback = feedback ;
    }

    /** Appends the feedback, with the variables of the initial binding replaced, as one line. */
    public void visit(FeedbackAction update)
    {
        feedback.append(update.getFeedback(initialBinding)).append("\n") ;
    }

    /** The executers expand each loop into its updates before anything is executed. */
    public void visit(LoopAction update)
    {
        throw new UpdateException("A loop action must be expanded before it is executed") ;
    }
}
