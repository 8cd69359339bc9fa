/*
 * Runs handlers defined in text on small ontologies and checks their feedback and the model they
 * leave. Actions apply the request, delete and insert triples with the values bound by the request
 * and by a loop's condition; a unique request fires only when a single triple matches.
 */
package oul.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static oul.Fixtures.fire;
import static oul.Fixtures.student;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import org.junit.Test;

import oul.Fixtures;
import oul.handlerselector.MultipleHandlerSelector;

public class ChangeHandlerTest {

  @Test
  public void actionsChangeTheModelWithTheBoundValues() throws Exception {
    // applyRequest writes the event's age triple; the DELETE and INSERT then swap alice's class
    // using ?x from the request.
    Fixtures.handlers("CREATE CHANGEHANDLER grow FOR add (?x ex:age ?a) AS applyRequest;"
        + " DELETE {?x a ex:Child}; INSERT {?x a ex:Adult}; feedback(\"?x is ?a\"); END");
    OntModel model = Fixtures.ontology("ex:alice a ex:Child .");
    String feedback = Fixtures.execute(new MultipleHandlerSelector(),
        "INSERT DATA { <http://example.org/alice> <http://example.org/age> 30 . }", model);

    assertEquals("http://example.org/alice is 30\n", feedback);
    Resource alice = model.getResource(Fixtures.EX + "alice");
    // The event's 30 is an integer literal, so it is compared with a typed integer literal.
    assertTrue(model.contains(alice, model.getProperty(Fixtures.EX + "age"), model.createTypedLiteral(30)));
    assertTrue(model.contains(alice, RDF.type, model.getResource(Fixtures.EX + "Adult")));
    assertFalse(model.contains(alice, RDF.type, model.getResource(Fixtures.EX + "Child")));

    Fixtures.handlers("CREATE CHANGEHANDLER take FOR add (?x a ex:Student) AS for(contains(?x ex:wants ?c)"
        + " and contains(?c ex:code ?course)) INSERT {?x ex:takes ?course}; feedback(\"?c is ?course\"); end; END");
    // The course code is a URI containing the text ?c, so the feedback shows whether substituting
    // ?c rewrites text inside a bound value.
    model = Fixtures.ontology("ex:alice ex:wants ex:logic . ex:logic ex:code <http://example.org/?c> .");
    feedback = Fixtures.execute(new MultipleHandlerSelector(), student("alice"), model);

    // The URI keeps its ?c as written; only the loop variables ?c and ?course are substituted.
    assertEquals("http://example.org/logic is http://example.org/?c\n", feedback);
    assertTrue(model.contains(alice, model.getProperty(Fixtures.EX + "takes"), model.getResource(Fixtures.EX + "?c")));
  }

  @Test
  public void uniqueRequestFiresOnlyForOneMatch() throws Exception {
    String definitions = "CREATE CHANGEHANDLER one FOR add unique (?x a ex:Student) AS feedback(\"one ?x\"); END";
    assertEquals("one http://example.org/alice\n", fire(definitions, "", student("alice")));
    // Two matching students in one event give no feedback, because unique fires only for a single
    // match.
    assertEquals("", fire(definitions, "", "INSERT DATA { <http://example.org/alice> a <http://example.org/Student> ."
        + " <http://example.org/bob> a <http://example.org/Student> . }"));
  }
}
