/*
 * Zero-argument predicate that is true when the current sector's fare type is FBT_NORMAL_FARE. A
 * stored fare type of 0 is treated as not yet known. In that case the type is worked out from the
 * fare basis with identifyFare and saved on the sector, so later fare predicates on the same
 * sector read the saved value instead of classifying again.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// Normal_fare_p function
class ProrateFuncNormalFareP extends ProrateFunc {
    ProrateFuncNormalFareP(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        if (!checkArgnum(0, "Normal_fare_p", runtime)) {
            return null;
        }
        int fareType;

        if ((fareType = runtime.sector.getFareType()) == 0) {
            fareType = identifyFare(runtime.sector.getFareBasis());
            runtime.sector.setFareType(fareType);
        }
        // Every other type, including discount and promotional fares, gives false.
        if (fareType == FBT_NORMAL_FARE) {
            setEvaluatedObject(new ProrateRuleBool(true));
            return this.evaluatedObject;
        }

        setEvaluatedObject(new ProrateRuleBool(false));
        return this.evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncNormalFareP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Normal_fare_p(");
        super.dump();
    }

    public String operatorString() {
        return "Normal_fare_p";
    }
}
