/*
 * One-argument predicate that copies its argument into args, evaluates it and reports whether the
 * result is a number. An argument that evaluates to null sets the error object and returns null
 * rather than false, so a caller can tell a failed argument from a non-number.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// Number_p function
class ProrateFuncNumberP extends ProrateFunc {
    ProrateFuncNumberP(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        if (!checkArgnum(1, "Number_p", runtime)) {
            return null;
        }
        args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));
        ProrateRuleObject pobj = ((ProrateRuleObject) args.get(0)).eval(runtime);

        if (pobj == null) {
            setErrorObject();
            return null;
        }
        setEvaluatedObject(new ProrateRuleBool(pobj.isNumber()));
        return this.evaluatedObject;
    }

    /**
     * An already copied node is reused; otherwise the new node shares the argument objects in a
     * fresh Vector.
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncNumberP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Number_p(");
        super.dump();
    }

    public String operatorString() {
        return "Number_p";
    }
}
