/*
 * Zero-argument predicate that is true when the current sector's NUC for the active mode is
 * exactly 0.0. It reads the SPA NUC when runtime.isSPA is set and the APDP NUC otherwise, stores
 * the bool as the evaluated object and returns it.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// No_amount_p function
class ProrateFuncNoAmountP extends ProrateFunc {
    ProrateFuncNoAmountP(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        if (!checkArgnum(0, "No_amount_p", runtime)) {
            return null;
        }
        ProrateRuleObject ret = null;

        if (runtime.isSPA) {
            // The test is an exact match with 0.0, so a tiny remainder such as 0.0001 counts as an
            // amount.
            ret = new ProrateRuleBool(runtime.sector.getSpaNuc() == 0.0D);
        } else {
            ret = new ProrateRuleBool(runtime.sector.getApdpNuc() == 0.0D);
        }
        setEvaluatedObject(ret);
        return ret;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncNoAmountP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("NoAmount_p(");
        super.dump();
    }

    public String operatorString() {
        return "NoAmount_p";
    }
}
