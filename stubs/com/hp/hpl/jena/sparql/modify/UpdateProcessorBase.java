/*
 * Stand-in for ARQ 2.8.6's UpdateProcessorBase, the processor that UpdateExecutionFactory makes.
 * It runs the request through the engine of its factory, as ARQ's does, and keeps the feedback of
 * UpdateEngineMain for getFeedback(). It replaces the class of the arq jar.
 */
package com.hp.hpl.jena.sparql.modify ;

import com.hp.hpl.jena.sparql.engine.binding.Binding ;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap ;
import com.hp.hpl.jena.sparql.util.Context ;
import com.hp.hpl.jena.update.GraphStore ;
import com.hp.hpl.jena.update.UpdateProcessor ;
import com.hp.hpl.jena.update.UpdateRequest ;

public class UpdateProcessorBase implements UpdateProcessor
{
    protected Binding initialBinding = new BindingMap() ;
    protected final UpdateRequest request ;
    protected final GraphStore graphStore ;
    protected final UpdateEngineFactory factory ;
    protected final Context context ;
    private String feedback = "" ;

    public UpdateProcessorBase(UpdateRequest request, 
                               GraphStore graphStore, 
                               Context context, 
                               UpdateEngineFactory factory)
    {
        this.request = request ;
        this.graphStore = graphStore ;
        this.context = context ;
        this.factory = factory ;
    }

    public void execute()
    {
        UpdateEngine engine = factory.create(request, graphStore, initialBinding, context) ;
        engine.execute() ;
        if ( engine instanceof UpdateEngineMain )
            feedback = ((UpdateEngineMain)engine).getFeedback() ;
    }

    public String getFeedback()
    {
        return feedback ;
    }

    public void setInitialBinding(Binding binding)
    {
        initialBinding.addAll(binding) ;
    }
}
