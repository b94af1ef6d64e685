/*
 * Supplies the $RESTRICT rule variable: eval wraps the audit's endorsement text in a rule string,
 * stores it as the evaluated object and returns it.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$RESTRICT"変数を表すクラスです。
 */
class ProrateVarRestrict extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        // endorsement
        setEvaluatedObject(new ProrateRuleString(runtime.audit.getEndorsement()));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        // A copy is returned itself; other instances get a fresh copy flagged isCopied.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarRestrict();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$RESTRICT"); }

    @Override
    public String toString() { return "$RESTRICT"; }

    @Override
    String traceStr() { return toString(); }

}
