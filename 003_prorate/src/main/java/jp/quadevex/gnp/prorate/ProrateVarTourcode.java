/*
 * Supplies the $TOURCODE rule variable: eval wraps the audit's tour code in a rule string, stores
 * it and returns it.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$TOURCODE"変数を表すクラスです。
 */
class ProrateVarTourcode extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        setEvaluatedObject(new ProrateRuleString(runtime.audit.getTourCode()));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        // A copy is returned as itself; anything else yields a new instance flagged isCopied.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarTourcode();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$TOURCODE"); }

    @Override
    public String toString() { return "$TOURCODE"; }

    @Override
    String traceStr() { return toString(); }

}
