/*
 * Supplies the $PATH-A rule variable, the ProrateVarAny counterpart of $PATH: eval builds the same
 * kind of two-point path, departure then destination, but reads runtime.unifiedSector instead of
 * runtime.sector. Each point becomes a bare city string or a multival of city then airport, and
 * the finished path is stored as the evaluated object and returned.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * "$PATH-A"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarPathAny extends ProrateVarAny {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        List vector = new Vector();
        ProrateRuleObject from;
        // The departure is a bare city string if city and airport codes match or either is empty;
        // city "ABC" with airport "" gives "ABC", city "ABC" with airport "ABD" gives [ABC, ABD].
        if (runtime.unifiedSector.getDepCode().equals(runtime.unifiedSector.getDepAirport())
                || runtime.unifiedSector.getDepCode().equals("") || runtime.unifiedSector.getDepAirport().equals("")) {
            // city only
            from = new ProrateRuleString(runtime.unifiedSector.getDepCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(runtime.unifiedSector.getDepCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(runtime.unifiedSector.getDepAirport());
            values.add(port);
            from = new ProrateRuleMultival(values);
        }
        // The endpoint inherits this variable's isCopied flag, so a copied variable produces
        // points flagged as copies.
        from.isCopied = this.isCopied;

        ProrateRuleObject to;
        // The destination follows the same rule as the departure, again taken from the unified
        // sector.
        if (runtime.unifiedSector.getDestCode().equals(runtime.unifiedSector.getDestAirport())
                || runtime.unifiedSector.getDestCode().equals("") || runtime.unifiedSector.getDestAirport().equals("")) {
            // city only
            to = new ProrateRuleString(runtime.unifiedSector.getDestCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(runtime.unifiedSector.getDestCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(runtime.unifiedSector.getDestAirport());
            values.add(port);
            to = new ProrateRuleMultival(values);
        }
        to.isCopied = this.isCopied;

        vector.add(from);
        vector.add(to);

        // The path always holds exactly two points, departure first.
        ProrateRulePath ret = new ProrateRulePath(vector);

        setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarPathAny();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$PATH-A"); }

    @Override
    public String toString() { return "$PATH-A"; }

    @Override
    String traceStr() { return toString(); }

}
