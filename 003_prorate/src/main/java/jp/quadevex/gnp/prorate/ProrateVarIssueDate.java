/*
 * Supplies the $ISSUE-DATE rule variable as a rule number rather than a string: eval parses the
 * audit's issue date with Double.parseDouble, then stores and returns the result.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$ISSUE-DATE"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarIssueDate extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        // 発行日
        double num = Double.parseDouble(runtime.audit.getIssueDate());
        // Parsing runs on every eval; a digit string such as "123" becomes 123.0, while
        // non-numeric text throws NumberFormatException and null throws NullPointerException
        // before anything is stored.
        setEvaluatedObject(new ProrateRuleNumber(num));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        // Copying a copy returns it unchanged; otherwise a fresh instance flagged isCopied is
        // returned.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarIssueDate();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ISSUE-DATE"); }

    @Override
    public String toString() { return "$ISSUE-DATE"; }

    @Override
    String traceStr() { return toString(); }

}
