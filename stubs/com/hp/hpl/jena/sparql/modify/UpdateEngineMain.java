/*
 * Stand-in for ARQ 2.8.6's UpdateEngineMain, the engine of the processors that
 * UpdateExecutionFactory makes. Each operation goes to ARQ as before; this one also collects the
 * text of the FeedbackActions it runs. It replaces the class of the arq jar.
 */
package com.hp.hpl.jena.sparql.modify ;

import com.hp.hpl.jena.sparql.engine.binding.Binding ;
import com.hp.hpl.jena.sparql.modify.submission.UpdateProcessorSubmission ;
import com.hp.hpl.jena.sparql.modify.submission.UpdateSubmission ;
import com.hp.hpl.jena.sparql.util.Context ;
import com.hp.hpl.jena.update.GraphStore ;
import com.hp.hpl.jena.update.Update ;
import com.hp.hpl.jena.update.UpdateRequest ;

public class UpdateEngineMain extends UpdateEngineBase 
{
    private final StringBuilder feedback = new StringBuilder() ;

    public UpdateEngineMain(GraphStore graphStore, UpdateRequest request, Binding initialBinding, Context context)
    {
        super(graphStore, request, initialBinding, context) ;
    }

    @Override
    public void execute()
    {
        graphStore.startRequest() ;
        FeedbackEngineWorker worker = new FeedbackEngineWorker(graphStore, startBinding, feedback) ;
        for ( Update update : request.getOperations() )
        {
            // Submission operations have a visitor of their own.
            if ( update instanceof UpdateSubmission )
                new UpdateProcessorSubmission(graphStore, null, startBinding).execute((UpdateSubmission)update) ;
            else
                update.visit(worker) ;
        }
        graphStore.finishRequest() ;
    }

    /** The feedback of the executed request, one line a FeedbackAction */
    public String getFeedback()
    {
        return feedback.toString() ;
    }

    private static UpdateEngineFactory factory = new UpdateEngineFactory()
    {
        public boolean accept(UpdateRequest request, GraphStore graphStore, Context context)
        {
            return true ;
        }

        public UpdateEngine create(UpdateRequest request, GraphStore graphStore, Binding inputBinding, Context context)
        {
            return new UpdateEngineMain(graphStore, request, inputBinding, context) ;
        }
    } ;

    public static UpdateEngineFactory getFactory() { return factory ; }
}
