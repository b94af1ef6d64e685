/*
 * One-argument predicate that evaluates its copied argument and reports, through isPath, whether
 * the result is a path. A null evaluation result sets the error object and returns null instead of
 * false.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// Path_p function
class ProrateFuncPathP extends ProrateFunc {
    ProrateFuncPathP(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        if (!checkArgnum(1, "Path_p", runtime)) {
            return null;
        }
        // The slot is replaced before evaluation, so it is the copy that gets evaluated and is
        // kept in args.
        args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));
        ProrateRuleObject pobj = ((ProrateRuleObject) args.get(0)).eval(runtime);

        if (pobj == null) {
            setErrorObject();
            return null;
        }
        setEvaluatedObject(new ProrateRuleBool(pobj.isPath()));
        return this.evaluatedObject;
    }

    /**
     * An already copied node is reused; otherwise the copy shares the argument objects.
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncPathP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("Path_p(");
        super.dump();
    }

    public String operatorString() {
        return "Path_p";
    }
}
