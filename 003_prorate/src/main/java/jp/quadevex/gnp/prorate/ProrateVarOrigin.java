/*
 * Supplies the $ORIGIN rule variable: eval takes the departure of the audit's first sector, not
 * the runtime's current sector, and returns it either as a bare city string or as a city-airport
 * multival.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * "$ORIGIN"変数を表すクラスです。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ProrateVarOrigin extends ProrateVar {

    /**
     * この変数式を評価します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime) {
        ProrateRuleObject ret;
        // Index 0 means the audit must hold at least one sector; an empty sector array throws
        // ArrayIndexOutOfBoundsException.
        ProrateSector sector = runtime.audit.getSectors()[0];
        // Matching or empty codes leave only the city code, which may itself be empty; for city
        // "ABC" with airport "ABD" the result is the multival [ABC, ABD], city first.
        if (sector.getDepCode().equals(sector.getDepAirport())
                || sector.getDepCode().equals("") || sector.getDepAirport().equals("")) {
            // we cannot construct airport-city, so we only take city
            ret = new ProrateRuleString(sector.getDepCode());
        }
        else {
            List values = new Vector();
            ProrateRuleObject city = new ProrateRuleString(sector.getDepCode());
            values.add(city);
            ProrateRuleObject port = new ProrateRuleString(sector.getDepAirport());
            values.add(port);
            ret = new ProrateRuleMultival(values);
        }
        setEvaluatedObject(ret);
        return ret;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        // A copy is returned as itself; anything else yields a new instance flagged isCopied.
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarOrigin();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    public void dump() { System.out.print("$ORIGIN"); }

    @Override
    public String toString() { return "$ORIGIN"; }

    @Override
    String traceStr() { return toString(); }

}
