/*
 * Calls an EXTF stored in the rulebase. eval selects the EXTF by name and reads its statements.
 * Leading SET statements with a single argument are taken as parameter declarations. Each call
 * argument's value is bound to the parameter at the same position, and the remaining statements
 * run with runtime.rule pointing at this object, so auto-variable lookups find the bound
 * parameters. An undefined EXTF or a rulebase failure reports error 8 and returns null.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

class ProrateRuleExtern extends ProrateFunc implements ProrateRule {
  protected String name;
  protected List argVars;
  protected List rules;
  protected List autoVars;
      
  ProrateRuleExtern(String extfName, List args) {
    super(args);

    name = extfName;
    this.args = args;
    argVars = null;
    rules = null;

    // Starts empty; every eval appends the bound parameters, and getAutoVar returns the first
    // entry with a matching name.
    setAutoVars((List)new Vector());
  }

  public ProrateRuleObject eval(ProrateRuntime runtime)
		  			throws Exception {
    try {
      if (!(runtime.getAuditImpl().rulebase.selectEXTF(name))) {
	String str = name + " : undefined EXTF";
	error(8, str, runtime);
	return null;
      }
    }	
    catch (ProrateRulebaseException e) {
      String str = "rulebase error in selecting EXTF " + name;
      error(8, str, runtime);
      return null;
    }

    try {
      rules = runtime.getAuditImpl().rulebase.read();
    }	
    catch (ProrateRulebaseException e) {
      String str = "rulebase error in reading EXTF " + name;
      error(8, str, runtime);
      return null;
    }

    argVars = new Vector();

    // leading single-argument SET statements declare the EXTF parameters
    int rulesStart = rules.size();
    for(int i = 0; i < rules.size(); i ++) {
      ProrateRuleObject obj = (ProrateRuleObject)rules.get(i);
      if(obj instanceof ProrateFuncSet == false) {
	rulesStart = i;
	break;
      }
      ProrateFuncSet funcSet = (ProrateFuncSet)obj;
      if(funcSet.args.size() != 1) {
	rulesStart = i;
	break;
      }
      argVars.add(funcSet.args.get(0));
    }

    // The body is rebuilt from rulesStart onward, so the declarations are not run again as
    // statements.
    int oldRulesSize = rules.size();
    List newRules = new Vector();
    for(int i = rulesStart; i < oldRulesSize; i ++) {
      newRules.add(rules.get(i));
    }
    rules = newRules;

    // An argument with no matching parameter reports error 3 with the EXTF name and returns this
    // object without running the body; parameters left over when fewer arguments are given are not
    // set here.
    for (int i=0; i<args.size(); i++) {
      ProrateRuleObject var = (i < argVars.size()) ? (ProrateRuleObject)argVars.get(i) : null;
      if (var == null) {
	error(3, name, runtime);
	return this;
      }
      args.set(i, ((ProrateRuleObject)args.get(i)).copy(runtime));
      // Arguments are evaluated in the caller's scope, because runtime.rule is switched only
      // afterwards.
      ProrateRuleObject value = ((ProrateRuleObject)args.get(i)).eval(runtime);
      ((ProrateVarAuto)var).setValue(value);
      addAutoVar((ProrateRuleObject)var);
    }

    // The caller's scope is saved so it can be restored once the body finishes.
    ProrateRule scope = runtime.rule;
    runtime.rule = this; 
    ProrateRuleObject ret = null;
    for (int i=0; i<rules.size(); i++) {
      rules.set(i, ((ProrateRuleObject)rules.get(i)).copy(runtime));
      ret = ((ProrateRuleObject)rules.get(i)).eval(runtime);
      // A statement that clears apply (END or ERROR) stops the body, and ret keeps that
      // statement's result.
      if (!runtime.apply)
	break;
    }
    runtime.rule = scope;

    // The result is recorded either way, except that a cleared apply with a null result records an
    // error object.
    if (!runtime.apply) {
      if (ret == null)
        setErrorObject();
      else
	setEvaluatedObject(ret);
    } else
      setEvaluatedObject(ret);

    return evaluatedObject;
  }


  public ProrateRuleObject copy(ProrateRuntime runtime ) {

    if (isCopied)
      return this;

    // Only the argument list is copied shallowly; rules and argVars are rebuilt on each eval.
    List argsCopied = new Vector();
    for (int i=0; i<args.size(); i++) {
      Object obj = (Object)args.get(i);
      argsCopied.add(obj);
    }

    ProrateRuleObject pobj = (ProrateRuleObject)new ProrateRuleExtern(name, argsCopied);
    pobj.isCopied = true;
    return pobj;
  }


  public List getAutoVars()
  {
    return autoVars;
  }

  public void setAutoVars(List vector)
  {
    autoVars = vector;
  }

  /**
   * Searches linearly and returns the first auto variable with this name, or null when none
   * matches or the list is empty.
   */
  public ProrateRuleObject getAutoVar(String name)
  {
    ProrateRuleObject pobj = null;
    for (int i=0; i<autoVars.size(); i++) {
      pobj = (ProrateRuleObject)autoVars.get(i);
      if (((ProrateVarAuto)pobj).getName().equals(name))
	break;
    }
    if ((pobj != null) &&
	((ProrateVarAuto)pobj).getName().equals(name))
      return pobj;
    else
      return null;
  }

  public void addAutoVar(ProrateRuleObject pobj)
  {
    autoVars.add(pobj);
  }

  public void dump() {
    System.out.print("FUNCTION["+name+"](");
    super.dump();
  }

  public boolean trace(ProrateSector sector, ProrateTrace trace,
		       int level)
  {
    if (!isEvaluated())
      return false;

    StringBuffer traceStr = new StringBuffer();
    // When a value was recorded, the trace line reads "value<-FUNCTION[name]...".
    if (evaluatedObject != null &&
	evaluatedObject != this) {
      traceStr.append(evaluatedObject.traceStr());
      traceStr.append("<-");
    }

    traceStr.append(traceStr());

    trace.trace(traceStr.toString(),
		sector.getSequenceNo(), level);

    if (!traceArgs(sector, trace, level))
      return false;

    // Body statements are traced one level deeper, and tracing stops at the first statement whose
    // trace fails.
    for (int i=0; i<rules.size(); i++) {
      if(!(trace.trace((ProrateRuleObject)rules.get(i), sector,
		       level + 1)))
	return false;
    }

    return traceValue(sector, trace, level + 1);
  }

  public String operatorString() {
    StringBuffer strbuf = new StringBuffer("FUNCTION[");
    strbuf.append(name);
    strbuf.append("]");
    return strbuf.toString();
  }
}
