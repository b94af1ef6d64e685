/*
 * Supplies the $ISSUE-BY rule variable: eval reads the airway id from the runtime's audit, wraps
 * it in a rule string, stores it as the evaluated object and returns that same object.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$ISSUE-BY"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarIssueBy extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        // 発行元
        setEvaluatedObject(new ProrateRuleString(runtime.audit.getAirwayId()));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        // A variable already flagged as a copy is handed back unchanged, so copying a copy yields
        // the same object; otherwise a fresh instance flagged isCopied is returned.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarIssueBy();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ISSUE-BY"); }

    @Override
    public String toString() { return "$ISSUE-BY"; }

    @Override
    String traceStr() { return toString(); }

}
