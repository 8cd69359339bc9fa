/*
 * Tests that TextReader turns change-handler definitions into ChangeHandler objects held by the
 * HandlerController singleton, and that bad definitions throw with their cause in the message. The
 * first test empties the controller's shared handler list and loads two definitions. It then
 * checks each handler's name, prefixes, request, rendered precondition, and the order and kinds of
 * its actions. The second test matches part of each exception message.
 */
package oul.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import oul.Fixtures;
import oul.core.HandlerController;
import oul.entity.ChangeHandler;
import oul.entity.actions.ActionUpdate;
import oul.entity.actions.FeedbackAction;
import oul.entity.actions.InsertAction;
import oul.entity.actions.LoopAction;

public class TextReaderTest {

  @Test
  public void definitionsBecomeCompiledHandlersOfTheController() throws Exception {
    // The controller is shared across tests, so clearing it first lets the equality check below
    // see only the handlers loaded here.
    HandlerController.getInstance().getChangeHandlers().clear();
    List<ChangeHandler> handlers = TextReader.loadChangeHandlers(Fixtures.file(Fixtures.PREFIX
        + "CREATE CHANGEHANDLER first\n"
        + "FOR add (?s a ex:Student)\n"
        + "AS IF contains(?s ex:p ?o) and !entails(?s a ex:Staff) or entailsChanged(?s a ex:Person)\n"
        + "THEN\n"
        + "  applyRequest;\n"
        + "  INSERT {?s a ex:Member};\n"
        + "  DELETE {?s ex:wants ?o};\n"
        + "  feedback(\"Welcome \\\"?s\\\" (for now)\");\n"
        + "  for(contains(?s ex:takes ?c)) feedback(\"?c\"); end;\n"
        + "END\n"
        + "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n"
        + "CREATE CHANGEHANDLER second FOR delete unique (?s ex:age ?a FILTER(?a > (1 + 2)))\n"
        + "AS feedback(\"bye\"); END\n"));

    assertEquals(HandlerController.getInstance().getChangeHandlers(), handlers);
    assertEquals(2, handlers.size());
    ChangeHandler first = handlers.get(0);
    assertEquals("first", first.getName());
    // The first handler has only the prefix declared before it, while the second gets two, so a
    // PREFIX between definitions adds to the earlier ones.
    assertEquals("PREFIX ex: <http://example.org/> ", first.getPrefixString());
    assertTrue(first.getRequest().isAdd());
    assertFalse(first.getRequest().isUnique());
    assertEquals("?s a ex:Student", first.getRequest().getQueryString());
    // "and" binds tighter than "or", so "a and !b or c" renders as ((a && !b) || c).
    assertEquals("((Contains(?s ex:p ?o) && !Entails(?s a ex:Staff)) || EntailsChanged(?s a ex:Person))",
        first.getPrecondition().getFullStringRepresentation());
    StringBuilder actions = new StringBuilder();
    for (ActionUpdate action : first.getActions()) {
      actions.append(action.getActionType()).append(' ');
    }
    // Types are joined in definition order, each followed by a space, hence the trailing space.
    assertEquals("applyRequest insert delete feedback loop ", actions.toString());
    assertEquals("?s a ex:Member", first.getActions().get(1).getQueryString());
    assertNotNull(((InsertAction) first.getActions().get(1)).getUpdates());
    // The escaped quotes in the definition come out as plain quotes, and the parentheses inside
    // the string stay as text.
    assertEquals("Welcome \"?s\" (for now)", first.getActions().get(3).getQueryString());
    LoopAction loop = (LoopAction) first.getActions().get(4);
    assertEquals("for(Contains(?s ex:takes ?c))", loop.toString());
    assertEquals("?c", ((FeedbackAction) loop.getActions().get(0)).getFeedback());

    ChangeHandler second = handlers.get(1);
    assertEquals(2, second.getPrefixes().size());
    assertFalse(second.getRequest().isAdd());
    assertTrue(second.getRequest().isUnique());
    // The nested parentheses of the FILTER stay in the request text instead of ending it at the
    // first ")".
    assertEquals("?s ex:age ?a FILTER(?a > (1 + 2))", second.getRequest().getQueryString());
    // With no IF clause the precondition is null.
    assertNull(second.getPrecondition());
  }

  @Test
  public void syntaxAndCompileErrorsThrowWithTheReason() throws Exception {
    // In the first case END begins at column 61 (7 for "CREATE ", 14 for "CHANGEHANDLER ", and so
    // on), where the missing ";" is found. The last two cases parse but fail to compile: contains
    // gets only two terms, and foo is undeclared.
    String[][] cases = {
      {"CREATE CHANGEHANDLER h FOR add (?s a ex:S) AS feedback(\"a\") END", "at line 2, column 61"},
      {"CREATE CHANGEHANDLER h FOR add (?s a ex:S AS applyRequest; END", "Missing \")\""},
      {"CREATE CHANGEHANDLER h FOR add (?s a ex:S) AS IF contains(?s ex:p) THEN applyRequest; END",
        "Compile error in h -> Condition -> Contains(?s ex:p):"},
      {"CREATE CHANGEHANDLER h FOR add (?s a ex:S) AS INSERT {?s a foo:T}; END",
        "Compile error in h -> Actions -> Insert(?s a foo:T):"},
    };
    for (String[] definitionAndReason : cases) {
      try {
        Fixtures.handlers(definitionAndReason[0]);
        // fail throws an AssertionError, an Error rather than an Exception, so the catch below
        // does not swallow it.
        fail(definitionAndReason[0]);
      } catch (Exception expected) {
        assertTrue(expected.getMessage(), expected.getMessage().contains(definitionAndReason[1]));
      }
    }
  }
}
