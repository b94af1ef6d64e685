/*
 * Wraps a constant boolean as a rule object. Evaluating it records the object itself as its
 * evaluated result and returns it, and copying gives a fresh instance marked as copied. isTrue and
 * isFalse are how the CASE classes test branch and group outcomes.
 */
package jp.quadevex.gnp.prorate;

class ProrateRuleBool extends ProrateRuleObject {
  protected boolean value;

  ProrateRuleBool(boolean bool) {
    value = bool;
  }

  public ProrateRuleObject eval(ProrateRuntime runtime) {
    
    evaluatedObject = this;

    return this;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    // An instance already flagged as copied is returned unchanged, so copying it again creates no
    // new object.
    if (isCopied)
      return this;

    ProrateRuleObject pobj = new ProrateRuleBool(value);
    pobj.isCopied = true;
    return pobj;
  }

  boolean isTrue() {
    return value;
  }

  boolean isFalse() {
    return (value) ? false : true;
  }

  public void dump() {
    System.out.print(value);
  }

  public String toString() {
    return (value) ? "true" : "false";
  }
      
  String traceStr() {
    return toString();
  }
}
