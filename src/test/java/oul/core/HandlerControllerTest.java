/*
 * Tests the HandlerController singleton: the order of its handler list, the observer notifications
 * its list changes send, the compile messages for all handlers, and a save and load round trip of
 * the handler document. The controller is shared by every test in the JVM, so each test clears its
 * handler list first and removes its observer afterwards. Tests that write the handler documents
 * restore or delete them in a finally block.
 */
package oul.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.Test;

import oul.Fixtures;
import oul.entity.ChangeHandler;
import oul.entity.ChangeRequest;
import oul.entity.CompileMessageList;
import oul.entity.actions.ActionUpdate;
import oul.entity.actions.LoopAction;
import oul.entity.preconditions.ContainsPrecondition;

public class HandlerControllerTest {

  /**
   * The singleton, so the handler list and observers persist across tests and classes.
   */
  private final HandlerController controller = HandlerController.getInstance();
  private int notified;
  /**
   * Counts each notification the controller sends while the observer is registered.
   */
  private final Observer observer = (observable, argument) -> notified++;

  /**
   * A handler whose request compiles, with no condition and no actions.
   */
  private static ChangeHandler handler(String name) {
    ChangeHandler handler = new ChangeHandler();
    handler.setName(name);
    handler.setRequest(new ChangeRequest(true, false, "?x a ?y"));
    return handler;
  }

  /** Every part of the handlers as text, loops with their own condition and actions. */
  private static String describe(List<ChangeHandler> handlers) {
    // Two handlers describe alike only if every part listed here matches, so a part that save or
    // load drops makes the round trip fail.
    StringBuilder sb = new StringBuilder();
    for (ChangeHandler handler : handlers) {
      sb.append(handler.getName()).append('|').append(handler.getDescription()).append('|')
          .append(handler.getPrefixString()).append('|').append(handler.getRequest()).append('|')
          .append(handler.hasCondition() ? handler.getPrecondition().getFullStringRepresentation() : "");
      describe(handler.getActions(), sb);
      sb.append('\n');
    }
    return sb.toString();
  }

  private static void describe(List<ActionUpdate> actions, StringBuilder sb) {
    for (ActionUpdate action : actions) {
      sb.append('|').append(action);
      if (action instanceof LoopAction) {
        // A loop's own actions go between brackets, so nesting that changes on reload also changes
        // the text.
        describe(((LoopAction) action).getActions(), sb.append('['));
        sb.append(']');
      }
    }
  }

  @Test
  public void listChangesKeepTheirOrderAndNotifyObservers() {
    controller.getChangeHandlers().clear();
    controller.addObserver(observer);
    try {
      ChangeHandler a = handler("a");
      ChangeHandler b = handler("b");
      ChangeHandler c = handler("c");
      controller.addChangeHandler(a);
      controller.addChangeHandler(b);
      controller.addChangeHandler(c);
      // Starting from a, b, c, moving index 1 up puts b first and returns its new index 0; moving
      // index 1 down then moves a to the end, giving b, c, a.
      assertEquals(0, controller.moveChangeHandlerUp(1));
      assertEquals(2, controller.moveChangeHandlerDown(1));
      assertEquals(Arrays.asList(b, c, a), controller.getChangeHandlers());
      controller.removeChangeHandler(c);
      assertEquals(Arrays.asList(b, a), controller.getChangeHandlers());
      // Three adds, two moves and one remove give six notifications.
      assertEquals(6, notified);
    } finally {
      controller.deleteObserver(observer);
    }
  }

  @Test
  public void compileHandlersGivesEveryMessageAndLocatesAFaultyQuery() {
    controller.getChangeHandlers().clear();
    ChangeHandler bad = handler("bad");
    // "?x ?y" is not a full triple pattern, so this condition cannot compile.
    bad.setPrecondition(new ContainsPrecondition("?x ?y"));
    controller.addChangeHandler(handler("good"));
    controller.addChangeHandler(bad);

    CompileMessageList messages = controller.compileHandlers();

    // Three messages, one for each part compiled: the two requests and the faulty condition. The
    // failing one is still expected first, named by handler, part and condition.
    assertEquals(3, messages.getCompileMessages().size());
    assertFalse(messages.isCompiled());
    assertTrue(messages.toString(),
        messages.toString().startsWith("Compile error in bad -> Condition -> Contains(?x ?y):\n"));
  }

  @Test
  public void savedHandlersLoadBackEqualAndMatchAsBefore() throws Exception {
    // Saving writes the shipped handler document, so its bytes are kept here and written back in
    // the finally block.
    Path path = Paths.get(HandlerController.DOCUMENT_PATH);
    byte[] shipped = Files.readAllBytes(path);
    try {
      Fixtures.handlers("CREATE CHANGEHANDLER member FOR add unique (?x a ex:Student)\n"
          + "AS IF !(contains(?x a ex:Staff) or contains(?x ex:p ex:q)) and entails(?x a ex:Person) THEN\n"
          + "  applyRequest; INSERT {?x a ex:Member};\n"
          + "  for(contains(?x ex:takes ?c)) feedback(\"?x takes ?c\"); DELETE {?x ex:wants ?c}; end;\n"
          + "END\n"
          + "CREATE CHANGEHANDLER gone FOR delete (?x a ex:Student) AS feedback(\"gone\"); END");
      // The description is set only after loading, which tests that a description given afterwards
      // is also saved.
      controller.getChangeHandlers().get(0).setDescription("Makes students members");
      String saved = describe(controller.getChangeHandlers());

      assertEquals("Handlers saved!", controller.saveChangeHandlers());
      controller.getChangeHandlers().clear();
      controller.loadChangeHandlers();

      assertEquals(saved, describe(controller.getChangeHandlers()));
      assertTrue(controller.compileHandlers().isCompiled());
      // alice is a Teen, and Teen is a subclass of Person, so entails holds only through RDFS; she
      // is neither Staff nor has ex:p ex:q, and the loop gives one line for the one course she
      // takes.
      assertEquals("http://example.org/alice takes http://example.org/logic\n", Fixtures.fire(
          "ex:Teen rdfs:subClassOf ex:Person . ex:alice a ex:Teen ; ex:takes ex:logic .",
          Fixtures.student("alice")));
    } finally {
      Files.write(path, shipped);
    }
  }

  @Test
  public void testFileLoadSetsTheHandlersAndNotifies() {
    controller.getChangeHandlers().clear();
    controller.addChangeHandler(handler("kept"));
    try {
      // Uses the test document path, which is deleted in the finally block.
      assertEquals("Handlers saved!", controller.saveTestChangeHandlers());
      controller.getChangeHandlers().clear();
      controller.addObserver(observer);
      // Loading replaces the handler list and must notify the observer exactly once.
      controller.loadTestChangeHandlers();
      assertEquals("kept|", describe(controller.getChangeHandlers()).substring(0, 5));
      assertEquals(1, controller.getChangeHandlers().size());
      assertEquals(1, notified);
    } finally {
      controller.deleteObserver(observer);
      new File(HandlerController.DOCUMENT_PATH_TEST).delete();
    }
  }
}
