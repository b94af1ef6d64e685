/*
 * Wraps one rule object as a RETURN step. Evaluating it first replaces the wrapped value with a
 * copy, then evaluates that copy and stores the result as evaluatedObject.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

/**
 * Prorate Rule Return Class
 */
class ProrateRuleReturn extends ProrateRuleObject {
  protected ProrateRuleObject value;

  ProrateRuleReturn(ProrateRuleObject obj) {
    value = obj;
  }

  ProrateRuleReturn(ProrateRulebaseElement obj) {
    // Throws ClassCastException if the element is not a ProrateRuleObject.
    value = (ProrateRuleObject)obj;
  }

  public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
    // The copy replaces the stored value, so later calls work from the copied object.
    value = value.copy(runtime);
    setEvaluatedObject(value.eval(runtime));  /* set evaluatedObj */
    return evaluatedObject;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {
    // An object already marked as copied is returned itself rather than copied again.
    if (isCopied) return this;
    ProrateRuleObject pobj = new ProrateRuleReturn(value.copy(runtime));
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.print("RETURN(");
    value.dump();
    System.out.println(")");
  }

  public String toString() {
    StringBuffer strbuf = new StringBuffer("RETURN(");
    strbuf.append(value.toString());
    strbuf.append(")"); 
    return strbuf.toString();
  }

  String traceStr() { return toString(); }
}
