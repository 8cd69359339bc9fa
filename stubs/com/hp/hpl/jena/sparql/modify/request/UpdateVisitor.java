/*
 * Stand-in for ARQ 2.8.6's UpdateVisitor, with the visits for this project's FeedbackAction and
 * LoopAction that the modified ARQ it was written against has. It replaces the class of the arq
 * jar.
 */
package com.hp.hpl.jena.sparql.modify.request;

import oul.entity.actions.FeedbackAction ;
import oul.entity.actions.LoopAction ;

public interface UpdateVisitor
{
    public void visit(UpdateDrop update) ;
    public void visit(UpdateClear update) ;
    
    public void visit(UpdateCreate update) ;
    public void visit(UpdateLoad update) ;
    
    public void visit(UpdateAdd update) ;
    public void visit(UpdateCopy update) ;
    public void visit(UpdateMove update) ;
    
    public void visit(UpdateDataInsert update) ;
    public void visit(UpdateDataDelete update) ;
    public void visit(UpdateDeleteWhere update) ;
    public void visit(UpdateModify update) ;
    
    public void visit(FeedbackAction update) ;
    public void visit(LoopAction update) ;
}
