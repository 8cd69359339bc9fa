/*
 * The rematch selector runs handlers until none matches the changed model. The handler matches
 * only while alice is not a Student, so applying the request ends the run after one feedback line.
 */
package oul.handlerselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.vocabulary.RDF;

import org.junit.Test;

import oul.Fixtures;

public class RematchHandlerSelectorTest {

  @Test
  public void handlersRunUntilNoneMatchesTheChangedModel() throws Exception {
    Fixtures.handlers("CREATE CHANGEHANDLER once FOR add (?x a ex:Student)"
        + " AS IF !contains(?x a ex:Student) THEN applyRequest; feedback(\"added ?x\"); END");
    OntModel model = Fixtures.ontology("");

    String feedback = Fixtures.execute(new RematchHandlerSelector(), Fixtures.student("alice"), model);

    assertEquals("added http://example.org/alice\n", feedback);
    assertTrue(model.contains(model.getResource(Fixtures.EX + "alice"), RDF.type,
        model.getResource(Fixtures.EX + "Student")));
  }
}
