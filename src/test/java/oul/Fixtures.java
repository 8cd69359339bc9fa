package oul;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import oul.compiler.event.Compiler;
import oul.core.HandlerController;
import oul.execution.ImmediateUpdateExecuter;
import oul.handlerselector.IHandlerSelector;
import oul.handlerselector.MultipleHandlerSelector;
import oul.io.OntologyReader;
import oul.io.TextReader;

/**
 * Files and runs shared by the tests. Turtle in the tests uses ex: for http://example.org/.
 */
public class Fixtures {

  public static final String EX = "http://example.org/";
  public static final String PREFIX = "PREFIX ex: <" + EX + ">\n";

  /** Writes text to a new temporary file and returns its path. */
  public static String file(String text) throws Exception {
    File file = File.createTempFile("oul", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  /** Writes the Turtle triples as an RDF/XML ontology file and returns its path. */
  public static String ontologyFile(String turtle) throws Exception {
    Model model = ModelFactory.createDefaultModel();
    model.read(new StringReader("@prefix ex: <" + EX + "> .\n"
        + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n" + turtle), "", "TURTLE");
    String path = file("");
    try (OutputStream out = new FileOutputStream(path)) {
      model.write(out, "RDF/XML");
    }
    return path;
  }

  /** Opens the Turtle triples as Main opens its ontology. */
  public static OntModel ontology(String turtle) throws Exception {
    return OntologyReader.openOntology(new URI(""), new File(ontologyFile(turtle)));
  }

  /** Replaces the handlers of the controller with those of the definitions, after PREFIX ex:. */
  public static void handlers(String definitions) throws Exception {
    HandlerController.getInstance().getChangeHandlers().clear();
    TextReader.loadChangeHandlers(file(PREFIX + definitions));
  }

  /** Runs the event on the Turtle ontology with the handlers, and returns their feedback. */
  public static String fire(String definitions, String turtle, String event) throws Exception {
    handlers(definitions);
    return fire(turtle, event);
  }

  /** Runs the event on the Turtle ontology with the handlers of the controller. */
  public static String fire(String turtle, String event) throws Exception {
    return execute(new MultipleHandlerSelector(), event, ontology(turtle));
  }

  /** Runs the event on the model with the selector and the handlers of the controller. */
  public static String execute(IHandlerSelector selector, String event, OntModel model) throws Exception {
    return new ImmediateUpdateExecuter().execute(selector, new Compiler().compileString(event), model);
  }

  /** The event that adds the named student. */
  public static String student(String name) {
    return "INSERT DATA { <" + EX + name + "> a <" + EX + "Student> . }";
  }

  /** The exit code, the output and the error output of a program run in a JVM of its own. */
  public static class Run {
    public int exitCode;
    public String output;
    public String errors;
  }

  /** Runs the main class with the arguments and the typed lines as its input. */
  public static Run run(String mainClass, String input, String... args) throws Exception {
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = mainClass;
    System.arraycopy(args, 0, command, 4, args.length);
    File output = new File(file(""));
    File errors = new File(file(""));
    Process process = new ProcessBuilder(command).redirectOutput(output).redirectError(errors).start();
    try (OutputStream in = process.getOutputStream()) {
      in.write(input.getBytes(StandardCharsets.UTF_8));
    }
    // Main reads on at the end of its input, so a run that never quits is stopped.
    if (!process.waitFor(60, TimeUnit.SECONDS)) {
      process.destroyForcibly().waitFor();
    }
    Run run = new Run();
    run.exitCode = process.exitValue();
    run.output = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    run.errors = new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8);
    return run;
  }
}
