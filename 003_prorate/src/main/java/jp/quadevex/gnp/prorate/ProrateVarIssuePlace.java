/*
 * Supplies the $ISSUE-PLACE rule variable: eval wraps the audit's issue place in a rule string,
 * records it as the evaluated object and returns it.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$ISSUE-PLACE"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarIssuePlace extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        // 発行場所
        setEvaluatedObject(new ProrateRuleString(runtime.audit.getIssuePlace()));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        // A variable already flagged isCopied is returned as is; any other gets a fresh flagged
        // instance.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarIssuePlace();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ISSUE-PLACE"); }

    @Override
    public String toString() { return "$ISSUE-PLACE"; }

    @Override
    String traceStr() { return toString(); }

}
