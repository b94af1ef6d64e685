/*
 * Evaluates a CASE expression. It first evaluates the arguments into argsEvaluated, then tries
 * each group (ProrateRuleCaseAct) in order, passing itself so branches can read those results
 * through getArgEvaluated or re-evaluate an argument through evalArg. The evaluated object is set
 * to true when a group matches. It is set to false when no group matches, an error occurs or
 * runtime.apply is cleared. trace prints a CASE(...) header and then traces the arguments and
 * groups one level deeper.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateRuleCase extends ProrateRuleObject {
  /**
   * Argument expressions; during eval each non-unification entry is replaced by its copy before
   * being evaluated.
   */
  protected List args;
  protected List branches;
  /**
   * Rebuilt on every eval, with index i holding the result for argument i; a unification argument
   * is stored as itself, unevaluated.
   */
  protected List argsEvaluated;

  ProrateRuleCase(List in_args, List in_branches) {
    args = in_args;
    branches = in_branches;
  }

  public ProrateRuleObject eval(ProrateRuntime runtime)
		  			throws Exception {
    ProrateRuleObject ret = null;

    // A fresh list per call keeps results from an earlier evaluation from reaching the branches.
    argsEvaluated = new Vector();

    for (int i = 0; i < args.size(); i ++) {
      // Unification arguments are left unevaluated here; ProrateRuleCaseBranch.unify evaluates
      // them per sector through evalArg.
      if (((ProrateRuleObject)args.get(i)).unification()) {
	ret = (ProrateRuleObject)args.get(i);
      } else {
	ProrateRuleObject pobj = (ProrateRuleObject)args.get(i);
	// The copy is stored back before eval, and copy returns a flagged object unchanged, so a
	// second evaluation reuses the same copy.
	args.set(i, pobj.copy(runtime));
	  ret = ((ProrateRuleObject)args.get(i)).eval(runtime);
      }
      argsEvaluated.add(ret);
      // An argument that clears apply (for example END or ERROR) ends the CASE with false before
      // any group runs.
      if (!runtime.apply) {
        setEvaluatedObject(new ProrateRuleBool(false));
        return ret;
      }
    }
    for (int j = 0; j < branches.size(); j ++) {
      ProrateRuleObject pobj = (ProrateRuleObject)branches.get(j);
      branches.set(j, pobj.copy(runtime));
      ret = ((ProrateRuleCaseAct)branches.get(j)).eval(runtime, this);
      // A group that gave no result (an error) stops the CASE as a cleared apply does.
      if (!runtime.apply || ret == null) {
        setEvaluatedObject(new ProrateRuleBool(false));
        break;
      }
      // The first group whose result is not false wins: with groups giving false, then true, the
      // loop stops at the second and the CASE records true.
      if (!ret.isFalse()) {
        setEvaluatedObject(new ProrateRuleBool(true));
        break;
      }
    }

    // Handles an empty group list and the case where every group returned false, neither of which
    // sets the evaluated object inside the loop.
    if (evaluatedObject == null)
      setEvaluatedObject(new ProrateRuleBool(false));
    
    // Returns the last argument or group result, not the boolean recorded as the evaluated object.
    return ret;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    // New Vectors let the copy replace its own entries without altering this object's lists; the
    // elements themselves stay shared until copied.
    ProrateRuleObject pobj = new ProrateRuleCase(new Vector(args), new Vector(branches));
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.print("CASE(");
    for (int i=0; i<args.size(); i++) {
      ((ProrateRuleObject)args.get(i)).dump();
    }
    System.out.println(")");
    System.out.print("(");
    for (int i=0; i<branches.size(); i++) {
      ((ProrateRuleObject)branches.get(i)).dump();
    }
    System.out.println(")");
  }


  boolean trace(ProrateSector sector, ProrateTrace trace, int level)
  {
    if (!isEvaluated())
      return false;

    // Builds text such as "CASE(a b)"; a piece ending in '(' is closed with ')' so the parentheses
    // balance.
    StringBuffer traceStr = new StringBuffer("CASE(");
    for (int i=0; i<args.size(); i++) {
      if (i > 0)
        traceStr.append(" ");
      ProrateRuleObject pobj = (ProrateRuleObject)args.get(i);
      if (pobj.isEvaluated()) {
        traceStr.append(pobj.traceStr());
	if (traceStr.charAt(traceStr.length()-1) == '(')
	  traceStr.append(")");
      }
    }
    traceStr.append(")");
    trace.trace(traceStr.toString(),
		sector.getSequenceNo(), level);

    for (int j=0; j<args.size(); j++) {
      trace.trace((ProrateRuleObject)args.get(j), sector, level + 1);
    }

    for (int k=0; k<branches.size(); k++) {
      trace.trace((ProrateRuleObject)branches.get(k), sector, level + 1);
    }

    return true;
  }

  /**
   * Copies and re-evaluates argument index, storing the copy back; unify calls this once per
   * sector and position.
   */
  ProrateRuleObject evalArg(int index, ProrateRuntime runtime)
                   throws Exception {
    ProrateRuleObject pobj = (ProrateRuleObject)args.get(index);
    args.set(index, pobj.copy(runtime));
    return ((ProrateRuleObject)args.get(index)).eval(runtime);
  }

  /**
   * Valid only after eval has filled argsEvaluated past index; a larger index makes the list
   * throw.
   */
  ProrateRuleObject getArgEvaluated(int index) {
    return (ProrateRuleObject)argsEvaluated.get(index);
  }

  /**
   * True as soon as any argument is a unification object, which switches branches into unify mode.
   */
  boolean unification() {
    
    for (int i = 0; i < args.size(); i ++) {
      if (((ProrateRuleObject)args.get(i)).unification())
      return true;
    }
    
    return false;
  }
}
