/*
 * Evaluates an AND over a list of statements. It hands evaluation to evalAO from ProrateRuleAO
 * with true as the flag and builds its trace text from traceAO. copy makes a new node over a new
 * Vector of the same statements.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateRuleAnd extends ProrateRuleAO {

  ProrateRuleAnd(List statements) {
    super(statements);
  }

  public ProrateRuleObject eval(ProrateRuntime runtime)
		  			throws Exception {
    return evalAO(runtime, true);
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    ProrateRuleObject pobj = (ProrateRuleObject)new ProrateRuleAnd(new Vector(statements));
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.println("AND(");
    super.dump();
    System.out.println(")");
    // The evaluated value is printed after the closing parenthesis.
    dumpValue();
  }

  String traceStr() {
    return "AND" + traceAO();
  }
}
