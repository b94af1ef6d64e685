/*
 * Evaluates a two-argument equality test in a prorate rule: each side is copied and evaluated in
 * turn, a multi-path side is narrowed against the other side, and the result is stored as a rule
 * boolean.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

// '=' function
class ProrateFuncEq extends ProrateFuncMidop {
    ProrateFuncEq(List in_args) {
        super(in_args);
    }

    public ProrateRuleObject eval(ProrateRuntime runtime) throws Exception {
        if (!checkArgnum(2, "=", runtime)) {
            return null;
        }
        // Each argument is replaced in this node's list by its copy before it is evaluated, so
        // evaluation works on the copy and not on the original object.
        args.set(0, ((ProrateRuleObject) args.get(0)).copy(runtime));

        ProrateRuleObject car = ((ProrateRuleObject) args.get(0)).eval(runtime);

        // A failed left side returns before the right side is copied or evaluated.
        if (car == null) {
            setErrorObject();
            return null;
        }
        args.set(1, ((ProrateRuleObject) args.get(1)).copy(runtime));

        ProrateRuleObject cdr = ((ProrateRuleObject) args.get(1)).eval(runtime);

        if (cdr == null) {
            setErrorObject();
            return null;
        }
        // A multi-path side is reduced to a single path chosen against the other side, as in !=.
        if (car.isMultiPath()) {
            car = ((ProrateVarMultiPath) car).makePath(runtime, cdr);
        } else if (cdr.isMultiPath()) {
            cdr = ((ProrateVarMultiPath) cdr).makePath(runtime, car);
        }
        setEvaluatedObject(new ProrateRuleBool(car.equal(cdr)));
        return this.evaluatedObject;
    }

    public ProrateRuleObject copy(ProrateRuntime runtime) {
        // A node that is already a copy is returned as it is, so copying it again makes no new
        // node.
        if (this.isCopied) return this;
        // The new node gets its own Vector holding the same argument objects, so the args.set
        // calls in eval change only the copy's list.
        ProrateRuleObject pobj = new ProrateFuncEq(new Vector(this.args));

        pobj.isCopied = true;
        return pobj;
    }

    public void dump() {
        System.out.print("=(");
        super.dump();
    }

    String operatorString() {
        return " = ";
    }
}
