/*
 * Supplies the $TKDESIGN rule variable: eval takes the current sector's fare basis and drops its
 * first character, returning the rest as a rule string.
 */
package jp.quadevex.gnp.prorate;

/**
 * "$TKDESIGN"変数を表すクラスです。
 */
class ProrateVarTkdesign extends ProrateVarSector {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        String str = runtime.sector.getFareBasis();
        ProrateRuleObject ret;
        // An empty fare basis is returned as is because substring(1) on it would throw; "YABC"
        // gives "ABC" and a one-character basis gives "".
        if (str.equals("")) ret = new ProrateRuleString(str);
        else ret = new ProrateRuleString(str.substring(1));
        setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarTkdesign();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$TKDESIGN"); }

    @Override
    public String toString() { return "$TKDESIGN"; }

    @Override
    String traceStr() { return toString(); }

}
