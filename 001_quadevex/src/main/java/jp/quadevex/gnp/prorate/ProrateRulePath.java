/*
 * Represents a path in the prorate rule language as an ordered list of places, each itself a rule
 * object. Evaluating a path does not evaluate its places. It records the place count in the
 * runtime's hops and returns the path itself. Two paths match when their places match in the same
 * order or in reverse order. Copying builds a new list and copies each place in turn.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Prorate Rule Path Class
 */
class ProrateRulePath extends ProrateRuleObject {

  protected List value;

  ProrateRulePath(List in_value) {
    value = in_value;
  }

  public ProrateRuleObject eval(ProrateRuntime runtime) {
    // The place count becomes runtime.hops; for a path A-B-C, hops is 3.
    runtime.hops = getLength();
    evaluatedObject = this;
    return this;
  }

  boolean isPath() { return true; }

  int getLength() { return value.size(); }

  ProrateRuleObject getPlace(int index) {
    return (ProrateRuleObject)value.get(index);
  }

  boolean equal(ProrateRuleObject other) {
    boolean status = true;
    // Multivalue and interval operands do their own matching, so the comparison is handed back to
    // them with this path as the argument.
    if (other.isMultival() || other.isInterval())
      return other.equal(this);
    if (!other.isPath()) return false;
    ProrateRulePath obj = (ProrateRulePath)other;
    if (value.size() != obj.getLength()) return false;
    for (int i=0; i<value.size(); i++) {
      if (!getPlace(i).equal(obj.getPlace(i))) {
        status = false; break;
      }
    }
    if (status) return true;
    // Second pass compares place i with place size-i-1, so A-B-C also equals C-B-A.
    status = true;  /* turn around */
    for (int i=0; i<value.size(); i++) {
      if (!getPlace(i).equal(obj.getPlace(value.size()-i-1))) {
        status = false; break;
      }
    }
    return status;
  }

  /**
   * Paths have no ordering, so both gtEq and ltEq reduce to equality.
   */
  boolean gtEq(ProrateRuleObject other) {
    return equal(other);
  }

  boolean ltEq(ProrateRuleObject other) {
    return equal(other);
  }

  public ProrateRuleObject copy(ProrateRuntime runtime) {
    if (isCopied) return this;
    // Filling a new Vector keeps the set calls below from altering this path's own list.
    ProrateRuleObject pobj = new ProrateRulePath(new Vector(value));
    for (int i=0; i<((ProrateRulePath)pobj).value.size(); i++) {
      ((ProrateRulePath)pobj).value.set(i, ((ProrateRuleObject)((ProrateRulePath)pobj).value.get(i)).copy(runtime));
    }
    pobj.isCopied = true;
    return pobj;
  }

  public void dump() {
    for (int i=0; i<value.size(); i++) {
      if (i > 0) System.out.print("-");
      ((ProrateRuleObject)value.get(i)).dump();
    }
  }

  boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
    return true;
  }

  public String toString() {
    StringBuffer strbuf = new StringBuffer();
    for (int i=0; i<value.size(); i++) {
      if (i > 0) strbuf.append("-");
      strbuf.append(((ProrateRuleObject)value.get(i)).toString());
      // A place text ending in "(" is closed here, so "X(" is printed as "X()".
      if (strbuf.charAt(strbuf.length()-1) == '(') strbuf.append(")");
    }
    return strbuf.toString();
  }

  String traceStr() { return toString(); }
}
