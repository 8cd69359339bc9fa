/*
 * Numbers the token kinds of the event language; tokenImage holds the text for kind i at index i.
 */
package oul.compiler.event;

public interface CompilerConstants {
  int EOF = 0;
  int WHITESPACE = 1;
  int SPACE = 2;
  int TAB = 3;
  int END = 4;
  int SPARQLUPDATETYPE = 5;
  int AL = 6;
  int AR = 7;
  int QUERY = 8;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "<WHITESPACE>",
    "\" \"",
    "\"\\t\"",
    "<END>",
    "<SPARQLUPDATETYPE>",
    "\"{\"",
    "\"}\"",
    "<QUERY>",
  };

}
