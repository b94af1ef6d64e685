/*
 * Zero-argument call that marks the current sector as using the NP proration kind by rewriting its
 * proration-type bit mask, then yields true. In SPA mode only the PRT_SPASET and PRT_APDPSET bits
 * of the old value are kept, and PRT_SPA and PRT_NP are added, so any other earlier kind bits are
 * cleared. Outside SPA mode the APDP branch applies.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

// Np function
class ProrateFuncNp extends ProrateFunc {
    ProrateFuncNp(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) {
        if (!checkArgnum(0, "Np", runtime)) {
            return null;
        }
        if (runtime.isSPA) {
            // For example, if PRT_SPASET and PRT_PFM were set, the new mask is PRT_SPASET |
            // PRT_SPA | PRT_NP, and PRT_PFM is dropped.
            runtime.sector.setProrationType((runtime.sector.getProrationType() & (ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET)) | ProrateAudit.PRT_SPA | ProrateAudit.PRT_NP);
        } else {
            // When 0x1000000 is set, 0x100 is added to it, so 0x1000000 becomes 0x1000100.
            // Otherwise the whole type is replaced by 0x2080100.
            runtime.sector.setProrationType(
                                            (runtime.sector.getProrationType() & ProrateAudit.PRT_SPA) != 0
                                            ? runtime.sector.getProrationType() | ProrateAudit.PRT_PRVS
                                            : ProrateAudit.PRT_APDP | ProrateAudit.PRT_NP | ProrateAudit.PRT_PRVS);
        }
        setEvaluatedObject(new ProrateRuleBool(true));
        // The node itself is returned rather than the stored bool, unlike the predicate functions.
        return this;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncNp(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Np(");
        super.dump();
    }

    public String operatorString() {
        return "Np";
    }
}
