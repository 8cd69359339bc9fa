/*
 * Stand-in for ARQ 2.8.6's UpdateProcessor, as the modified ARQ that this project was written
 * against has it: execute() and getFeedback(). It replaces the class of the arq jar.
 */
package com.hp.hpl.jena.update;

public interface UpdateProcessor
{
    /** Execute */
    public void execute() ;

    /** The text of the feedback actions that execute() ran, "" if there were none */
    public String getFeedback() ;
}
