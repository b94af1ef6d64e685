/*
 * Checks that Lisp.read turns text into a gnu.lists LList tree whose symbols and string literals
 * both come back as Java strings. It also checks that an unbalanced list raises the Kawa reader's
 * SyntaxException.
 */
package jp.quadevex.glj.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import gnu.lists.LList;
import gnu.text.SyntaxException;

import org.junit.jupiter.api.Test;

class LispTest {

  @Test
  void readGivesSymbolsAndStringsAsJavaStrings() throws Exception {
    LList tree = Lisp.read(new StringReader("(regist (name \"label\") => 2)"));
    assertEquals("regist", Lisp.car(tree));
    assertEquals("=>", tree.get(2));
    LList inner = (LList)tree.get(1);
    assertEquals("name", inner.get(0));
    assertEquals("label", inner.get(1));
    // Four elements: the head symbol, the inner list, "=>" and the number 2.
    assertEquals(4, tree.size());
  }

  @Test
  void readRejectsAnUnclosedList() {
    assertThrows(SyntaxException.class, () -> Lisp.read(new StringReader("((P a)")));
  }
}
