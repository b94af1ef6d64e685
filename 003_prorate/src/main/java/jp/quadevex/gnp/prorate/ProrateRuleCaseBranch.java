/*
 * Evaluates one CASE branch: a list of values compared position by position with the enclosing
 * CASE's arguments. In plain mode the values are compared with the arguments the CASE has already
 * evaluated. In unification mode, used when the CASE or any value is a unification object, each
 * sector of runtime.fcomp is tried in turn, with runtime.unifiedSector set before the values and
 * arguments are re-evaluated. Either way the outcome is wrapped in a ProrateRuleBool and recorded
 * as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateRuleCaseBranch extends ProrateRuleObject {
  protected List values;

  ProrateRuleCaseBranch(List in_values) {
    values = in_values;
  }

  public ProrateRuleObject eval(ProrateRuntime runtime) {
    return this;
  }

  ProrateRuleObject eval(ProrateRuntime runtime, ProrateRuleCase ocase)
	             throws Exception {
    ProrateRuleObject ret = null;
    boolean forUnification = false;
    boolean status = true;

    // A unification object on either side forces the per-sector path in unify.
    if (ocase.unification()) {
      forUnification = true;
    }
    for (int i = 0; i < values.size(); i ++) {
      if (((ProrateRuleObject)values.get(i)).unification()) {
	forUnification = true;
	break;
      }
    }

    if (!forUnification) {
      // The loop breaks at the first equal position, so one match is enough: values (A, B) against
      // arguments (X, B) give false at 0, then true at 1. An empty value list leaves status true.
      for (int i = 0; i < values.size(); i ++) {
	ProrateRuleObject pobj = (ProrateRuleObject)values.get(i);
	values.set(i, pobj.copy(runtime));
	ProrateRuleObject car = ((ProrateRuleObject)values.get(i)).eval(runtime);
	if (car == null) {
	  setErrorObject();
	  return null;
	}
	// Reads the CASE's result at the same index, so the CASE needs at least as many arguments as
	// this branch has values.
	ProrateRuleObject cdr = ocase.getArgEvaluated(i);
	if (cdr == null) {
	  setErrorObject();
	  return null;
	}
	// A multi-path object on either side is narrowed against the other side with makePath before
	// comparing; the value side is checked first.
	if (car.isMultiPath())
	  car = ((ProrateVarMultiPath)car).makePath(runtime, cdr);
	else if (cdr.isMultiPath())
	  cdr = ((ProrateVarMultiPath)cdr).makePath(runtime, car);
	if (status = car.equal(cdr))
	  break;
      }
      ret = new ProrateRuleBool(status);
      setEvaluatedObject(ret);
      return ret;
    }

    ret = unify(runtime, ocase);

    return ret;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    ProrateRuleObject pobj = new ProrateRuleCaseBranch(new Vector(values));
    pobj.isCopied = true;
    return pobj;
  }

  ProrateRuleObject unify(ProrateRuntime runtime, ProrateRuleCase ocase)
                   throws Exception {
    ProrateRuleObject ret = null;
    boolean status = true;

    // Each sector is tried in order, and all positions must match within one sector, since a
    // mismatch breaks out; the first fully matching sector ends the search. With no sectors status
    // stays true. If no sector matches, the last sector's false is kept.
    for (int i = 0; i < runtime.fcomp.getSectors().length; i ++) {
      // Set before evaluating, so values and arguments are read against this sector; it keeps the
      // last sector tried after the loop.
      runtime.unifiedSector = runtime.fcomp.getSectors()[i];
      for (int j = 0; j < values.size(); j ++) {
	ProrateRuleObject pobj = (ProrateRuleObject)values.get(j);
	values.set(j, pobj.copy(runtime));
	ret = ((ProrateRuleObject)values.get(j)).eval(runtime);
	if (ret == null) {
	  setErrorObject();
	  return null;
	}
        // The argument is re-evaluated for every sector, because its value depends on
        // unifiedSector.
        if (!(status = ret.equal(ocase.evalArg(j, runtime))))
	  break;
      }
      if (status)
	break;
    }

    ret = new ProrateRuleBool(status);
    setEvaluatedObject(ret);

    return ret;
  }

  public void dump() {
    System.out.print("CASE_BRANCH(");
    for (int i=0; i<values.size(); i++) {
      ((ProrateRuleObject)values.get(i)).dump();
      System.out.print(" ");
    }
    System.out.println(")");
  }

  boolean trace(ProrateSector sector, ProrateTrace trace, int level)
  {
    if (!isEvaluated())
      return false;

    StringBuffer traceStr = new StringBuffer();
    for (int i=0; i<values.size(); i++) {
      if (i > 0)
        traceStr.append("@");
      ProrateRuleObject pobj = (ProrateRuleObject)values.get(i);
      traceStr.append(pobj.traceStr());
      // Produces text such as "A@B:(true)", closing any piece that ends in '('.
      if (traceStr.charAt(traceStr.length()-1) == '(')
	traceStr.append(")");
    }
    traceStr.append(":");
    traceStr.append((evaluatedObject.isTrue()) ? "(true)" : "(false)");
    trace.trace(traceStr.toString(),
		sector.getSequenceNo(), level);

    for (int j=0; j<values.size(); j++) {
      trace.trace((ProrateRuleObject)values.get(j), sector, level + 1);
    }

    return true;
  }
}
