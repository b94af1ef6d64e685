/*
 * Evaluates one CASE group, made of alternative branches and the actions they guard. The
 * two-argument eval tries the branches in order against the enclosing CASE until one yields true,
 * then runs the actions in order. The evaluated object is true only when the actions ran. trace
 * always shows the branches but shows the actions only for a matched group.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateRuleCaseAct extends ProrateRuleObject {
  protected List branches;
  protected List actions;

  ProrateRuleCaseAct(List in_branches, List in_actions) {
    branches = in_branches;
    actions = in_actions;
  }

  /**
   * The one-argument form does no work; groups are evaluated only through the form that receives
   * the enclosing CASE.
   */
  public ProrateRuleObject eval(ProrateRuntime runtime) {
    return this;
  }

  public ProrateRuleObject eval(ProrateRuntime runtime, ProrateRuleCase ocase)
	             throws Exception {
    ProrateRuleObject ret = null;

    // hops is set to 2 before matching and again after the actions, so a changed value set by an
    // action does not remain after the group.
    runtime.hops = 2;
    for (int i = 0; i < branches.size(); i ++) {
      ProrateRuleObject pobj = (ProrateRuleObject)branches.get(i);
      branches.set(i, pobj.copy(runtime));
      ret = ((ProrateRuleCaseBranch)branches.get(i)).eval(runtime, ocase);
      // A null branch result marks this group as an error and returns null, which makes
      // ProrateRuleCase stop with false.
      if (ret == null) {
        setErrorObject();
        return null;
      }
      // Matching stops at the first true branch; when none is true, ret holds the last branch's
      // false.
      if (!runtime.apply || ret.isTrue())
        break;
    }
    
    if (!runtime.apply) {
      setEvaluatedObject(new ProrateRuleBool(false));
      return ret;
    }

    if (ret.isFalse()) {
      // Reached only when ret is false, so this records false.
      setEvaluatedObject(new ProrateRuleBool(ret.isTrue()));
      return ret;
    }
    

    for (int j = 0; j < actions.size(); j ++) {
      ProrateRuleObject pobj = (ProrateRuleObject)actions.get(j);
      actions.set(j, pobj.copy(runtime));
      ret = ((ProrateRuleObject)actions.get(j)).eval(runtime);
      // An action that clears apply stops the remaining actions, yet the group is still recorded
      // as true below.
      if (!runtime.apply)
        break;
    }

    runtime.hops = 2;
    setEvaluatedObject(new ProrateRuleBool(true));

    return ret;
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {

    if (isCopied)
      return this;

    ProrateRuleObject pobj = new ProrateRuleCaseAct(new Vector(branches), new Vector(actions));
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    System.out.print("(");
    for (int i=0; i<branches.size(); i++) {
      ((ProrateRuleObject)branches.get(i)).dump();
    }
    for (int i=0; i<actions.size(); i++) {
      ((ProrateRuleObject)actions.get(i)).dump();
    }
    System.out.println(")");
  }

  boolean trace(ProrateSector sector, ProrateTrace trace, int level)
  {
    if (!isEvaluated())
      return false;

    for (int i=0; i<branches.size(); i++) {
      trace.trace((ProrateRuleObject)branches.get(i), sector, level + 1);
    }

    // An unmatched group traces its branches, skips its actions and returns false.
    if (evaluatedObject.isFalse())
      return false;

    for (int j=0; j<actions.size(); j++) {
      trace.trace((ProrateRuleObject)actions.get(j), sector, level + 1);
    }

    return true;
  }
}
