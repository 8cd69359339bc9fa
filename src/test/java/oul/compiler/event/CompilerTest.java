/*
 * Compiles event text into an UpdateRequest and checks the result. Well-formed INSERT DATA and
 * DELETE DATA events become one submission data operation holding their triples, and each
 * malformed event throws.
 */
package oul.compiler.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.modify.submission.UpdateDeleteData;
import com.hp.hpl.jena.sparql.modify.submission.UpdateInsertData;
import com.hp.hpl.jena.update.UpdateRequest;

import org.junit.Test;

public class CompilerTest {

  /**
   * The second object is a literal holding a closing brace, so the block must end only at the
   * brace outside the quotes; the test expects two triples, not a cut-off first one.
   */
  private static final String TRIPLES =
      "<http://example.org/a> <http://example.org/p> <http://example.org/b> . "
          + "<http://example.org/a> <http://example.org/q> \"x } y\"";

  @Test
  public void eventsBecomeOneSubmissionDataOperation() throws Exception {
    UpdateRequest insert = new Compiler().compileString("INSERT DATA { " + TRIPLES + " }");
    assertEquals(1, insert.getOperations().size());
    Graph data = ((UpdateInsertData) insert.getOperations().get(0)).getData();
    assertEquals(2, data.size());
    assertTrue(data.contains(Triple.create(Node.createURI("http://example.org/a"),
        Node.createURI("http://example.org/q"), Node.createLiteral("x } y"))));

    // No spaces inside the braces and a trailing newline must still give both triples.
    UpdateRequest delete = new Compiler().compileString("DELETE DATA {" + TRIPLES + "}\n");
    assertEquals(2, ((UpdateDeleteData) delete.getOperations().get(0)).getData().size());
  }

  @Test
  public void malformedEventsThrow() {
    // In order: a misspelled keyword, a block that is never closed, a triple with no object, and
    // text after the closing brace.
    String[] events = {
      "INSERT DTA { " + TRIPLES + " }",
      "INSERT DATA { " + TRIPLES,
      "INSERT DATA { <http://example.org/a> <http://example.org/p> . }",
      "INSERT DATA { " + TRIPLES + " } more"
    };
    for (String event : events) {
      try {
        new Compiler().compileString(event);
        fail(event);
      } catch (Exception expected) {
        // Main reports it and asks for the next event.
      }
    }
  }
}
