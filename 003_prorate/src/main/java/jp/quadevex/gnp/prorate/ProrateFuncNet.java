/*
 * Zero-argument rule call that scales up the current sector's discount rate and NUC by dividing
 * each by 0.91; for example, a NUC of 91.0 becomes 100.0. runtime.isSPA picks which pair changes:
 * the SPA pair in SPA mode, the APDP pair otherwise. When it succeeds it yields true.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// Net function
class ProrateFuncNet extends ProrateFunc {
    ProrateFuncNet(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        if (!checkArgnum(0, "Net", runtime)) {
            return null;
        }
        // Each evaluation divides again, so evaluating this call twice on one sector divides by
        // 0.91 twice.
        if (runtime.isSPA) {
            runtime.sector.setSpaDiscountRate(runtime.sector
                    .getSpaDiscountRate() / 0.91D);
            runtime.sector.setSpaNuc(runtime.sector.getSpaNuc() / 0.91D);
        } else {
            runtime.sector.setApdpDiscountRate(runtime.sector
                    .getApdpDiscountRate() / 0.91D);
            runtime.sector.setApdpNuc(runtime.sector.getApdpNuc() / 0.91D);
        }
        setEvaluatedObject(new ProrateRuleBool(true));
        return this.evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncNet(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Net(");
        super.dump();
    }

    public String operatorString() {
        return "Net";
    }
}
