/*
 * Builds a handler in code instead of parsing it, and an insert event as a submission
 * UpdateInsertData graph, then runs it with the immediate executer and a single-handler selector.
 * The feedback must show the bound subject, and the request triple must end up in the model.
 */
package oul.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Factory;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.sparql.modify.submission.UpdateInsertData;
import com.hp.hpl.jena.update.UpdateRequest;
import com.hp.hpl.jena.vocabulary.RDF;

import org.junit.Test;

import oul.Fixtures;
import oul.core.HandlerController;
import oul.entity.ChangeHandler;
import oul.entity.ChangeRequest;
import oul.entity.actions.ApplyRequestAction;
import oul.entity.actions.FeedbackAction;
import oul.handlerselector.SingleHandlerSelector;

public class ImmediateUpdateExecuterTest {

  @Test
  public void handlerBuiltInCodeGivesBoundFeedbackAndAppliesTheRequest() throws Exception {
    ChangeHandler handler = new ChangeHandler();
    handler.setName("added");
    // Matches any subject typed as ex:Student, binding it to ?x.
    handler.setRequest(new ChangeRequest(true, false, "?x a <http://example.org/Student>"));
    handler.addAction(new FeedbackAction("Added ?x"));
    // Feedback comes before applyRequest in the action list, and only the applyRequest puts the
    // triple into the model.
    handler.addAction(new ApplyRequestAction());
    HandlerController controller = HandlerController.getInstance();
    controller.getChangeHandlers().clear();
    controller.addChangeHandler(handler);
    // The handler is compiled before it is executed, as the text loader also does.
    assertTrue(controller.compileHandlers().isCompiled());

    Triple triple = Triple.create(Node.createURI(Fixtures.EX + "alice"), RDF.type.asNode(),
        Node.createURI(Fixtures.EX + "Student"));
    Graph data = Factory.createDefaultGraph();
    data.add(triple);
    UpdateInsertData insert = new UpdateInsertData();
    insert.setData(data);
    UpdateRequest request = new UpdateRequest();
    request.addUpdate(insert);
    // The ontology starts empty, so the triple being present afterwards can come only from
    // applyRequest.
    OntModel model = Fixtures.ontology("");

    String feedback = new ImmediateUpdateExecuter().execute(new SingleHandlerSelector(), request, model);

    assertEquals("Added http://example.org/alice\n", feedback);
    assertTrue(model.getGraph().contains(triple));
  }
}
