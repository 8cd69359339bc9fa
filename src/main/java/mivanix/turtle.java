/*
 * Command-line entry point built on CmdLangParse: main builds the command from its arguments and
 * runs it, with the language choice pinned to Turtle.
 */
package mivanix;

import arq.CmdLangParse;

import com.hp.hpl.jena.sparql.util.Utils;

import org.openjena.riot.Lang;

/** Parse Turtle files
 * 
 * Forcing command, ignoring the file extension 
 */

public class turtle extends CmdLangParse
{
    public static void main(String... argv)
    {
        new turtle(argv).mainRun() ;
    }
    
    protected turtle(String[] argv) { super(argv) ; }
    
    @Override
    protected String getCommandName() { return Utils.classShortName(turtle.class) ; }
    
    @Override
    protected Lang selectLang(String filename, Lang nquads) {
        return Lang.TURTLE ;
    }

}
