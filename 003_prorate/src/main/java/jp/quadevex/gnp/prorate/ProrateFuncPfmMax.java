/*
 * Accepts any number of class-code arguments, looks each one up through the inherited getPfm and
 * keeps the largest amount value found. It keeps the currency of the last found amount whose
 * currency is not empty. When such a currency exists, the proration-type bits are set as in Pfm;
 * otherwise a ProrateRuleEnd is evaluated.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

// Pfm_Max function
class ProrateFuncPfmMax extends ProrateFuncPfm {
    ProrateFuncPfmMax(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        String currency = "";
        // Because the running maximum starts at 0.0, amounts of 120 and 150 yield 150. If every
        // found value is 0.0 or less, the result is 0.0 in the kept currency.
        double value = 0.0D;
        ProrateRuleObject ret = null;

        // There is no argument count check: with no arguments the loop is skipped and the end
        // object is evaluated. A code whose lookup returns null is skipped, and the loop goes on.
        for (int i = 0; i < this.args.size(); i++) {
            args.set(i, ((ProrateRuleObject) args.get(i)).copy(runtime));
            ProrateRuleObject code = ((ProrateRuleObject) args.get(i)).eval(runtime);

            if (code == null) {
                setErrorObject();
                return null;
            }
            ret = getPfm("Pfm_max", runtime, code);

            if (ret != null) {
                // Currencies are not compared, so values in different currencies are compared as
                // plain numbers.
                if (!((ProrateRuleAmount) ret).getCurrency().equals("")) {
                    currency = ((ProrateRuleAmount) ret).getCurrency();
                }
                if (value < ((ProrateRuleAmount) ret).getValue()) {
                    value = ((ProrateRuleAmount) ret).getValue();
                }
            }
        }
        if (!currency.equals("")) {
            ret = new ProrateRuleAmount(currency, value);
            setEvaluatedObject(ret);
            ret = ret.eval(runtime);
            if (runtime.isSPA) {
                runtime.sector.setProrationType((runtime.sector.getProrationType() & (ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET)) & ~ProrateAudit.PRT_FIX | ProrateAudit.PRT_PFM);
            } else if ((runtime.sector.getProrationType() & ProrateAudit.PRT_SPA) != 0) {
                runtime.sector.setProrationType(runtime.sector.getProrationType() | ProrateAudit.PRT_PRVS);
            } else {
                runtime.sector.setProrationType((runtime.sector.getProrationType() & ~ProrateAudit.PRT_FIX) | ProrateAudit.PRT_PFM);
            }
        } else {
            ret = new ProrateRuleEnd();
            setEvaluatedObject(ret);
            ret = ret.eval(runtime);
        }
        return ret;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncPfmMax(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Pfm_Max(");
        super.dump();
    }

    public String operatorString() {
        return "PfmMax";
    }
}
