/*
 * Supplies the $TO-A rule variable, the ProrateVarAny counterpart of $TO: eval returns the
 * destination of runtime.unifiedSector as a bare city string or as a multival of city then
 * airport, and records it as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * "$TO-A"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarToAny extends ProrateVarAny {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        ProrateRuleObject ret;
        // Equal codes or an empty city or airport code give just the city; city "XYZ" with airport
        // "XYW" gives [XYZ, XYW], city first.
        if (runtime.unifiedSector.getDestCode().equals(runtime.unifiedSector.getDestAirport())
                || runtime.unifiedSector.getDestCode().equals("") || runtime.unifiedSector.getDestAirport().equals("")) {
            // city only
            ret = new ProrateRuleString(runtime.unifiedSector.getDestCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(runtime.unifiedSector.getDestCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(runtime.unifiedSector.getDestAirport());
            values.add(port);
            ret = new ProrateRuleMultival(values);
        }
        // The result does not take this variable's isCopied flag, unlike the points built by
        // $PATH-A.
        setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime) {
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarToAny();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$TO-A"); }

    @Override
    public String toString() { return "$TO-A"; }

    @Override
    String traceStr() { return toString(); }

}
