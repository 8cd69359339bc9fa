/*
 * Numbers the token kinds of the change-handler rule language, from keywords and punctuation to
 * queries and literals, and pairs each kind with its display text. A kind read from the input
 * becomes readable text by indexing tokenImage with its number.
 */
package oul.compiler.changehandler;

public interface CompilerConstants {
  int EOF = 0;
  int NEWLINE = 1;
  int WHITESPACE = 2;
  int SPACE = 3;
  /**
   * ASIF ("AS IF") and AS ("AS") are separate kinds, so the two-word keyword never shares a number
   * with its one-word prefix.
   */
  int TAB = 4;
  int END = 5;
  int CREATE = 6;
  int PREFIX = 7;
  int FOR = 8;
  int ASIF = 9;
  int AS = 10;
  int THEN = 11;
  int REQUESTACTION = 12;
  int UNIQUEREQUEST = 13;
  int PRECONDITIONTYPE = 14;
  int PRECONDITIONCOMB = 15;
  int PRECONDITIONNOT = 16;
  int FORLOOPSTART = 17;
  int FORLOOPEND = 18;
  int FEEDBACK = 19;
  int APPLYREQUEST = 20;
  int SPARQLUPDATETYPE = 21;
  int COLON = 22;
  int SEMICOLON = 23;
  int ST = 24;
  int GT = 25;
  int PL = 26;
  int PR = 27;
  int AL = 28;
  int AR = 29;
  int NAMESPACE = 30;
  int QUERY = 31;
  int NUMBER = 32;
  int CHAR = 33;
  int STRING = 34;
  int STRING_LITERAL = 35;

  /**
   * DEFAULT stands apart from the token kinds above; its 0 equals EOF only by value.
   */
  int DEFAULT = 0;

  /**
   * Index i holds the text for kind i; for example tokenImage[SEMICOLON] is entry 23, the quoted
   * ";". A new kind needs its text inserted at the matching position, or every later lookup shifts
   * by one.
   */
  String[] tokenImage = {
    "<EOF>",
    "<NEWLINE>",
    "<WHITESPACE>",
    "\" \"",
    "\"\\t\"",
    "<END>",
    "\"CREATE CHANGEHANDLER\"",
    "\"PREFIX\"",
    "\"FOR\"",
    "\"AS IF\"",
    "\"AS\"",
    "\"THEN\"",
    "<REQUESTACTION>",
    "\"unique\"",
    "<PRECONDITIONTYPE>",
    "<PRECONDITIONCOMB>",
    "\"!\"",
    "\"for\"",
    "\"end\"",
    "\"feedback\"",
    "\"applyRequest\"",
    "<SPARQLUPDATETYPE>",
    "\":\"",
    "\";\"",
    "\"<\"",
    "\">\"",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "<NAMESPACE>",
    "<QUERY>",
    "<NUMBER>",
    "<CHAR>",
    "<STRING>",
    "<STRING_LITERAL>",
  };

}
