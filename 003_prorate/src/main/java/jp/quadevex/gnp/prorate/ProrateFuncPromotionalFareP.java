/*
 * Zero-argument predicate that is true when the current sector's fare type is a discount or
 * promotional fare. As in Normal_fare_p, a stored type of 0 causes identifyFare to classify the
 * fare basis, and the result is saved on the sector for later calls.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// Promotional_fare_p function
class ProrateFuncPromotionalFareP extends ProrateFunc {
    ProrateFuncPromotionalFareP(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        if (!checkArgnum(0, "Promotional_fare_p", runtime)) {
            return null;
        }
        int fareType;

        if ((fareType = runtime.sector.getFareType()) == 0) {
            fareType = identifyFare(runtime.sector.getFareBasis());
            runtime.sector.setFareType(fareType);
        }
        // Both FBT_DISCOUNT_FARE and FBT_PROMOTIONAL_FARE count here, while the normal fare and
        // any other type give false.
        if ((fareType == FBT_DISCOUNT_FARE) || (fareType == FBT_PROMOTIONAL_FARE)) {
            setEvaluatedObject(new ProrateRuleBool(true));
            return this.evaluatedObject;
        }

        setEvaluatedObject(new ProrateRuleBool(false));
        return this.evaluatedObject;
    }

    /**
     * An already copied node is reused; otherwise the new node shares the same argument objects.
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncPromotionalFareP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Promotional_fare_p(");
        super.dump();
    }

    public String operatorString() {
        return "Promotional_fare_p";
    }
}
