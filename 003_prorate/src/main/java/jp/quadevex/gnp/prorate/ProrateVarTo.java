/*
 * Supplies the $TO rule variable: eval returns the current sector's destination either as a bare
 * city string or as a multival of city then airport, and records it as the evaluated object.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * "$TO"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarTo extends ProrateVarSector {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime)	{
        ProrateRuleObject ret;
        // The bare form is used when city and airport codes are equal or either is empty, since no
        // distinct pair exists; city "XYZ" with airport "XYW" gives [XYZ, XYW], city "XYZ" with
        // airport "" gives "XYZ".
        if (runtime.sector.getDestCode().equals(runtime.sector.getDestAirport())
                || runtime.sector.getDestCode().equals("") || runtime.sector.getDestAirport().equals("")) {
            // city only
            ret = new ProrateRuleString(runtime.sector.getDestCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(runtime.sector.getDestCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(runtime.sector.getDestAirport());
            values.add(port);
            ret = new ProrateRuleMultival(values);
        }
        // Unlike in $PATH, this variable's isCopied flag is not passed on to the result.
        setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarTo();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$TO"); }

    @Override
    public String toString() { return "$TO"; }

    @Override
    String traceStr() { return toString(); }

}
