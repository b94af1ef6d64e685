/*
 * Supplies the $PATH rule variable: eval turns the runtime's current sector into a two-point rule
 * path, departure then destination. Each point is a bare city string when the city and airport
 * codes match or either is empty, otherwise a multival of city then airport. The built path is
 * stored as the evaluated object, replacing the self-returning eval of the sector base class.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * "$PATH"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarPath extends ProrateVarSector {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime)	{
        ProrateRuleObject from, to;
        // For departure city "ABC" at airport "ABD" and destination city "XYZ" at airport "XYZ",
        // the path is [[ABC, ABD], XYZ].
        if (runtime.sector.getDepCode().equals(runtime.sector.getDepAirport())
                || runtime.sector.getDepCode().equals("") || runtime.sector.getDepAirport().equals("")) {
            // city only
            from = new ProrateRuleString(runtime.sector.getDepCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(runtime.sector.getDepCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(runtime.sector.getDepAirport());
            values.add(port);
            from = new ProrateRuleMultival(values);
        }
        // Each endpoint takes over this variable's isCopied flag, so points built by a copied
        // variable are flagged as copies too.
        from.isCopied = this.isCopied;

        if (runtime.sector.getDestCode().equals(runtime.sector.getDestAirport())
                || runtime.sector.getDestCode().equals("") || runtime.sector.getDestAirport().equals("")) {
            // city only
            to = new ProrateRuleString(runtime.sector.getDestCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(runtime.sector.getDestCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(runtime.sector.getDestAirport());
            values.add(port);
            to = new ProrateRuleMultival(values);
        }
        to.isCopied = this.isCopied;

        List vector = new Vector();
        vector.add(from);
        vector.add(to);
        setEvaluatedObject(new ProrateRulePath(vector));
        return evaluatedObject;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        // A variable already flagged as a copy is returned unchanged; otherwise a fresh flagged
        // instance is made.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarPath();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$PATH"); }

    @Override
    public String toString() { return "$PATH"; }

    @Override
    String traceStr() { return toString(); }

}
