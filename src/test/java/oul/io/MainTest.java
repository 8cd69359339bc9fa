/*
 * Runs Main in a JVM of its own with an ontology file and a handler definition file, typing an
 * execution-model choice, events and quit. Checks exit codes and error reports for bad arguments
 * and definitions, the menu, the feedback between prompts, and the ontology that Main writes back
 * to its file. The eight menu choices are checked together: odd and even choices, choices up to
 * four and above, and choices by their remainder mod four.
 */
package oul.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.shared.InvalidPropertyURIException;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import oul.Fixtures;
import oul.Fixtures.Run;

public class MainTest {

  /**
   * Main prints this before reading each event, so feedback between two prompts belongs to one
   * event.
   */
  private static final String PROMPT = "Type the change-event, type 'quit' to quit this program:\n";

  private String ontology;

  /** Runs Main on the Turtle ontology and the definitions, after PREFIX ex:. */
  private Run main(String turtle, String definitions, String input) throws Exception {
    // Kept so that holds can read back the file Main saves to.
    ontology = Fixtures.ontologyFile(turtle);
    return Fixtures.run("oul.io.Main", input, ontology, Fixtures.file(Fixtures.PREFIX + definitions));
  }

  /** Whether the saved ontology holds the triple; the names are in ex:, and "a" is rdf:type. */
  private boolean holds(String subject, String property, String object) throws Exception {
    // Reads the file as written afterwards, not the model in memory.
    Model model = ModelFactory.createDefaultModel();
    try (InputStream in = new FileInputStream(ontology)) {
      model.read(in, "");
    }
    return model.contains(model.createResource(Fixtures.EX + subject),
        property.equals("a") ? RDF.type : model.createProperty(Fixtures.EX + property),
        model.createResource(Fixtures.EX + object));
  }

  private static String event(String type, String subject, String property, String object) {
    return type + " DATA { <" + Fixtures.EX + subject + "> "
        + (property.equals("a") ? "a" : "<" + Fixtures.EX + property + ">")
        + " <" + Fixtures.EX + object + "> . }\n";
  }

  private static int count(String text, String part) {
    // Limit -1 keeps trailing empty parts, so a match at the very end still counts; "aXbX" splits
    // on "X" into three parts, giving 2.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void argumentAndDefinitionErrorsExitWithOne() throws Exception {
    // Only one argument is given.
    Run run = Fixtures.run("oul.io.Main", "", Fixtures.ontologyFile(""));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("There must be 2 arguments"));

    run = main("", "CREATE CHANGEHANDLER h FOR add (?x a ex:S) AS applyRequest END", "");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("ParseException: Encountered \" <END> \"END \"\" at line 2"));

    // foo is not a declared prefix, so the request does not compile.
    run = main("", "CREATE CHANGEHANDLER h FOR add (?x a foo:S) AS applyRequest; END", "");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Compile error in h -> Request -> Request: Add ?x a foo:S"));
  }

  @Test
  public void readmeExampleLoadsAndRuns() throws Exception {
    // The example ontology is copied to a temporary file, because Main saves into the file it was
    // given.
    ontology = Fixtures.file(new String(Files.readAllBytes(Paths.get("example/university.owl"))));
    Run run = Fixtures.run("oul.io.Main", "8\n" + event("INSERT", "alice", "a", "Student")
        + event("DELETE", "alice", "a", "Student") + "quit\n", ontology, "example/university.handlers");
    assertEquals(run.output, 0, run.exitCode);
    assertTrue(run.output, run.output.endsWith(PROMPT + "Welcome http://example.org/alice\n"
        + "http://example.org/bob teaches http://example.org/alice\n" + PROMPT
        + "http://example.org/alice is no longer a student\n" + PROMPT));
    // After the student is deleted again, the saved ontology must not hold alice as a Member.
    assertFalse(holds("alice", "a", "Member"));
  }

  @Test
  public void menuRepeatsOnInvalidChoicesAndAnUnmatchedEventChangesNothing() throws Exception {
    // 9, x and an empty line are not accepted, so the menu is shown four times before choice 2.
    Run run = main("", "CREATE CHANGEHANDLER h FOR add (?x a ex:Student) AS applyRequest; END",
        "9\nx\n\n2\n" + event("INSERT", "alice", "a", "Person") + "quit\n");
    assertEquals(0, run.exitCode);
    assertEquals(4, count(run.output, "Which execution model do you want to apply?"));
    // The Person event matches no handler, so it prints nothing and nothing is saved for it.
    assertTrue(run.output, run.output.endsWith(PROMPT + PROMPT));
    assertFalse(holds("alice", "a", "Person"));
  }

  @Test
  public void eventsRunTheirHandlersAndAreSaved() throws Exception {
    // put applies its request; drop prints feedback and then applies its request; the misspelled
    // third event must be reported without ending the program.
    Run run = main("ex:c ex:p ex:d .",
        "CREATE CHANGEHANDLER put FOR add (?x ex:p ?y) AS applyRequest; END\n"
            + "CREATE CHANGEHANDLER drop FOR delete (?x ex:p ?y) AS feedback(\"?x removed\"); applyRequest; END",
        "2\n" + event("INSERT", "a", "p", "b") + event("DELETE", "c", "p", "d")
            + "INSERT DTA { <http://example.org/a> <http://example.org/p> <http://example.org/b> . }\n"
            + "quit\n");
    assertEquals(0, run.exitCode);
    assertTrue(holds("a", "p", "b"));
    assertFalse(holds("c", "p", "d"));
    assertTrue(run.output, run.output.contains(PROMPT + "http://example.org/c removed\n" + PROMPT
        + "Something went wrong while parsing the event!\n"));
    assertTrue(run.output, run.output.endsWith(PROMPT));
  }

  @Test
  public void aSaveThatCannotWriteTheModelLeavesTheFileAsItWas() throws Exception {
    // A property URI ending in a slash has no local name, so it cannot be written as RDF/XML and
    // the save throws.
    ontology = Fixtures.ontologyFile("ex:a ex:p ex:b .");
    OntModel model = OntologyReader.openOntology(new URI(""), new File(ontology));
    model.add(model.createResource(Fixtures.EX + "a"), model.createProperty(Fixtures.EX + "p/"),
        model.createResource(Fixtures.EX + "c"));
    try {
      OntologyReader.SaveOntology(model, ontology);
      fail();
    } catch (InvalidPropertyURIException expected) {
    }
    // The file still holds the triple it held before the failed save.
    assertTrue(holds("a", "p", "b"));
  }

  /** Handlers that stop matching once the student is added, so that the looped choices end. */
  private static final String NEW_STUDENT = "FOR add (?x a ex:Student) AS IF !contains(?x a ex:Student) THEN";

  @Test
  public void singleChoicesRunTheFirstHandlerAndMultipleChoicesAll() throws Exception {
    // Choices 3, 4, 7 and 8 run every matching handler; 1, 2, 5 and 6 run only the first.
    for (int choice = 1; choice <= 8; choice++) {
      Run run = main("",
          "CREATE CHANGEHANDLER h1 " + NEW_STUDENT + " feedback(\"first ?x\"); applyRequest; END\n"
              + "CREATE CHANGEHANDLER h2 " + NEW_STUDENT + " feedback(\"second ?x\"); END",
          choice + "\n" + event("INSERT", "alice", "a", "Student") + "quit\n");
      String expected = "first http://example.org/alice\n"
          + (choice % 4 == 3 || choice % 4 == 0 ? "second http://example.org/alice\n" : "");
      assertTrue("choice " + choice + ": " + run.output, run.output.contains(PROMPT + expected + PROMPT));
    }
  }

  @Test
  public void immediateChoicesMatchAgainstTheChangedModel() throws Exception {
    for (int choice = 1; choice <= 8; choice++) {
      Run run = main("",
          "CREATE CHANGEHANDLER h1 " + NEW_STUDENT + " applyRequest; INSERT {?x a ex:Member}; END\n"
              + "CREATE CHANGEHANDLER h2 FOR add (?x a ex:Member) AS IF contains(?x a ex:Student) THEN"
              + " feedback(\"?x is a member and a student\"); applyRequest; END",
          choice + "\n" + event("INSERT", "alice", "a", "Student") + "quit\n");
      // Only even choices match the second handler against the model as changed by the first,
      // which by then holds alice as both Student and Member.
      assertEquals("choice " + choice, choice % 2 == 0, run.output.contains("is a member and a student"));
      // With every choice, h1 stores both triples.
      assertTrue(holds("alice", "a", "Student"));
      assertTrue(holds("alice", "a", "Member"));
    }
  }

  @Test
  public void loopedChoicesRepeatWhileEachEventMatches() throws Exception {
    for (int choice = 1; choice <= 8; choice++) {
      Run run = main("ex:alice ex:wants ex:logic, ex:art . ex:bob ex:wants ex:logic, ex:art .",
          "CREATE CHANGEHANDLER move FOR add (?x a ex:Student) AS IF contains(?x ex:wants ?c) THEN"
              + " DELETE {?x ex:wants ?c}; INSERT {?x ex:takes ?c}; feedback(\"?x now takes ?c\"); END",
          choice + "\n" + event("INSERT", "alice", "a", "Student") + event("INSERT", "bob", "a", "Student")
              + "quit\n");
      // Choices above four repeat while the event still matches, moving both of a student's
      // courses; the others move one per student.
      int moved = choice > 4 ? 2 : 1;
      // Two students each print one line per move, so 2 or 4 lines.
      assertEquals("choice " + choice, 2 * moved, count(run.output, "now takes"));
      int taken = (holds("bob", "takes", "logic") ? 1 : 0) + (holds("bob", "takes", "art") ? 1 : 0);
      int wanted = (holds("bob", "wants", "logic") ? 1 : 0) + (holds("bob", "wants", "art") ? 1 : 0);
      // bob starts wanting two courses, so those moved become taken and the rest stay wanted.
      assertEquals("choice " + choice, moved, taken);
      assertEquals("choice " + choice, 2 - moved, wanted);
    }
  }
}
