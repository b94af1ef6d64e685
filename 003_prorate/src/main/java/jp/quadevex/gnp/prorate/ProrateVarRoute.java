/*
 * Supplies the $ROUTE rule variable from the runtime's current sector: eval yields its via routing
 * as a rule string.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$ROUTE"変数を表すクラスです。
 */
class ProrateVarRoute extends ProrateVarSector {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime)	{
        // if empty -> return "ZZ"
        if (runtime.sector.getViaRouting().equals("")) {
            // Rules therefore see the literal "ZZ" in place of an empty string; any non-empty
            // routing is passed through unchanged.
            setEvaluatedObject(new ProrateRuleString("ZZ"));
        } else {
            setEvaluatedObject(new ProrateRuleString(runtime.sector.getViaRouting()));
        }
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        // Copying a copy returns it as is; otherwise a new flagged instance is returned.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarRoute();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ROUTE"); }

    @Override
    public String toString() { return "$ROUTE"; }

    @Override
    String traceStr() { return toString(); }

}
