/*
 * Supplies the $TKDESIGN-A rule variable: eval drops the first character of the unified sector's
 * fare basis and returns the rest as a rule string.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$TKDESIGN-A"変数を表すクラスです。
 */
class ProrateVarTkdesignAny extends ProrateVarAny {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        String str = runtime.unifiedSector.getFareBasis();
        ProrateRuleObject ret;
        // Empty input stays empty since substring(1) would throw on it; "YABC" yields "ABC" and a
        // single character yields "".
        if (str.equals("")) ret = new ProrateRuleString(str);
        else ret = new ProrateRuleString(str.substring(1));
        setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarTkdesignAny();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$TKDESIGN-A"); }

    @Override
    public String toString() { return "$TKDESIGN-A"; }

    @Override
    String traceStr() { return toString(); }

}
