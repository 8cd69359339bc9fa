/*
 * Runs mivanix.turtle in a JVM of its own on temporary files, and checks the triples it prints and
 * the line its error output names.
 */
package mivanix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oul.Fixtures;
import oul.Fixtures.Run;

public class TurtleTest {

  @Test
  public void parsesAnyFileAsTurtleAndReportsTheBadLine() throws Exception {
    String turtle = "@prefix ex: <http://example.org/> .\nex:a ex:p ex:b .\n";
    Run run = Fixtures.run("mivanix.turtle", "", Fixtures.file(turtle));
    assertTrue(run.output,
        run.output.contains("<http://example.org/a> <http://example.org/p> <http://example.org/b> ."));

    run = Fixtures.run("mivanix.turtle", "", Fixtures.file(turtle + "ex:a ex:q .\n"));
    assertTrue(run.errors, run.errors.contains("line: 3"));
  }
}
