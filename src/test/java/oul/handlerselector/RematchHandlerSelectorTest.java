package oul.handlerselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.vocabulary.RDF;

import org.junit.Test;

import oul.Fixtures;
import oul.compiler.event.Compiler;
import oul.execution.ImmediateUpdateExecuter;

public class RematchHandlerSelectorTest {

  @Test
  public void handlersRunUntilNoneMatchesTheChangedModel() throws Exception {
    Fixtures.handlers("CREATE CHANGEHANDLER once FOR add (?x a ex:Student)"
        + " AS IF !contains(?x a ex:Student) THEN applyRequest; feedback(\"added ?x\"); END");
    OntModel model = Fixtures.ontology("");

    String feedback = new ImmediateUpdateExecuter().execute(new RematchHandlerSelector(),
        new Compiler().compileString(Fixtures.student("alice")), model);

    assertEquals("added http://example.org/alice\n", feedback);
    assertTrue(model.contains(model.getResource(Fixtures.EX + "alice"), RDF.type,
        model.getResource(Fixtures.EX + "Student")));
  }
}
