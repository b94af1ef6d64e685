/*
 * Supplies the $MULTI-PATH rule variable, which evaluates to itself and is expanded by makePath
 * into a path covering the current sector plus following sectors of the fare component. makePath
 * takes a requested hop count from a sample object, builds the current sector's departure and
 * destination points, then appends destinations of consecutive sectors that share carrier, fare
 * basis and class of service and that connect end to start. runtime.hops is left holding the
 * number of points actually built.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * "$MULTI-PATH"変数を表すクラスです。
 */
class ProrateVarMultiPath extends ProrateVar {

    /**
     * この変数式を評価します。
     * 自分自身を返します。
     *
     */
    @Override
    public ProrateRuleObject eval(final ProrateRuntime runtime)	{
        // Evaluation returns the variable itself; the actual path exists only after makePath is
        // called.
        return this;
    }

    @Override
    public ProrateRuleObject copy(final ProrateRuntime runtime)	{
        if (isCopied) return this;
        ProrateRuleObject pobj = new ProrateVarMultiPath();
        pobj.isCopied = true;
        return pobj;
    }

    @Override
    boolean isMultiPath() { return true; }

    /**
     * pobj decides the requested length: a multival is reduced to its first value, a path gives
     * its own length as the hop count, and anything else asks for two points. runtime.hops is set
     * to this request before any point is built.
     */
    ProrateRuleObject makePath(final ProrateRuntime runtime, ProrateRuleObject pobj) {
        int hops = 0;
        List vector = new Vector();
        if (pobj.isMultival()) {
            pobj = (ProrateRuleObject)((ProrateRuleMultival)pobj).getValues().get(0);
        }
        if (! pobj.isPath()) hops = 2;
        else {
            hops = ((ProrateRulePath)pobj).getLength();
        }

        // hops をruntime に登録...
        // MULTI-PATH は「残り」にかけるので、当然sectorIndex からn個

        runtime.hops = hops;

        ProrateRuleObject from;
        // The departure point is a bare city string when city and airport codes match or either is
        // empty, otherwise a multival of city then airport; the same rule shapes every destination
        // below. City "ABC" with airport "ABD" gives [ABC, ABD], while city "ABC" with airport
        // "ABC" gives "ABC".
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

        ProrateRuleObject to;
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
        vector.add(from);
        vector.add(to);

        // A request of exactly two points returns the current sector alone and leaves runtime.hops
        // at 2 without looking at later sectors.
        if (hops == 2) {
            setEvaluatedObject(new ProrateRulePath(vector));
            return evaluatedObject;
        }

        // hops > 2 の場合は隣のsector情報を読み込み
        // 下記の条件が満たされるかぎり合体して、結果生成...
        //
        //	carrier, booking class, fare basis$が同じ
        // 	隣のFROMと自分のTOがつながっている

        int hopsMade = 2;
        // i stays at sectorIndex plus hopsMade minus one, so each completed pass adds one point;
        // the loop ends at the requested count or at the last sector. hopsMade++ runs only after a
        // completed pass, so it always equals the number of points in vector.
        for (int i = runtime.sectorIndex + 1;
             (i < runtime.sectorIndex + hops)
                     && (i < runtime.fcomp.getSectors().length)
                     && (hopsMade < hops);
             hopsMade++, i++) {
            ProrateSector sector = runtime.fcomp.getSectors()[i];
            // The previous sector's destination city is the link the next sector must depart from.
            String lastDest = runtime.fcomp.getSectors()[i-1].getDestCode();

            // Merging stops at the first sector that differs from the current sector in carrier,
            // fare basis or class of service, or that does not depart from where the previous one
            // arrived; later sectors are not looked at even if they would match.
            if (! runtime.sector.getCarrier().equals(sector.getCarrier())
                    || ! runtime.sector.getFareBasis().equals(sector.getFareBasis())
                    || ! runtime.sector.getClassOfService().equals(sector.getClassOfService())
                    || ! lastDest.equals(sector.getDepCode())) break;

            // Only the destination is appended, since this sector's departure city was just
            // checked against the previous destination.
            if (sector.getDestCode().equals(sector.getDestAirport())
                    || sector.getDestCode().equals("") || sector.getDestAirport().equals("")) {
                // city only
                to = new ProrateRuleString(sector.getDestCode());
            }
            else {
                List values = new Vector();
                ProrateRuleObject city = new ProrateRuleString(sector.getDestCode());
                values.add(city);
                ProrateRuleObject port = new ProrateRuleString(sector.getDestAirport());
                values.add(port);
                to = new ProrateRuleMultival(values);
            }
            vector.add(to);
        }

        // Example: hops 4 at sectorIndex 0 with sectors 1 and 2 matching gives points dep0, dest0,
        // dest1, dest2 and runtime.hops 4; if sector 2 breaks the chain, three points and
        // runtime.hops 3. A requested length below 2 skips the loop and still yields two points
        // with runtime.hops 2.
        runtime.hops = hopsMade;

        setEvaluatedObject(new ProrateRulePath(vector));
        return evaluatedObject;
    }

    @Override
    public void dump() { System.out.print("$MULTI-PATH"); }

    @Override
    public String toString() { return "$MULTI-PATH"; }

    @Override
    String traceStr() { return toString(); }

}
