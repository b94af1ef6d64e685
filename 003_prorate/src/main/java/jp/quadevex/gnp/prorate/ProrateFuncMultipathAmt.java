/*
 * Evaluates a two-argument rule call that takes a number and an amount, and marks the amount as
 * split over that many hops through setMultiPath. Each argument slot is first replaced by its copy
 * and then evaluated, left before right, so a null from the first argument stops the call before
 * the second is touched. A null evaluation result sets the error object and returns null. A wrong
 * argument kind logs ERR_ILLARG with the argument position and returns null.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;

// MultipathAmt function
class ProrateFuncMultipathAmt extends ProrateFunc {
    ProrateFuncMultipathAmt(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        if (!checkArgnum(2, "MultipathAmt", runtime)) {
            return null;
        }
        args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));
        ProrateRuleObject pobj = ((ProrateRuleObject) args.get(0)).eval(runtime);

        if (pobj == null) {
            setErrorObject();
            return null;
        }
        args.set(1, ((ProrateRuleObject) args.get(1)).copy(runtime));
        ProrateRuleObject amount = ((ProrateRuleObject) args.get(1)).eval(runtime);

        if (amount == null) {
            setErrorObject();
            return null;
        }
        if (!pobj.isNumber()) {
            error(ProrateAudit.ERR_ILLARG,
                "MultipathAmt" + ":1", runtime);
            return null;
        }
        if (!amount.isAmount()) {
            error(ProrateAudit.ERR_ILLARG,
                "Multipath_amt" + ":2", runtime);
            return null;
        }
        // The cast narrows the number to int, so a fractional count such as 2.7 becomes 2.
        int hops = (int) ((ProrateRuleNumber) pobj).getValue();

        // A false result logs ERR_MULTI but does not return null, so this node is still returned
        // to the caller.
        if (!((ProrateRuleAmount) amount).setMultiPath(hops, runtime)) {
            error(ProrateAudit.ERR_MULTI,
                "Multipath_amt", runtime);
        }
        return this;
    }

    /**
     * Returns this when the node is already a copy; otherwise it builds a new node over a new
     * Vector holding the same argument objects and flags it as copied.
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncMultipathAmt(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Multipath_amt(");
        super.dump();
    }

    public String operatorString() {
        return "Multipath_amt";
    }
}
