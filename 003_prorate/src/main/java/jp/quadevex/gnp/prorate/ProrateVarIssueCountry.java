/*
 * Supplies the $ISSUE-COUNTRY rule variable: eval asks the prorate database held by the runtime's
 * audit implementation for the country of the audit's agent code, then stores and returns it as a
 * rule string.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$ISSUE-COUNTRY"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarIssueCountry extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        // 発行元の国
        ProrateDatabase db = runtime.getAuditImpl().database;
        // The issue date is passed along with the agent code, so the lookup result depends on
        // both; whatever string comes back is wrapped without checks.
        String country = db.getAgentCountry(runtime.audit.getAgentCode(), runtime.audit.getIssueDate());
        setEvaluatedObject(new ProrateRuleString(country));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        // An object already marked as a copy is returned itself; otherwise a new instance marked
        // isCopied is made.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarIssueCountry();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ISSUE-COUNTRY"); }

    @Override
    public String toString() { return "$ISSUE-COUNTRY"; }

    @Override
    String traceStr() { return toString(); }

}
