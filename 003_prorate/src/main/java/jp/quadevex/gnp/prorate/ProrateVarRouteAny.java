/*
 * Supplies the $ROUTE-A rule variable, the ProrateVarAny counterpart of $ROUTE: eval reads the via
 * routing of runtime.unifiedSector rather than runtime.sector.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$ROUTE-A"変数を表すクラスです。
 */
class ProrateVarRouteAny extends ProrateVarAny {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        // if empty -> return "ZZ"
        if (runtime.unifiedSector.getViaRouting().equals("")) {
            // An empty unified routing becomes "ZZ", so the result is never an empty string.
            setEvaluatedObject(new ProrateRuleString("ZZ"));
        } else {
            setEvaluatedObject(new ProrateRuleString(runtime.unifiedSector.getViaRouting()));
        }
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        // A copy comes back unchanged; otherwise a fresh instance flagged isCopied is made.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarRouteAny();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ROUTE-A"); }

    @Override
    public String toString() { return "$ROUTE-A"; }

    @Override
    String traceStr() { return toString(); }

}
