/*
 * Marks an error with a numeric code and a message. Evaluating it clears runtime.apply so
 * enclosing loops stop, and it records itself as the evaluated object. isError lets callers tell
 * it apart from ordinary results. The no-argument constructor gives code 0 and empty text.
 */
package jp.quadevex.gnp.prorate;

class ProrateRuleError extends ProrateRuleObject {
  int errorFlag;
  String errorString;

  public ProrateRuleError() {
    errorFlag = 0; 
    errorString = "";
  }

  public ProrateRuleError(int error_flag, String error_string) {
    errorFlag = error_flag; 
    errorString = error_string;
  }


  public ProrateRuleObject eval(ProrateRuntime runtime) {

    // Clearing apply is what ends the rule, group and function-body loops that evaluated this
    // object.
    runtime.apply = false;
    setEvaluatedObject((ProrateRuleObject)this);

    return this;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    ProrateRuleObject pobj =
            (ProrateRuleObject)new ProrateRuleError(errorFlag, errorString);
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.print("ERROR("+errorFlag+" "+errorString+")");
  }


  String traceStr()
  {
    return "ERROR("+errorFlag+" "+errorString+")";
  }

  boolean isError() {
    return true;
  }
}
