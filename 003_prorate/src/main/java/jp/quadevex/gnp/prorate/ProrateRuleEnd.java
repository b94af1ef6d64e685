/*
 * Evaluates an END statement. Evaluating it clears runtime.apply, which ends the enclosing
 * statement, action, group and CASE loops, and it records true as its evaluated object.
 */
package jp.quadevex.gnp.prorate;

class ProrateRuleEnd extends ProrateRuleObject {

  public ProrateRuleObject eval(ProrateRuntime runtime) {

    runtime.apply = false;
    setEvaluatedObject(new ProrateRuleBool(true));

    return this;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    ProrateRuleObject pobj =
            new ProrateRuleEnd();
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.print("END");
  }


  String traceStr()
  {
    return "END";
  }
}
