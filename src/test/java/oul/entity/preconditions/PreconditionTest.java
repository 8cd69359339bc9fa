/*
 * Checks the handler conditions by the feedback each event gives. contains looks at the model and
 * ! negates it; entails also sees RDFS subclass entailments, and entailsChanged holds only for
 * what the event newly entails. and joins the bindings of its parts on shared variables, binds
 * tighter than or, and can be grouped with parentheses.
 */
package oul.entity.preconditions;

import static org.junit.Assert.assertEquals;
import static oul.Fixtures.fire;
import static oul.Fixtures.student;

import org.junit.Test;

import oul.Fixtures;

public class PreconditionTest {

  @Test
  public void containsAndNotLookAtTheModel() throws Exception {
    // alice is enrolled and not Staff, so she passes; bob is Staff; carol has no enrollment, so
    // there is nothing to bind ?c.
    String definitions = "CREATE CHANGEHANDLER h FOR add (?x a ex:Student)"
        + " AS IF !contains(?x a ex:Staff) and contains(?x ex:enrolledIn ?c) THEN feedback(\"?x in ?c\"); END";
    String turtle = "ex:alice ex:enrolledIn ex:logic . ex:bob ex:enrolledIn ex:logic . ex:bob a ex:Staff .";
    assertEquals("http://example.org/alice in http://example.org/logic\n",
        fire(definitions, turtle, student("alice")));
    assertEquals("", fire(definitions, turtle, student("bob")));
    assertEquals("", fire(definitions, turtle, student("carol")));
    // The same condition with the negation last must give the same result, so the order of the and
    // does not matter here.
    String notLast = "CREATE CHANGEHANDLER h FOR add (?x a ex:Student)"
        + " AS IF contains(?x ex:enrolledIn ?c) and !contains(?x a ex:Staff) THEN feedback(\"?x in ?c\"); END";
    assertEquals("http://example.org/alice in http://example.org/logic\n",
        fire(notLast, turtle, student("alice")));
  }

  @Test
  public void entailsUsesRdfsAndEntailsChangedOnlyNewEntailments() throws Exception {
    // alice is a Person only by her Student class and bob only by Staff; carol has no class at
    // all.
    String turtle = "ex:Student rdfs:subClassOf ex:Person . ex:Staff rdfs:subClassOf ex:Person ."
        + " ex:alice a ex:Student . ex:bob a ex:Staff .";
    String entails = "CREATE CHANGEHANDLER h FOR add (?x ex:enrolledIn ?c)"
        + " AS IF entails(?x a ex:Person) THEN feedback(\"person ?x\"); END";
    assertEquals("person http://example.org/alice\n", fire(entails, turtle,
        "INSERT DATA { <http://example.org/alice> <http://example.org/enrolledIn> <http://example.org/logic> . }"));
    // carol has no class the subclass axioms could lift to Person, so entails fails.
    assertEquals("", fire(entails, turtle,
        "INSERT DATA { <http://example.org/carol> <http://example.org/enrolledIn> <http://example.org/logic> . }"));

    String entailsChanged = "CREATE CHANGEHANDLER h FOR add (?x a ex:Student)"
        + " AS IF entailsChanged(?x a ex:Person) THEN feedback(\"new person ?x\"); END";
    // carol becomes a Person only through this event, which is a new entailment; bob already was a
    // Person by being Staff, so nothing changes for him.
    assertEquals("new person http://example.org/carol\n", fire(entailsChanged, turtle, student("carol")));
    assertEquals("", fire(entailsChanged, turtle, student("bob")));

    String entailsChangedOnDelete = "CREATE CHANGEHANDLER h FOR delete (?x a ex:Student)"
        + " AS IF entailsChanged(?x a ex:Person FILTER NOT EXISTS {?x a ex:Student}) THEN feedback(\"former ?x\"); END";
    // alice is also asserted a Person, so she stays one after the delete; the whole pattern, with
    // its FILTER on no longer being a Student, first holds after the deletion, so it counts as
    // newly entailed.
    assertEquals("former http://example.org/alice\n", fire(entailsChangedOnDelete, turtle + " ex:alice a ex:Person .",
        "DELETE DATA { <http://example.org/alice> a <http://example.org/Student> . }"));
  }

  @Test
  public void andCombinesEveryPairOfBindings() throws Exception {
    // Each ?c from the first part is joined with each ?t from the second on the shared ?c.
    String definitions = "CREATE CHANGEHANDLER h FOR add (?x a ex:Student) AS"
        + " for(contains(?x ex:takes ?c) and contains(?c ex:taughtBy ?t)) feedback(\"?t\"); end; END";
    // alice takes logic and logic has two teachers, so the join gives two pairs and two feedback
    // lines.
    String feedback = fire(definitions,
        "ex:alice ex:takes ex:logic . ex:logic ex:taughtBy ex:bob, ex:carol .", student("alice"));
    assertEquals(2, feedback.split("\n").length);
    assertEquals(true, feedback.contains("http://example.org/bob\n"));
    assertEquals(true, feedback.contains("http://example.org/carol\n"));

    String noPairAgrees = "CREATE CHANGEHANDLER h FOR add (?x a ex:Student) AS IF contains(?x ex:p ?y)"
        + " and contains(?x ex:q ?y) and contains(?x ex:r ?z) THEN feedback(\"?z\"); END";
    // ex:p binds ?y to a and ex:q to b, so the first two parts share no binding and the condition
    // fails, even though ex:r matches.
    assertEquals("", fire(noPairAgrees, "ex:alice ex:p ex:a ; ex:q ex:b ; ex:r ex:c .", student("alice")));
  }

  @Test
  public void andBindsTighterThanOrAndParenthesesGroup() throws Exception {
    // plain reads as a or (b and c); grouped reads as (a or b) and c.
    String definitions = "CREATE CHANGEHANDLER plain FOR add (?x a ex:Student) AS IF"
        + " contains(?x ex:p ex:a) or contains(?x ex:p ex:b) and contains(?x ex:p ex:c)"
        + " THEN feedback(\"plain\"); END\n"
        + "CREATE CHANGEHANDLER grouped FOR add (?x a ex:Student) AS IF"
        + " (contains(?x ex:p ex:a) or contains(?x ex:p ex:b)) and contains(?x ex:p ex:c)"
        + " THEN feedback(\"grouped\"); END";
    // alice has only a, so only plain passes; bob has b and c, so both pass; carol has none.
    String turtle = "ex:alice ex:p ex:a . ex:bob ex:p ex:b, ex:c .";
    assertEquals("plain\n", fire(definitions, turtle, student("alice")));
    assertEquals("plain\ngrouped\n", fire(definitions, turtle, student("bob")));
    assertEquals("", fire(definitions, turtle, student("carol")));
  }
}
