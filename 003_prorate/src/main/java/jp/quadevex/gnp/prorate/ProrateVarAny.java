/*
 * Default variable behaviour: evaluates to itself, dumps and traces as an empty string, and
 * reports true for unification.
 */
package jp.quadevex.gnp.prorate;

abstract class ProrateVarAny extends ProrateVar {

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        return this;
    }

    public void dump() {
    }

    public String toString() {
        return "";
    }

    String traceStr() {
        return toString();
    }

    boolean unification() {
        return true;
    }
}
