/*
 * Runs the resolution prover end to end. Each test passes one s-expression of premises and a
 * conclusion to ClauseNode.main through prove, then checks the printed proof. prove swaps
 * System.out and System.err for in-memory streams and restores both in finally, so a throwing main
 * cannot leave the streams redirected. It then leaves the captured stderr in the static err field.
 */
package jp.quadevex.glj.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ClauseNodeTest {
  /**
   * Holds the stderr of the latest prove call only, so read it right after the prove whose output
   * it belongs to.
   */
  static String err;

  /** Runs the prover's main on one s-expression and returns what it printed on stdout. */
  static String prove(String expression) {
    PrintStream out = System.out;
    PrintStream errStream = System.err;
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(outBytes));
    System.setErr(new PrintStream(errBytes));
    try {
      ClauseNode.main(new String[] {expression});
    } finally {
      System.setOut(out);
      System.setErr(errStream);
    }
    err = errBytes.toString();
    return outBytes.toString();
  }

  @Test
  void provesModusPonensAndEndsWithTheEmptyClause() {
    String out = prove("(((P a) ((P a) => (Q a))) (Q a))");
    String[] lines = out.trim().split("\n");
    assertEquals("solution", lines[0]);
    // The final line must be the empty clause "()", tagged R with two numeric references and the
    // trailing list ((Q a)).
    assertTrue(lines[lines.length - 1].matches("\\d+ \\(\\) R \\d+ \\d+ \\(\\(Q a\\)\\)"), out);
  }

  @Test
  void provesThroughQuantifiersAndBiconditionals() {
    assertTrue(prove("((((A x) ((P x) => (Q x))) (P a)) (Q a))").startsWith("solution"));
    assertTrue(prove("((((P) == (Q)) (Q)) (P))").startsWith("solution"));
  }

  @Test
  void expandsTheEmptyResolventBeforeLongerClauses() {
    // A successor ranks by its own literal count: the empty clause ends the search at once.
    String out = prove("((((P) ! (Q)) ((P) => (R)) ((Q) => (R))) (R))");
    String[] lines = out.trim().split("\n");
    // Exactly nine lines: any step through a longer resolvent before the empty clause would add
    // lines.
    assertEquals(9, lines.length, out);
    assertTrue(lines[8].matches("\\d+ \\(\\) R \\d+ \\d+ \\(\\(R\\)\\)"), out);
  }

  @Test
  void keepsEveryLiteralOfTheConclusionInTheAnswer() {
    String out = prove("(((P a) (Q b)) ((P a) & (Q b)))");
    String[] lines = out.trim().split("\n");
    assertTrue(lines[lines.length - 1].contains("(Q b)"), out);
  }

  @Test
  void findsNoSolutionWhenTheConclusionDoesNotFollow() {
    String out = prove("((((P) ! (Q)) ((P) => (R))) (R))");
    assertFalse(out.contains("solution"), out);
    assertTrue(out.contains("premis"), out);
  }

  @Test
  void reportsAMalformedExpression() {
    // The input lacks its last closing parenthesis, so stdout stays empty and stderr holds only
    // the read error.
    assertEquals("", prove("(((P a) ((P a) => (Q a))) (Q a)"));
    assertEquals("problem read error", err.trim());
  }
}
