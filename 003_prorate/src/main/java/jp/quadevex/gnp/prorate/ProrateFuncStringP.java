/*
 * String_p rule function: eval copies and evaluates its one argument, then yields true only when
 * the result is a string.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// String_p function
class ProrateFuncStringP extends ProrateFunc {
    ProrateFuncStringP(List in_args) {
        super(in_args);
    }

    /**
     * Tests whether the single argument evaluates to a string.
     */
    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        if (!checkArgnum(1, "String_p", runtime)) {
            return null;
        }
        // The argument is replaced by its copy before it is evaluated; on a copied node this
        // writes into the copy's own Vector, not into the list that the original shares.
        args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));
        ProrateRuleObject pobj = ((ProrateRuleObject) args.get(0)).eval(runtime);

        // A failed argument produces an error object and null, not a false result.
        if (pobj == null) {
            setErrorObject();
            return null;
        }
        setEvaluatedObject(new ProrateRuleBool(pobj.isString()));
        return this.evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        if (this.isCopied) return this;
        ProrateRuleObject pobj = new ProrateFuncStringP(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("String_p(");
        super.dump();
    }

    public String operatorString() {
        return "String_p";
    }
}
